package com.ixravio.system.enterprise.messaging.internal.util;

import com.ixravio.system.enterprise.data.Formatter;
import com.ixravio.system.enterprise.data.FormatterFactory;
import com.ixravio.system.enterprise.data.Instance;
import com.ixravio.system.enterprise.messaging.Message;
import com.ixravio.system.enterprise.messaging.SecurityToken;
import com.ixravio.system.enterprise.messaging.srv.Srv2Coder;
import com.ixravio.system.enterprise.messaging.srv.SrvMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads a message file and outputs the contents. This utility assumes that the file is SRV2 encoded. 
 */
public class Srv2Dump {

    /**
     * The constructor. Not used; this class only has static members.
     */
    private Srv2Dump() {
    }

    private static void dumpInstance(final Instance instance, final PrintStream dest) {
        final Formatter formatter = FormatterFactory.getFactory().createFormatter();

        final StringBuffer buf = new StringBuffer();
        formatter.format(instance, buf);
        dest.println(buf.toString());
    }

    /**
     * Uses the bytes from a buffer to output 16-bytes per line of raw bytes and the ASCII equivalents. This method
     * writes the bytes as they occur in the byte array.
     *
     * @param bytes  the buffer containing the bytes to output.
     * @param start  the offset to start reading from.
     * @param dest   the stream to output to.
     * @return the number of bytes that were outputed.
     */
    private static int dumpOneBytesLine(final byte[] bytes, int start, final PrintStream dest) {
        // Each line shows 16 bytes: 16 two-digit hex values with a trailing space, three spaces,
        // then 16 ASCII columns.
        final int lineLen = 16;
        final int len = bytes.length;
        if (start >= len) { // nothing left to output
            return 0;
        }
        // For a 20-byte array starting at 16, cnt is 4, and the other 12 columns print as blanks.
        int cnt = len - start;
        if (cnt > lineLen) {
            cnt = lineLen;
        }
        final byte[] buf = new byte[lineLen];
        System.arraycopy(bytes, start, buf, 0, cnt);

        // print out the line of hex characters
        int i;
        for (i = 0; i < lineLen; ++i) {
            if (i < cnt) {
                // Masking gives 0 to 255; byte -1 becomes 255 and prints as "ff" instead of a
                // sign-extended value.
                final int paddedByte = buf[i] & 0xFF; // unsigned value of the byte
                final String hex = Integer.toHexString(paddedByte);
                if (hex.length() < 2) { // we've only got one digit
                    dest.print('0'); // so pad it out with zero on left
                }
                dest.print(hex);
                dest.print(' ');
            } else { // short end line
                dest.print("   ");
            }
        }
        dest.print("   ");

        // print out the line of ASCII characters associated with the buf
        for (i = 0; i < lineLen; ++i) {
            if (i < cnt) {
                final int paddedByte = buf[i] & 0xFF; // unsigned value of the byte
                // Bytes 32 to 126 print as themselves; control bytes and anything above 126 print
                // as '.'.
                if (paddedByte >= 32 && paddedByte < 127) { // printable ASCII only
                    dest.print((char)paddedByte);
                } else {
                    dest.print('.');
                }
            } else {
                dest.print(' ');
            }
        }
        dest.println();
        return cnt;
    }

    private static void dumpBytes(final byte[] bytes, final PrintStream dest) {
        final int len = bytes.length;
        int offset = 0;

        // Each call returns at least 1 while offset is less than len, so the loop always advances
        // and ends.
        while (offset < len) {
            offset += dumpOneBytesLine(bytes, offset, dest);
        }
    }

    private static void dumpToken(final SecurityToken token, final PrintStream dest) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] data;

        try {
            token.writeTokenData(baos);
            data = baos.toByteArray();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        dumpBytes(data, dest);
    }

    private static Message read(File f) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(f);
            byte[] buf = new byte[32768];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            // Read until the stream returns -1; a read of 0 only happens for a zero-length buffer,
            // which this is not.
            while ((len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }

            // close the input stream as fast as possible if we can
            is.close();
            is = null;

            // convert the data into a message so we can decode it
            final byte data[] = baos.toByteArray();
            // Wraps the raw file bytes as a message so the SRV2 decoder can read them; the shared
            // array is exposed to every stream returned.
            return new Message(0) {
                @Override
                public InputStream getPayloadAsStream() {
                    return new ByteArrayInputStream(data);
                }

                @Override
                public void writePayload(OutputStream destination) throws IOException {
                    destination.write(data);
                }
            };
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Reads a messaging file, decodes it, and writes its security token, data and metadata to stdout. 
     * 
     * @param args the file to dump.
     */
    public static void main(String args[])
    {
        try {
            if (args.length < 1) {
                System.err.println("Filename not specified");
                // exit ends the JVM, so the code after this never runs with a missing argument.
                System.exit(1);
            }

            // we need a file to dump, let's try this thing out
            File file = new File(args[0]);
            if (!file.isFile()) {
                System.err.println(args[0] + " does not exist");
                System.exit(1);
            }

            // turn the file into a message
            Message message = read(file);

            // now get the SRV2 message out of it so we can dump the contents
            SrvMessage srv = new Srv2Coder(null).decode(message, null);

            // start with the security token information because it is relatively small
            System.out.println("[Security Token]");
            SecurityToken token = srv.getSecurityToken();
            // Dumps the token bytes only when it reports a positive size; otherwise prints a
            // marker.
            if (token.getSize() > 0) {
                dumpToken(token, System.out);
            } else {
                System.out.println("{empty}");
            }

            // that done, print out the actual data
            System.out.println();
            System.out.println("[Data]");
            Instance data = srv.getData();
            if (data != null) {
                dumpInstance(data, System.out);
            } else {
                System.out.println("{null}");
            }

            // last but not least, throw the metadata out for our winners
            System.out.println();
            System.out.println("[MetaData]");
            Instance metaData = srv.getMetaData();
            if (metaData != null) {
                dumpInstance(metaData, System.out);
            } else {
                System.out.println("{null}");
            }
        }
        catch (Exception e)
        {
            System.err.println("Error: " + e.getClass().getName());
            e.printStackTrace(System.err);
            // Any failure, including decode errors, ends with exit status 99, distinct from 1 for
            // bad arguments.
            System.exit(99);
        }
    }
}
