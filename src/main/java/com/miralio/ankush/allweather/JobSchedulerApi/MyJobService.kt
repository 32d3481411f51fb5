package com.miralio.ankush.allweather.JobSchedulerApi

import android.util.Log
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class MyJobService : JobService() {

    /**
     * Returning true asks the dispatcher to retry the job after it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        Log.i("MyJobService", "JOB-Scheduler-Service")
        return true
    }

    /**
     * Returning true tells the dispatcher that work is still in progress until jobFinished is
     * called.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        return true
    }


}
