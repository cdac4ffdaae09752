package com.ixravio.system.enterprise.data.util;

import com.ixravio.system.instrument.logging.Logger;
import com.ixravio.system.instrument.logging.LoggerManager;
import com.ixravio.system.instrument.logging.Tracer;
import com.ixravio.system.instrument.logging.TracerManager;

/**
 * Provide utilities with regards to the handling of lists in the SRV serialization process. A list larger than
 * someplace around 60,000 elements can exceed various limits in the serialization process, so we provide a few utility
 * methods for checking list sizes against a configurable warning threshold.
 */
public class SRVListUtilities {

    /**
     * The current default warning threshold of number of elements in a list at which to start being concerned if it
     * might be exceeding the 64k-element-in-a-storage-area limit.
     */
    public static final int SRV_WARNING_THRESHOLD = 60000;

    private static final Tracer TRACER = TracerManager.getManager().getTracer( SRVListUtilities.class );

    private static final Logger LOGGER = LoggerManager.getManager().getLogger( SRVListUtilities.class );

    /**
     * -1 marks the limit as not yet computed; the value is resolved lazily once and cached.
     */
    private static int limit = -1;

    /**
     * Utility to determine if the specified total list element size exceeds the warning threshold value
     *
     * @param listsize
     *            The number of elements in a list. If the list might contain Instances, the base list size for
     *            counting elements.
     * @return True if the list size exceeds the warning threshold value, false otherwise.
     */
    public static boolean exceeds64KWarnThreshold(int listsize) {
        setThresholdLimit();
        // A limit of 0 disables the warning entirely.
        return (limit != 0 && listsize > limit);
    }

    /**
     * Return the currently configured threshold at which lists should be acknowledged as "too big".
     *
     * @return The list size limit. Zero means the threshold is disabled.
     */
    public static int getThresholdLimit() {
        setThresholdLimit();
        return limit;
    }

    /**
     * Determine the threshold at which to start being concerned that a list might grow too large. We use the default of
     * 60,000, but check for an environment variable the operator can set to override this. Values outside 0 to 65535
     * or that are not numbers are logged and the default is used instead.
     */
    private static void setThresholdLimit() {
        // This check is not synchronized, so concurrent first calls may each read the environment;
        // they compute the same value.
        if (limit != -1) {
            return;
        }
        int value = SRV_WARNING_THRESHOLD;
        String threshold = getWarningThresholdVariable();
        if (threshold != null) {
            try {
                // The parsed value is range checked in a local variable, so an out-of-range value is
                // logged and then replaced by the default.
                value = Integer.parseInt(threshold);
                if (value < 0 || value > 65535) {
                    LOGGER.log(SRVListUtilities.class.getName() + ".log.invalid_64k_limit", value, SRV_WARNING_THRESHOLD);
                    value = SRV_WARNING_THRESHOLD;
                }
            } catch (NumberFormatException nfe) {
                // On a parse failure, value still holds the default assigned above.
                LOGGER.log(SRVListUtilities.class.getName() + ".log.invalid_64k_limit", threshold, SRV_WARNING_THRESHOLD);
            }
        }
        if (value == 0)
        {
            TRACER.trace("SRV warning threshold disabled due to the environment entry [SRV_WARNING_THRESHOLD] being set to [0]");
        }
        else
        {
            TRACER.trace("SRV warning threshold set to [{0}].", value);
        }
        limit = value;
    }

    /**
     * Utility to retreive the value of the environment variable that dictates an alternate threshold limit for the SRV
     * serializer to warn about something taking up a 64k chunk in memory.
     * 
     * @return The String representation of the warning threshold value to use.
     */
    protected static String getWarningThresholdVariable() {
        // This reads the environment only, not system properties; subclasses can hide the method
        // but cannot override it, because it is static.
        return System.getenv( "SRV_WARNING_THRESHOLD" );
    }
}
