// Stand-in for Firebase JobDispatcher's JobParameters: the job a JobService is asked to run.
package com.firebase.jobdispatcher;

/**
 * This is a class here; the library's JobParameters is an interface with more getters.
 */
public final class JobParameters {
    private final String tag;
    private final int startId;

    JobParameters(String tag, int startId) {
        this.tag = tag;
        this.startId = startId;
    }

    public String getTag() {
        return tag;
    }

    int getStartId() {
        return startId;
    }
}
