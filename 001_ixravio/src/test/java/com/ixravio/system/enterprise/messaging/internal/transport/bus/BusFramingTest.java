package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.enterprise.messaging.domain.EnterpriseDomainResolver;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;
import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bus protocol over loopback sockets: the client side is the project's protocol handlers, the
 * server side reads and writes the same packets with the project's framing delegates.
 */
public class BusFramingTest {

  private static final String MARKER = BusAssistant.toString(BusAssistant.BYTES_TCP_MARKER);

  private ServiceKey key;

  private SocketChannel client;

  private SocketChannel server;

  @Before
  public void connect() throws Exception {
    key = new ServiceKey("echo", EnterpriseDomainResolver.getInstance().resolve("dtest"));
    ServerSocketChannel listener = ServerSocketChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    client = SocketChannel.open(listener.getLocalAddress());
    server = listener.accept();
    listener.close();
  }

  @After
  public void close() {
    IOUtils.closeQuietly(client);
    IOUtils.closeQuietly(server);
  }

  private ProtocolHandler handler(ChannelInfo.Mode mode, boolean crc, boolean compressed, ExposureLevel level) {
    return new DefaultProtocolHandlerFactory().createProtocolHandler(
        new ChannelInfo(2, key, 7, null, mode, crc, 512, compressed, level));
  }

  private static String ascii(ByteBuffer b) {
    byte[] bytes = new byte[b.remaining()];
    b.get(bytes);
    return BusAssistant.toString(bytes);
  }

  private byte[] readBytes(int n) throws IOException {
    ByteBuffer b = ByteBuffer.allocate(n);
    while (b.hasRemaining() && server.read(b) >= 0) {
    }
    return b.array();
  }

  private String readRaw(int n) throws IOException {
    return BusAssistant.toString(readBytes(n));
  }

  /** The server's side: a packet of the handshake reply, then framed messages as the bus sends them. */
  private void serverHandshake(String version) throws IOException {
    server.write(ByteBuffer.wrap((MARKER + version + "Y").getBytes("US-ASCII")));
  }

  private void serverSend(long id, String body, String version) throws IOException {
    serverSend(id, body, version, false);
  }

  private void serverSend(long id, String body, String version, boolean compressed) throws IOException {
    ChannelInfo info = new ChannelInfo(2, key, 7, null, ChannelInfo.Mode.STATEFUL, true, 512, compressed, ExposureLevel.HIGH);
    new WritableByteChannelTransmitter(server, new StatefulChannelTransmitterDelegate(
        new Payload(id, ByteBuffer.wrap(body.getBytes("US-ASCII"))), info, version)).transmit();
  }

  private Payload serverReceive(String version) throws IOException {
    ChannelInfo info = new ChannelInfo(2, key, 7, null, ChannelInfo.Mode.STATEFUL, false, 512, false, ExposureLevel.HIGH);
    return (Payload) new ReadableByteChannelReceiver(server, new StatefulChannelReceiverDelegate(info, version)).receive();
  }

  private static String text(Payload p) {
    return ascii(p.getData());
  }

  /** Random letters: deflate shrinks them to about 60%, still more than one 512-byte packet. */
  private static String letters(int n, long seed) {
    Random random = new Random(seed);
    StringBuilder b = new StringBuilder(n);
    for (int i = 0; i < n; i++) {
      b.append((char) ('a' + random.nextInt(26)));
    }
    return b.toString();
  }

  @Test
  public void statefulMessagesGoInCompressedPacketsWithChecksums() throws Exception {
    ProtocolHandler handler = handler(ChannelInfo.Mode.STATEFUL, true, true, ExposureLevel.HIGH);
    serverHandshake("23"); // a version that supports compression
    handler.connect(client);
    assertEquals(MARKER + "22H0200Z", readRaw(16));

    byte[] message = letters(5000, 1).getBytes("US-ASCII");
    handler.transmit(client, new Payload(77, ByteBuffer.wrap(message)));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    int remaining;
    int packets = 0;
    String checksum = null;
    do {
      packets++;
      String header = readRaw(56);
      assertEquals(MARKER + "21" + "0000000077" + "0000005000", header.substring(0, 30));
      assertTrue(header.substring(30, 36).matches("\\d{6}"));
      remaining = Integer.parseInt(header.substring(36, 46));
      int packet = Integer.parseInt(header.substring(46, 51));
      assertTrue(packet <= 512);
      checksum = header.substring(51);
      body.write(readBytes(packet));
    } while (remaining > 0);
    byte[] wire = body.toByteArray();
    assertArrayEquals(new byte[] { 0, 0, 0, 0 }, Arrays.copyOf(wire, 4)); // flag 0: deflated
    assertTrue(packets > 1 && wire.length < 4000);
    assertArrayEquals(message, IOUtils.toByteArray(new InflaterInputStream(new ByteArrayInputStream(wire, 4, wire.length - 4))));
    assertEquals(String.format("%05d", BusAssistant.computeChecksum(ByteBuffer.wrap(wire))), checksum);

    // The reply, framed and deflated by the same delegates.
    String reply = letters(1200, 2);
    serverSend(0, reply, "23", true);
    Payload back = handler.receive(client);
    assertEquals(0, back.getId());
    assertEquals(reply, text(back));
  }

  @Test
  public void statelessModeAcknowledgesEachMessageAndFetchesReplies() throws Exception {
    ProtocolHandler handler = handler(ChannelInfo.Mode.STATELESS, false, true, ExposureLevel.HIGH);
    serverHandshake("22"); // no compression with 22
    serverSend(5, "", "22"); // the ack of the message below
    handler.connect(client);
    readRaw(16);
    handler.transmit(client, new Payload(9, ByteBuffer.wrap("ping".getBytes("US-ASCII"))));
    Payload request = serverReceive("22");
    assertEquals(9, request.getId());
    assertEquals("ping", text(request));

    serverSend(0, "pong", "22");
    assertEquals("pong", text(handler.receive(client)));
    // The fetch that preceded the reply: id -1, empty, no checksum.
    String fetch = readRaw(56);
    assertEquals(MARKER + "21" + "-000000001" + "0000000000", fetch.substring(0, 30));
    assertEquals("0000000000" + "00000" + "\u0000\u0000\u0000\u0000\u0000", fetch.substring(36));
  }

  @Test
  public void tunnelModeWrapsEveryMessage() throws Exception {
    ProtocolHandler handler = handler(ChannelInfo.Mode.STATEFUL, false, false, ExposureLevel.MEDIUM);
    serverHandshake("22");
    serverSend(3, "0000000042", "22"); // tunnel id
    handler.connect(client);
    readRaw(16);
    Payload connect = serverReceive("22");
    assertEquals(1, connect.getId());
    String body = text(connect);
    assertEquals(155, body.length());
    assertEquals(1, body.charAt(0));
    assertEquals(String.format("%-128s", key.getBinding()), body.substring(1, 129));
    assertEquals('H', body.charAt(139));

    serverSend(5, "", "22");
    handler.transmit(client, new Payload(12, ByteBuffer.wrap("hello".getBytes("US-ASCII"))));
    Payload send = serverReceive("22");
    assertEquals(7, send.getId());
    assertEquals("0000000042" + "0000000012" + "0000000005" + "hello", text(send));

    serverSend(0, "world", "22");
    assertEquals("world", text(handler.receive(client)));
    Payload read = serverReceive("22");
    assertEquals(8, read.getId());
    assertEquals("0000000042", text(read));

    serverSend(5, "", "22");
    handler.disconnect(client);
    Payload disconnect = serverReceive("22");
    assertEquals(2, disconnect.getId());
    assertEquals("0000000042", text(disconnect));
  }

  @Test
  public void refusalsAndBadFieldsAreErrors() throws Exception {
    ProtocolHandler handler = handler(ChannelInfo.Mode.STATELESS, false, false, ExposureLevel.HIGH);
    server.write(ByteBuffer.wrap((MARKER + "22N").getBytes("US-ASCII")));
    try {
      handler.connect(client);
      fail();
    } catch (ConnectionRefusedException expected) {
    }
    serverHandshake("22");
    handler.connect(client);
    serverSend(7, "", "22");
    try {
      handler.transmit(client, new Payload(9, ByteBuffer.allocate(1)));
      fail();
    } catch (AcknowledgementException expected) {
    }
    try {
      BusAssistant.extractNonNegativeIntFromString(ByteBuffer.wrap("-000000001".getBytes("US-ASCII")), 10);
      fail();
    } catch (UnexpectedBusResponseException expected) {
    }
    try {
      BusAssistant.extractIntFromString(ByteBuffer.wrap("12x".getBytes("US-ASCII")), 3);
      fail();
    } catch (UnexpectedBusResponseException expected) {
    }
  }

  static void daemon(Runnable job) {
    Thread t = new Thread(job);
    t.setDaemon(true);
    t.start();
  }

  /** A service manager on a loopback port: answers InitConnect with the given service port, or hangs up at once. */
  static final class FakeServiceManager extends Thread {
    final ServerSocketChannel listener;
    final int servicePort;
    final List<String> requests = new CopyOnWriteArrayList<String>();
    volatile int accepted;

    FakeServiceManager(int port, int servicePort) throws IOException {
      listener = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port));
      this.servicePort = servicePort;
      setDaemon(true);
      start();
    }

    @Override
    public void run() {
      try {
        while (true) {
          final SocketChannel c = listener.accept();
          accepted++;
          if (servicePort < 0) {
            c.close();
            continue;
          }
          daemon(() -> {
            try {
              for (int n = 1;; n++) {
                ByteBuffer request = ByteBuffer.allocate(226);
                while (request.hasRemaining()) {
                  if (c.read(request) < 0) {
                    return;
                  }
                }
                request.flip();
                String text = ascii(request);
                requests.add(text);
                if (text.startsWith(MARKER + "21" + BusAssistant.toString(BusAssistant.BYTES_SM_INIT_CONNECTION_HIGH))) {
                  String reply = String.format("%010d%010d%-15s%05dNNN", 2 * n, 7, "127.0.0.1", servicePort);
                  c.write(ByteBuffer.wrap(reply.getBytes("US-ASCII")));
                }
              }
            } catch (IOException e) {
              // connection gone
            }
          });
        }
      } catch (IOException e) {
        // closed
      }
    }
  }

  @Test
  public void aFailedServiceManagerIsTriedLastAndAReceiveFailureIsReported() throws Exception {
    ServerSocketChannel service = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
    FakeServiceManager dead = new FakeServiceManager(39101, -1); // priority 0 in the test settings
    FakeServiceManager live = new FakeServiceManager(39102, ((InetSocketAddress) service.getLocalAddress()).getPort());
    try {
      ServiceManagerRegistrar registrar = new ServiceManagerRegistrar(BusConfiguration.createDefault());
      BusRegistration first = registrar.requestBusRegistration(key);
      int deadTries = dead.accepted;
      assertTrue(deadTries > 0);
      assertEquals(7, first.getChannelInformation().getServiceId());
      String init = live.requests.get(0);
      assertEquals(String.format("%-128sH", key.getBinding()), init.substring(12, 141));
      assertEquals("N" + BusAssistant.toString(BusAssistant.BYTES_CONNECT_INFO_VERSION_1_0) + "0000000005", init.substring(151, 164));

      BusRegistration second = registrar.requestBusRegistration(key);
      assertEquals(deadTries, dead.accepted);
      second.cancelRegistration();
      first.cancelRegistration();
      for (int i = 0; i < 100 && live.requests.size() < 3; i++) {
        Thread.sleep(20);
      }
      // EndConnect of the second channel (id 4): service id, then half the channel id.
      assertEquals(MARKER + "21" + BusAssistant.toString(BusAssistant.BYTES_SM_END_CONNECTION) + "000000000700002",
          live.requests.get(2).substring(0, 27));

      // A channel whose service hangs up after the handshake: the receive failure is a receive error.
      daemon(() -> {
        try (SocketChannel c = service.accept()) {
          c.read(ByteBuffer.allocate(16));
          c.write(ByteBuffer.wrap((MARKER + "22Y").getBytes("US-ASCII")));
          Thread.sleep(200);
        } catch (Exception e) {
          // test ends
        }
      });
      BusChannel channel = new RegisteredBusChannelProvider(BusConfiguration.createDefault(), registrar).acquireChannel(key);
      try {
        channel.receive();
        fail();
      } catch (CmbReceiveException expected) {
      }
      channel.invalidateChannel();
    } finally {
      dead.listener.close();
      live.listener.close();
      service.close();
    }
  }
}
