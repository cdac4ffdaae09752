/*
 * Uses Korean for Korea; a provider bundle's value wins over the standard bundle's.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'ko', 'KR', Korea.
 */
public class ResourceBundle_ko_KR extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_ko_KR() {
    super(Locale.KOREA);
  }
  
}
