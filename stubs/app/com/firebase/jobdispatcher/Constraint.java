// Stand-in for Firebase JobDispatcher's Constraint: what the device must offer before a job runs (not acted on).
package com.firebase.jobdispatcher;

public final class Constraint {
    /** The job needs a network connection of any kind. */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
