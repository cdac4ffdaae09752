package com.ixravio.system.enterprise.messaging.internal.resource;

/**
 * This class lists the special system properties names used in configuring
 * this package.
 */
public class Properties
{

  /**
   * Constants
   */

  /**
   * The property indicating the resolv.conf file to read to determine the DNS servers and search domains.
   */
  public static final String RESOLVE_CONF = "com.ixravio.system.enterprise.messaging.resource.resolve.conf";

  /**
   * The property indicating the DNS hosts to query for the proprietary EnterpriseDomain SRV records.
   */
  public static final String DNS_SERVERS = "com.ixravio.system.enterprise.messaging.resource.dns";

  /**
   * The property indicating the search domains used in resolving the DNS hosts.
   */
  public static final String SEARCH_DOMAINS = "com.ixravio.system.enterprise.messaging.resource.search.domains";


}
