/*
 * Uses Chinese for Taiwan; a null key passed to lookups raises NullPointerException.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'zh', 'TW', Taiwan.
 */
public class ResourceBundle_zh_TW extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_zh_TW() {
    super(Locale.TAIWAN);
  }
  
}
