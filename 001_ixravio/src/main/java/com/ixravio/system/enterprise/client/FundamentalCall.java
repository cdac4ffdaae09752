package com.ixravio.system.enterprise.client;

/**
 * A fundamental call operation.
 */
public interface FundamentalCall<T> {

  /**
   * Get the fundamental call name.
   *
   * @return the call name
   */
  public String getName();
  
  /**
   * Get the fundamental call resource.
   *
   * @return the resource name
   */
  public String getResource();

  /**
   * Get the fundamental call delegate.
   *
   * @return the delegate associated with this call
   */
  public FundamentalDelegate<T> getDelegate();
  
  /**
   * Get the fundamental call connection.
   *
   * @return the call connection
   */
  public Connection getConnection();
  
  /**
   * Execute the fundamental call. 
   * 
   * @return the return value of the call
   */
  public T call() throws DomainCallException;
}
