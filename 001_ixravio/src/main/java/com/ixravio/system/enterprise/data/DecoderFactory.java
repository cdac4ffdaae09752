package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.internal.DefaultDecoderFactory;
import com.ixravio.system.enterprise.data.internal.util.SPILookupHelper;

import java.io.InputStream;
import java.util.TimeZone;

/**
 * A {@link Decoder} factory.<br>
 * <br>
 * This class provides an abstraction over the creation of {@link Decoder} instances. A custom implementation is looked up as a
 * service provider; otherwise the default implementation is used.
 */
public abstract class DecoderFactory {
    /**
     * Records a failed provider construction so getFactory can report it on every call.
     */
    private static IllegalStateException exception;
    /**
     * Null when a provider was found but failed to construct; no fallback to the default happens
     * in that case.
     */
    private static DecoderFactory factory;

    static {
        // Only provider classes matching the name filter are looked up.
        Class<DecoderFactory>[] providers = SPILookupHelper.lookupServiceProvidersWithFilter(DecoderFactory.class, "^com\\.cerner.*\\.charlie\\.");
        if (providers.length > 0) {
            try {
                // Exceptions other than IllegalStateException escape the static block and fail
                // class initialization.
                factory = SPILookupHelper.constructServiceProviderFromList(providers);
            } catch (IllegalStateException e) {
                exception = e;
            }
        } else {
            // Default used only when the filtered lookup finds no provider.
            factory = new DefaultDecoderFactory();
        }
    }

    /** Protected singleton constructor */
    protected DecoderFactory() {}

    /**
     * Gets the singleton {@link DecoderFactory} instance.
     *
     * @return The singleton {@link DecoderFactory} instance.
     * @throws IllegalStateException in the case a custom {@link DecoderFactory} was registered but could not be instantiated
     */
    public static DecoderFactory getFactory() {
        if (exception != null) {
            // Wraps the stored failure anew on each call so the caller's stack is kept and the
            // original is the cause.
            throw new IllegalStateException(exception);
        }
        return factory;
    }

    /**
     * Creates a new {@link Decoder} instance with the specified buffer and encoding scheme.
     *
     * @param buffer   The buffer.
     * @param encoding The encoding scheme.
     * @return The {@link Decoder} instance.
     */
    public abstract Decoder createDecoder(InputStream buffer, Encoding encoding);

    /**
     * Creates a new {@link Decoder} instance with the specified buffer, encoding scheme, and time zone.
     *
     * @param buffer   The buffer.
     * @param encoding The encoding scheme.
     * @param timeZone The time zone.
     * @return The {@link Decoder} instance.
     */
    public abstract Decoder createDecoder(InputStream buffer, Encoding encoding, TimeZone timeZone);
}
