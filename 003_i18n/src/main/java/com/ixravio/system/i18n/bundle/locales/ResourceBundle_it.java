/*
 * Fixes Italian, without country, as the locale for every key lookup here.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'it', Italian.
 */
public class ResourceBundle_it extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_it() {
    super(Locale.ITALIAN);
  }
  
}
