package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.internal.DefaultEncoderFactory;
import com.ixravio.system.enterprise.data.internal.util.SPILookupHelper;

import java.io.OutputStream;
import java.util.TimeZone;

/**
 * An {@link Encoder} factory.<br>
 * <br>
 * This class provides an abstraction over the creation of {@link Encoder} instances. A custom implementation is looked up as a
 * service provider; otherwise the default implementation is used.
 */
public abstract class EncoderFactory {
    /**
     * Records a failed provider construction so getEncoderFactory callers see it on every call.
     */
    private static IllegalStateException exception;
    /**
     * Null when a provider was found but failed; the default is not substituted then.
     */
    private static EncoderFactory factory;

    static {
        // Only provider classes matching the name filter are considered.
        Class<EncoderFactory>[] providers = SPILookupHelper.lookupServiceProvidersWithFilter(EncoderFactory.class, "^com\\.cerner.*\\.charlie\\.");
        if (providers.length > 0) {
            try {
                // Exceptions other than IllegalStateException escape and fail class
                // initialization.
                factory = SPILookupHelper.constructServiceProviderFromList(providers);
            } catch (IllegalStateException e) {
                exception = e;
            }
        } else {
            // Default used only when the filtered lookup is empty.
            factory = new DefaultEncoderFactory();
        }
    }

    /** Protected singleton constructor */
    protected EncoderFactory() {}

    /**
     * Gets the singleton {@link EncoderFactory} instance.
     *
     * @return The singleton {@link EncoderFactory} instance.
     * @throws IllegalStateException in the case a custom {@link EncoderFactory} was registered but could not be instantiated
     */
    public static EncoderFactory getFactory() {
        if (exception != null) {
            // Wraps the stored failure anew on each call, keeping the original as cause.
            throw new IllegalStateException(exception);
        }
        return factory;
    }

    /**
     * Creates a new {@link Encoder} instance with the specified buffer and output encoding scheme.
     *
     * @param buffer     The buffer.
     * @param encoding The output encoding scheme.
     * @return The {@link Encoder} instance.
     */
    public abstract Encoder createEncoder(OutputStream buffer, Encoding encoding);

    /**
     * Creates a new {@link Encoder} instance with the specified buffer, output encoding scheme, and time zone.
     *
     * @param buffer     The buffer.
     * @param encoding The output encoding scheme.
     * @param timeZone The time zone.
     * @return The {@link Encoder} instance.
     */
    public abstract Encoder createEncoder(OutputStream buffer, Encoding encoding, TimeZone timeZone);
}
