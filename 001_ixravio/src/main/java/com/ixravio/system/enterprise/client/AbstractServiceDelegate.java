/*
 * Supplies empty begin, error and end hooks for ServiceDelegate, so a subclass overrides only the
 * hooks it needs.
 */
package com.ixravio.system.enterprise.client;

/**
 * Declared abstract, so a subclass must extend it and supply whatever else ServiceDelegate
 * requires.
 */
public abstract class AbstractServiceDelegate<T> implements ServiceDelegate<T>{

  /* (non-Javadoc)
   * @see com.ixravio.system.enterprise.client.ServiceDelegate#begin(com.ixravio.system.enterprise.client.ServiceCall)
   */
  public void begin(ServiceCall<T> call) {
  }

  /* (non-Javadoc)
   * @see com.ixravio.system.enterprise.client.ServiceDelegate#error(java.lang.Exception)
   */
  public void error(Exception e) {
  }

  /* (non-Javadoc)
   * @see com.ixravio.system.enterprise.client.ServiceDelegate#end()
   */
  public void end() {
  }

}
