// Stand-in for Firebase JobDispatcher's GooglePlayDriver (there is no Google Play scheduler here):
// schedules a job with AlarmManager, starting the job's service at the start of its trigger window,
// and again every window end seconds while it recurs. Constraints are not checked.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

public final class GooglePlayDriver implements Driver {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_RECURRING = "com.firebase.jobdispatcher.RECURRING";

    private final Context context;

    public GooglePlayDriver(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public int schedule(Job job) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
        }
        Intent intent = executeIntent(context, job.getService(), job.getTag())
                .putExtra(EXTRA_RECURRING, job.isRecurring());
        if (!job.shouldReplaceCurrent() && findOperation(context, intent) != null) {
            // A job with this tag is already scheduled and is left as it was.
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        JobTrigger trigger = job.getTrigger();
        // The job runs at the window's start, while the library lets Play services pick a time up
        // to the window's end.
        long firstRun = SystemClock.elapsedRealtime() + trigger.getWindowStart() * 1000L;
        if (job.isRecurring()) {
            long period = Math.max(1, trigger.getWindowEnd()) * 1000L;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRun, period, operation);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstRun, operation);
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    /** The intent that starts a job's service; jobs differ by tag (kept in the data URI too, so each has its own PendingIntent). */
    static Intent executeIntent(Context context, Class<?> service, String tag) {
        return new Intent(context, service)
                .setAction(ACTION_EXECUTE)
                .setData(Uri.fromParts("jobdispatcher", tag, null))
                .putExtra(EXTRA_TAG, tag);
    }

    /** The job's scheduled PendingIntent, or null when none exists. */
    static PendingIntent findOperation(Context context, Intent intent) {
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }
}
