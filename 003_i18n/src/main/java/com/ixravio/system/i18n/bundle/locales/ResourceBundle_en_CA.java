/*
 * Uses Canadian English; keys the provider bundle lacks come from the standard bundle.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'en', 'CA', Canada.
 */
public class ResourceBundle_en_CA extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_en_CA() {
    super(Locale.CANADA);
  }
  
}
