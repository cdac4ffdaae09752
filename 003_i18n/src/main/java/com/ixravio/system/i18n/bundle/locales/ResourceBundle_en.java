/*
 * Fixes the locale to English without a country for provider and standard lookups.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'en', English.
 */
public class ResourceBundle_en extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_en() {
    super(Locale.ENGLISH);
  }
  
}
