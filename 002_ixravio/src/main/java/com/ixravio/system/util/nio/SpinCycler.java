package com.ixravio.system.util.nio;

/**
 * Provides basic spin cycling support. If a resource is not
 * available, for example if a channel isn't ready/available,
 * the cycler can be used to start backing off repeatedly
 * accessing the resource. The back off timeframes will increase,
 * up to a maximum wait time.
 * <p>
 * This class is not inherently thread-safe, but because it is
 * package-protected only trusted classes can access it (trusted
 * for proper usage).
 *
 */
final class SpinCycler
{
    // Spin cycle constants
    private static final int MAX_SPINS = 5;
    /**
     * Floor applied by reset and starting delay.
     */
    private static final int MIN_SPIN_DELAY_MS = 10;
    /**
     * Growth stops once fDelay reaches this. The last step can overshoot it.
     */
    private static final int MAX_SPIN_DELAY_MS = 5000;

    // Spin cycle instance data
    private int fSpin = 0;
    /**
     * Nothing in this class ever increases this, so reset always restores the minimum delay.
     */
    private int fDelayAdd = 0;
    /**
     * Starting delay step. reset restores this value.
     */
    private int fDelayAdjustment = 10;
    private int fDelay = MIN_SPIN_DELAY_MS;

    public SpinCycler()
    {
    }

    /**
     * Spins the spin cycler. This method will spin MAX_SPINS times before
     * reaching an intermediate spin count. At this point the spin cycler
     * will perform a brief sleep (fDelay).
     * <p>
     * Upon each interval sleep period, if the sleep period has not reached
     * maximum non-reset timeout, an additional delta (fDelayAdjustment) will be
     * calculated to increase the sleep time on the next spin cycle.
     */
    public void spin()
    {
        // First handle spinning...
        fSpin++;
        // Sleeps only on every fifth consecutive idle call. The calls in between return
        // immediately.
        if (fSpin == MAX_SPINS)
        {
            boolean interrupted = false;
            try
            {
                // Sleep for the latency
                try
                {
                    // Interruption is only recorded here so that the back-off bookkeeping still
                    // completes.
                    Thread.sleep(fDelay);
                }
                catch (InterruptedException ie)
                {
                    // Record that we were interrupted
                    interrupted = true;
                }

                // Spin our latency number over...
                if (fDelay < MAX_SPIN_DELAY_MS)
                {
                    // reset the delay, and increment to the next wait level
                    fDelayAdjustment = (fDelayAdjustment << 1) - (fDelayAdjustment >> 1);
                    fDelay += fDelayAdjustment;
                }

                // reset the spin cycle so we can spin again
                fSpin = 0;
            }
            finally
            {
                // The interrupt flag is restored so callers can still observe it.
                if (interrupted)
                    Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Resets the spin counter and delay.  The spin (latency) period is
     * calculated going in to the next cycle.
     */
    public void reset()
    {
        // Dividing by 4 with a floor of MIN_SPIN_DELAY_MS. Since fDelayAdd stays 0, the result is
        // always 10.
        fDelay = (fDelayAdd >> 2);
        if (fDelay < MIN_SPIN_DELAY_MS)
            fDelay = MIN_SPIN_DELAY_MS;
        fSpin = 0;
        fDelayAdd = 0;
        fDelayAdjustment = 10;
    }
}
