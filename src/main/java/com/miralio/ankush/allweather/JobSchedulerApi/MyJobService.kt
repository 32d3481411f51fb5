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
     * Returning false tells the dispatcher that the job's work is done, so no jobFinished call is
     * owed.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        return false
    }


}
