// Stand-in for Firebase JobDispatcher's JobService: a Service started by the stand-in driver's
// alarms; each start runs one job, and the service stops once no job is left running.
package com.firebase.jobdispatcher;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class JobService extends Service {
    private final List<JobParameters> running = new ArrayList<>();
    private int lastStartId;

    /** Returns true when work goes on after returning; call jobFinished when it is done. */
    public abstract boolean onStartJob(JobParameters job);

    /** Called for a job still running when the service is stopped. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String tag = intent == null ? null : intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
        // A one-off job's PendingIntent is cancelled, so a later schedule with replaceCurrent
        // false finds none and schedules it again.
        if (intent != null && !intent.getBooleanExtra(GooglePlayDriver.EXTRA_RECURRING, false)) {
            // A one-off job has now run, so it is no longer scheduled.
            PendingIntent operation = GooglePlayDriver.findOperation(this, intent);
            if (operation != null) {
                operation.cancel();
            }
        }
        JobParameters job = new JobParameters(tag, startId);
        running.add(job);
        if (!onStartJob(job)) {
            finish(job);
        }
        return START_NOT_STICKY;
    }

    /** Marks the job done; the service stops when no job is left running. needsReschedule is not acted on. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        finish(job);
    }

    private void finish(JobParameters job) {
        if (running.remove(job) && running.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        List<JobParameters> stopped = new ArrayList<>(running);
        running.clear();
        for (JobParameters job : stopped) {
            onStopJob(job);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With null, the service can only be started, not bound, unlike the library's JobService,
        // which binds to its driver.
        return null;
    }
}
