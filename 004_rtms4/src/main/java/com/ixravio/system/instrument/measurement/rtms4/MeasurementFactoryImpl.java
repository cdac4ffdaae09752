package com.ixravio.system.instrument.measurement.rtms4;

import com.ixravio.management.measurement.MeasurementManager;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.MeasurementFactory;

import java.util.logging.Logger;

/**
 * {@link Measurement} factory.
 * <p>
 * By default will use the factory to convert to actual RTMS measurements unless
 * the system property <em>com.ixravio.system.instrument.measurement.rtms4.disabled</em>
 * is set to <code>true</code>. This is also controlled by
 * {@link MeasurementManager#isMeasurementEnabled()}.
 *
 * @see Measurement
 * @see MeasurementManager
 */
public final class MeasurementFactoryImpl extends MeasurementFactory {
    /**
     * Read once at class load; changing the property later has no effect.
     */
    private static final String SYS_PROP_DISABLED = "com.ixravio.system.instrument.measurement.rtms4.disabled";
    
    private static final Logger logger = Logger.getLogger(MeasurementFactoryImpl.class.getName());

    /**
     * Boolean property that will disable this entire integration. Default value
     * is <code>false</code> (integration is enabled by default).
     */
    private static final boolean disabled = Boolean.getBoolean(SYS_PROP_DISABLED);

    static {
        if (disabled) {
            logger.fine("Instrument - Measurement to RTMS v4 integration has been disabled");
        }
    }

    private static final class NullMeasurement implements Measurement {
        static final Measurement INSTANCE = new NullMeasurement();

        public void start() {
            // do nothing
        }

        public void stop() {
            // do nothing
        }
    }
    
    /**
     * Creates a new measurement instance with the specified name.
     * 
     * @param name the measurement name.
     * @return a new measurement instance.
     * @throws NullPointerException if name is <code>null</code>.
     */
    public Measurement newMeasurement(String name) {
        // Checked before the enabled test so a null name fails the same way whether or not
        // measurement is on.
        if (name == null) {
            throw new NullPointerException("name is null");
        }

        // Both switches are consulted: the system property fixed at load, and the manager flag on
        // every call.
        return disabled || !MeasurementManager.isMeasurementEnabled() ? NullMeasurement.INSTANCE : new MeasurementImpl(name);
    }
}
