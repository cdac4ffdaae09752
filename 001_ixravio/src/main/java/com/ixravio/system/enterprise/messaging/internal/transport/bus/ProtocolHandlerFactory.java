package com.ixravio.system.enterprise.messaging.internal.transport.bus;

/**
 * Interface that represents a class that knows how to create protocol handlers.
 * 
 */
interface ProtocolHandlerFactory {

  /**
   * Returns a {@link ProtocolHandler} for the supplied channel information.
   * 
   * @param busChannelInfo
   *          the channel information for the connection to the service
   * @return the protocol handler
   * @throws NullPointerException
   *           if the {@code busChannelInfo} argument is null
   */
  ProtocolHandler createProtocolHandler(final ChannelInfo busChannelInfo);
}
