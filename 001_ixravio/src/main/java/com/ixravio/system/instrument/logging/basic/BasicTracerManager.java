package com.ixravio.system.instrument.logging.basic;

import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;
import com.ixravio.system.instrument.logging.TracingMBean;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Manages tracers using a default implementation that does not require any classes that are found in third party
 * libraries.
 *
 * @see TracerManager
 */
public class BasicTracerManager extends TracerManager implements TracingMBean {

    /**
     * Used to synchronize around mutable variables and operations.
     */
    private Object lock;

    /**
     * Root entity meant to be the parent of all entities being managed. All entities should have at least this one
     * parent.
     */
    private TracerManagementEntity rootEntity;

    /**
     * Maintains all of the currently defined tracers. Should only be modified with a lock around {@link #lock}.
     */
    private Map<String, BasicTracer> tracers;

    /**
     * Tracers are cached by name, so repeated calls return the same instance and enablement is
     * shared.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public Tracer getTracer(String name) {
        if (name == null) {
            throw new NullPointerException("The name of tracer cannot be null");
        }

        if (name.length() == 0) {
            throw new IllegalArgumentException("The name cannot be empty");
        }

        synchronized (lock) {
            BasicTracer existingTracer = tracers.get(name);

            if (existingTracer == null) {
                existingTracer = new BasicTracer(name);
                // Attaching the tracer copies the node's current enabled state, which was
                // inherited from its nearest ancestor when the node was created.
                TracerManagementEntity tme = getEntity(name);
                tme.setTracer(existingTracer);
                tracers.put(name, existingTracer);
            }

            return existingTracer;
        }
    }

    /**
     * Creates an instance.
     */
    public BasicTracerManager() {
        // Used only as a monitor.
        this.lock = new byte[0];
        // The root has a null name and starts disabled, so unlisted names default to off.
        this.rootEntity = new TracerManagementEntity(null, false);

        /*
         * Seed the managed entities with the enabled tracing names found in BasicConfiguration. If a tracer is ever
         * created that is not one of these names, then by default it will not be enabled.
         */
        List<String> enabledList = BasicConfiguration.INSTANCE.getTracingEnabledNames();
        for (String element : enabledList) {
            ArrayList<String> names = parseName(element);
            TracerManagementEntity current = rootEntity;
            int size = names.size();

            for (int i = 0; i < size; i++) {
                String e = names.get(i);
                TracerManagementEntity child = current.lookupByName(e);

                if (child == null) {
                    child = new TracerManagementEntity(e, current.isEnabled());
                    current.addChild(child);
                }

                current = child;
            }

            // A configured name marks its node and every existing descendant as enabled. Nodes
            // created later inherit this through getEntity.
            if (current != null) {
                current.setEnabled(true);
            }
        }

        // This runs after seeding and before MBean registration, so the map exists before
        // getTracer can be called through any route.
        this.tracers = new HashMap<>();
        MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
        try {
            StandardMBean mbean = new StandardMBean(this, TracingMBean.class);
            mbeanServer.registerMBean(mbean, ObjectName
                    .getInstance("com.ixravio.system.instrument.logging:type=Tracing,impl=com.ixravio.system.instrument.logging.basic"));
        } catch (Exception x) {
            // A registration failure, for example a second manager under the same ObjectName, is
            // only reported. The manager still works without JMX.
            BasicAssistant.writeMessage(System.out, this.getClass().getName(), "TRACE",
                    "Unable to register the TracingMBean - " + x.toString(), false, x);
        }
    }

    @Override
    public TracingMBean getTracingMBean() {
        return this;
    }

    /**
     * Gets the entities associated with the given name, if an entity does not exist for portion of the name, but it is
     * needed anyway (based on <code>fullyQualifiedName</code>, one will be created).
     * 
     * @param fullyQualifiedName
     *            Fully qualified name of the tracer. May not be null or empty.
     * @return entity tied to the given fully qualified name.
     */
    private TracerManagementEntity getEntity(String fullyQualifiedName) {
        ArrayList<String> parsedName = parseName(fullyQualifiedName);
        TracerManagementEntity current = this.rootEntity;
        int size = parsedName.size();

        for (int i = 0; i < size; i++) {
            String e = parsedName.get(i);
            TracerManagementEntity child = current.lookupByName(e);

            if (child == null) {
                // A new node inherits its parent's current state. For "a.b.c" with "a" enabled,
                // nodes "b" and "c" start enabled.
                child = new TracerManagementEntity(e, current.isEnabled());
                current.addChild(child);
            }

            current = child;
        }

        return current;
    }

    /**
     * Enabling a prefix enables every tracer below it. Calling this creates the nodes even when no
     * tracer exists yet.
     */
    @Override
    public void enableTracers(String tracerName) {
        synchronized (lock) {
            TracerManagementEntity tme = this.getEntity(tracerName);
            tme.setEnabled(true);
        }
    }

    @Override
    public void disableTracers(String tracerName) {
        synchronized (lock) {
            TracerManagementEntity tme = this.getEntity(tracerName);
            tme.setEnabled(false);

        }
    }

    /**
     * The keys are copied under the lock, so the array is built without holding it.
     */
    @Override
    public String[] getTracerNames() {
        Collection<String> names;

        synchronized (lock) {
            names = new ArrayList<>(tracers.keySet());
        }

        return names.toArray(new String[names.size()]);
    }

    @Override
    public String[] getEnabledTracerNames() {
        List<String> list = new ArrayList<>();

        synchronized (lock) {
            for (String tracerName : tracers.keySet()) {
                if (tracers.get(tracerName).isEnabled()) {
                    list.add(tracerName);
                }
            }
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * Parses the given fully qualified name into an array of names.
     * 
     * @param fullyQualifiedName
     *            Fully qualified name to parse (example: parse.this.qualified.name).
     * @return array of names from the <code>fullyQualifiedName</code> parameter (in the above example, the returned list
     *         would contain: parse, this, qualified and name).
     */
    private static ArrayList<String> parseName(String fullyQualifiedName) {
        // Empty segments are kept. "a..b" gives [a, "", b], and "a." gives [a, ""].
        ArrayList<String> names = new ArrayList<>();

        if (fullyQualifiedName == null) {
            return names;
        }

        int size = fullyQualifiedName.length();

        if (size == 0) {
            return names;
        }

        int beginIdx = 0;

        for (int i = 0; i < size; i++) {
            if ('.' == fullyQualifiedName.charAt(i)) {
                names.add(fullyQualifiedName.substring(beginIdx, i));
                beginIdx = i + 1;
            }
        }

        names.add(fullyQualifiedName.substring(beginIdx, size));

        return names;
    }

    /**
     * Represents a tracer that can be enabled and disabled, but not publicly consume tracing abilities.
     */
    private static class TracerManagementEntity {

        /**
         * Name of the tracer.
         */
        private final String name;

        /**
         * Indicates if the tracer is enabled.
         */
        private boolean enabled;

        /**
         * Associated tracer.
         */
        private BasicTracer tracer;

        /**
         * All children.
         */
        private Map<String, TracerManagementEntity> children;

        /**
         * Creates an instance with the given name and status.
         * 
         * @param name
         *            Name of the tracer.
         * @param enabled
         *            Indicates whether tracing is enabled or disabled.
         */
        TracerManagementEntity(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        /**
         * Gets the name associated with this entity.
         * 
         * @return name associated with this entity.
         */
        String getName() {
            return this.name;
        }

        /**
         * Indicates whether tracing is enabled for this entity.
         * 
         * @return <code>true</code> if the entity is enabled and <code>false</code> if disabled.
         */
        boolean isEnabled() {
            // Once a tracer is attached, the tracer's own flag is authoritative.
            return (this.tracer != null) ? this.tracer.isEnabled() : this.enabled;
        }

        /**
         * Enables the entity if <code>enabled</code> is true, and disables the entity if <code>enabled</code> is false.
         * 
         * @param enabled
         *            <code>true</code> to enable the entity and <code>false</code> to disable the entity.
         */
        void setEnabled(boolean enabled) {
            // Setting a state overrides any state set earlier on descendants. Disabling "a" turns
            // off "a.b" even if "a.b" was enabled explicitly.
            this.enabled = enabled;

            if (this.tracer != null) {
                this.tracer.setEnabled(enabled);
            }

            if (this.children != null) {
                for (TracerManagementEntity tme : children.values()) {
                    tme.setEnabled(enabled);
                }
            }
        }

        /**
         * Sets the given tracer on this entity.
         * 
         * @param tracer
         *            Tracer to associate with this entity.
         */
        void setTracer(BasicTracer tracer) {
            this.tracer = tracer;
            this.tracer.setEnabled(this.enabled);
        }

        /**
         * Looks up the entity by the given name.
         * 
         * @param name
         *            Name of the entity to lookup.
         * @return entity mapped by the given name, or null if it's not found.
         */
        TracerManagementEntity lookupByName(String name) {
            if (this.children == null) {
                return null;
            }

            return children.get(name);
        }

        /**
         * Adds the given child to this entity.
         * 
         * @param tme
         *            Child to add.
         */
        void addChild(TracerManagementEntity tme) {
            // The child map is created lazily, so leaf nodes hold no map. Adding a child with a
            // name that already exists replaces the old subtree.
            if (this.children == null) {
                this.children = new HashMap<>();
            }

            this.children.put(tme.getName(), tme);
        }
    }
}
