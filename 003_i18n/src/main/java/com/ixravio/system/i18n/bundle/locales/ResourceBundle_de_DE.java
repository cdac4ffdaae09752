/*
 * Fixes the locale to German for Germany; the base class initializes both bundles with it.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'de', 'DE', Germany.
 */
public class ResourceBundle_de_DE extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_de_DE() {
    super(Locale.GERMANY);
  }
  
}
