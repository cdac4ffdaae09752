package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'en', 'GB', United Kingdom.
 */
public class ResourceBundle_en_GB extends com.ixravio.system.i18n.bundle.ResourceBundle {
  /**
   * Fixes this bundle's locale to Locale.UK for every lookup.
   */
  public ResourceBundle_en_GB() {
    super(Locale.UK);
  }
  
}
