/*
 * Uses Chinese for China; lookups with no context class loader infer one from the caller.
 */
package com.ixravio.system.i18n.bundle.locales;

import java.util.Locale;

/**
 * Supports locale 'zh', 'CN', China.
 */
public class ResourceBundle_zh_CN extends com.ixravio.system.i18n.bundle.ResourceBundle {
  public ResourceBundle_zh_CN() {
    super(Locale.CHINA);
  }
  
}
