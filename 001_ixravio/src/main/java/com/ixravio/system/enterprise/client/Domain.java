/*
 * A named client domain that opens connections, optionally for a given principal.
 */
package com.ixravio.system.enterprise.client;

public interface Domain {

  public String getName();

  public Connection getConnection(String principal) throws DomainException;
  
  
  public Connection getConnection() throws DomainException;
}
