/*
 * Rate-limits work to once per second: isIntervalElapsed returns true, and restarts the interval,
 * only when 1000 ms have passed since the last true answer, so the first call is true.
 */
package com.valnotra.android.reader.utils;

public class AsynchronousOperationDelayTimer
{
    private long lastCheckTime = 0L;
    
    public final boolean isIntervalElapsed() {
        final long currentTimeMillis = System.currentTimeMillis();
        final boolean intervalElapsed = currentTimeMillis - this.lastCheckTime >= 1000;
        if (intervalElapsed) {
            this.lastCheckTime = currentTimeMillis;
        }
        return intervalElapsed;
    }
}
