package com.ixravio.system.enterprise.data.internal.util;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A collection of utilities to assist in looking up SPI providers in the Enterprise services framework
 */
public class SPILookupHelper {

    /**
     * A single tracer is shared by all static helpers; it records skipped and uninstantiable
     * providers.
     */
    private static final Tracer tracer = TracerManager.getManager().getTracer(SPILookupHelper.class.getName());

    /**
     * A regex pattern that can be passed into
     * {@link #lookupServiceProvidersWithFilter(Class, String)} to filter out all Charlie-based providers with the
     * package pattern com.ixravio.*.charlie.* :
     */
    public static final String CHARLIE_FILTER = "^com\\.cerner.*\\.charlie\\.";

    /**
     * Lookup up service providers using {@link ServiceProviderLookupFacility}, but then filter the returned list,
     * removing providers that match the specified pattern.
     *
     * @param clazz
     *            the service provider to lookup
     * @param filter
     *            a regex pattern that, if matched in the package name of a provider, then that provider will not be
     *            returned
     * @return an array of matching non-filtered providers, as returned by
     *         {@link ServiceProviderLookupFacility#lookupServiceProviders(Class)}.
     *
     * @throws NullPointerException
     *             if clazz is null.
     * @throws IllegalArgumentException
     *             if a SPI provider exists for clazz and it is not a subclass of clazz.
     * @throws java.util.regex.PatternSyntaxException
     *             if filter is not a valid regex.
     */
    public static <T> Class<T>[] lookupServiceProvidersWithFilter( Class<T> clazz, String filter ) throws NullPointerException,
                                                                                                          IllegalArgumentException {
        // The lookup result is copied into an ArrayList because the list returned by Arrays.asList
        // cannot have elements removed during filtering.
        List<Class<T>> providers = new ArrayList<Class<T>>( Arrays.asList( ServiceProviderLookupFacility.lookupServiceProviders( clazz ) ) );

        // A null filter returns every provider unfiltered, while an empty filter returns no
        // providers at all.
        if ( filter != null ) {
            // With no providers there is nothing to match, so the method returns early before the
            // pattern is compiled; an invalid regex then goes unreported.
            if ( filter.length() == 0 || providers.isEmpty() ) {
                return new Class[ 0 ];
            }
            Pattern pattern = Pattern.compile( filter );
            Iterator<Class<T>> it = providers.iterator();

            while ( it.hasNext() ) {
                Class<T> provider = it.next();
                // find() matches anywhere in the fully qualified class name, so a pattern must be
                // anchored with ^ to match only prefixes, as CHARLIE_FILTER does.
                if ( pattern.matcher( provider.getName() ).find() ) {
                    tracer.trace( "Skipping " + provider.getName() + " because it matches the filter regex /" + filter + "/." );
                    it.remove();
                }
            }
        }
        // The result is always a new array, even when nothing was removed.
        return providers.toArray( new Class[ providers.size() ] );
    }

    /**
     * Scan the provided list of providers in order, instantiating the first provider which can be created
     *
     * @param classes
     *            the array of classes to consider, creating and returning the first provider which can be created.
     * @param <T>
     *            the base provider class type
     * @return the first instantiated provider class, or null if the array of classes argument was null.
     * @throws IllegalStateException
     *             if none of the provided classes could be instantiated. The most recent exception thrown when trying to
     *             construct an instance is included in the exception via
     *             {@link java.lang.Throwable#initCause(java.lang.Throwable)}
     */
    public static <T> T constructServiceProviderFromList( Class<T>[] classes ) throws IllegalStateException {
        // A null array returns null, while an empty array returns null through the collection
        // method.
        return ( classes == null ? null : constructServiceProviderFromCollection( Arrays.asList( classes ) ) );
    }

    /**
     * Scan the provided collection in order, instantiating the first provider which can be created
     *
     * @param classes
     *            the collection of provider classes to consider, creating and returning the first provider which can be
     *            created.
     * @param <T>
     *            the base provider class type
     * @return the first instantiated provider class, or <code>null</code> if the collection is empty or null.
     * @throws IllegalStateException
     *             if none of the provided classes could be instantiated. The most recent exception thrown when trying
     *             to construct an instance is included in the exception via
     *             {@link java.lang.Throwable#initCause(java.lang.Throwable)}
     */
    public static <T> T constructServiceProviderFromCollection( Collection<Class<T>> classes ) {
        // An empty or null collection returns null instead of throwing, which differs from a
        // collection made up only of nulls.
        if ( classes == null || classes.size() == 0 ) {
            return null;
        }
        T provider = null;
        Exception causingException = null;
        for ( Class<T> clazz : classes ) {
            // Null entries are skipped; a collection holding only nulls ends in an
            // IllegalStateException with no cause.
            if ( clazz == null ) {
                continue;
            }
            try {
                // Only a public no-argument constructor can succeed here; any failure is traced
                // and the next class is tried.
                provider = clazz.newInstance();
            } catch ( Exception e ) {
                tracer.trace( "Could not instantiate " + clazz.getName() + ".", e );
                // Only the most recent failure is kept, so earlier causes appear in the trace
                // output but not in the exception.
                causingException = e;
            }
            if ( provider != null ) {
                break;
            }
        }
        if ( provider == null ) {
            StringBuilder msg = new StringBuilder( "No providers were successfully constructed:\n" );
            // The message lists every non-null class that was tried, in iteration order.
            for ( Class<T> clazz : classes ) {
                if ( clazz == null ) {
                    continue;
                }
                msg.append( "   " ).append( clazz.getName() ).append( "\n" );
            }
            IllegalStateException ex = new IllegalStateException( msg.toString() );
            if ( causingException != null ) {
                ex.initCause( causingException );
            }
            throw ex;
        }
        return provider;
    }
}
