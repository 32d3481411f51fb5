// Stand-in for Firebase JobDispatcher's Driver: something that can schedule a job.
package com.firebase.jobdispatcher;

/**
 * Only schedule here; the library's Driver can also cancel jobs.
 */
public interface Driver {
    /** Returns FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS (0) when the job was scheduled. */
    int schedule(Job job);
}
