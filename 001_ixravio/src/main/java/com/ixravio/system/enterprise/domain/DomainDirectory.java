package com.ixravio.system.enterprise.domain;

import com.ixravio.system.enterprise.domain.internal.DefaultDomainDirectory;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.Set;

/**
 * An abstract Domain Directory that maintains a set of
 * {@link com.ixravio.system.enterprise.domain.Domain Domain} instances.
 * The purpose of this interface is to provide a way of handling domain
 * objects so that the object can be shared across applications or JVMs.
 * This design choice is meant to encourage applications and the batch
 * infrastructure to share domain references (and thus their associated
 * information).
 * <p>
 * The default implemention of the domain directory is maintained below, the logic
 * will discover domains within the <em>Config/System/Enterprise/Domain</em> trunk
 * of the registry for a path matching the domain detailed below.
 * <p>
 * Add any arbitrarily named context (typically the name of the domain) to the path,
 * for example "<code><pre>
 * $ registry .Config.System.Enterprise.Domain .
 * rdomain Domain.avalon=''
 *          TimeZone="America/New_York"
 * </pre></code>
 * <p>
 * The name of the domain does not need to be defined in the configuration, the domain
 * name will be parsed from the context name. A time zone will be associated if the
 * <em>TimeZone</em> value is defined and represents a valid Java
 * {@link java.util.TimeZone TimeZone}.
 * <p>
 * If the {@link com.ixravio.system.enterprise.domain.Domain Domain} does not exist in a
 * <em>Config</em> trunk; lookup of a Domain or Time Zone will be defined 
 * dynamically.
 * <ul>
 * <li> Lookup of a domain by name will resolve by name similar to
 *      lookup of a service</li>
 * <li> Lookup of a time zone will initiate a transaction against
 *      the named domain.</li>
 * </ul>
 */
public abstract class DomainDirectory {

    /*
     * thread-safe static initialization of default implementation
     */
    private static final IllegalStateException exception;
    /**
     * Holds the instance chosen once in the static initializer; it is null exactly when exception
     * is set, so callers never see a null directory without an exception.
     */
    private static final DomainDirectory directory;

    static {
        // Loading this class by name through forName keeps the lookup on the defining class
        // loader; a missing class is turned into a NoClassDefFoundError by classForName.
        Class thisClass = classForName("com.ixravio.system.enterprise.domain.DomainDirectory");
        DomainDirectory instance = null;
        IllegalStateException instatiationException = null;

        // prefer system property
        String propertyValue = System.getProperty(thisClass.getName());
        // An empty property value counts as unset, so selection falls through to the configured
        // providers and then the default.
        if (propertyValue != null && propertyValue.length() > 0) {
            try {
                ClassLoader loader = thisClass.getClassLoader();
                Class impl = loader.loadClass(propertyValue);
                // Checked before newInstance so a class of the wrong type fails here, inside the
                // try, and is wrapped like the other load failures instead of failing later with a
                // ClassCastException.
                if (!thisClass.isAssignableFrom(impl)) {
                    throw new IllegalStateException("The provider configured in the system property did not extend this class");
                }
                instance = (DomainDirectory) impl.newInstance();

            } catch (ClassNotFoundException cnfe) {
                instatiationException = new IllegalStateException("The provider configured in the system property could not be instantiated");
                instatiationException.initCause(cnfe);
            } catch (IllegalStateException ise) {
                instatiationException = new IllegalStateException("The provider configured in the system property could not be instantiated");
                instatiationException.initCause(ise);
            } catch (InstantiationException ie) {
                instatiationException = new IllegalStateException("The provider configured in the system property could not be instantiated");
                instatiationException.initCause(ie);
            } catch (IllegalAccessException iae) {
                instatiationException = new IllegalStateException("The provider configured in the system property could not be instantiated");
                instatiationException.initCause(iae);
            }
        }

        // prefer configured provider to default
        if (instance == null && instatiationException == null) {
            // Reached only when no system property instance was built and nothing failed, so a
            // broken system property never falls back to a provider.
            Class[] providers = ServiceProviderLookupFacility.lookupServiceProviders(thisClass);
            try {
                int size = providers.length;
                // The loop stops at the first provider that is built, so earlier entries in the
                // lookup order win.
                for (int i = 0; instance == null && i < size; i++) {
                    Class clazz = providers[i];
                    
                    // skip providers whose class name contains "pacific"
                    if (clazz.getName().indexOf("pacific") == -1 ) {
                        // Any provider whose class name contains "pacific" is passed over; if
                        // every provider is skipped, instance stays null and the default is used.
                        instance = (DomainDirectory) clazz.newInstance();
                    }
                }
            } catch (IllegalAccessException e) {
                // One provider that cannot be constructed stops the whole search and records the
                // failure; later providers are not tried.
                instatiationException = new IllegalStateException("Provider was found but could not be constructed");
                instatiationException.initCause(e);
            } catch (InstantiationException ie) {
                instatiationException = new IllegalStateException("Provider was found but could not be constructed");
                instatiationException.initCause(ie);
            }
        }

        // use default if all else fails and not prohibited
        if (instance == null && instatiationException == null) {
            // The default is used only when no earlier step failed; a recorded failure leaves
            // directory null and is reported by getDirectory.
            instance = new DefaultDomainDirectory();
        }
        // export to final variables
        directory = instance;
        exception = instatiationException;
    }
    
    /** 
     * Protected constructor to allow sub-classing.
     */
    protected DomainDirectory() {
        // maintained for protected sub-class constructor
    }

    /**
     * Get the singleton instance. The directory is instantiated from the
     * class named in the system property of this class name, otherwise from
     * a configured service provider, otherwise the default directory is used.
     * 
     * @return the directory instance.
     * @exception IllegalStateException if the provider cannot be instantiated.
     */
    public static DomainDirectory getDirectory() throws IllegalStateException {
        // note exception is identical type in all cases
        if (exception != null) {
            // A new exception is thrown on each call, with the stored failure as its cause, so
            // every caller gets a fresh stack trace while keeping the original reason.
            throw (IllegalStateException) new IllegalStateException().initCause(exception);
        }
        return directory;
    }

    /**
     * Get a domain by name from the directory.
     * 
     * @param name non-null name of the domain
     * @return the domain instance
     * @exception NullPointerException if arg == null
     * @exception IllegalArgumentException if the argument length < 1
     */
    public abstract Domain getDomain(String name);

    /**
     * Get the domain instances from the directory.
     * 
     * @return non-null collection of domain in an arbitrary order
     */
    public abstract Set getDomains();
    
    /**
     * Turns the checked ClassNotFoundException into an error, because the static initializer
     * cannot throw checked exceptions.
     */
    static Class classForName( String className ) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException notFound ) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(notFound);
        }        
    }    
}
