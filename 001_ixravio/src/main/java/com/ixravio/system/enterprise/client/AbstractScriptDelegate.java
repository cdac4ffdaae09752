/*
 * Supplies empty begin, error and end hooks for ScriptDelegate, leaving a subclass to write
 * prepare and translate.
 */
package com.ixravio.system.enterprise.client;

/**
 * A subclass overrides a no-op hook only when it needs setup, error handling or cleanup.
 */
public abstract class AbstractScriptDelegate<T> implements ScriptDelegate<T>{

  /* (non-Javadoc)
   * @see com.ixravio.system.enterprise.client.ScriptDelegate#begin(com.ixravio.system.enterprise.client.ScriptCall)
   */
  public void begin(ScriptCall<T> call) {
  }

  /* (non-Javadoc)
   * @see com.ixravio.system.enterprise.client.ScriptDelegate#error(java.lang.Exception)
   */
  public void error(Exception e) {
  }

  /* (non-Javadoc)
   * @see com.ixravio.system.enterprise.client.ScriptDelegate#end()
   */
  public void end() {
  }

}
