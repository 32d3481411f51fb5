/*
 * Asks the system connectivity service for its active network and returns false, not an exception,
 * when there is no active network at all.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.content.Context
import android.net.ConnectivityManager

/**
 * Chooses between a network request and the stored response: online means the active network is
 * connected.
 */
object ConnectivityInfo {
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
