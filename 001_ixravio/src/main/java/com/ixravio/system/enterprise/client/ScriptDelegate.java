package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.data.Instance;

public interface ScriptDelegate {

  public void begin(ScriptCall call);
  
  public void prepare(Instance instance);
  
  public Object translate(ScriptStatus status,ScriptException exception,Instance instance);
  
  public void error(Exception e);
  
  public void end();
}
