/*
 * Uses French for France, the locale getLocale reports and both backing bundles receive.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'fr', 'FR', France.
 */
public class ResourceBundle_fr_FR extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_fr_FR() {
    super(Locale.FRANCE);
  }
  
}
