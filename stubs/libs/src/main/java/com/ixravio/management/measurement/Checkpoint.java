/*
 * Stand-in for the outside measurement collector's client API (com.ixravio.management.measurement), which
 * can't be had here. Only the members that 004_rtms4 calls or implements; see the README's stand-in list.
 */
package com.ixravio.management.measurement;

import java.util.Date;
import java.util.Map;

/**
 * One point of a measured event (its start or its stop), as handed to {@link MeasurementManager#addCheckpoint(Checkpoint)}.
 */
public interface Checkpoint {
  String getApplicationName();

  String getClassName();

  byte[] getClientIP();

  String getClientName();

  String getEventName();

  Map<Object, Object> getMetaData();

  byte[] getNodeIP();

  String getNodeName();

  String getOSUserName();

  /** @return nanoseconds since the measuring process began measuring. */
  long getOffset();

  String getPid();

  Date getProcessStartTime();

  String getProjectName();

  /** @return the sub-event, such as "start" or "stop". */
  String getSubeventName();

  String getTid();

  String[] getUserPrincipals();
}
