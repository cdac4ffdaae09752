/*
 * Uses Japanese for Japan; getKeys merges the standard and provider bundles' keys.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'ja', 'JP', Japan.
 */
public class ResourceBundle_ja_JP extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_ja_JP() {
    super(Locale.JAPAN);
  }
  
}
