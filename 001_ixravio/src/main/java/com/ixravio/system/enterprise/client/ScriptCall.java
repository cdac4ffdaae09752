package com.ixravio.system.enterprise.client;

public interface ScriptCall {

  /**
   * Get the script call name.
   *
   * @return the call name
   */
  public String getName();
  
  public ScriptDelegate getDelegate();
  
  /**
   * Get the script call connection.
   *
   * @return the call connection
   */
  public Connection getConnection();
  
  public Object call() throws DomainCallException;
}
