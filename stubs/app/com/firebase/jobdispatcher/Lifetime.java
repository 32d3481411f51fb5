// Stand-in for Firebase JobDispatcher's Lifetime: how long a scheduled job is kept (not acted on).
package com.firebase.jobdispatcher;

public final class Lifetime {
    /** The job is kept across reboots. */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
