package com.ixravio.system.enterprise.client;

/**
 * Gives no-op lifecycle callbacks, so subclasses only write prepare and translate.
 */
public abstract class AbstractFundamentalDelegate implements FundamentalDelegate{

  /**
   * {@inheritDoc}
   */
  public void begin(FundamentalCall call) {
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
