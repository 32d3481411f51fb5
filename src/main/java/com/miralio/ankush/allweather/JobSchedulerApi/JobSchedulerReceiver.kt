/*
 * On any broadcast it receives, this starts the recurring job through MyJobStarter's shared
 * instance; it requires a non-null context.
 */
package com.miralio.ankush.allweather.JobSchedulerApi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class JobSchedulerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        MyJobStarter.instance.startJobService(context!!)
    }
}
