package com.ixravio.system.enterprise.messaging.cmb;

import com.ixravio.system.instrument.logging.ErrorReporter;
import com.ixravio.system.instrument.logging.ErrorReporterManager;
import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.util.Set;

/**
 * CMB Enterprise Domain Directory.
 * <p>
 * A domain directory returns all of the domain names that are registered with
 * the CMB resource directory.
 */
@Deprecated
public abstract class CmbDomainNameDirectory {

    /* Static Fields. */

    /**
     * Error Reporter.
     */
    private static final ErrorReporter ERROR = ErrorReporterManager.
            getManager().
            getErrorReporter(CmbDomainNameDirectory.class);

    /**
     * The domain directory.
     */
    private static final CmbDomainNameDirectory INSTANCE;

    /**
     * Service Provider Lookup Error, or null, if none.
     */
    private static final Throwable spLookupError;

    /**
     * Static Initializer.
     */
    static {
        CmbDomainNameDirectory instance = null;
        Throwable err = null;

        try {
            try {
                instance = (CmbDomainNameDirectory)ServiceProviderLookupFacility.
                constructServiceProvider(CmbDomainNameDirectory.class);
            } catch (IllegalStateException ise) {
                // With no provider configured, the default directory is used.
                instance = new DefaultCmbDomainNameDirectory();
            }
        } catch (Exception e) {
            err = e;
            ERROR.report(
                        "com.ixravio.system.enterprise.messaging.common.spi.bad", //$NON-NLS-1$
                        e,
                        new Object[] {CmbDomainNameDirectory.class.getName()});
        } catch (LinkageError le) {
            err = le;
            ERROR.report(
                        "com.ixravio.system.enterprise.messaging.common.spi.bad", //$NON-NLS-1$
                        le,
                        new Object[] {CmbDomainNameDirectory.class.getName()});
        }

        INSTANCE = instance;
        spLookupError = err;
    }

    /* Constructors. */

    /**
     * Construct a domain directory.
     */
    protected CmbDomainNameDirectory() {
        super();
    }

    /* Static Methods. */

    /**
     * Obtain domain directory instance.
     * <p>
     * @return the domain directory.
     * @throws IllegalStateException
     *             if the SPI is not properly implemented.
     */
    public static CmbDomainNameDirectory getInstance() {
        if (INSTANCE == null) {
            IllegalStateException ise = new IllegalStateException();
            // The stored lookup error becomes the cause; it is non-null whenever INSTANCE is null.
            ise.initCause(spLookupError);
            throw ise;
        }
        return INSTANCE;
    }

    /* Methods. */

    /**
     * Obtain names of all domains registered with the CMB domain directory.
     * 
     * @return a set of domain names registered with the CMB domain directory.
     */
    public abstract Set getDomainNames();
}
