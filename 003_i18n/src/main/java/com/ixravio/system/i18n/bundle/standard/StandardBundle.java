package com.ixravio.system.i18n.bundle.standard;

import com.ixravio.system.i18n.bundle.Bundle;

import java.util.Locale;
import java.util.Set;

/** The default implementation of {@code Bundle}, {@link StandardBundle} is a properties-file externalized resource bundle. */
public class StandardBundle implements Bundle
 {
  /**
   * This must be set with init before any lookup, because the resource cache builds file names
   * from it.
   */
  private Locale locale ;
  
  /** {@inheritDoc} */
  public void init(Locale locale) { this.locale = locale ; }
  /** {@inheritDoc} */
  public Locale getLocale() { return locale ; }
  /** {@inheritDoc} */
  public Object getObject(String key) {
    if (key == null) { throw new NullPointerException("The key parameter is null.") ; }
    // Returns null when the key is absent. Each call goes through the shared cache, which loads
    // files only once per locale and loader.
    return I18NResources.getResources(locale).get(key) ;
   }
  /** {@inheritDoc} */
  public Set<String> getKeys() { return I18NResources.getResources(locale).keySet() ; }
  /** Returns a {@code String} representation of this {@code StandardBundle}. */
  @Override
  public String toString() { return "StandardBundle[locale=" + locale + "]" ; }
  
 }
