/*
 * Parses a compiled interface library held fully in memory and answers name lookups against it.
 * The static load methods read the whole input, check the leading signature and the endian flag
 * that follows it, and wrap the bytes in an instance. Each lookup first checks a per-instance
 * cache, then walks a tree of nodes stored in the bytes, starting at an offset read from a fixed
 * position. A matching entry points to an encoded record whose fields are decoded into an
 * Interface, which is cached under the requested name. Names not found are not cached, so repeated
 * misses search the tree again.
 */
package com.ixravio.system.enterprise.messaging.interfaces;

import com.ixravio.system.enterprise.data.DeclarationFactory;
import com.ixravio.system.enterprise.data.Decoder;
import com.ixravio.system.enterprise.data.DecoderFactory;
import com.ixravio.system.enterprise.data.Encoding;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.data.decl.StructDeclaration;
import com.ixravio.system.enterprise.messaging.ExchangePattern;
import com.ixravio.system.util.io.ByteArrayInputStream;
import com.ixravio.system.util.io.NativeTypeInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Represents a resource library file, which is really a compiled collection of
 * interface definitions including:<br/> the ASSERT protocol and encoding of the
 * request and reply, interface name, request and reply object declarations.
 */
public final class ResourceLibrary implements Library {

    /**
     * Creates a new ResourceLibrary loading a byte[] from the specified
     * InputStream.
     *
     * @param in stream from which to read
     * @return newly created ResourceLibrary.
     * @throws IOException if an I/O error occurs while reading from in
     */
    public static ResourceLibrary load(InputStream in)
            throws IOException {
        // The whole stream is buffered and is not closed here; the caller owns it. The length
        // check that follows needs at least one byte past the signature so the endian flag can be
        // read: a 16-byte input fails, a 17-byte one reaches index 16.
        byte[] bytes = IOUtils.toByteArray(in);

        // Too short to hold the signature and the endian flag.
        if (bytes.length <= SIGNATURE.length) {
            throw new IOException("Invalid resource library: invalid signature");
        }

        // Check signature.
        for (int c = 0, n = SIGNATURE.length; c < n; c++) {
            if (bytes[c] != SIGNATURE[c]) {
                // The signature is invalid.  This isn't a ASSERT file.
                throw new IOException("Invalid resource library: invalid signature");
            }
        }

        // Figure out whether we are compiled as big or little endian.
        boolean isBigEndian;
        // The flag byte sits directly after the signature: 0 selects big endian, 1 little endian,
        // and any other value is rejected.
        switch (bytes[SIGNATURE.length]) {
            case ENDIAN_BIG:
                isBigEndian = true;
                break;
            case ENDIAN_LITTLE:
                isBigEndian = false;
                break;
            default:
                // ASSERT endian is invalid
                throw new IOException("Invalid resource library: invalid endian");
        }

        // The endian choice is stored so every later read of multi-byte values uses the same byte
        // order.
        return new ResourceLibrary(bytes, isBigEndian);
    }
    
    /**
     * Convenience method to load a resource library from a URL.
     * 
     * Creates a new ResourceLibrary loading a byte[] from the stream opened
     * on the specified URL.
     *
     * @param resource URL from which to read
     * @return newly created ResourceLibrary.
     * @throws IOException if an I/O error occurs while reading from resource
     */
    public static ResourceLibrary load(URL resource) throws IOException {
        InputStream stream = resource.openStream();
        try {
            return load(stream);
        } finally {
            // Runs whether or not load succeeds, so the stream opened here is always closed.
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Shared result for any request or reply whose raw declaration bytes are empty.
     */
    private static final StructDeclaration EMPTY_DECLARATION = DeclarationFactory.getFactory().createStruct();

    /**
     * Compared byte for byte against the start of the file; its length also fixes the index of the
     * endian flag.
     */
    private static final byte[] SIGNATURE = {0x3C, (byte) 0xB2, 0x7F, (byte) 0xD4, 0x3C, (byte) 0xB2, (byte) 0x8A,
                                     (byte) 0x8D, 0x3C, (byte) 0xB2, (byte) 0x8A, (byte) 0xA1, 0x00, 0x00, 0x60, 0x7A};
    /**
     * Fixed width of each entry's name field; the cursor skips to the end of it whatever the
     * name's actual length.
     */
    private static final int STRING_FIELD_SZ = 68;
    /**
     * Fixed width of each node's child-offset block, regardless of how many children the node has.
     */
    private static final int SUBNODE_LOCATIONS_SIZE = 208;
    /**
     * Position of the stored offset of the root node.
     */
    private static final int ROOT_NODE_POS = 80;
    private static final String CHARSET = "US-ASCII";

    private static final int ENDIAN_BIG = 0;
    private static final int ENDIAN_LITTLE = 1;

    private static final int ENCODING_SRV1 = 0;
    private static final int ENCODING_SRV2 = 1;
    private static final int ENCODING_SRV3 = 2;

    public static final int PROTOCOL_RR = 0;
    public static final int PROTOCOL_RDM = 1;
    public static final int PROTOCOL_DG = 2;
    public static final int PROTOCOL_RPC = 3;

    private final byte[] rawBytes;
    private final boolean isBigEndian;
    /**
     * Cache keyed by the name as passed to lookup; guarded by synchronizing on the map itself.
     */
    private final Map<String, Interface> interfaces = new HashMap<>();

    /**
     * Field indices inside the decoded interface record.
     */
    private static final int I_ID = 0;
    private static final int I_PROTOCOL = 2;
    private static final int I_ENCODING = 3;
    private static final int I_REQUEST = 4;
    private static final int I_REPLY = 5;
    private static final int I_BINDING = 6;

    private ResourceLibrary(byte[] rawBytes, boolean isBigEndian) {
        this.isBigEndian = isBigEndian;
        this.rawBytes = rawBytes;
    }

    @Override
    public Interface lookup(String name) throws InterfaceLookupException {
        if (name == null) {
            throw new NullPointerException("interface name cannot be null");
        }
        if (name.length() == 0) {
            throw new IllegalArgumentException("interface name cannot be zero-length");
        }
        Interface inter;
        // The cache lock is released before parsing, so two threads looking up the same name may
        // both parse it; either result is equivalent and the later put wins.
        synchronized (interfaces) {
            inter = interfaces.get(name);
            if (inter != null) {
                return inter;
            }
        }
        // Each lookup uses its own stream over the shared bytes, so concurrent lookups never share
        // a cursor.
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(rawBytes);
        NativeTypeInputStream data = new NativeTypeInputStream(bytesIn, isBigEndian);

        bytesIn.setPosition(ROOT_NODE_POS);
        try {
            // Reads the root offset and jumps there; an I/O failure is wrapped in
            // InterfaceLookupException.
            int rootNodePos = data.readLong();
            bytesIn.setPosition(rootNodePos);
        } catch (IOException e) {
            IOUtils.closeQuietly(data);
            throw new InterfaceLookupException(e);
        }

        inter = lookup(name, data, bytesIn);

        synchronized (interfaces) {
            if (inter != null) {
                // Keyed by inter.getName(), which is the caller's spelling; because matching
                // ignores case, "Foo" and "foo" become separate cache entries.
                interfaces.put(inter.getName(), inter);
            }
        }

        return inter;
    }

    /**
     * Searches one node and recurses into a child. Each node holds a child count, an entry count,
     * the child offsets, then entries sorted by name, each a name field, a record offset and an
     * ignored field.
     */
    private Interface lookup(String name, NativeTypeInputStream data,
            ByteArrayInputStream bytesIn) {
        try {
            int numSubNodes = data.readLong();
            int numInterfaces = data.readLong();

            int marker = bytesIn.getPosition();

            int[] locations = new int[numSubNodes];
            for (int c = 0; c < numSubNodes; c++) {
                locations[c] = data.readLong();
            }

            // Skips the rest of the fixed-size offset block so the cursor lands on the first
            // entry.
            bytesIn.setPosition(marker + SUBNODE_LOCATIONS_SIZE);

            for (int c = 0; c < numInterfaces; c++) {
                marker = bytesIn.getPosition();

                // Read interface name
                String currInterface = data.readStringTerminated(STRING_FIELD_SZ, CHARSET);

                bytesIn.setPosition(marker + STRING_FIELD_SZ);

                int interfacePos = data.readLong();

                // Skip the following field, which is not used here
                data.readLong();

                // Example: entries "Alpha", "Delta" and three children; "Beta" passes Alpha and is
                // below Delta, so the search descends into child 1.
                int rc = name.compareToIgnoreCase(currInterface);
                if (rc < 0) {
                    // A leaf node has no children, so a name that sorts before this entry is
                    // absent.
                    if (numSubNodes == 0) {
                        return null;
                    }
                    bytesIn.setPosition(locations[c]);
                    return lookup(name, data, bytesIn);
                } else if (rc == 0) {
                    // A zero offset marks a name present in the tree without a record.
                    if (interfacePos == 0) {
                        // This interface isn't defined in the tree, so we return null.
                        return null;
                    }
                    bytesIn.setPosition(interfacePos);

                    // The record's first byte selects the encoding used to decode the record
                    // itself.
                    int instanceEncoding = bytesIn.read();
                    Instance inst = decodeInstance(toEncoding(instanceEncoding), bytesIn);

                    long id = inst.getULong(I_ID);
                    long protocol = inst.getLong(I_PROTOCOL);
                    long innerEncoding = inst.getLong(I_ENCODING);
                    byte[] request = inst.getAsIs(I_REQUEST);
                    byte[] reply = inst.getAsIs(I_REPLY);
                    String binding = inst.getString(I_BINDING);

                    // Request and reply declarations use a second encoding stored inside the
                    // record, not the outer one.
                    Encoding innerEnc = toEncoding(innerEncoding);
                    Interface inter = new Interface(id, name, binding, toExchangePattern(protocol),
                            decodeType(innerEnc, request), decodeType(innerEnc, reply));
                    return inter;
                }
            }

            if (numSubNodes == 0) {
                return null;
            }
            // The name sorts after every entry here, so the search continues in the last child;
            // "Zeta" in the example goes to child 2.
            bytesIn.setPosition(locations[numSubNodes - 1]);

            return lookup(name, data, bytesIn);
        } catch (IOException ioe) {
            // Decode errors other than IOException, such as an unsupported encoding, are not
            // wrapped and reach the caller unchanged.
            throw new InterfaceLookupException(ioe);
        }
    }

    private static Instance decodeInstance(Encoding encoding, ByteArrayInputStream bytesIn) {
        DecoderFactory factory = DecoderFactory.getFactory();
        Decoder decoder = factory.createDecoder(bytesIn, encoding);
        return decoder.readInstance();
    }

    private static StructDeclaration decodeType(Encoding encoding, byte[] typeRaw) {
        // Empty bytes mean no declaration, giving the shared empty struct rather than a decode
        // attempt.
        if (typeRaw.length == 0) {
            return EMPTY_DECLARATION;
        }

        DecoderFactory factory = DecoderFactory.getFactory();
        Decoder decoder = factory.createDecoder(new ByteArrayInputStream(typeRaw), encoding);
        return decoder.readDeclaration();
    }

    private static Encoding toEncoding(long encoding) {
        // Values 0, 1 and 2 map to SRV_1, SRV_2 and SRV_3; any other value throws
        // IllegalArgumentException.
        switch ((int) encoding) {
            case ENCODING_SRV1:
                return Encoding.SRV_1;
            case ENCODING_SRV2:
                return Encoding.SRV_2;
            case ENCODING_SRV3:
                return Encoding.SRV_3;
            default:
                throw new IllegalArgumentException(
                        "interface encoding not currently supported: " + encoding);
        }
    }

    private static ExchangePattern toExchangePattern(long protocol) {
        // The assert only runs with assertions enabled; otherwise values 0 to 3 map to RR, RDM, DG
        // and RPC, and anything else throws.
        assert (protocol <= Integer.MAX_VALUE);
        switch ((int) protocol) {
            case PROTOCOL_RR:
                return ExchangePattern.RR;
            case PROTOCOL_RDM:
                return ExchangePattern.RDM;
            case PROTOCOL_DG:
                return ExchangePattern.DG;
            case PROTOCOL_RPC:
                return ExchangePattern.RPC;
            default:
                throw new IllegalArgumentException(
                        "interface exchange pattern not currently supported: " + protocol);
        }
    }
}
