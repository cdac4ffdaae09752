/*
 * Part of the stand-in for the remote domain's servers (stubs/domain-server), a host program that can't be had
 * here: the server side of the bus protocol. It sits in the package of the project's bus client so that it frames
 * packets with the client's own Payload, StatefulChannelReceiverDelegate and StatefulChannelTransmitterDelegate.
 */
package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomain;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;
import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the bus protocol on one address: the service manager (InitConnect and EndConnect), and a port for each
 * service binding and exposure level it hands out, where each connection does the handshake and then carries one
 * request and one reply at a time, stateful or stateless, tunnelled when the client asked for exposure MEDIUM or
 * LOW.
 */
public final class BusServer implements Closeable {
  /**
   * What serves a connection.
   */
  public interface Connection {
    /**
     * @param channel the connection
     * @throws IOException if it fails; an {@link EOFException} when the client closes it
     */
    void serve(SocketChannel channel) throws IOException;
  }

  /**
   * A service reached through the bus.
   */
  public interface Service {
    /**
     * Answers a request.
     * @param request the request; its type is the message type the client sent
     * @return the reply; its type is the reply code
     * @throws IOException if the request can't be read
     */
    Message answer(Message request) throws IOException;
  }

  /** The size of a service-manager request. */
  private static final int SIZEOF_MANAGER_REQUEST = 226;

  /** The size of the InitConnect reply. */
  private static final int SIZEOF_INIT_CONNECT_REPLY = 43;

  /** The size of the handshake request. */
  private static final int SIZEOF_HANDSHAKE_REQUEST = 16;

  /** The size of a service binding in an InitConnect request. */
  private static final int SIZEOF_BINDING = 128;

  /** The size of a tunnel id, of a message id and of a message size in the tunnel protocol. */
  private static final int SIZEOF_TUNNEL_FIELD = 10;

  /** Stateless mode: the acknowledgement of each message, and the request for the next one. */
  private static final long STATELESS_ACK = 5;
  private static final long STATELESS_FETCH = -1;

  /** Tunnel mode: the requests, and the replies other than the tunnelled message. */
  private static final long TUNNEL_CONNECT = 1;
  private static final long TUNNEL_DISCONNECT = 2;
  private static final long TUNNEL_ID = 3;
  private static final long TUNNEL_SUCCESS = 5;
  private static final long TUNNEL_SEND = 7;
  private static final long TUNNEL_READ = 8;

  private static final byte YES = 'Y';
  private static final byte NO = 'N';
  private static final byte REFUSED = 'R';

  /**
   * A registered service.
   */
  private static final class Registration {
    final ServiceKey key;
    final int id;
    final boolean stateless;
    final Service service;

    Registration(ServiceKey key, int id, boolean stateless, Service service) {
      this.key = key;
      this.id = id;
      this.stateless = stateless;
      this.service = service;
    }
  }

  private final InetAddress address;
  private final Map<String, Registration> services = new ConcurrentHashMap<>();
  private final Map<String, Integer> ports = new HashMap<>();
  private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
  private final AtomicInteger channels = new AtomicInteger();
  private final AtomicInteger tunnels = new AtomicInteger();

  /**
   * @param address the address every port of this server listens on
   */
  public BusServer(InetAddress address) {
    this.address = address;
  }

  /**
   * Wraps bytes as a message.
   * @param type the message type
   * @param data the payload
   * @return the message
   */
  public static Message message(long type, byte[] data) {
    return new Payload(type, ByteBuffer.wrap(data)).toMessage();
  }

  /**
   * Registers a service under the binding the client names it by.
   * @param service the service name
   * @param domain the domain it serves
   * @param stateless whether its channels talk in stateless mode
   * @param handler what answers its requests
   */
  public void register(String service, EnterpriseDomain domain, boolean stateless, Service handler) {
    ServiceKey key = new ServiceKey(service, domain);
    services.put(key.getBinding(), new Registration(key, services.size() + 1, stateless, handler));
  }

  /**
   * Starts the service manager.
   * @param port its port, 0 for any
   * @return the port it listens on
   * @throws IOException if the port can't be opened
   */
  public int listen(int port) throws IOException {
    return serve(port, "bus service manager", this::serveManager);
  }

  /**
   * Stops every port and connection.
   */
  @Override
  public void close() {
    for (Closeable c : open) {
      try {
        c.close();
      }
      catch (IOException ignored) {
        // closing anyway
      }
    }
    open.clear();
  }

  /**
   * Serves the connections of a port, each in a thread of its own.
   * @param port the port, 0 for any
   * @param name the name of the port's threads
   * @param connection what serves each connection
   * @return the port
   * @throws IOException if the port can't be opened
   */
  public int serve(int port, String name, Connection connection) throws IOException {
    ServerSocketChannel server = ServerSocketChannel.open();
    server.bind(new InetSocketAddress(address, port));
    open.add(server);
    Thread acceptor = new Thread(() -> {
      while (server.isOpen()) {
        try {
          SocketChannel channel = server.accept();
          open.add(channel);
          Thread worker = new Thread(() -> {
            try {
              connection.serve(channel);
            }
            catch (EOFException eof) {
              // the client closed its channel
            }
            catch (IOException | RuntimeException e) {
              if (channel.isOpen()) {
                System.err.println(name + ": " + e);
              }
            }
            finally {
              open.remove(channel);
              try {
                channel.close();
              }
              catch (IOException ignored) {
                // closed anyway
              }
            }
          }, name + " connection");
          worker.setDaemon(true);
          worker.start();
        }
        catch (IOException closed) {
          return;
        }
      }
    }, name);
    acceptor.setDaemon(true);
    acceptor.start();
    return ((InetSocketAddress) server.getLocalAddress()).getPort();
  }

  /**
   * Reads exactly {@code size} bytes.
   * @param channel the channel
   * @param size the number of bytes
   * @return the bytes, flipped
   * @throws IOException if it fails; an {@link EOFException} if the channel ends first
   */
  public static ByteBuffer read(ByteChannel channel, int size) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(size);
    while (buffer.hasRemaining()) {
      if (channel.read(buffer) < 0) {
        throw new EOFException();
      }
    }
    buffer.flip();
    return buffer;
  }

  /**
   * Writes what a buffer holds up to its position.
   * @param channel the channel
   * @param buffer the buffer, flipped here
   * @throws IOException if it fails
   */
  public static void write(ByteChannel channel, ByteBuffer buffer) throws IOException {
    buffer.flip();
    while (buffer.hasRemaining()) {
      channel.write(buffer);
    }
  }

  private static boolean holds(ByteBuffer buffer, int offset, byte[] expected) {
    byte[] bytes = new byte[expected.length];
    buffer.position(offset);
    buffer.get(bytes);
    return Arrays.equals(bytes, expected);
  }

  /**
   * The service manager: answers each InitConnect with the channel of the service and takes each EndConnect.
   */
  private void serveManager(SocketChannel channel) throws IOException {
    // A request holds the marker, the version, the request code, then for InitConnect the binding at offset 12.
    while (true) {
      ByteBuffer request = read(channel, SIZEOF_MANAGER_REQUEST);
      if (!holds(request, 0, BusAssistant.BYTES_TCP_MARKER)) {
        throw new UnexpectedBusResponseException("Not a bus request");
      }
      ExposureLevel level;
      if (holds(request, 10, BusAssistant.BYTES_SM_INIT_CONNECTION_HIGH)) {
        level = ExposureLevel.HIGH;
      }
      else if (holds(request, 10, BusAssistant.BYTES_SM_INIT_CONNECTION_MEDIUM)) {
        level = ExposureLevel.MEDIUM;
      }
      else if (holds(request, 10, BusAssistant.BYTES_SM_INIT_CONNECTION_LOW)) {
        level = ExposureLevel.LOW;
      }
      else if (holds(request, 10, BusAssistant.BYTES_SM_END_CONNECTION)) {
        // The channel ends with its connection: nothing is kept for it here.
        continue;
      }
      else {
        throw new UnexpectedBusResponseException("Unknown service-manager request");
      }
      byte[] binding = new byte[SIZEOF_BINDING];
      request.position(12);
      request.get(binding);
      Registration registration = services.get(BusAssistant.toString(binding).trim());
      ByteBuffer reply = ByteBuffer.allocate(SIZEOF_INIT_CONNECT_REPLY);
      if (registration == null) {
        BusAssistant.putZeroes(reply, 20);
        BusAssistant.putSpaces(reply, 15);
        BusAssistant.putZeroes(reply, 5);
        reply.put(NO).put(NO).put(REFUSED);
      }
      else {
        BusAssistant.putIntAsString(reply, 2 * channels.incrementAndGet(), 10);
        BusAssistant.putIntAsString(reply, registration.id, 10);
        BusAssistant.putAndAppendSpaces(reply, address.getHostAddress(), 15);
        BusAssistant.putIntAsString(reply, port(registration, level), 5);
        reply.put(YES).put(registration.stateless ? YES : NO).put(NO);
      }
      write(channel, reply);
    }
  }

  /**
   * The port of a service at an exposure level, opened at its first use.
   */
  private int port(Registration registration, ExposureLevel level) throws IOException {
    String name = registration.key.getBinding() + " " + level;
    synchronized (ports) {
      Integer port = ports.get(name);
      if (port == null) {
        port = serve(0, name, channel -> serveChannel(channel, registration, level));
        ports.put(name, port);
      }
      return port;
    }
  }

  /**
   * A service channel: the handshake, then one reply for each request.
   */
  private void serveChannel(SocketChannel channel, Registration registration, ExposureLevel level)
      throws IOException {
    // The handshake: the marker, the bus version, 'H', the packet size in four hex digits, and 'Z' for compression.
    // The reply gives the client's version back, so the packets are compressed only when that version compresses.
    ByteBuffer handshake = read(channel, SIZEOF_HANDSHAKE_REQUEST);
    byte[] version = new byte[2];
    handshake.position(8);
    handshake.get(version);
    byte[] size = new byte[4];
    handshake.position(11);
    handshake.get(size);
    int packetSize = Integer.parseInt(BusAssistant.toString(size), 16);
    boolean compression = handshake.get(15) == 'Z';
    boolean known = holds(handshake, 0, BusAssistant.BYTES_TCP_MARKER);
    ByteBuffer reply = ByteBuffer.allocate(11);
    reply.put(BusAssistant.BYTES_TCP_MARKER).put(version).put(known ? YES : NO);
    write(channel, reply);
    if (!known) {
      return;
    }
    ChannelInfo info = new ChannelInfo(0, registration.key, registration.id, channel.getRemoteAddress(),
        registration.stateless ? ChannelInfo.Mode.STATELESS : ChannelInfo.Mode.STATEFUL, true, packetSize, compression,
        level);
    Layer layer = new Stateful(channel, info, BusAssistant.toString(version));
    if (registration.stateless) {
      layer = new Stateless(layer);
    }
    if (level != ExposureLevel.HIGH) {
      layer = new Tunnel(layer);
    }
    while (true) {
      Payload request = layer.receive();
      layer.send(new Payload(registration.service.answer(request.toMessage())));
    }
  }

  /**
   * One layer of a service channel, as the client stacks its protocol handlers.
   */
  private abstract static class Layer {
    abstract Payload receive() throws IOException;

    abstract void send(Payload payload) throws IOException;
  }

  /**
   * Packets on the socket, framed by the client's own delegates.
   */
  private static final class Stateful extends Layer {
    private final ByteChannel channel;
    private final ChannelInfo info;
    private final String version;

    Stateful(ByteChannel channel, ChannelInfo info, String version) {
      this.channel = channel;
      this.info = info;
      this.version = version;
    }

    @Override
    Payload receive() throws IOException {
      return (Payload) new ReadableByteChannelReceiver(channel, new StatefulChannelReceiverDelegate(info, version))
          .receive();
    }

    @Override
    void send(Payload payload) throws IOException {
      new WritableByteChannelTransmitter(channel, new StatefulChannelTransmitterDelegate(payload, info, version))
          .transmit();
    }
  }

  /**
   * Stateless mode: each message of the client is acknowledged, and a message is sent only when the client asks for
   * it.
   */
  private static final class Stateless extends Layer {
    private final Layer base;
    private Payload pending;

    Stateless(Layer base) {
      this.base = base;
    }

    @Override
    Payload receive() throws IOException {
      while (true) {
        Payload payload = base.receive();
        if (payload.getId() != STATELESS_FETCH) {
          base.send(empty(STATELESS_ACK));
          return payload;
        }
        base.send(pending);
        pending = null;
      }
    }

    @Override
    void send(Payload payload) {
      pending = payload;
    }
  }

  /**
   * Tunnel mode: the client's messages come wrapped in send requests, and each reply goes back on a read request.
   */
  private final class Tunnel extends Layer {
    private final Layer base;
    private Payload pending;

    Tunnel(Layer base) {
      this.base = base;
    }

    @Override
    Payload receive() throws IOException {
      while (true) {
        Payload payload = base.receive();
        long id = payload.getId();
        if (id == TUNNEL_SEND) {
          ByteBuffer data = payload.getData();
          data.position(SIZEOF_TUNNEL_FIELD);
          long messageId = BusAssistant.extractIntFromString(data, SIZEOF_TUNNEL_FIELD);
          int size = BusAssistant.extractNonNegativeIntFromString(data, SIZEOF_TUNNEL_FIELD);
          ByteBuffer message = data.slice();
          message.limit(size);
          base.send(empty(TUNNEL_SUCCESS));
          return new Payload(messageId, message);
        }
        else if (id == TUNNEL_READ) {
          base.send(pending);
          pending = null;
        }
        else if (id == TUNNEL_CONNECT) {
          ByteBuffer tunnel = ByteBuffer.allocate(SIZEOF_TUNNEL_FIELD);
          BusAssistant.putIntAsString(tunnel, tunnels.incrementAndGet(), SIZEOF_TUNNEL_FIELD);
          tunnel.flip();
          base.send(new Payload(TUNNEL_ID, tunnel));
        }
        else if (id == TUNNEL_DISCONNECT) {
          base.send(empty(TUNNEL_SUCCESS));
        }
        else {
          throw new UnexpectedBusResponseException("Unknown tunnel request: " + id);
        }
      }
    }

    @Override
    void send(Payload payload) {
      pending = payload;
    }
  }

  private static Payload empty(long id) {
    return new Payload(id, ByteBuffer.allocate(0));
  }
}
