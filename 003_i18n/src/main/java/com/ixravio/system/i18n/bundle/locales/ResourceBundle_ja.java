/*
 * Fixes Japanese; unknown keys yield null, or !key! when exceptions are disabled.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'ja', Japanese.
 */
public class ResourceBundle_ja extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_ja() {
    super(Locale.JAPANESE);
  }
  
}
