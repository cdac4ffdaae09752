package com.ixravio.system.enterprise.messaging.internal.transport.bus;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Reads and writes the fixed-width ASCII fields of the bus protocol: decimal numbers padded with
 * zeroes, texts padded with spaces or NULs, and the constant fields every message starts with.
 * <p>
 * The request codes, the connect-info version and the binding format are this side's choice; a
 * server speaking to this client uses the same constants.
 */
public final class BusAssistant {
    /**
     * The marker every bus message starts with.
     */
    public static final byte[] BYTES_TCP_MARKER = toAsciiBytes("CERN_CMB");

    /**
     * Protocol version of the service-manager requests and the packet headers.
     */
    public static final byte[] BYTES_VERSION_2_1 = toAsciiBytes("21");

    /**
     * Protocol version of the service handshake.
     */
    public static final byte[] BYTES_VERSION_2_2 = toAsciiBytes("22");

    /**
     * Service-manager request: connect a service at exposure level HIGH (direct port).
     */
    public static final byte[] BYTES_SM_INIT_CONNECTION_HIGH = toAsciiBytes("11");

    /**
     * Service-manager request: connect a service at exposure level MEDIUM (tunnelled).
     */
    public static final byte[] BYTES_SM_INIT_CONNECTION_MEDIUM = toAsciiBytes("12");

    /**
     * Service-manager request: connect a service at exposure level LOW (tunnelled).
     */
    public static final byte[] BYTES_SM_INIT_CONNECTION_LOW = toAsciiBytes("13");

    /**
     * Service-manager request: end the connection of a channel.
     */
    public static final byte[] BYTES_SM_END_CONNECTION = toAsciiBytes("19");

    /**
     * Version of the connect information in a connect request.
     */
    public static final byte[] BYTES_CONNECT_INFO_VERSION_1_0 = toAsciiBytes("10");

    /**
     * The service binding: {@link String#format} of the service name, then the domain's simple name.
     */
    public static final String SERVICE_BINDING_FORMAT = "%s@%s";

    private BusAssistant() {
    }

    /**
     * Builds the binding that names a service of a domain to the service manager.
     * @param service the service name
     * @param domainSimpleName the simple name of the domain
     * @return the binding
     */
    public static String buildServiceBinding(String service, String domainSimpleName) {
        return String.format(SERVICE_BINDING_FORMAT, service, domainSimpleName);
    }

    /**
     * Computes the checksum of the remaining bytes of a buffer, without moving its position.
     * @param buffer the bytes
     * @return the sum of the unsigned bytes, modulo 100000 (five digits)
     */
    public static int computeChecksum(ByteBuffer buffer) {
        int sum = 0;
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            sum = (sum + (buffer.get(i) & 0xFF)) % 100000;
        }
        return sum;
    }

    /**
     * Reads a signed decimal number from the next {@code len} bytes.
     * @param buffer the buffer, read from its position
     * @param len the field width
     * @return the number
     * @throws UnexpectedBusResponseException if the field is not a number
     */
    public static int extractIntFromString(ByteBuffer buffer, int len) throws UnexpectedBusResponseException {
        String text = extractString(buffer, len).trim();
        try {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException nfe) {
            throw new UnexpectedBusResponseException("Not a number: " + text, nfe);
        }
    }

    /**
     * Reads a decimal number that must not be negative from the next {@code len} bytes.
     * @param buffer the buffer, read from its position
     * @param len the field width
     * @return the number
     * @throws UnexpectedBusResponseException if the field is not a number or negative
     */
    public static int extractNonNegativeIntFromString(ByteBuffer buffer, int len) throws UnexpectedBusResponseException {
        int value = extractIntFromString(buffer, len);
        if (value < 0) {
            throw new UnexpectedBusResponseException("Negative number: " + value);
        }
        return value;
    }

    /**
     * Reads an unsigned 16-bit decimal number, such as a port, from the next {@code len} bytes.
     * @param buffer the buffer, read from its position
     * @param len the field width
     * @return the number
     * @throws UnexpectedBusResponseException if the field is not a number from 0 to 65535
     */
    public static int extractUShortFromString(ByteBuffer buffer, int len) throws UnexpectedBusResponseException {
        int value = extractNonNegativeIntFromString(buffer, len);
        if (value > 0xFFFF) {
            throw new UnexpectedBusResponseException("Not an unsigned short: " + value);
        }
        return value;
    }

    /**
     * Reads the next {@code maxLen} bytes as text ending at the first NUL.
     * @param buffer the buffer, read from its position
     * @param maxLen the field width
     * @return the text before the first NUL, or the whole field
     */
    public static String extractNullTerminated(ByteBuffer buffer, int maxLen) {
        byte[] bytes = new byte[maxLen];
        buffer.get(bytes);
        int end = 0;
        while (end < maxLen && bytes[end] != 0) {
            end++;
        }
        return toString(Arrays.copyOf(bytes, end));
    }

    /**
     * The time of day as the packet header carries it.
     * @return six characters, {@code HHmmss}
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    /**
     * Writes a text left-aligned in a field of {@code width} bytes, padded with spaces.
     * @param buffer the buffer
     * @param value the text; only its first {@code width} characters are written
     * @param width the field width
     */
    public static void putAndAppendSpaces(ByteBuffer buffer, String value, int width) {
        byte[] bytes = toAsciiBytes(value);
        int len = Math.min(bytes.length, width);
        buffer.put(bytes, 0, len);
        putSpaces(buffer, width - len);
    }

    /**
     * Writes a text right-aligned in a field of {@code width} bytes, padded with ASCII zeroes.
     * @param buffer the buffer
     * @param value the text, at most {@code width} characters
     * @param width the field width
     */
    public static void putAndPrependZeroes(ByteBuffer buffer, String value, int width) {
        putZeroes(buffer, width - value.length());
        buffer.put(toAsciiBytes(value));
    }

    /**
     * Writes a signed decimal number in a field of {@code width} bytes: a negative number is a
     * minus sign followed by the zero-padded digits.
     * @param buffer the buffer
     * @param value the number
     * @param width the field width
     */
    public static void putIntAsString(ByteBuffer buffer, int value, int width) {
        putLongAsString(buffer, value, width);
    }

    /**
     * Writes a signed decimal number in a field of {@code width} bytes, as
     * {@link #putIntAsString(ByteBuffer, int, int)} does.
     * @param buffer the buffer
     * @param value the number
     * @param width the field width
     */
    public static void putLongAsString(ByteBuffer buffer, long value, int width) {
        if (value < 0) {
            buffer.put((byte) '-');
            putAndPrependZeroes(buffer, String.valueOf(-value), width - 1);
        }
        else {
            putAndPrependZeroes(buffer, String.valueOf(value), width);
        }
    }

    /**
     * Writes {@code count} NUL bytes.
     * @param buffer the buffer
     * @param count the number of bytes
     */
    public static void putNulls(ByteBuffer buffer, int count) {
        put(buffer, (byte) 0, count);
    }

    /**
     * Writes {@code count} ASCII spaces.
     * @param buffer the buffer
     * @param count the number of bytes
     */
    public static void putSpaces(ByteBuffer buffer, int count) {
        put(buffer, (byte) ' ', count);
    }

    /**
     * Writes {@code count} ASCII zeroes ({@code '0'}).
     * @param buffer the buffer
     * @param count the number of bytes
     */
    public static void putZeroes(ByteBuffer buffer, int count) {
        put(buffer, (byte) '0', count);
    }

    /**
     * Encodes a text in US-ASCII.
     * @param value the text
     * @return its bytes
     */
    public static byte[] toAsciiBytes(String value) {
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Decodes US-ASCII bytes.
     * @param bytes the bytes
     * @return the text
     */
    public static String toString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static String extractString(ByteBuffer buffer, int len) {
        byte[] bytes = new byte[len];
        buffer.get(bytes);
        return toString(bytes);
    }

    private static void put(ByteBuffer buffer, byte value, int count) {
        for (int i = 0; i < count; i++) {
            buffer.put(value);
        }
    }
}
