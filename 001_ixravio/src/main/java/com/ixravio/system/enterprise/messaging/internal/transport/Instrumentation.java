package com.ixravio.system.enterprise.messaging.internal.transport;

import com.ixravio.system.enterprise.messaging.ClientConnector;
import com.ixravio.system.enterprise.messaging.Endpoint;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingCounters;
import com.ixravio.system.enterprise.messaging.internal.util.MessagingDiagnosticContext;
import com.ixravio.system.instrument.counting.Counter;
import com.ixravio.system.instrument.diagnosticcontext.DiagnosticContextManager;
import com.ixravio.system.instrument.measurement.Measurement;
import com.ixravio.system.instrument.measurement.Measurements;

/**
 * Instrumentation utility to provide common instrumentation services having to do with messaging.
 */
public class Instrumentation {

    /**
     * Key to use for the MDC item for end point of the message invocation.
     */
    private static final Object DIAGNOSTIC_CONTEXT_KEY_ENDPOINT = new Object();

    /**
     * The name of the endpoint MDC entry.
     */
    private static final String DIAGNOSTIC_CONTEXT_NAME_ENDPOINT = "endpoint";

    /**
     * Key to use for the MDC item for message type of the message invocation.
     */
    private static final Object DIAGNOSTIC_CONTEXT_KEY_MESSAGE_TYPE = new Object();

    /**
     * The name of the message type MDC entry.
     */
    private static final String DIAGNOSTIC_CONTEXT_NAME_MESSAGE_TYPE = "message.type";

    /**
     * Counter to count the number of message invocations.
     */
    private static final Counter invocationCount = MessagingCounters.newCounter("message.invocations");

    /**
     * Keeps track of the un-returned invocations on the current thread.
     */
    private static final ThreadLocal<InvocationInfo> currentInvocation = new ThreadLocal<InvocationInfo>();

    /**
     * Tracks the status of nested invocations on a particular thread, if any.
     */
    private static class InvocationInfo {
        /**
         * Keep track of the number of nested invocations on this thread.
         */
        int nestCount;

        /**
         * The current Measurement.
         */
        Measurement currentMeasurement;
    }

    /**
     * Tracks an attempt which was made to invoke a message to the specified endpoint with the specified message type.
     * This sets up the necessary diagnostic context entries for the endpoint.
     * @param endpoint The {@code Endpoint} to invoke the message through.
     * @param messageType The message type of the invocation
     */
    public static void startInvocation(Endpoint endpoint, long messageType) {
        // Only the outermost invocation on a thread sets up context, counts and measures; nested
        // calls only bump nestCount.
        InvocationInfo info = currentInvocation.get();
        if (info == null) {
            // This is a new invocation on this thread so set up all the instrumentation.
            info = new InvocationInfo();
            info.nestCount = 1;
            currentInvocation.set(info);

            // Add appropriate item to the diagnostic context so logging and throwables will contain
            // contextual data on the endpoint and message type being invoked.
            DiagnosticContextManager manager = DiagnosticContextManager.getManager();
            manager.put(DIAGNOSTIC_CONTEXT_KEY_ENDPOINT, new MessagingDiagnosticContext(DIAGNOSTIC_CONTEXT_NAME_ENDPOINT, endpoint));
            manager.put(DIAGNOSTIC_CONTEXT_KEY_MESSAGE_TYPE, new MessagingDiagnosticContext(DIAGNOSTIC_CONTEXT_NAME_MESSAGE_TYPE, messageType));

            // Increment the invocation count counter to reflect an invocation in progress.
            invocationCount.increment();

            // Start the measurement
            info.currentMeasurement = Measurements.startMeasurement(ClientConnector.class, "invoke");

        } else {
            // For a nested call the endpoint and message type of the outer call stay in the
            // diagnostic context.
            info.nestCount++;
        }
    }

    /**
     * Called when execution has returned from a message invocation.
     */
    public static void endInvocation() {
        // A call with no matching start does nothing, so calling end too often is harmless.
        InvocationInfo info = currentInvocation.get();
        if (info != null) {
            info.nestCount--;
            if (info.nestCount <= 0) {
                try {
                    // The thread-local is cleared first, so a failure while stopping the
                    // measurement cannot leave a stale count for the next invocation on this
                    // thread.
                    currentInvocation.set(null);
                } finally {
                    try {
                        // Stop the current measurement.
                        if (info.currentMeasurement != null) {
                            info.currentMeasurement.stop();
                            info.currentMeasurement = null;
                        }
                    } finally {
                        // Unless nested, clear out the diagnostic context entries for this context
                        DiagnosticContextManager manager = DiagnosticContextManager.getManager();
                        // Runs in a finally block, so the context entries are removed even if
                        // stopping the measurement throws.
                        manager.remove(DIAGNOSTIC_CONTEXT_KEY_ENDPOINT);
                        manager.remove(DIAGNOSTIC_CONTEXT_KEY_MESSAGE_TYPE);
                    }
                }
            }
        }
    }
}
