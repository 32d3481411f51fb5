/*
 * Turns an alarm broadcast into a current-weather notification. onReceive reads a saved latitude
 * and longitude from the local database and picks metric or imperial units from the default shared
 * preferences. When the device is online, it fetches a forecast over HTTP with a one-off Volley
 * queue. The response listener takes the icon name, summary and temperature from the "currently"
 * object and passes them to sendNotification. That method builds a tappable notification whose
 * large image comes from getNotificationBitmap, and both helpers read the context field that
 * onReceive sets first.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.WeatherData.Weather

import org.json.JSONException
import org.json.JSONObject

class AlarmReceiver : BroadcastReceiver() {
    /**
     * Set from the broadcast's context on each onReceive, because the response listener and the
     * notification helpers read it after onReceive has returned.
     */
    lateinit var context: Context
    internal var notificationId = 1234
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("AlarmReceiver", "onReceive")
        this.context = context
        val dataBase = MyDataBase(context)
        val sqLiteDatabase = dataBase.readableDatabase
        // Only the row with id 1 is read. If it is missing, the count is zero, so nothing is
        // requested or shown.
        val cursor = sqLiteDatabase.rawQuery("select * from latlng where id=1", null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Columns 3 and 4 are read by position, so this depends on the table placing latitude
            // and longitude at those indexes.
            val lat = cursor.getDouble(3)
            val lon = cursor.getDouble(4)
            // "units" enabled means metric (SI) units, otherwise the API default (Fahrenheit)
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("units", false)) {
                // When offline nothing is requested and goAsync is never called, so the broadcast
                // ends as soon as onReceive returns.
                if (ConnectivityInfo.isOnline(context)) {
                    // The coordinates are joined as "lat,lon" using Kotlin's default Double
                    // formatting. The minutely, alerts and flags blocks are excluded to shrink the
                    // response.
                    val url = "https://api.darksky.net/forecast/YOUR_DARKSKY_API_KEY/" +
                            lat + "," + lon + "?exclude=minutely,alerts,flags&units=si"
                    val request = StringRequest(Request.Method.GET, url, Response.Listener { response ->
                        try {
                            val `object` = JSONObject(response)
                            val object2 = `object`.getJSONObject("currently")
                            val icon = object2.getString("icon")
                            val summary = object2.getString("summary")
                            // toInt truncates toward zero, so 21.7 becomes "21°C" and -3.8 becomes
                            // "-3°C".
                            val temp = object2.getDouble("temperature").toInt().toString() + "°C"
                            // A missing field or a malformed body throws JSONException, which is
                            // caught and dropped, so no notification is shown for that run.
                            sendNotification(icon, temp, summary)
                        } catch (e: JSONException) { }
                    }, Response.ErrorListener {
                    })
                    // A new request queue is built on every broadcast, and stopped when its
                    // request has finished; the broadcast is kept alive until then.
                    val pendingResult = goAsync()
                    val requestQueue = Volley.newRequestQueue(context)
                    // The finished listener runs after both success and failure, so the queue is
                    // stopped and the pending broadcast released either way.
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop(); pendingResult.finish() }
                    requestQueue.add(request)
                }
            } else {
                if (ConnectivityInfo.isOnline(context)) {
                    val url = "https://api.darksky.net/forecast/YOUR_DARKSKY_API_KEY/" +
                            lat + "," + lon + "?exclude=minutely,alerts,flags"
                    val request = StringRequest(Request.Method.GET, url, Response.Listener { response ->
                        try {
                            val `object` = JSONObject(response)
                            val object2 = `object`.getJSONObject("currently")
                            val icon = object2.getString("icon")
                            val summary = object2.getString("summary")
                            val temp = object2.getDouble("temperature").toInt().toString() + "°F"
                            sendNotification(icon, temp, summary)
                        } catch (e: JSONException) { }
                    }, Response.ErrorListener {
                    })
                    // Uses the same lifetime handling as the metric branch: the broadcast stays
                    // pending until the request finishes.
                    val pendingResult = goAsync()
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop(); pendingResult.finish() }
                    requestQueue.add(request)
                }
            }
        }
        // Closing here does not affect the request still in flight, because lat and lon were
        // already copied out of the cursor.
        cursor.close()
        sqLiteDatabase.close()
    }

    /**
     * Posts one notification titled with the temperature and showing the summary as its text;
     * tapping it opens the Weather activity.
     */
    private fun sendNotification(iconName: String, temp: String, summary: String) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(context, Weather::class.java)
        // If a Weather activity is already in the task, CLEAR_TOP finishes the activities above it
        // rather than stacking another copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs and updates
        // it in place instead of creating a new one.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // notificationId is both the channel id ("1234") and the notification id, so each notification
        // replaces the previous one.
        val CHANNEL_ID = notificationId.toString()
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.clear_weather)
                .setLargeIcon(getNotificationBitmap(iconName))
                .setContentTitle(temp)
                .setColor(Color.parseColor("#C3C3C3"))
                .setContentText(summary)
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
        mNotificationManager.notify(notificationId, mBuilder.build())
    }

    /**
     * Maps a forecast icon name to a bundled image. Any name not listed falls back to the
     * clear-weather image, the same one used for "clear-day".
     */
    fun getNotificationBitmap(iconName: String): Bitmap {
        return when (iconName) {
            "clear-day" -> BitmapFactory.decodeResource(context.resources, R.mipmap.clear_weather)
            "partly-cloudy-day" -> BitmapFactory.decodeResource(context.resources, R.mipmap.partly_cloudy)
            "clear-night" -> BitmapFactory.decodeResource(context.resources, R.mipmap.clear_night)
            "cloudy-night" -> BitmapFactory.decodeResource(context.resources, R.mipmap.cloudy_night)
            "partly-cloudy-night" -> BitmapFactory.decodeResource(context.resources, R.mipmap.partly_cloud_night)
            "cloudy" -> BitmapFactory.decodeResource(context.resources, R.mipmap.clouds)
            "Clear" -> BitmapFactory.decodeResource(context.resources, R.mipmap.clear_weather)
            "wind" -> BitmapFactory.decodeResource(context.resources, R.mipmap.wind_rain)
            "fog" -> BitmapFactory.decodeResource(context.resources, R.mipmap.fog)
            "rain" -> BitmapFactory.decodeResource(context.resources, R.mipmap.cloudy_rain)
            else -> BitmapFactory.decodeResource(context.resources, R.mipmap.clear_weather)
        }
    }
}
