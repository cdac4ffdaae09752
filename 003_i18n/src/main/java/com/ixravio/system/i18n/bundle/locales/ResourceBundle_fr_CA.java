/*
 * Uses Canadian French, so both bundle lookups resolve keys for the fr-CA locale.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'fr', 'CA', Canada.
 */
public class ResourceBundle_fr_CA extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_fr_CA() {
    super(Locale.CANADA_FRENCH);
  }
  
}
