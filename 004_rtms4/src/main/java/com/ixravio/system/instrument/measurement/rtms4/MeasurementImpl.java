package com.ixravio.system.instrument.measurement.rtms4;

import com.ixravio.management.measurement.MeasurementManager;
import com.ixravio.system.instrument.measurement.Measurement;

/**
 * Implementation of {@link Measurement}.
 *
 */
final class MeasurementImpl implements Measurement {
    /**
     * State of this measurement.
     */
    private static enum State {
        CREATED,
        STARTED,
        STOPPED
    }

    private final String name;
    private State state;
    
    /**
     * Creates a new measurement instance with the specified name.  The new
     * measurement must be started and stopped exactly once each.  No name
     * validation is performed.
     * 
     * @param name the measurement name.
     */
    MeasurementImpl(String name) {
        this.name = name;
        this.state = State.CREATED;
    }

    /**
     * Valid only from CREATED; a second start, or a start after stop, throws.
     */
    public void start() {
        if (state != State.CREATED) {
            throw new IllegalStateException(
                "start has been invoked inappropriately; name = " + this.name);
        }

        try {
            MeasurementManager.addCheckpoint(
                new CheckpointImpl(this.name, true));
        } finally {
            // Set in finally so a failing addCheckpoint still advances the state, letting stop run
            // and preventing a retried start.
            state = State.STARTED;
        }
    }

    public void stop() {
        // Valid only after start; calling stop before start or twice throws.
        if (state != State.STARTED) {
            throw new IllegalStateException(
                "stop has been invoked inappropriately; name = " + this.name);
        }

        try {
            MeasurementManager.addCheckpoint(
                new CheckpointImpl(this.name, false));
        } finally {
            // Set even if recording fails, so the measurement cannot be stopped a second time.
            state = State.STOPPED;
        }
    }

    @Override
    public String toString() {
        return "MeasurementImpl[name=" + name + ",state=" + state + "]";
    }
}
