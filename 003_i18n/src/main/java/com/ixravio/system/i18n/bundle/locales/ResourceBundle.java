package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * The root bundle of the locale bundles: supports {@link Locale#ROOT} and is the fallback of every locale that has no
 * class of its own.
 */
public class ResourceBundle extends com.ixravio.system.i18n.bundle.ResourceBundle {
  /**
   * The base name of the locale bundles, as given to java.util.ResourceBundle.getBundle.
   */
  public static final String BASE_NAME = "com.ixravio.system.i18n.bundle.locales.ResourceBundle";

  /**
   * Fixes this bundle's locale to Locale.ROOT for every lookup.
   */
  public ResourceBundle() {
    super(Locale.ROOT);
  }

}
