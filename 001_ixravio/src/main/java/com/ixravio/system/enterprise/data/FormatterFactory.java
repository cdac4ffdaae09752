package com.ixravio.system.enterprise.data;

import com.ixravio.system.enterprise.data.internal.DefaultFormatterFactory;
import com.ixravio.system.enterprise.data.internal.util.SPILookupHelper;

/**
 * A {@link Formatter} factory.<br>
 * <br>
 * This class provides an abstraction over the creation of {@link Formatter} instances. A custom implementation is looked up as a
 * service provider; otherwise the default implementation is used.
 */
public abstract class FormatterFactory {
    /**
     * Set only when a matching provider exists but cannot be constructed.
     */
    private static IllegalStateException exception;
    /**
     * Unlike the other factories, this falls back to the default even after a provider failure,
     * though getFactory still throws while the exception is set.
     */
    private static volatile FormatterFactory factory;

    static {
        Class<FormatterFactory>[] providers = SPILookupHelper.lookupServiceProvidersWithFilter(FormatterFactory.class, "^com\\.cerner.*\\.charlie\\.");
        if (providers.length > 0) {
            try {
                factory = SPILookupHelper.constructServiceProviderFromList(providers);
            } catch (IllegalStateException e) {
                exception = e;
            }
        }
        // Covers both the no-provider case and the failed-construction case, so the field is never
        // null after class initialization.
        if (factory == null) {
            factory = new DefaultFormatterFactory();
        }
    }

    /** Protected singleton constructor */
    protected FormatterFactory() {}

    /**
     * Gets the singleton {@link FormatterFactory} instance.
     *
     * @return The singleton {@link FormatterFactory} instance.
     * @throws IllegalStateException in the case a custom {@link FormatterFactory} was registered but could not be instantiated
     */
    public static FormatterFactory getFactory() {
        if (exception != null) {
            // Checked before the field, so the default set after a failure is never returned.
            throw new IllegalStateException(exception);
        }
        return factory;
    }

    /**
     * Creates a new {@link Formatter} instance with the specified encoding.
     *
     * @param encoding The encoding (factory specific) to use for text and character output.
     * @return The {@link Formatter} instance.
     */
    public abstract Formatter createFormatter(String encoding);

    /**
     * Creates a new {@link Formatter} instance with the default text and character encoding.
     *
     * @return The {@link Formatter} instance.
     */
    public abstract Formatter createFormatter();
}
