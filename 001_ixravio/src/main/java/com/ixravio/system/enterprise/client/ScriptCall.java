package com.ixravio.system.enterprise.client;

public interface ScriptCall<T> {

  /**
   * Get the script call name.
   *
   * @return the call name
   */
  public String getName();
  
  public ScriptDelegate<T> getDelegate();
  
  /**
   * Get the script call connection.
   *
   * @return the call connection
   */
  public Connection getConnection();
  
  public T call() throws DomainCallException;
}
