/*
 * Binds the shared two-bundle lookup to German, with no country part set.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'de', German.
 */
public class ResourceBundle_de extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_de() {
    super(Locale.GERMAN);
  }
  
}
