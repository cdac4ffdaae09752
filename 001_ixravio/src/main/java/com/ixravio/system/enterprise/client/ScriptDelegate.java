/*
 * Callbacks for a ScriptCall, with the same begin, prepare, error and end hooks.
 */
package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.data.Instance;

public interface ScriptDelegate<T> {

  public void begin(ScriptCall<T> call);
  
  public void prepare(Instance instance);
  
  /**
   * Unlike the fundamental delegate, translate also receives a status and an exception, which may
   * chain further errors through next().
   */
  public T translate(ScriptStatus status,ScriptException exception,Instance instance);
  
  public void error(Exception e);
  
  public void end();
}
