/*
 * Builds a layered handler chain for a channel: a stateful handler at the base, wrapped by a
 * stateless layer if required, then by a tunnel layer.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

/**
 * Default implementation of {@link ProtocolHandlerFactory}.
 * 
 */
final class DefaultProtocolHandlerFactory implements ProtocolHandlerFactory {

  public ProtocolHandler createProtocolHandler(final ChannelInfo busChannelInfo) {
    if (busChannelInfo == null) {
      throw new NullPointerException();
    }

    ProtocolHandler result = new StatefulProtocolHandler(busChannelInfo);

    if (busChannelInfo.getMode() == ChannelInfo.Mode.STATELESS) {
      result = new StatelessProtocolHandler(result);
    }

    // This wrapping runs last, so the tunnel layer is outermost whenever both layers apply.
    if (busChannelInfo.getExposureLevel() != ExposureLevel.HIGH) {
      result = new TunnelProtocolHandler(result);
    }

    return result;
  }
}
