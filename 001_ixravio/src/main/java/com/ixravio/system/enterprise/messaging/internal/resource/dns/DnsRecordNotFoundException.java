package com.ixravio.system.enterprise.messaging.internal.resource.dns;

import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;

/**
 * DnsRecordNotFoundException is thrown when no DNS server answers a SRV query with a record.
 */
class DnsRecordNotFoundException extends ResourceRegistryException {
  /**
   * Fixed so serialized forms stay compatible if the class changes.
   */
  private final static long serialVersionUID = -3551201984475037172L;

  /**
   * DnsRecordNotFoundException
   * @param message the detail message.
   */
  public DnsRecordNotFoundException(String message) {
    super(message);
  }

  /**
   * DnsRecordNotFoundException
   * @param message the detail message.
   * @param cause the last naming error, may be <code>null</code>.
   */
  public DnsRecordNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

}
