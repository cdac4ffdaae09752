package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.TransportException;
import com.ixravio.system.enterprise.messaging.cmb.BusConnection;
import com.ixravio.system.enterprise.messaging.internal.transport.Instrumentation;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;

/**
 * Default implementation of BusConnection interface.
 *
 */
class DefaultBusConnection implements BusConnection {

  private static final Logger logger = LoggerManager.getManager().getLogger(DefaultBusConnection.class);

  private BusChannel busChannel;
  private final ServiceKey serviceKey;
  private boolean hasBeenUsed;
  private boolean open = true;

  /**
   * Creates a new DefaultBusConnection
   * 
   * @param serviceKey
   *          the ServiceKey
   * @param busChannel
   *          the BusChannel
   * @throws NullPointerException
   *           if the {@code serviceKey} or {@code BusChannel} arguments are null
   */
  DefaultBusConnection(final ServiceKey serviceKey, final BusChannel busChannel) {
    if (serviceKey == null) {
      throw new NullPointerException("null serviceKey");
    }

    if (busChannel == null) {
      throw new NullPointerException("null factory");
    }
    this.busChannel = busChannel;
    this.serviceKey = serviceKey;
  }

  /**
   * Closing marks the connection unusable before releasing, so even if releaseChannel throws,
   * isOpen reports false and the channel reference is dropped. A second close is a no-op.
   */
  public void close() {
    open = false;

    if (busChannel != null) {
      try {
        busChannel.releaseChannel();
      } finally {
        busChannel = null;
      }
    }
  }

  public String getDomain() {
    return serviceKey.getDomain().getSimpleName();
  }

  public String getService() {
    return serviceKey.getService();
  }

  public boolean isOpen() {
    return open;
  }

  public Message transceive(final Message message) throws TransportException {
    boolean success = false;

    try {
      final Message response = transceiveInternal(message);
      // Reached only when transceiveInternal returned normally; any exception, checked or not,
      // leaves success false.
      success = true;
      return response;

    } finally {
      // Set whether or not the exchange succeeded, so any later transmit failure on this
      // connection is thrown instead of retried.
      hasBeenUsed = true;

      // A failed exchange invalidates the channel
      if ((!success) && (busChannel != null)) {
        try {
          busChannel.invalidateChannel();
        } finally {
          busChannel = null;
        }
      }
    }
  }

  /**
   * Transmits the given {@code message} to the service and returns
   * the response message.
   *
   * @param message
   *          the message to transmit to the service.
   * @return the response from the service
   * @throws TransportException
   *           if the exchange with the remote service fails.
   * @throws IllegalArgumentException
   *           if the {@code message} argument is null
   * @throws IllegalStateException
   *           if the {@link BusConnection} is not open.
   */
  private Message transceiveInternal(final Message message) throws TransportException {
    if (message == null) {
      throw new IllegalArgumentException("message is null");
    }

    if (!open) {
      throw new IllegalStateException("BusConnection is not open");
    }

    // A null channel here means close was not called but an earlier exchange failed and discarded
    // it.
    if (busChannel == null) {
      throw new TransportException(ServiceKey.toEndpoint(serviceKey), "The BusConnection has been terminated due to error"); //$NON-NLS-1$
    }

    // Every path after this point passes through the finally below, so each startInvocation is
    // paired with one endInvocation.
    Instrumentation.startInvocation(ServiceKey.toEndpoint(serviceKey), message.getMessageType()); // RELEASED BELOW

    try {
      try {
        busChannel.transmit(message);

      } catch (TransportException te) {

        // The retry covers only the first exchange, where the pooled channel may have gone stale
        // while idle. A second failure from the retried transmit propagates.
        if (hasBeenUsed) {
          // Only a connection that has not been used yet is retried
          throw te;
        }

        logger.log(Messages.MSGKEY_SERVICE_RECONNECT, te, new Object[] { serviceKey });

        // Assume that the connection to the server has been severed and try again
        busChannel.refreshChannel();
        busChannel.transmit(message);
      }

      // Receive failures are never retried; they reach transceive and invalidate the channel.
      return busChannel.receive();

    } finally {
      Instrumentation.endInvocation();
    }
  }

  /**
   * Return the BusChannel associated with the connection.
   * 
   * @return the BusChannel associated with the connection
   */
  BusChannel getBusChannel() {
    return busChannel;
  }
}
