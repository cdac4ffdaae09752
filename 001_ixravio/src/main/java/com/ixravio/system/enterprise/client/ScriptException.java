package com.ixravio.system.enterprise.client;

/**
 * Script interfaces can result in multiple errors. 
 */
public abstract class ScriptException extends RuntimeException  {

  protected ScriptException() {
  }
  
  protected ScriptException(String message) {
    super(message);
  }
  
  protected ScriptException(Throwable throwable) {
    super(throwable);
  }
  
  protected ScriptException(String message,Throwable throwable) {
    super(message,throwable);
  }
  
  /**
   * Get the next script exception.
   *
   * @return the next exception
   */
  public abstract ScriptException next();

  // version id
  private static final long serialVersionUID = -2315655290886450383L;
}
