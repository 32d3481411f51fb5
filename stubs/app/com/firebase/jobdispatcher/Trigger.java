// Stand-in for Firebase JobDispatcher's Trigger: makes job triggers.
package com.firebase.jobdispatcher;

/**
 * There is no Trigger.NOW or content-URI trigger here, unlike the library's.
 */
public final class Trigger {
    private Trigger() {
    }

    public static JobTrigger executionWindow(int windowStartSeconds, int windowEndSeconds) {
        if (windowStartSeconds < 0 || windowEndSeconds < windowStartSeconds) {
            throw new IllegalArgumentException("bad window " + windowStartSeconds + ".." + windowEndSeconds);
        }
        return new JobTrigger(windowStartSeconds, windowEndSeconds);
    }
}
