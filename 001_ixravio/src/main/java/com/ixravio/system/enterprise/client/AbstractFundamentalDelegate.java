/*
 * Gives FundamentalDelegate's begin, error and end empty bodies, so a subclass writes only prepare
 * and translate.
 */
package com.ixravio.system.enterprise.client;

public abstract class AbstractFundamentalDelegate<T> implements FundamentalDelegate<T>{

  /**
   * {@inheritDoc}
   */
  public void begin(FundamentalCall<T> call) {
  }

  /**
   * {@inheritDoc}
   */
  public void error(Exception e) {
  }

  /**
   * {@inheritDoc}
   */
  public void end() {
  }

}
