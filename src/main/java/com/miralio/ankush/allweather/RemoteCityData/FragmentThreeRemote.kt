/*
 * Shows a daily forecast list for a latitude and longitude kept in default shared preferences,
 * fetched over HTTP and refreshed by pulling down. onViewCreated sets the swipe listener and calls
 * prepareAsyncData. That method reads coordinates and units, builds the request URL with a
 * randomly picked key, parses the daily array into parallel lists and passes them to DailyAdapter,
 * together with sunrise and sunset times worked out on the device. onRefresh repeats the fetch
 * after a three-second delay and reuses the preferences and coordinates that prepareAsyncData
 * loaded, so it relies on that call having run first.
 */
package com.miralio.ankush.allweather.RemoteCityData

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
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
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.ConnectivityInfo
import com.miralio.ankush.allweather.WeatherData.DailyAdapter
import com.miralio.ankush.allweather.WeatherData.SunriseSunset
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location

import java.util.ArrayList
import java.util.Calendar
import java.util.Random

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own swipe listener, so onRefresh below is what a pull-down gesture triggers.
 */
class FragmentThreeRemote : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set from the activity in onViewCreated and used for connectivity checks and for building the
     * adapter.
     */
    private lateinit var aContext: Context
    /**
     * Initialised only inside prepareAsyncData; onRefresh reads it without setting it again.
     */
    lateinit var sf: SharedPreferences
    /**
     * Both coordinates stay 0.0 until prepareAsyncData parses them from preferences, and onRefresh
     * reuses whatever they hold then.
     */
    var lat = 0.0
    var lng = 0.0
    var unit = false
    /**
     * Kept so the delayed refresh callback can find the list and swipe layout after onViewCreated
     * has returned.
     */
    lateinit var rootRefreshView: View


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootRefreshView = view
        // baseContext of the host activity; the !! means this must run while the fragment is
        // attached.
        aContext = activity!!.baseContext
        // Get the argument we passed to this fragment
        val argIndex = arguments?.getInt(ARG_SECTION_NUMBER)

        // Get the SwipeRefreshLayout
        val swipeRefresh = this.view!!.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe)
        //Setting listener on it
        swipeRefresh.setOnRefreshListener(this)

        // Each section number from 0 to 9 starts the same load. A missing argument or any other
        // value loads nothing, which leaves sf uninitialised for a later refresh.
        when (argIndex) {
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

    private fun prepareAsyncData(position:Int, rootView: View) {

        // The overlay stays visible and the list stays dimmed to 0.3 until one of the four exits
        // below (parsed response, JSON error, network error or offline) hides it and sets alpha
        // back to 1.0.
        val progressBar = view!!.findViewById<RelativeLayout>(R.id.f3pBar)
        progressBar.visibility = View.VISIBLE
        val listView = view!!.findViewById<ListView>(R.id.listThree)
        listView.alpha = 0.3f

        val myKey = getRandomKey()

        sf = PreferenceManager.getDefaultSharedPreferences(activity)
        lat = sf.getString("lat", "")!!.toDouble()
        lng = sf.getString("lng", "")!!.toDouble()
        unit = sf.getBoolean("units", false)


        // The key already ends in "/", so for lat 12.5 and lng 77.6 the path ends in "/12.5,77.6".
        // Only the unit branch adds units=si; otherwise no units parameter is sent.
        val url = if (unit)
            "https://api.darksky.net/forecast/$myKey" + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags&units=si"
        else
            "https://api.darksky.net/forecast/$myKey" + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags"

        if (ConnectivityInfo.isOnline(aContext)) {

            // The listener runs on the main thread once the whole body has arrived as a string.
            val stringRequest = StringRequest(Request.Method.GET, url, Response.Listener<String> { result ->
                try {
                    val jsonObject = JSONObject(result)
                    val zoneString = jsonObject.getString("timezone")
                    // Sun times are computed on the device for the zone named in the response, not
                    // read from the forecast data.
                    val ls = sunriseSunset(lat, lng, zoneString)

                    val jsonArray = jsonObject.getJSONObject("daily")
                        .getJSONArray("data")
                    val min = ArrayList<Double>()
                    val max = ArrayList<Double>()
                    val summary = ArrayList<String>()
                    val percipMm = ArrayList<Double>()
                    val humidity = ArrayList<Double>()
                    val windSpeed = ArrayList<Double>()
                    val pressure = ArrayList<Double>()
                    val uvIndex = ArrayList<String>()
                    val sunrise = ArrayList<Long>()
                    val sunset = ArrayList<Long>()

                    // Every list gets exactly one entry at index i per day, so index i means the
                    // same day in all ten lists. A day missing any required key throws
                    // JSONException and skips the adapter update.
                    for (i in 0 until jsonArray.length()) {

                        val obj = jsonArray.getJSONObject(i)
                        min.add(i, obj.getDouble("temperatureMin"))
                        max.add(i, obj.getDouble("temperatureMax"))
                        summary.add(i, obj.getString("icon"))
                        percipMm.add(i, obj.getDouble("precipIntensity"))
                        humidity.add(i, obj.getDouble("humidity"))
                        windSpeed.add(i, obj.getDouble("windSpeed"))
                        pressure.add(i, obj.getDouble("pressure"))
                        sunrise.add(i, obj.getLong("sunriseTime"))
                        sunset.add(i, obj.getLong("sunsetTime"))
                        when {
                            // opt gives null when the key is absent, and that day then gets "0". A
                            // present value is stored as text, for example 3 becomes "3".
                            obj.opt("uvIndex") != null -> uvIndex.add(i, obj.get("uvIndex").toString())
                            else -> uvIndex.add(i, "0")
                        }
                    }

                    val listResult = rootView.findViewById<ListView>(R.id.listThree)
                    // A new adapter replaces the old one on every successful load; no rows are
                    // merged.
                    listResult.adapter = DailyAdapter(
                        zoneString,
                        aContext, ls, min, max, summary, percipMm, humidity, windSpeed, pressure, uvIndex, sunrise, sunset, unit
                    )
                    val asyncPbar = rootView.findViewById<RelativeLayout>(R.id.f3pBar)
                    asyncPbar.visibility = View.INVISIBLE
                    val asyncList = rootView.findViewById<ListView>(R.id.listThree)
                    asyncList.alpha = 1.0f
                } catch (e: JSONException) {
                    val asyncPbar = rootView.findViewById<RelativeLayout>(R.id.f3pBar)
                    asyncPbar.visibility = View.INVISIBLE
                    val asyncList = rootView.findViewById<ListView>(R.id.listThree)
                    asyncList.alpha = 1.0f
                }
            }, Response.ErrorListener {
                val asyncPbar = rootView.findViewById<RelativeLayout>(R.id.f3pBar)
                asyncPbar.visibility = View.INVISIBLE
                val asyncList = rootView.findViewById<ListView>(R.id.listThree)
                asyncList.alpha = 1.0f
            })
            // Each load builds a fresh queue, and the finished listener stops that queue once its
            // single request completes, whether it succeeded or failed.
            val requestQueue = Volley.newRequestQueue(context)
            requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
            requestQueue.add(stringRequest)
        } else {
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
            val asyncPbar = rootView.findViewById<RelativeLayout>(R.id.f3pBar)
            asyncPbar.visibility = View.INVISIBLE
            val asyncList = rootView.findViewById<ListView>(R.id.listThree)
            asyncList.alpha = 1.0f
        }
    }

    companion object {
        private const val ARG_SECTION_NUMBER = "SECTION"

        /**
         * Stores the section number in the arguments bundle under the key that onViewCreated reads
         * back.
         */
        fun newInstance(sectionNumber: Int): FragmentThreeRemote {
            val fragment = FragmentThreeRemote()
            fragment.arguments = Bundle().apply {
                putInt(ARG_SECTION_NUMBER, sectionNumber)
            }
            return fragment
        }
    }

    // Picks one of the API keys at random; each ends with the path separator
    internal fun getRandomKey() : String{
        // nextInt(10) returns 0 through 9 with equal odds, so each numbered branch is picked about
        // one time in ten.
        return when (Random().nextInt(10)) {
            0 -> "YOUR_DARKSKY_API_KEY_0/"
            1 -> "YOUR_DARKSKY_API_KEY_1/"
            2 -> "YOUR_DARKSKY_API_KEY_2/"
            3 -> "YOUR_DARKSKY_API_KEY_3/"
            4 -> "YOUR_DARKSKY_API_KEY_4/"
            5 -> "YOUR_DARKSKY_API_KEY_5/"
            6 -> "YOUR_DARKSKY_API_KEY_6/"
            7 -> "YOUR_DARKSKY_API_KEY_7/"
            8 -> "YOUR_DARKSKY_API_KEY_8/"
            9 -> "YOUR_DARKSKY_API_KEY_9/"
            else -> "YOUR_DARKSKY_API_KEY_5/"
        }
    }
    override fun onRefresh() {
        // The body runs 3 seconds after the gesture. The null check stops the work if the view was
        // destroyed during that wait.
        Handler().postDelayed({
            if (view == null) return@postDelayed

            if (ConnectivityInfo.isOnline(aContext)) {

                val myKey = getRandomKey()

                // Only the units preference is read again here. Coordinates come from the fields
                // set by the last prepareAsyncData call.
                unit = sf.getBoolean("units", false)

                val url = if (unit)
                    "https://api.darksky.net/forecast/$myKey" + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags&units=si"
                else
                    "https://api.darksky.net/forecast/$myKey" + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags"

                // Same parsing as prepareAsyncData, but success only stops the swipe spinner; the
                // progress overlay and list alpha are left alone.
                val stringRequest = StringRequest(Request.Method.GET, url, Response.Listener<String> { result ->
                    try {
                        val jsonObject = JSONObject(result)
                        val zoneString = jsonObject.getString("timezone")
                        val ls = sunriseSunset(lat, lng, zoneString)

                        val jsonArray = jsonObject.getJSONObject("daily")
                            .getJSONArray("data")
                        val min = ArrayList<Double>()
                        val max = ArrayList<Double>()
                        val summary = ArrayList<String>()
                        val percipMm = ArrayList<Double>()
                        val humidity = ArrayList<Double>()
                        val windSpeed = ArrayList<Double>()
                        val pressure = ArrayList<Double>()
                        val uvIndex = ArrayList<String>()
                        val sunrise = ArrayList<Long>()
                        val sunset = ArrayList<Long>()

                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            min.add(i, obj.getDouble("temperatureMin"))
                            max.add(i, obj.getDouble("temperatureMax"))
                            summary.add(i, obj.getString("icon"))
                            percipMm.add(i, obj.getDouble("precipIntensity"))
                            humidity.add(i, obj.getDouble("humidity"))
                            windSpeed.add(i, obj.getDouble("windSpeed"))
                            pressure.add(i, obj.getDouble("pressure"))
                            sunrise.add(i, obj.getLong("sunriseTime"))
                            sunset.add(i, obj.getLong("sunsetTime"))
                            when {
                                obj.opt("uvIndex") != null ->
                                    uvIndex.add(i, obj.get("uvIndex").toString())
                                else -> uvIndex.add(i, "0")
                            }
                        }

                        // rootRefreshView is used instead of a parameter because this lambda
                        // outlives the call that set it up.
                        val listResult = rootRefreshView.findViewById<ListView>(R.id.listThree)
                        listResult.adapter = DailyAdapter(
                            zoneString,
                            aContext, ls, min, max, summary, percipMm, humidity, windSpeed, pressure, uvIndex, sunrise, sunset, unit
                        )

                        val swipeRefresh = rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe)
                        swipeRefresh.isRefreshing = false

                    } catch (e: JSONException) {
                        val swipeRefresh = rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe)
                        swipeRefresh.isRefreshing = false
                    }
                }, Response.ErrorListener {
                    // Network or HTTP errors end the refresh the same way, leaving the current
                    // list in place.
                    val swipeRefresh = rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe)
                    swipeRefresh.isRefreshing = false
                })
                val requestQueue = Volley.newRequestQueue(context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(stringRequest)
            } else {
                // When offline no request is queued, so the spinner is stopped here directly after
                // the toast.
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                val swipeRefresh = rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_3_swipe)
                swipeRefresh.isRefreshing = false
            }
        }, (3 * 1000).toLong())
    }
    // Sunrise and sunset for each of the next eight days, starting tomorrow
    internal fun sunriseSunset(lati: Double, longi: Double, zoneId: String): List<SunriseSunset> {
        val sunrise = ArrayList<SunriseSunset>()

        // Days 1 to 8 give eight entries, the first for 24 hours from now.
        for (day in 1..8) {
            // One day is 86,400,000 ms, so day 8 is now plus 691,200,000 ms; day is widened to
            // Long first so the product uses Long arithmetic.
            val then: Long = (day.toLong() * 24 * 60 * 60 * 1000) + System.currentTimeMillis()
            val location = Location(lati.toString(), longi.toString())
            // A new calculator is built on each pass with the same location and zone, so every
            // result uses the zone from the response.
            val calculator = SunriseSunsetCalculator(location, zoneId)
            val selected = Calendar.getInstance()
            selected.timeInMillis = then
            val officialSunrise = calculator.getOfficialSunriseCalendarForDate(selected)
            val officialSunset = calculator.getOfficialSunsetCalendarForDate(selected)
            // Each entry holds the official sunrise and sunset as epoch milliseconds, in day
            // order.
            sunrise.add(SunriseSunset(officialSunrise.timeInMillis, officialSunset.timeInMillis))
        }
        return sunrise
    }
}
