/*
 * Runs the app's start screen: on first launch it schedules a repeating broadcast to AlarmReceiver
 * and initialises ads, then, once the layout is up, offers location settings or asks for
 * permissions, loads an interstitial ad and, five seconds later, checks a remote JSON file for a
 * newer version. Taps on the menu rows go through takeToNext, which opens a screen at once when
 * both location permissions are held, or else requests them with a code that
 * onRequestPermissionsResult maps back to that screen. The running flag ties the asynchronous
 * version reply to the activity's lifecycle, and the interstitial decides whether Back finishes at
 * once or after the ad closes.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.miralio.ankush.allweather.GlobalAppData.AboutUs
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.WeatherData.Weather

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Set true in onCreate and onRestart, and false in onStop and finish. It gates the update
     * dialog, whose network reply can arrive after the screen has gone.
     */
    var running: Boolean = false
    /**
     * Index 0 is fine and index 1 is coarse location; every permission check in this class reads
     * both entries and needs both granted.
     */
    internal var perms = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Filled from the package's versionName in getUpdatedVersion before the request goes out, so
     * the reply handler can compare against it; it has to parse as a number, such as "1.2".
     */
    lateinit var currentVersion:String
    /**
     * Created and loaded in onPostCreate; onBackPressed reads it, so it relies on onPostCreate
     * having run first.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Holds the latest update dialog built in the version reply; it is assigned only when the
     * server reports a newer version.
     */
    lateinit var alertDialog:MyDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        running = true
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key reads as 0, which marks a launch where the alarm has not yet been
        // registered.
        val alarmFlag = prefs.getInt("Alarm", 0)
        // Alarm and ads are set up only once, on the first launch
        if (alarmFlag == 0) {
            registerMyAlarmManager()
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
            // Storing 1 makes every later onCreate skip the alarm and ads setup, because the flag
            // persists in the default shared preferences.
            val editor = prefs.edit()
            editor.putInt("Alarm", 1)
            editor.apply()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // When neither GPS nor network location is on, the user is offered the system location
        // settings instead of a permission prompt; permissions are requested here only when at
        // least one provider is enabled.
        val manager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            val builder = MyDialog(this)
            builder.setMessage("Location Seervice of this device is disabled! Please enable it?")
            // YES opens the system location settings; if the activity was stopped meanwhile,
            // coming back runs onRestart, which asks for any permission still missing.
            builder.setButton(DialogInterface.BUTTON_POSITIVE, "YES", DialogInterface.OnClickListener { di, i ->
                val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                this@MainActivity.startActivity(intent)
            })
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", DialogInterface.OnClickListener { dialog1, i -> builder.cancel() })
            builder.show()
        } else {
            getPermission()
        }
        // The ad is loaded on every onPostCreate whatever the location state, so it can be ready
        // by the time Back is pressed.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // The version check waits 5000 ms and runs on the thread that created this Handler, here
        // the main thread.
        Handler().postDelayed({
            getUpdatedVersion()
        }, 5000)
    }

    /**
     * With a loaded interstitial, finishing waits until the ad is closed; with no ad ready the
     * activity finishes at once.
     */
    override fun onBackPressed() {
        if(mInterstitialAd.isLoaded){
            mInterstitialAd.show()
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()
                }
            }
        }
        else{
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        running = true
        // Coming back to the screen re-checks both permissions; code 123456 matches no case in
        // onRequestPermissionsResult, so a grant here only starts location updates and opens no
        // screen.
        val fine = ContextCompat.checkSelfPermission(this, perms[0])
        val coarse = ContextCompat.checkSelfPermission(this, perms[1])
        if (fine != PackageManager.PERMISSION_GRANTED || coarse != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions exists only from API 23, so below that nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(perms, 123456)
            }
        }
    }

    /**
     * Called only when a location provider is on; code 1234, like 123456, opens no screen on grant
     * and only starts location updates.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun getPermission() {
        val fine = ContextCompat.checkSelfPermission(this, perms[0])
        val coarse = ContextCompat.checkSelfPermission(this, perms[1])
        if (fine != PackageManager.PERMISSION_GRANTED || coarse != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(perms, 1234)
        }
    }

    /**
     * Each row opens its screen directly once both permissions are granted; otherwise it requests
     * them with a code from 1 to 6, which onRequestPermissionsResult turns back into the same
     * screen after a grant. For example, tapping rel3 without permission requests code 3 and, once
     * granted, opens MyCities. Other view ids do nothing.
     */
    @SuppressLint("NewApi")
    fun takeToNext(view: View) {
        when (view.id) {
            R.id.rel1 -> {
                if (getPermissionCheck()) {
                    startActivity(Intent(this, Weather::class.java))
                } else {
                    requestPermissions(perms, 1)
                }
            }
            R.id.rel2 -> {
                if (getPermissionCheck()) {
                    startActivity(Intent(this, MyLocation::class.java))
                } else {
                    requestPermissions(perms, 2)
                }
            }
            R.id.rel3 -> {
                if (getPermissionCheck()) {
                    startActivity(Intent(this, MyCities::class.java))
                } else {
                    requestPermissions(perms, 3)
                }
            }
            R.id.rel4 -> {
                if (getPermissionCheck()) {
                    startActivity(Intent(this, MyMap::class.java))
                } else {
                    requestPermissions(perms, 4)
                }
            }
            R.id.rel5 -> {
                if (getPermissionCheck()) {
                    startActivity(Intent(this, AboutUs::class.java))
                } else {
                    requestPermissions(perms, 5)
                }
            }
            R.id.rel6 -> {
                if (getPermissionCheck()) {
                    startActivity(Intent(this, SettingActivity::class.java))
                } else {
                    requestPermissions(perms, 6)
                }
            }
        }
    }

    /**
     * True only when fine and coarse location are both granted; one granted alone still counts as
     * missing.
     */
    private fun getPermissionCheck(): Boolean {
        val fine = ContextCompat.checkSelfPermission(this, perms[0])
        val coarse = ContextCompat.checkSelfPermission(this, perms[1])
        return fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED
    }

    private fun registerMyAlarmManager() {
        // The first trigger is today at 06:00:00 local time, with the milliseconds field left at
        // its current value, and it then repeats every 5 hours: 06:00, 11:00, 16:00, 21:00, then
        // 02:00. If 06:00 has already passed today the trigger time lies in the past, and
        // AlarmManager delivers the first broadcast right away.
        val now = Calendar.getInstance()
        now.set(Calendar.HOUR_OF_DAY, 6)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        // FLAG_UPDATE_CURRENT with request code 0 yields the same PendingIntent on a repeat call,
        // so registering again replaces the earlier alarm rather than adding a second one.
        val pendingIntent = PendingIntent.getBroadcast(this, 0, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now.timeInMillis, 5 * AlarmManager.INTERVAL_HOUR, pendingIntent)
    }

    @SuppressLint("MissingPermission", "RestrictedApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every entry of grantResults must be granted, as getPermissionCheck requires both.
        // An empty grantResults, as from a cancelled request, leaves check false.
        var check = grantResults.isNotEmpty()
        for (i in grantResults.indices) {
            check = check && grantResults[i] == PackageManager.PERMISSION_GRANTED
            if (i == grantResults.size - 1) {
                break
            }
        }
        // Any full grant starts fused location updates with a default LocationRequest and an empty
        // callback on the main looper, before opening the screen the code stands for.
        if (check) {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationProviderClient.requestLocationUpdates(LocationRequest(), LocationCallback(), Looper.getMainLooper())

            // Codes 1 to 6 come from takeToNext; 1234 and 123456 fall through and open nothing.
            when (requestCode) {
                1 -> startActivity(Intent(this, Weather::class.java))
                2 -> startActivity(Intent(this, MyLocation::class.java))
                3 -> startActivity(Intent(this, MyCities::class.java))
                4 -> startActivity(Intent(this, MyMap::class.java))
                5 -> startActivity(Intent(this, AboutUs::class.java))
                6 -> startActivity(Intent(this, SettingActivity::class.java))
            }
        }
    }

    private fun getUpdatedVersion() {
        try {
            // If the app's own package info cannot be read, the whole check is skipped.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            currentVersion = pInfo.versionName
            val request = StringRequest(Request.Method.GET, "https://weather-app.example/version.json", object : Response.Listener<String> {
                override fun onResponse(response: String) {
                    try {
                        // The reply is parsed as a JSON object whose weatherWorld entry holds the
                        // latest published version.
                        val get = JSONObject(response).get("weatherWorld")
                        // The "weatherWorld" value may come as a whole number, such as 2, or with a
                        // fraction, such as 1.3.
                        val updatedVersion = (get as Number).toDouble()
                        // A dialog appears only for a strictly greater number: server 1.3 against
                        // versionName "1.2" shows it, while 1.2 against "1.2" does not.
                        if (updatedVersion > currentVersion.toDouble()) {
                            alertDialog = MyDialog(this@MainActivity)
                            alertDialog.setTitle("Update Available")
                            alertDialog.setIcon(R.mipmap.clear_weather)
                            // Back and outside taps cannot close it; only its buttons do.
                            alertDialog.setCancelable(false)
                            alertDialog.setMessage("You are using " + currentVersion + " version " + updatedVersion + " version is available. Do you want to Update it???")
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Update", DialogInterface.OnClickListener { di, i ->
                                val intent = Intent(Intent.ACTION_VIEW)
                                // Opens the app's store listing through a market: URI.
                                intent.data = Uri.parse("market://details?id=" + "com.miralio.ankush.allweather")
                                this@MainActivity.startActivity(intent)
                            })

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    dialog!!.cancel()
                                }
                            })
                            if (running) {
                                alertDialog.show()
                            }
                        }
                    }
                    catch (e: JSONException)
                    {
                        // Malformed JSON or a missing weatherWorld key only logs the stack trace,
                        // and no dialog appears.
                        e.printStackTrace()
                    }

                }

            }
                , object : Response.ErrorListener {
                    // Network failures are dropped silently, and the user sees nothing.
                    override fun onErrorResponse(error: VolleyError?) {

                    }
                })
            // Each check builds its own queue and stops it once this single request finishes,
            // whether it succeeded or failed, so no queue threads keep running.
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
            requestQueue.add(request)
        } catch (e: PackageManager.NameNotFoundException) {

        }

    }

    /**
     * Plain AlertDialog subclass; because it is inner, each instance holds a reference to this
     * activity.
     */
    inner class MyDialog(context: Context) : AlertDialog(context)

    override fun onStop() {
        super.onStop()
        running = false
    }

    /**
     * Clearing running here as well means a version reply arriving between finish and onStop shows
     * no dialog.
     */
    override fun finish() {
        super.finish()
        running = false

    }
}
