/*
 * Stand-in for the outside measurement collector's client API (com.ixravio.management.measurement), which
 * can't be had here. Only the members that 004_rtms4 calls: it keeps every checkpoint it is given, in order,
 * and prints it to System.out; it sets no client delegate or application name of its own. See the README's
 * stand-in list.
 */
package com.ixravio.management.measurement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collector's entry point: receives the checkpoints of the measured events.
 */
public final class MeasurementManager {
  /** The checkpoints given, in the order they came. */
  private static final List<Checkpoint> CHECKPOINTS = new ArrayList<>();

  private MeasurementManager() {
  }

  /** @return true: this stand-in always collects. */
  public static boolean isMeasurementEnabled() {
    return true;
  }

  /** @return null: no client delegate is set in this stand-in. */
  public static ClientDelegate getClientDelegate() {
    return null;
  }

  /** @return null: no application name is set in this stand-in. */
  public static String getApplicationName() {
    return null;
  }

  /**
   * Keeps the checkpoint and prints it.
   *
   * @param checkpoint the checkpoint.
   */
  public static void addCheckpoint(Checkpoint checkpoint) {
    synchronized (CHECKPOINTS) {
      CHECKPOINTS.add(checkpoint);
    }
    System.out.println("checkpoint " + checkpoint.getEventName() + " " + checkpoint.getSubeventName()
        + " offset=" + checkpoint.getOffset() + " pid=" + checkpoint.getPid() + " node=" + checkpoint.getNodeName()
        + " tid=" + checkpoint.getTid() + " os-user=" + checkpoint.getOSUserName()
        + " principals=" + Arrays.toString(checkpoint.getUserPrincipals()) + " metadata=" + checkpoint.getMetaData());
  }

  /** @return a copy of the checkpoints kept so far, in the order they came. */
  public static List<Checkpoint> getCheckpoints() {
    synchronized (CHECKPOINTS) {
      return new ArrayList<>(CHECKPOINTS);
    }
  }
}
