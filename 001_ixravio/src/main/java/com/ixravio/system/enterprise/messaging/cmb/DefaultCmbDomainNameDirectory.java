package com.ixravio.system.enterprise.messaging.cmb;

import com.ixravio.system.enterprise.messaging.internal.resource.Resource;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceEntry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistry;
import com.ixravio.system.enterprise.messaging.internal.resource.ResourceRegistryException;
import com.ixravio.system.enterprise.messaging.internal.transport.bus.BusAssistant;
import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.ArraySet;
import com.ixravio.system.util.nio.ByteChannelTransceiver;
import com.ixravio.system.util.nio.ReadableByteChannelReceiver;
import com.ixravio.system.util.nio.WritableByteChannelTransmitter;

import java.io.IOException;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Default CMB enterprise domain directory.
 */
@Deprecated
class DefaultCmbDomainNameDirectory
         extends CmbDomainNameDirectory {

    /* Instance Fields. */

    /**
     * Diagnostic Trace.
     */
    Tracer tracer = TracerManager.getManager().
            getTracer(CmbDomainNameDirectory.class);

    /**
     * The error reporter.
     */
    ErrorReporter error = ErrorReporterManager.getManager().
            getErrorReporter(CmbDomainNameDirectory.class);

    /**
     * Logging
     */
    Logger logger = LoggerManager.getManager().
            getLogger(CmbDomainNameDirectory.class);

    /* Static Fields. */

    /**
     * The number of retries after the first attempt to contact a domain
     * directory server.
     */
    private static final int RETRY_COUNT = 3;

    /* Methods. */

    /*
     * (non-Javadoc)
     * @see com.ixravio.system.enterprise.messaging.cmb.CmbDomainNameDirectory#getDomainNames()
     */
    public Set getDomainNames() {
        final ResourceRegistry registry = ResourceRegistry.getInstance();
        final Resource directory;
        try {
            // A registry failure is reported and yields an empty set rather than an exception.
            directory = registry.getDomainDirectory();
        } catch (ResourceRegistryException rre) {
            error.report(
                    DefaultCmbDomainNameDirectory.class.getName()
                            + ".error.communication_error", //$NON-NLS-1$
                    rre);
            // This set is immutable, so callers must not add to the result.
            return Collections.EMPTY_SET;
        }

        // Holds the most recent failure, which becomes the cause if every server fails.
        IOException lastError = null;

        // Try each domain directory server that we're aware of, in order to
        // obtain this list of domain names; the first successful reply wins.

        for (Iterator it = directory.iterator(); it.hasNext();) {
            ResourceEntry entry = (ResourceEntry) it.next();

            tracer.trace(
                    "Checking CMB domain directory: {0}", //$NON-NLS-1$
                    entry);

            SocketChannel channel = null;

            // Each domain directory server is tried once and then retried up
            // to RETRY_COUNT times before moving on to the next one.
            for (int ndx = 0; ndx <= RETRY_COUNT; ndx++)
                try {
                    // Open a channel and transmit/receive on the channel. Any
                    // IOException that is thrown will result in the retry.

                    channel = SocketChannel.open(entry.toInetSocketAddress());

                    // The delegates are created for each attempt because the receiver builds up
                    // results; reusing one would carry over domains from a failed read.
                    final ByteChannelTransceiver transceiver =
                            new ByteChannelTransceiver(
                                    channel,
                                    new TransmitterDelegate(),
                                    new ReceiverDelegate());

                    final Set results = (Set) transceiver.transceive();

                    // The first complete reply wins; the finally block still closes the channel
                    // before returning.
                    return results;
                } catch (IOException ioe) {
                    logger.log(
                            DefaultCmbDomainNameDirectory.class.getName()
                                    + ".channel_io_error", //$NON-NLS-1$
                            ioe,
                            new Object[] { entry });

                    // The error is logged and the loop goes on; with RETRY_COUNT 3, each server
                    // gets 4 attempts.
                    lastError = ioe;
                } finally {
                    // This runs on every attempt, so a channel left over from a failed attempt is
                    // never reused.
                    IOUtils.closeQuietly(channel);
                }
        }

        // Assert: lastError is an exception caught from the operation above,
        // unless the directory has no entries.

        assert lastError != null || !directory.iterator().hasNext();

        // This is reached only when every attempt on every server failed, or when the directory
        // has no entries, in which case lastError is null.
        IllegalStateException ise =
                new IllegalStateException(
                        "Domain directory could not be contacted"); //$NON-NLS-1$

        throw (IllegalStateException) ise.initCause(lastError);
    }

    /* Class DefaultCmbDomainNameDirectory.TransmitterDelegate. */

    /**
     * Transmitter Delegate.
     * 
     * Construct a buffer which is the domain directory request to get all
     * domains.
     */
    static final class TransmitterDelegate
             implements WritableByteChannelTransmitter.Delegate {

        /* Static Fields. */

        /**
         * Size of CMB domain data request task block.
         */
        private static final int SIZEOF_DDIR_REQUEST = 226;

        /**
         * Size of 'SelfNode' name.
         */
        private static final int SIZEOF_NODE_NAME = 15;

        /**
         * Size of arbitrary (unused by us) bytes within the request.
         */
        private static final int SIZEOF_ARBITRARY_BYTES_IN_REQUEST = 199;

        /**
         * Request ID for 'Get All Domains' domain directory task.
         */
        private static final String REQUEST_ID_GET_ALL_DOMAINS = "41"; //$NON-NLS-1$

        /*
         * (non-Javadoc)
         * @see com.ixravio.system.util.nio.WritableByteChannelTransmitter.Delegate#initial()
         */
        public ByteBuffer initial()
                throws IOException {
            // A single 226-byte request: 8 bytes of "CERN_CMB", 2 of subtype, 2 of request id, 15
            // of node name and 199 of filler. 8 + 2 + 2 + 15 + 199 = 226.
            return ByteBuffer.allocate(SIZEOF_DDIR_REQUEST);
        }

        /*
         * (non-Javadoc)
         * @see com.ixravio.system.util.nio.WritableByteChannelTransmitter.Delegate#prepare(java.nio.ByteBuffer)
         */
        public ByteBuffer prepare(final ByteBuffer buffer)
                throws IOException {

            // The field order and widths make up the wire format; the total written must fill the
            // 226-byte buffer exactly.
            buffer.put(BusAssistant.toAsciiBytes("CERN_CMB")); //$NON-NLS-1$

            // Request subtype.

            buffer.put(BusAssistant.toAsciiBytes(
                    "23")); //$NON-NLS-1$

            // The specific domain directory request: 'Get All Domains'.

            buffer.put(BusAssistant.toAsciiBytes(
                    REQUEST_ID_GET_ALL_DOMAINS));

            // 'SelfNode Name' is all spaces for our purposes.

            BusAssistant.putSpaces(
                    buffer,
                    SIZEOF_NODE_NAME);

            // The rest of the request is ignored in the 'Get All Domains'
            // request.

            BusAssistant.putNulls(
                    buffer,
                    SIZEOF_ARBITRARY_BYTES_IN_REQUEST);

            // Returning null means the whole request goes in this one buffer.
            return null; // OK, nothing to return yet.
        }
    };


    /* Class DefaultCmbDomainNameDirectory.ReceiverDelegate. */

    /**
     * Receiver Delegate.
     * 
     * Machinery to parse the domain directory reply. Each block returned from
     * the domain directory server may have several domain names in it.
     * 
     * If the status byte indicates more, additional blocks are read and
     * processed; otherwise we're done.
     */
    static final class ReceiverDelegate
            implements ReadableByteChannelReceiver.Delegate {

        /* Static Fields. */

        /**
         * Size of arbitrary (ignored) bytes in the reply.
         */
        private static final int SIZEOF_ARBITRARY_BYTES_IN_REPLY = 3;

        /**
         * Size of the domain directory reply block.
         * <p>
         * This is
         * <code>(SIZEOF_NUM_DOMAINS + (MAX_DOMAINS_PER_BLOCK * SIZEOF_DOMAIN))</code>
         * plus the 3 arbitrary bytes and the status byte.
         */
        private static final int SIZEOF_DDIR_REPLY_BLOCK = 924;

        /**
         * Size of (ASCII) number of domains field.
         */
        private static final int SIZEOF_NUM_DOMAINS = 5;

        /**
         * Maximum number of domains per reply block from the domain directory.
         */
        private static final int MAX_DOMAINS_PER_BLOCK = 5;

        /**
         * Size of one domain entry.
         */
        private static final int SIZEOF_DOMAIN = 183;

        /**
         * Maximum size of one domain name at the start of a domain entry.
         */
        private static final int SIZEOF_DOMAIN_NAME = 80;

        /**
         * Success byte constant
         */
        private static final char BYTE_SUCCESS = 'Y';

        /**
         * Failed task byte constant
         */
        private static final byte BYTE_FAILED = 'N';

        /**
         * More data to receive byte constant
         */
        private static final byte BYTE_MORE = 'M';

        /* Instance Fields. */

        /**
         * Result of the request.
         */
        private final Set results = new ArraySet();

        /*
         * (non-Javadoc)
         * @see com.ixravio.system.util.nio.ReadableByteChannelReceiver.Delegate#initial()
         */
        public ByteBuffer initial()
                throws IOException {
            // Each reply block has a fixed size. 5 + 5 × 183 + 3 + 1 = 924.
            return ByteBuffer.allocate(SIZEOF_DDIR_REPLY_BLOCK);
        }

        /*
         * (non-Javadoc)
         * @see com.ixravio.system.util.nio.ReadableByteChannelReceiver.Delegate#process(java.nio.ByteBuffer)
         */
        public ByteBuffer process(final ByteBuffer stream)
                throws IOException {

            // Read the number of domains in this block. There may be more to
            // come.
            final byte[] numDomainsInBytes = new byte[SIZEOF_NUM_DOMAINS];
            // The count is 5 ASCII digits; a non-numeric field throws NumberFormatException, which
            // is not an IOException, so it is not retried.
            stream.get(numDomainsInBytes);

            final int numDomains = Integer.parseInt(
                    BusAssistant.toString(numDomainsInBytes));

            // Extract the domains from this block.
            for (int ndx = 0; ndx < numDomains; ndx++) {

                // Extract domain name but reset the position so we can skip the
                // rest of the domain data.
                stream.mark();
                // Only the first 80 bytes of each 183-byte entry are read for the name; mark and
                // reset return the position to the entry's start.
                final String domainName = BusAssistant.extractNullTerminated(
                        stream,
                        SIZEOF_DOMAIN_NAME);
                stream.reset();

                // Skip the whole domain entry to get to the next domain name.
                stream.position(stream.position() + SIZEOF_DOMAIN);

                // Results are a set, so a duplicate domain name across blocks is kept once.
                results.add(domainName);
            }

            // Skip remainder of domains in this block, if there were fewer
            // domains than it could hold.
            if (numDomains < MAX_DOMAINS_PER_BLOCK) {
                // The unused entry slots are skipped, so the status byte is found at a fixed
                // offset; for example, 2 domains skip 3 × 183 = 549 bytes.
                final int numSkip = (MAX_DOMAINS_PER_BLOCK - numDomains)
                                    * SIZEOF_DOMAIN;
                stream.position(stream.position() + numSkip);
            }

            // Skip three garbage/'arbitrary' bytes in reply block - ignore them.
            stream.position(stream.position() + SIZEOF_ARBITRARY_BYTES_IN_REPLY);

            // The next byte is a status byte: success, failure or more.
            assert stream.remaining() == 1;
            // The status byte is the last byte of the block: 'M' means another block follows, 'Y'
            // means done and 'N' means failure.
            final byte status = stream.get();
            if (status == BYTE_MORE) {
                // Clearing the buffer reuses it for the next 924-byte block, while results keep
                // what has been gathered so far.
                stream.clear();
                return stream;
            } else if (status == BYTE_FAILED) {
                // A ProtocolException is an IOException, so a failure reply leads to a retry.
                throw new ProtocolException(
                        "Domain directory responded with failure: "
                        + (status & 0xff));
            } else if (status == BYTE_SUCCESS) {
                // We're done with the results: no more blocks.
                return null;
            } else {
                // Any other status byte is also treated as an IOException, so it is retried as
                // well.
                throw new ProtocolException(
                        "Domain directory responded with an unknown status byte: "
                        + (status & 0xff));
            }
        }

        /*
         * (non-Javadoc)
         * @see com.ixravio.system.util.nio.ReadableByteChannelReceiver.Delegate#translate()
         */
        public Object translate()
                throws IOException {
            return results;
        }
    }
}
