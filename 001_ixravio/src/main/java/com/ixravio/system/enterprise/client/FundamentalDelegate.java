package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.data.Instance;

public interface FundamentalDelegate {

  public void begin(FundamentalCall call);
  
  public void prepare(Instance instance);
  
  public Object translate(Instance instance);
  
  public void error(Exception e);
  
  public void end();

}
