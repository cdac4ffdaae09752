/*
 * Registers objects with a given MBeanServer and returns a handle that can undo the registration.
 * register passes the object straight to the server, then wraps the name in an inner registration
 * that reaches the same server through its outer instance. The handle unregisters on request, and
 * again when it is finalized.
 */
package com.ixravio.system.management;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * Register beans with a known MBeanServer.
 */
public final class MBeanServerExporter extends MBeanExporterSPI {

    /**
     * The logger is bound to Messages.BUNDLE_NAME, so the strings logged below are keys into that
     * bundle, with the object name as the parameter.
     */
    private static final Logger LOG = Logger.getLogger(MBeanServerExporter.class.getName(), Messages.BUNDLE_NAME);

    private final MBeanServer server;

    public MBeanServerExporter(MBeanServer server) {
        this.server = server;
    }

    @Override
    public Registration register(Object object, ObjectName objectName) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
        LOG.log(Level.FINE, MBeanServerExporter.class.getName() + ".register", objectName);
        // If the server rejects the object, the exception propagates and no Registration is
        // created.
        this.server.registerMBean(object, objectName);
        return new SimpleRegistration(objectName);
    }

    private class SimpleRegistration extends Registration {

        /**
         * Starts true because a handle is only built after registerMBean succeeded, and is cleared
         * only after a successful unregisterMBean.
         */
        private boolean registered = true;

        private final ObjectName objectName;

        SimpleRegistration(ObjectName objectName) {
            this.objectName = objectName;
        }

        @Override
        public ObjectName getObjectName() {
            return this.objectName;
        }

        @Override
        public void unregister() {
            if (!this.registered) {
                // already unregistered
                return;
            }

            try {
                LOG.log(Level.FINE, MBeanServerExporter.class.getName() + ".unregister", this.objectName);
                // If either exception is caught, registered stays true, so a later call, including
                // the one from finalize, tries again.
                MBeanServerExporter.this.server.unregisterMBean(this.objectName);
                this.registered = false;
            }
            catch (InstanceNotFoundException ex) {
                // ignore if not registered
            }
            catch (MBeanRegistrationException ex) {
                // can't propagate exception under the guise of an unregister method
                LOG.log(Level.INFO, MBeanServerExporter.class.getName() + ".error.unregister", ex);
            }
        }

        /**
         * Unregisters a handle that was dropped without an explicit unregister; super.finalize
         * still runs if unregister throws.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                this.unregister();
            }
            finally {
                super.finalize();
            }
        }
    }

}
