package com.ixravio.system.management;

import com.ixravio.system.util.ServiceProviderLookupFacility;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Tries to find the best place to register an MBean.
 * <p/>
 * Note that the default implementation registers any and all MBeans with
 * the platform MBeanServer. If this is inappropriate for you, a custom
 * service provider is supported by this class.
 * <p/>
 * Clients should push their own service providers onto the classpath if
 * any other behavior is desired. If for any reason there is a problem with
 * a service provider, the system should continue to function, potentially sans
 * exported MBeans.
 * <p/>
 * To implement a service provider:
 * <br/>
 * See JavaDoc for {@link MBeanExporterSPI} and
 * {@link ServiceProviderLookupFacility#lookupServiceProviders(Class)} for details.
 */
public final class MBeans {

    private static final Logger LOG = Logger.getLogger(MBeans.class.getName());

    private static final MBeanExporterSPI exporter;

    /*
     Prime the exporter: the first provider that can be instantiated wins,
     otherwise the platform MBeanServer is used.
     */
    static {
        // Providers are tried in the order the lookup returns them.
        Class<MBeanExporterSPI>[] providers = ServiceProviderLookupFacility.lookupServiceProviders(MBeanExporterSPI.class);
        MBeanExporterSPI loaded = null;
        for (Class<MBeanExporterSPI> provider : providers) {
            try {
                // The first provider that can be instantiated wins; later ones are never tried.
                loaded = provider.newInstance();
                break;
            } catch (Exception e) {
                // A failing provider is logged and skipped so that class initialization never
                // fails here.
                LOG.log(Level.INFO, Messages.getString(MBeans.class.getName() + ".error.loadprovider"), e);
            }
        }
        // Reached both when there are no providers and when every provider failed to instantiate.
        if (loaded == null) {
            try {
                LOG.log(Level.FINE, Messages.getString(MBeans.class.getName() + ".usingplatformserver"));
                // no providers defined, use the platform server
                MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                loaded = new MBeanServerExporter(server);
            } catch (Exception e) {
                // If even the platform server is unavailable, exporter stays null and registration
                // becomes a no-op.
                LOG.log(Level.INFO, Messages.getString(MBeans.class.getName() + ".error.loadplatformserver"), e);
            }
        }
        // Assigned once here; null means every register call returns a NullRegistration.
        exporter = loaded;
    }

    private MBeans() {
    }

    public static Registration register(Object object, ObjectName objectName) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
        // With no exporter, callers still get a handle and can call unregister without a null
        // check.
        if (exporter != null) {
            return exporter.register(object, objectName);
        } else {
            // null registration that just ignores register request
            return new NullRegistration(objectName);
        }
    }

    /**
     * a null registration that does nothing
     */
    static final class NullRegistration extends Registration {

        private final ObjectName objectName;

        NullRegistration(ObjectName objectName) {
            this.objectName = objectName;
        }

        @Override
        public ObjectName getObjectName() {
            return this.objectName;
        }

        /**
         * Nothing was registered, so there is nothing to undo and repeated calls are harmless.
         */
        @Override
        public void unregister() {
        }
    }
}
