package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.io.IOException;
import java.nio.channels.ByteChannel;

/**
 * Implementation of {@link ProtocolHandler} that layers on an existing base {@link ProtocolHandler}.
 * 
 */
class LayeredProtocolHandler extends ProtocolHandler {

  private final ProtocolHandler baseHandler;

  /**
   * Creates a new LayeredProtocolHandler
   * 
   * @param baseHandler
   *          the {@link ProtocolHandler} that this class layers on top of
   */
  public LayeredProtocolHandler(final ProtocolHandler baseHandler) {
    // A layer shares the channel info of the handler it wraps. A null base handler fails here with
    // a NullPointerException.
    super(baseHandler.getChannelInfo());

    this.baseHandler = baseHandler;
  }

  /**
   * Return the {@link ProtocolHandler} that this {@link LayeredProtocolHandler} layers on top of.
   * 
   * @return the {@link ProtocolHandler} that this {@link LayeredProtocolHandler} layers on top of
   */
  final ProtocolHandler getBaseHandler() {
    return baseHandler;
  }

  /**
   * Every operation delegates unchanged; subclasses override only the steps they alter and call
   * the base handler for the rest.
   */
  @Override
  void connect(final ByteChannel byteChannel) throws IOException {
    getBaseHandler().connect(byteChannel);
  }

  @Override
  void transmit(final ByteChannel byteChannel, final Payload message) throws IOException {
    getBaseHandler().transmit(byteChannel, message);
  }

  @Override
  Payload receive(final ByteChannel byteChannel) throws IOException {
    return getBaseHandler().receive(byteChannel);
  }

  @Override
  void disconnect(final ByteChannel byteChannel) throws IOException {
    getBaseHandler().disconnect(byteChannel);
  }

}
