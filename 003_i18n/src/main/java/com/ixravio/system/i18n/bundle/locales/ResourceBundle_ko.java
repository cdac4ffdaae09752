/*
 * Fixes Korean, with no country, as the locale both backing bundles are initialized with.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'ko', Korean.
 */
public class ResourceBundle_ko extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_ko() {
    super(Locale.KOREAN);
  }
  
}
