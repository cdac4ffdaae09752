package com.ixravio.system.enterprise.messaging.internal.resource;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * This interface represents a resource entry returned in the resource dn and offers a
 * number of methods for subclasses to implement.
 */
public interface ResourceEntry
{

  /**
   * Retrieves the resource that this entry targets.
   *
   * @return The resource this entry represents
   */
  String getTarget();


  /**
   * Retrieves the port that this entry targets.
   *
   * @return The port this entry represents
   */
  int getPort();


  /**
   * Retrieves the weight that this entry targets.
   *
   * @return The weight this entry represents
   */
  int getWeight();


  /**
   * Retrieves the priority that this entry targets.
   *
   * @return The priority this entry represents
   */
  int getPriority();


  /**
   * Performs an A record lookup on this resource entry target
   * and returns an InetSocketAddress representing this entry
   *
   * @return The address of this ResourceEntry
   *
   * @throws UnknownHostException if the IP address of the host could not be determined.
   */
  InetSocketAddress toInetSocketAddress()
    throws UnknownHostException;

}
