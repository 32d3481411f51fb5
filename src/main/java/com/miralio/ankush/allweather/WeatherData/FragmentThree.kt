/*
 * Shows a daily forecast list for one saved location, picked by the section number that
 * newInstance stores in the arguments. onViewCreated passes that number to prepareAsyncData, which
 * reads the coordinates from the latlng row with id section + 1. Online, it fetches the daily
 * forecast with Volley; offline, it parses JSON cached in that row. Both paths build parallel
 * per-day lists and hand them, with eight locally computed sunrise/sunset pairs, to DailyAdapter.
 * onRefresh repeats only the online fetch after a three-second delay, reusing the lat, lng and sf
 * fields that prepareAsyncData sets, so a first load must run before a refresh.
 */
package com.miralio.ankush.allweather.WeatherData

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.ConnectivityInfo
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location

import java.util.ArrayList
import java.util.Calendar
import java.util.Random

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own swipe listener, so a pull on the fragment_3_swipe layout calls onRefresh.
 */
class FragmentThree : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, captured once in onViewCreated; used for the database, the connectivity check
     * and the adapter.
     */
    private lateinit var aContext: Context
    /**
     * Filled from columns 3 and 4 of the location row. They stay 0.0 when no row matches, and
     * onRefresh builds its URL from whatever values were stored last.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * True asks the forecast for SI units and tells DailyAdapter the same. It is re-read from the
     * "units" preference, default false, on every load and refresh.
     */
    var unit = false
    /**
     * Root view kept so the delayed refresh callbacks can find the list and the swipe layout.
     */
    lateinit var rootRefreshView: View

    companion object {
        /**
         * Stores the section under "SECTION"; onViewCreated reads it back. Section 0 maps to
         * latlng id 1.
         */
        fun newInstance(sectionNumber: Int): FragmentThree {
            val fragment = FragmentThree()
            val args = Bundle()
            args.putInt("SECTION", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in prepareAsyncData and read again by onRefresh.
     */
    lateinit var sf: SharedPreferences
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootRefreshView = view
        // The non-null assertion throws if the fragment is not attached when its view is created.
        aContext = activity!!
        // Null when no arguments were set. No branch below matches null, so nothing loads.
        val section = arguments?.getInt("SECTION")
        getView().findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe).setOnRefreshListener(this)
        // Each value from 0 to 9 calls prepareAsyncData with the same number. Any other value
        // leaves the list empty.
        when (section) {
            0 -> {
                prepareAsyncData(0, rootRefreshView)
            }
            1 -> {
                prepareAsyncData(1, rootRefreshView)
            }
            2 -> {
                prepareAsyncData(2, rootRefreshView)
            }
            3 -> {
                prepareAsyncData(3, rootRefreshView)
            }
            4 -> {
                prepareAsyncData(4, rootRefreshView)
            }
            5 -> {
                prepareAsyncData(5, rootRefreshView)
            }
            6 -> {
                prepareAsyncData(6, rootRefreshView)
            }
            7 -> {
                prepareAsyncData(7, rootRefreshView)
            }
            8 -> {
                prepareAsyncData(8, rootRefreshView)
            }
            9 -> {
                prepareAsyncData(9, rootRefreshView)
            }
        }
    }

    private fun prepareAsyncData(section: Int, rootView: View) {
        // The progress overlay and a list dimmed to 30% stay until the response, a parse failure
        // or a network error resets them.
        getView().findViewById<RelativeLayout>(R.id.f3pBar).visibility = View.VISIBLE
        getView().findViewById<ListView>(R.id.listThree).alpha = .3f

        // A key is picked anew on every call, so successive loads spread over the ten keys.
        val myKey: String = getRandomKey()
        sf = PreferenceManager.getDefaultSharedPreferences(activity)
        val dbGetLatLng = MyDataBase(aContext).readableDatabase
        //------------------retrieve LatLng----------------------
        val c: Cursor = dbGetLatLng.rawQuery("select * from latlng where id=" + (section + 1), null)
        if (c.count > 0) {
            c.moveToFirst()
            lat = c.getDouble(3)
            lng = c.getDouble(4)
            unit = sf.getBoolean("units", false)
            // The key string ends with a slash, so the coordinates follow it directly; for
            // example, lat 12.5 and lng 77.25 give "…/<key>12.5,77.25?exclude=…". Minutely,
            // hourly, alerts and flags are excluded, leaving the daily block this code reads.
            val urlD: String = if (unit) {
                "https://api.darksky.net/forecast/" + myKey + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags&units=si"
            } else {
                "https://api.darksky.net/forecast/" + myKey + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags"
            }
            //----------------------check connectivity first------------------------------------
            if (ConnectivityInfo.isOnline(aContext)) {
                //-----------------------call dark sky api using Volley------------------------------
                val queue = Volley.newRequestQueue(context)
                // Each call makes its own queue. This listener stops that queue once its request
                // finishes, whether it succeeded or failed.
                queue.addRequestFinishedListener<String> { queue.stop() }
                // Volley delivers this callback on the main thread, so it can touch the views
                // directly.
                val stringRequest = StringRequest(Request.Method.GET, urlD, Response.Listener { response ->
                    Log.i("testinghere", "TheRes:" + response)
                    try {
                        val json = JSONObject(response)
                        val timezn = json.getString("timezone")
                        // Computed locally for the eight days after today, using the timezone the
                        // response reports.
                        val sunRiseSets: List<SunriseSunset> = sunriseSunset(lat, lng, timezn)
                        val values = ContentValues()
                        values.put("timezone", timezn)
                        // Saves the reported timezone into this location's row. Only the timezone
                        // is written here.
                        dbGetLatLng.update("latlng", values, "id=?", arrayOf((section + 1).toString()))
                        val dailyWeather = json.getJSONObject("daily")
                        val dataArray: JSONArray = dailyWeather.getJSONArray("data")
                        val temMin = ArrayList<Double>()
                        val temMax = ArrayList<Double>()
                        val iconArray = ArrayList<String>()
                        val precipInt = ArrayList<Double>()
                        val humidity = ArrayList<Double>()
                        val windSpeed = ArrayList<Double>()
                        val pressure = ArrayList<Double>()
                        val uvIndex = ArrayList<String>()
                        val sunrise = ArrayList<Long>()
                        val sunset = ArrayList<Long>()
                        // All ten lists are filled at the same index, so position i in each list
                        // describes day i of the "data" array.
                        val daySize = dataArray.length()
                        for (i in 0 until daySize) {
                            val allDays = dataArray.getJSONObject(i)
                            // A missing field makes getDouble or getLong throw JSONException. That
                            // abandons the whole parse and the list keeps its previous adapter.
                            temMin.add(i, allDays.getDouble("temperatureMin"))
                            temMax.add(i, allDays.getDouble("temperatureMax"))
                            val icon = allDays.getString("icon")
                            iconArray.add(i, icon)
                            precipInt.add(i, allDays.getDouble("precipIntensity"))
                            humidity.add(i, allDays.getDouble("humidity"))
                            windSpeed.add(i, allDays.getDouble("windSpeed"))
                            pressure.add(i, allDays.getDouble("pressure"))
                            sunrise.add(i, allDays.getLong("sunriseTime"))
                            sunset.add(i, allDays.getLong("sunsetTime"))
                            // Stored as text through toString, so an integer or decimal index fits
                            // the same list.
                            val obUV = allDays.get("uvIndex")
                            if (obUV != null) {
                                uvIndex.add(i, obUV.toString())
                            } else {
                                uvIndex.add(i, "0")
                            }
                        }
                        // The adapter receives both the locally computed pairs and the sunrise and
                        // sunset times from the response.
                        rootView.findViewById<ListView>(R.id.listThree).adapter = DailyAdapter(timezn, aContext, sunRiseSets, temMin, temMax, iconArray, precipInt,
                                humidity, windSpeed, pressure, uvIndex, sunrise, sunset, unit)
                        rootView.findViewById<RelativeLayout>(R.id.f3pBar).visibility = View.INVISIBLE
                        rootView.findViewById<ListView>(R.id.listThree).alpha = 1f

                    } catch (e: JSONException) {
                        // On bad JSON, only the overlay is hidden and the list is undimmed.
                        Log.i("testinghere", "TheRes:" + e)
                        rootView.findViewById<RelativeLayout>(R.id.f3pBar).visibility = View.INVISIBLE
                        rootView.findViewById<ListView>(R.id.listThree).alpha = 1f
                    }
                }, Response.ErrorListener {
                    // A network or HTTP error is handled like bad JSON: the overlay is reset and
                    // nothing else changes.
                    rootView.findViewById<RelativeLayout>(R.id.f3pBar).visibility = View.INVISIBLE
                    rootView.findViewById<ListView>(R.id.listThree).alpha = 1f
                })
                queue.add(stringRequest)
            } else {
                // Offline path: the user is warned, then the last stored response for this
                // location is shown instead.
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                //---------------------------retrieve old results
                val data: String? = c.getString(6)
                try {
                    if (data == null) {
                        // Throwing here sends a missing cache into the same catch that resets the
                        // overlay.
                        throw JSONException("String is null")

                    }
                    // Same parse as the online path, except the timezone is not written back
                    // because it came from the database.
                    val json = JSONObject(data)
                    val timezn = json.getString("timezone")
                    val sunRiseSets: List<SunriseSunset> = sunriseSunset(lat, lng, timezn)
                    val dailyWeather = json.getJSONObject("daily")
                    val dataArray: JSONArray = dailyWeather.getJSONArray("data")
                    val temMin = ArrayList<Double>()
                    val temMax = ArrayList<Double>()
                    val iconArray = ArrayList<String>()
                    val precipInt = ArrayList<Double>()
                    val humidity = ArrayList<Double>()
                    val windSpeed = ArrayList<Double>()
                    val pressure = ArrayList<Double>()
                    val uvIndex = ArrayList<String>()
                    val sunrise = ArrayList<Long>()
                    val sunset = ArrayList<Long>()
                    val daySize = dataArray.length()
                    for (i in 0 until daySize) {
                        val allDays = dataArray.getJSONObject(i)
                        temMin.add(i, allDays.getDouble("temperatureMin"))
                        temMax.add(i, allDays.getDouble("temperatureMax"))
                        val icon = allDays.getString("icon")
                        iconArray.add(i, icon)
                        precipInt.add(i, allDays.getDouble("precipIntensity"))
                        humidity.add(i, allDays.getDouble("humidity"))
                        windSpeed.add(i, allDays.getDouble("windSpeed"))
                        pressure.add(i, allDays.getDouble("pressure"))
                        sunrise.add(i, allDays.getLong("sunriseTime"))
                        sunset.add(i, allDays.getLong("sunsetTime"))
                        val obUV = allDays.get("uvIndex")
                        if (obUV != null) {
                            uvIndex.add(i, obUV.toString())
                        } else {
                            uvIndex.add(i, "0")
                        }
                    }
                    rootView.findViewById<ListView>(R.id.listThree).adapter = DailyAdapter(timezn, aContext, sunRiseSets, temMin, temMax, iconArray, precipInt,
                            humidity, windSpeed, pressure, uvIndex, sunrise, sunset, unit)
                    rootView.findViewById<RelativeLayout>(R.id.f3pBar).visibility = View.INVISIBLE
                    rootView.findViewById<ListView>(R.id.listThree).alpha = 1f
                } catch (e: JSONException) {
                    rootView.findViewById<RelativeLayout>(R.id.f3pBar).visibility = View.INVISIBLE
                    rootView.findViewById<ListView>(R.id.listThree).alpha = 1f
                }
            }
        }
        // The Volley callback uses dbGetLatLng but never this cursor, so closing the cursor before
        // the response arrives does not affect it.
        c.close()
    }

    /**
     * nextInt(10) returns 0 to 9, and each value selects one of ten key strings. Each key ends
     * with a slash so it joins the coordinates directly.
     */
    fun getRandomKey(): String {
        return when (Random().nextInt(10)) {
            0 -> {
                "YOUR_DARKSKY_API_KEY_0/"
            }
            1 -> {
                "YOUR_DARKSKY_API_KEY_1/"
            }
            2 -> {
                "YOUR_DARKSKY_API_KEY_2/"
            }
            3 -> {
                "YOUR_DARKSKY_API_KEY_3/"
            }
            4 -> {
                "YOUR_DARKSKY_API_KEY_4/"
            }
            5 -> {
                "YOUR_DARKSKY_API_KEY_5/"
            }
            6 -> {
                "YOUR_DARKSKY_API_KEY_6/"
            }
            7 -> {
                "YOUR_DARKSKY_API_KEY_7/"
            }
            8 -> {
                "YOUR_DARKSKY_API_KEY_8/"
            }
            9 -> {
                "YOUR_DARKSKY_API_KEY_9/"
            }
            else -> {
                "YOUR_DARKSKY_API_KEY_5/"
            }
        }
    }

    /**
     * Runs when the user pulls the list. The spinner stays visible for the 3000 ms delay and until
     * the request settles.
     */
    override fun onRefresh() {
        //-------------------------updating weather
        Handler().postDelayed(Runnable {
            // The view is null if it was destroyed during the delay; the refresh is then dropped.
            if (view == null) return@Runnable
            //----------------------check connectivity first------------------------------------
            if (ConnectivityInfo.isOnline(aContext)) {
                // A fresh key and a re-read unit setting, so a changed preference takes effect on
                // refresh. The coordinates are the ones the first load stored.
                val key = getRandomKey()
                unit = sf.getBoolean("units", false)
                val urlD: String = if (unit) {
                    "https://api.darksky.net/forecast/" + key + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags&units=si"
                } else {
                    "https://api.darksky.net/forecast/" + key + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags"
                }

                //-----------------------call dark sky api using Volley------------------------------
                val queue = Volley.newRequestQueue(context)
                // Same per-request queue that is stopped on completion, as in the first load.
                queue.addRequestFinishedListener<String> { queue.stop() }
                val stringRequest = StringRequest(Request.Method.GET, urlD, Response.Listener { response ->

                    try {
                        val json = JSONObject(response)
                        val timezn = json.getString("timezone")
                        // Recomputed from the stored coordinates and the timezone in this
                        // response.
                        val sunRiseSets: List<SunriseSunset> = this.sunriseSunset(lat, lng, timezn)
                        val dailyWeather = json.getJSONObject("daily")
                        val dataArray: JSONArray = dailyWeather.getJSONArray("data")
                        val temMin = ArrayList<Double>()
                        val temMax = ArrayList<Double>()
                        val iconArray = ArrayList<String>()
                        val precipInt = ArrayList<Double>()
                        val humidity = ArrayList<Double>()
                        val windSpeed = ArrayList<Double>()
                        val pressure = ArrayList<Double>()
                        val uvIndex = ArrayList<String>()
                        val sunrise = ArrayList<Long>()
                        val sunset = ArrayList<Long>()
                        val daySize = dataArray.length()

                        // Same index-aligned fill as the first load. Any missing field aborts the
                        // refresh, and the list keeps its old adapter.
                        for (i in 0 until daySize) {
                            val allDays = dataArray.getJSONObject(i)
                            temMin.add(i, allDays.getDouble("temperatureMin"))
                            temMax.add(i, allDays.getDouble("temperatureMax"))
                            val icon = allDays.getString("icon")
                            iconArray.add(i, icon)
                            precipInt.add(i, allDays.getDouble("precipIntensity"))
                            humidity.add(i, allDays.getDouble("humidity"))
                            windSpeed.add(i, allDays.getDouble("windSpeed"))
                            pressure.add(i, allDays.getDouble("pressure"))
                            sunrise.add(i, allDays.getLong("sunriseTime"))
                            sunset.add(i, allDays.getLong("sunsetTime"))
                            val obUV = allDays.get("uvIndex")
                            if (obUV != null) {
                                uvIndex.add(i, obUV.toString())
                            } else {
                                uvIndex.add(i, "0")
                            }
                        }
                        // Replaces the adapter with the new data. Unlike the first load, the
                        // timezone is not saved to the database.
                        rootRefreshView.findViewById<ListView>(R.id.listThree).adapter = DailyAdapter(timezn, aContext, sunRiseSets, temMin, temMax, iconArray, precipInt,
                                humidity, windSpeed, pressure, uvIndex, sunrise, sunset, unit)
                        // Every outcome, whether success, bad JSON, network error or offline, ends
                        // by clearing the spinner.
                        rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe).setRefreshing(false)
                    } catch (e: JSONException) {
                        rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe).setRefreshing(false)
                    }
                }, Response.ErrorListener {
                    // On a network error, only the spinner is stopped and the old list stays.
                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe).setRefreshing(false)
                })
                queue.add(stringRequest)

            } else {
                // Offline refresh does not reload the cached response; it only warns and stops the
                // spinner.
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe).setRefreshing(false)
            }
        }, 3000)
    }

    /**
     * Returns eight sunrise/sunset pairs as epoch milliseconds. Entry 0 is for tomorrow, because i
     * starts at 1.
     */
    fun sunriseSunset(lati: Double, longi: Double, zoneId: String): List<SunriseSunset> {
        // 86,400,000 ms per day. The largest product, days * 8 = 691,200,000, still fits in an Int
        // before being added to the Long time.
        val days = 1000 * 60 * 60 * 24
        val sunRiseSets: ArrayList<SunriseSunset> = ArrayList()
        for (i in 1..8) {
            val solarTime = System.currentTimeMillis() + (days * i)
            // The library takes the coordinates as strings, so the doubles are converted with
            // toString.
            val location = Location(lati.toString(), longi.toString())
            val calculator = SunriseSunsetCalculator(location, zoneId)
            val calender = Calendar.getInstance()
            // The calendar uses the device's default zone, while the calculator works in zoneId.
            // The date it resolves is that instant's date in the device zone.
            calender.timeInMillis = solarTime
            val calRise = calculator.getOfficialSunriseCalendarForDate(calender)
            val calSet = calculator.getOfficialSunsetCalendarForDate(calender)
            // The calendars are reduced to epoch milliseconds so the adapter gets plain Long
            // values.
            val rise = calRise.timeInMillis
            val sets = calSet.timeInMillis
            sunRiseSets.add(SunriseSunset(rise, sets))
        }

        return sunRiseSets
    }
}
