package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'en', 'US', United States.
 */
public class ResourceBundle_en_US extends com.ixravio.system.i18n.bundle.ResourceBundle {
  /**
   * Fixes this bundle's locale to Locale.US for every lookup.
   */
  public ResourceBundle_en_US() {
    super(Locale.US);
  }
  
}
