package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Resolver that obtains DNS Server and search domain information from JVM system properties.
 */
class PropertyResolver extends Resolver {
  /**
   * {@inheritDoc}<br>
   * The <code>PropertyResolver</code> permits the retrieval of one or more DNS Server IP addresses via the system
   * property "com.ixravio.system.enterprise.messaging.resource.dns". If the system property exists then it is
   * considered a comma separated list of IP addresses.
   * @return {@inheritDoc}
   */
  @Override
  Iterator<String> getDNSServers() {
    // Unset, empty or all-comma values give an empty iterator, so this resolver never throws.
    String value = System.getProperty("com.ixravio.system.enterprise.messaging.resource.dns");
    return toTokens(value);
  }

  /**
   * {@inheritDoc}<br>
   * The <code>PropertyResolver</code> permits the retrieval of one or more search domains names via the system
   * property "com.ixravio.system.enterprise.messaging.resource.search.domains". If the system property exists then it is
   * considered a comma separated list of search domain names.
   * @return {@inheritDoc}
   */
  @Override
  Iterator<String> getSearchDomains() {
    String value = System.getProperty("com.ixravio.system.enterprise.messaging.resource.search.domains");
    return toTokens(value);
  }

  /**
   * Given a comma delimited <code>String</code>, this will convert it to an <code>Iterator</code> of tokens.
   * @param value the <code>String</code> token.
   * @return the list of token <code>Strings</code>
   */
  private Iterator<String> toTokens(String value) {
    // Both null and "" return the shared empty iterator; a value such as " , " still goes to the
    // tokenizer and yields no tokens after trimming.
    if (value == null || value.length() == 0) {
      return EMPTY_ITERATOR;
    }

    StringTokenizer tok = new StringTokenizer(value, ",");
    return adaptStringTokenizer(tok);
  }

}
