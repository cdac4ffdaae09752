/*
 * Fixes French as the locale handed to both the provider and standard bundles.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'fr', French.
 */
public class ResourceBundle_fr extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_fr() {
    super(Locale.FRENCH);
  }
  
}
