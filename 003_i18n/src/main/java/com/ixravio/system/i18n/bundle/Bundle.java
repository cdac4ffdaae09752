package com.ixravio.system.i18n.bundle;

import java.util.Locale;
import java.util.Set;

/**
 * Defines the generic API for a provider of resources for the {@link ResourceBundle}-class of a fixed locale.<br>
 * <br>
 * Implementations of this interface should declare a default constructor so that they may be instantiated when looked
 * up as service providers. The {@link #init} method is called explicitly by the resource bundle after instantiation.
 * When multiple <code>Bundle</code>-instances are registered, then only the first one that could be instantiated is
 * used by a {@link ResourceBundle}.<br>
 * <br>
 * This interface should be registered via the JRE service provider technology.
 *
 */
public interface Bundle {

    /**
     * The explicit initialization of this instance, called by the resource bundle after instantiation.
     *
     * @param locale is the locale initialized for this instance; it may be {@code null}.
     */
    void init(Locale locale);

    /**
     * Provides the locale associated with the initialization of this instance. The value may be {@code null} if no
     * localization is desired.
     *
     * @return the locale.
     *
     * @see #init(java.util.Locale)
     */
    Locale getLocale();

    /**
     * Resolves a resource for the given key.
     *
     * @param  key is the resource reference to look up.
     *
     * @return the requested resource. If the resource is not found, then {@code null} is returned.
     */
    Object getObject(final String key);

    /**
     * Provides the logical set of keys for which {@link #getObject} will resolve a non-{@code null} value.
     *
     * @return the set of keys; it never returns {@code null}.
     */
    Set<String> getKeys();

}
