/*
 * Callbacks for a FundamentalCall: begin, prepare an Instance, translate one into T, error and
 * end.
 */
package com.ixravio.system.enterprise.client;

import com.ixravio.system.enterprise.data.Instance;

public interface FundamentalDelegate<T> {

  public void begin(FundamentalCall<T> call);
  
  public void prepare(Instance instance);
  
  public T translate(Instance instance);
  
  public void error(Exception e);
  
  public void end();

}
