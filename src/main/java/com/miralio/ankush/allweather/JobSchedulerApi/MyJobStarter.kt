/*
 * Schedules MyJobService as a recurring job through FirebaseJobDispatcher, with Google Play
 * services as the driver. The companion instance is what the receiver calls.
 */
package com.miralio.ankush.allweather.JobSchedulerApi

import android.content.Context
import com.firebase.jobdispatcher.Constraint
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

class MyJobStarter {
    fun startJobService(context: Context) {
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
        // Because replace-current is false, a job already scheduled with the "WeatherWorld" tag is
        // kept. FOREVER keeps the job across reboots, and each run is due 30 to 60 seconds after
        // scheduling.
        val myJob = dispatcher.newJobBuilder()
                .setLifetime(Lifetime.FOREVER)
                .setService(MyJobService::class.java)
                .setTag("WeatherWorld")
                .setReplaceCurrent(false)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(30, 60))
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build()
        // mustSchedule throws if scheduling fails instead of returning a result code.
        dispatcher.mustSchedule(myJob)
    }

    companion object {
        val instance = MyJobStarter()
    }
}
