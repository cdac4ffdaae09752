/*
 * Fixes Chinese without a country as the locale for provider and standard lookups.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'zh', Chinese.
 */
public class ResourceBundle_zh extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_zh() {
    super(Locale.CHINESE);
  }
  
}
