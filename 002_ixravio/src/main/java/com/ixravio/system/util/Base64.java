package com.ixravio.system.util;

import com.ixravio.system.util.internal.StandardBase64;

/**
 * Abstract base64 service API.
 */
public abstract class Base64 {
    /**
     * Set once in the static initializer and never reassigned afterwards.
     */
    private static Base64 INSTANCE;

    static {
        try {
            // A provider found through the lookup facility wins. When the lookup throws
            // IllegalStateException, the built-in StandardBase64 is used instead. Any other
            // exception escapes and fails class initialization.
            INSTANCE = ServiceProviderLookupFacility.constructServiceProvider(Base64.class);
        }
        catch (IllegalStateException e) {
            INSTANCE = new StandardBase64();
        }
    }

    /**
     * Gets the base64 service instance.
     * 
     * @return the base64 service instance.
     */
    public static Base64 getInstance() {
        return INSTANCE;
    }

    /**
     * Encodes the given data to a byte array.
     * 
     * @param data the binary data to encode.
     * 
     * @return the encoded data.
     */
    public static byte[] encodeData(byte[] data) {
        // The static helpers all delegate to the single shared instance chosen when the class
        // loads.
        return getInstance().encode(data);
    }

    /**
     * Encodes the given data chunk-wise to a byte array.
     * 
     * @param data the binary data to encode.
     * 
     * @return the encoded data.
     */
    public static byte[] encodeDataChunked(byte[] data) {
        return getInstance().encodeChunked(data);
    }

    /**
     * Decodes the given data to a byte array.
     * 
     * @param data the encoded data to decode.
     * 
     * @return the decoded data.
     */
    public static byte[] decodeData(byte[] data) {
        return getInstance().decode(data);
    }

    /**
     * Encodes the given data using the Base64 scheme.
     * 
     * @param data the binary data to encode.
     * 
     * @return the encoded data.
     */
    public abstract byte[] encode(byte[] data);

    /**
     * Encodes the given data chunk-wise using the Base64 scheme.
     * 
     * @param data the binary data to encode.
     * 
     * @return the encoded data.
     */
    public abstract byte[] encodeChunked(byte[] data);

    /**
     * Decodes the given data using the Base64 scheme.
     * 
     * @param data the data to decode.
     * 
     * @return the decoded data.
     */
    public abstract byte[] decode(byte[] data);
}
