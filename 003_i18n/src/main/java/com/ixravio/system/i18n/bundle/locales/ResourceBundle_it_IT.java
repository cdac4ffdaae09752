/*
 * Uses Italian for Italy through a public no-argument constructor, the form getBundle
 * instantiates.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'it', 'IT', Italy.
 */
public class ResourceBundle_it_IT extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_it_IT() {
    super(Locale.ITALY);
  }
  
}
