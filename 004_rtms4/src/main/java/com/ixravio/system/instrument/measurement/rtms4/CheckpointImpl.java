/*
 * Builds an immutable snapshot describing one start or stop of a named event, which
 * MeasurementImpl hands to MeasurementManager.addCheckpoint. Host name, host address, process id
 * and the principal switch are resolved once when the class is initialized and shared by every
 * instance. Everything per-call is captured in the constructor: the offset, client details from
 * the current ClientDelegate, the application name, the OS user, the thread id, principal names
 * from SubjectUtil and metadata from DataAboutDataUtil. Getters only read these fields, cloning
 * arrays on the way out.
 */
package com.ixravio.system.instrument.measurement.rtms4;

import com.ixravio.management.measurement.Checkpoint;
import com.ixravio.management.measurement.ClientDelegate;
import com.ixravio.management.measurement.MeasurementManager;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * A {@link Checkpoint} implementation.
 *
 */
final class CheckpointImpl implements Checkpoint {
    /**
     * If <code>true</code> then {@link #getUserPrincipals()} is populated and if
     * <code>false</code> a <code>null</code> value is returned. It is enabled
     * by default.
     */
    private static final String SYS_PROP_USE_SUBJECT_FOR_PRINCIPALS =
        "com.ixravio.system.instrument.measurement.rtms4.useSubjectForPrincipals";

    /**
     * Both clocks are read together at class initialization, so getProcessStartTime reports
     * class-load time and every offset is measured from that same moment.
     */
    private static final long SYSTEM_START_MILLIS = System.currentTimeMillis();
    private static final long SYSTEM_START_NANOS = System.nanoTime();
    
    private static final String PROCESS_ID;
    private static final String LOCAL_HOST_NAME;
    private static final byte[] LOCAL_HOST_IP;
    private static final boolean USE_SUBJECT_FOR_PRINCIPALS;
    static {
        String processId;
        try {
            processId = ManagementFactory.getRuntimeMXBean().getName();
        } catch (Exception e) {
            // Falls back to a random UUID so the pid is never null, though it then cannot be
            // matched to the real process.
            processId = UUID.randomUUID().toString();
        }
        PROCESS_ID = processId;
        
        String localhostName;
        byte[] localhostIp;
        try {
            InetAddress localhost = InetAddress.getLocalHost();
            // Runs only once, since it may need a reverse name lookup; if the local host cannot be
            // resolved, the node name and IP stay null for every checkpoint.
            localhostName = localhost.getCanonicalHostName();
            localhostIp = localhost.getAddress();
        } catch (UnknownHostException e) {
            localhostName = null;
            localhostIp = null;
        }
        LOCAL_HOST_NAME = localhostName;
        LOCAL_HOST_IP = localhostIp;

        // An absent property defaults to "true"; any value other than "true" (in any case) turns
        // principal collection off.
        USE_SUBJECT_FOR_PRINCIPALS =
            Boolean.parseBoolean(System.getProperty(SYS_PROP_USE_SUBJECT_FOR_PRINCIPALS, "true"));
    }

    private final long offset;
    private final String eventName;
    private final boolean subeventStart;

    private final String clientName;
    private final byte[] clientIp;
    private final String applicationName;
    
    private final String osUserName;
    private final String threadId;
    private final String[] userPrincipals;
    private final Map<Object, Object> metaData;

    /**
     * Creates a new checkpoint instance for the specified event.
     * 
     * @param eventName
     *            the event name; cannot be <code>null</code>.
     * @param subeventStart
     *            <code>true</code> if this checkpoint represents a subevent
     *            start or <code>false</code> if it represents a subevent stop.
     */
    CheckpointImpl(String eventName, boolean subeventStart) {
        // For example, class initialization at nanoTime 1000 and construction at 5000 gives an
        // offset of 4000 ns.
        this.offset = System.nanoTime() - SYSTEM_START_NANOS;
        this.eventName = eventName;
        this.subeventStart = subeventStart;

        // With no delegate registered, both client name and client IP are null.
        ClientDelegate cd = MeasurementManager.getClientDelegate();
        if (cd != null) {
            this.clientName = cd.getClientName();
            this.clientIp = cd.getClientIp();
        } else {
            this.clientName = null;
            this.clientIp = null;
        }
        this.applicationName = MeasurementManager.getApplicationName();

        String osUserName;
        try {
            osUserName = System.getProperty("user.name");
        } catch (SecurityException e) {
            // A security manager that denies reading user.name leaves the OS user null instead of
            // failing the checkpoint.
            osUserName = null;
        }
        this.osUserName = osUserName;
        this.threadId = String.valueOf(Thread.currentThread().getId());
        
        String[] principalNames = null;
        if (USE_SUBJECT_FOR_PRINCIPALS) {
            // When disabled, this stays null, so getUserPrincipals returns null rather than an
            // empty array.
            principalNames = SubjectUtil.buildPrincipalNames();
        }
        this.userPrincipals = principalNames;

        Map<Object, Object> metaData = DataAboutDataUtil.buildMetaData();
        // Null when no diagnostic text had the label=value form; otherwise wrapped so callers
        // cannot change the stored map.
        this.metaData = metaData == null ? null : Collections.unmodifiableMap(metaData);
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getClassName() {
        // Class name and project name are never captured, so these always return null.
        return null;
    }

    public byte[] getClientIP() {
        // Returns a copy so a caller cannot change the address stored in this checkpoint.
        return clientIp == null ? null : clientIp.clone();
    }

    public String getClientName() {
        return clientName;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<Object, Object> getMetaData() {
        return metaData;
    }

    public byte[] getNodeIP() {
        return LOCAL_HOST_IP == null ? null : LOCAL_HOST_IP.clone();
    }

    public String getNodeName() {
        return LOCAL_HOST_NAME;
    }

    public String getOSUserName() {
        return osUserName;
    }

    public long getOffset() {
        return offset;
    }

    public String getPid() {
        return PROCESS_ID;
    }

    public Date getProcessStartTime() {
        // A new Date is built on each call because Date is mutable.
        return new Date(SYSTEM_START_MILLIS);
    }

    public String getProjectName() {
        return null;
    }

    public String getSubeventName() {
        // The boolean passed to the constructor maps to "start" when true and to "stop" when
        // false.
        return subeventStart ? "start" : "stop";
    }

    public String getTid() {
        return threadId;
    }

    public String[] getUserPrincipals() {
        return userPrincipals == null ? null : userPrincipals.clone();
    }

    @Override
    public String toString() {
        return "CheckpointImpl[eventName=" + eventName + ",subeventName=" + getSubeventName() + ",nodeName=" + LOCAL_HOST_NAME + ",nodeIp=" + Arrays.toString(LOCAL_HOST_IP) + "]";
    }
}
