/*
 * Stand-in for the outside measurement collector's client API (com.ixravio.management.measurement), which
 * can't be had here. Only the members that 004_rtms4 calls; see the README's stand-in list.
 */
package com.ixravio.management.measurement;

/**
 * Tells the collector which client the measured work is done for.
 */
public interface ClientDelegate {
  String getClientName();

  byte[] getClientIp();
}
