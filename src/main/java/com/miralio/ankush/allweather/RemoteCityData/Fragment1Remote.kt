/*
 * Shows current weather and a five-day outlook for a location stored in shared preferences,
 * fetched as JSON with Volley from the Dark Sky forecast endpoint. onViewCreated reads the section
 * number that newInstance stored and calls prepareAsyncData, which reads coordinates, address and
 * unit choice, builds the URL with a random key, fills the views from the "currently" object, then
 * hands the same body to parsing6Days for the "daily" array. A swipe calls onRefresh, which waits
 * three seconds and repeats the request, using the swipe spinner instead of the progress overlay.
 * Refresh reuses context, preferences, coordinates and address that the first load stored in
 * fields, so a load must run first.
 */
package com.miralio.ankush.allweather.RemoteCityData

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.ConnectivityInfo
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator
import com.luckycatlabs.sunrisesunset.dto.Location

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A page fragment that also listens for its own swipe layout's refresh gesture; the listener is
 * attached in prepareAsyncData.
 */
class Fragment1Remote : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rebuilt on every successful response so it formats in that response's time zone rather than
     * the device's.
     */
    lateinit var sdf: SimpleDateFormat

    /**
     * Set from context in prepareAsyncData and used by parsing6Days to show parse-error toasts.
     */
    lateinit var cc: Context
    /**
     * The activity's base context, stored in onViewCreated; onRefresh checks connectivity with it.
     */
    lateinit var aContext: Context

    /**
     * Parsed from preference strings on each first load and reused unchanged by onRefresh, so a
     * refresh queries the same point as the last load.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    lateinit var address: String
    lateinit var icon: String
    var precipIntensity: Double = 0.0

    /**
     * Whole response and its "currently" object; overwritten by every response, first load and
     * refresh alike.
     */
    lateinit var jo0: JSONObject
    lateinit var jo1: JSONObject
    lateinit var ja00: JSONArray
    /**
     * Written only by parsing6Days, which parses the body a second time into these.
     */
    lateinit var jo02: JSONObject
    lateinit var jo03: JSONObject
    lateinit var jo04: JSONObject

    /**
     * Default shared preferences; onRefresh reads "units" from it again on each swipe, so a
     * changed unit setting takes effect on the next refresh.
     */
    lateinit var sf: SharedPreferences
    /**
     * True requests SI units and labels values °C, mm/h, m/s and km; false uses the endpoint's
     * default units with °F, in/h, mph and mi.
     */
    var unit: Boolean = false

    /**
     * The view passed to onViewCreated; setIconToImage, sunriseSunset and the refresh callbacks
     * find their views through it.
     */
    lateinit var rootRefreshView: View

    /**
     * Inflated without a parent; the layout holds the swipe layout, progress overlay and all
     * weather fields used below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment1, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be stored before prepareAsyncData runs, because the response handlers call
        // setIconToImage and sunriseSunset, which look views up through this field.
        rootRefreshView = view

        // activity!! throws if the fragment is not attached when its view is created.
        aContext = activity!!.baseContext

        // Null when no arguments were set; a null section or any number outside 0 to 9 matches no
        // branch below, so no data is loaded.
        val section = arguments?.getInt(ARG_SECTION_NUMBER)

        if (section == 0) {
            prepareAsyncData(0, rootRefreshView)
        }

        if (section == 1) {
            prepareAsyncData(1, rootRefreshView)
        }

        if (section == 2) {
            prepareAsyncData(2, rootRefreshView)
        }

        if (section == 3) {
            prepareAsyncData(3, rootRefreshView)
        }

        if (section == 4) {
            prepareAsyncData(4, rootRefreshView)
        }

        if (section == 5) {
            prepareAsyncData(5, rootRefreshView)
        }

        if (section == 6) {
            prepareAsyncData(6, rootRefreshView)
        }

        if (section == 7) {
            prepareAsyncData(7, rootRefreshView)
        }

        if (section == 8) {
            prepareAsyncData(8, rootRefreshView)
        }

        if (section == 9) {
            prepareAsyncData(9, rootRefreshView)
        }

    }


    companion object {
        /**
         * Bundle key shared by newInstance, which writes it, and onViewCreated, which reads it.
         */
        private val ARG_SECTION_NUMBER = "section_number"

        /**
         * Only instances built here carry the section argument that onViewCreated needs before it
         * starts a load.
         */
        fun newInstance(sectionNumber: Int): Fragment1Remote {
            val fragment = Fragment1Remote()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, sectionNumber)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * On entry it shows the overlay and dims the content to 0.3 alpha; every outcome (offline,
     * parsed response, JSON error, network error) hides the overlay and restores alpha 1.
     */
    @SuppressLint("SetTextI18n")
    private fun prepareAsyncData(sectionNumber: Int, vieww: View) {

        // view!! requires the fragment's view to exist; it does here because onViewCreated is the
        // only caller.
        view!!.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).setOnRefreshListener(this)
        view!!.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 0.3f

        // Weekday labels depend only on the clock, so they are filled before any network call.
        displayAllDayName()

        sf = PreferenceManager.getDefaultSharedPreferences(context)
        cc = context!!

        // One key per load; it ends in "/", so the path becomes key followed by "lat,lng".
        val key = getRandomKey()
        lat = sf.getString("lat", "").toDouble()
        lng = sf.getString("lng", "").toDouble()
        address = sf.getString("remoteAddress", "")
        view!!.findViewById<TextView>(R.id.naming).text = address

        val url: String

        unit = sf.getBoolean("units", false)
        // Example: lat 12.5 and lng 77.6 give
        // forecast/<key>12.5,77.6?exclude=minutely,alerts,flags&units=si.
        if (unit) {
            if (ConnectivityInfo.isOnline(aContext)) {
                url = "https://api.darksky.net/forecast/$key" + lat + "," + lng + "?exclude=minutely,alerts,flags&units=si"
            } else {
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                return
            }
            val request1 = StringRequest(Request.Method.GET, url,
                    Response.Listener {
                        try {

                            jo0 = JSONObject(it)

                            // The response's time zone drives the sunrise and sunset times, the
                            // live clock and the last-update stamp, so all show the location's
                            // local time.
                            val timeZone = jo0.getString("timezone")
                            sunriseSunset(lat, lng, timeZone)
                            vieww.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                            // Month abbreviation, day of month and 12-hour time with AM/PM, in the
                            // location's zone.
                            sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                            sdf.timeZone = TimeZone.getTimeZone(timeZone)
                            vieww.findViewById<TextView>(R.id.lastupdate).text = sdf.format(System.currentTimeMillis())

                            jo1 = jo0.getJSONObject("currently")

                            icon = jo1.getString("icon")
                            setIconToImage(icon, R.id.f1_m_icon)
                            vieww.findViewById<TextView>(R.id.clouds).text = icon

                            precipIntensity = jo1.getDouble("precipIntensity")
                            vieww.findViewById<TextView>(R.id.precipVal).text = precipIntensity.toString() + "mm/h"
                            // toInt truncates toward zero: 21.8 shows as "21°C" and -3.7 as
                            // "-3°C".
                            vieww.findViewById<TextView>(R.id.f1c_t).text = jo1.getDouble("temperature").toInt().toString() + '\u00b0' + 'C'
                            vieww.findViewById<TextView>(R.id.f1f_l).text = jo1.getDouble("apparentTemperature").toInt().toString() + '\u00b0' + 'C'
                            vieww.findViewById<TextView>(R.id.dewPoint).text = jo1.getDouble("dewPoint").toInt().toString() + '\u00b0' + 'C'
                            // Humidity comes as a fraction and shows as a whole percent; wind and
                            // pressure are printed exactly as received, with no rounding or scaling.
                            vieww.findViewById<TextView>(R.id.humidityVal).text = Math.round(jo1.getDouble("humidity") * 100).toString() + '%'
                            vieww.findViewById<TextView>(R.id.windVal).text = jo1["windSpeed"].toString() + "m/s"
                            vieww.findViewById<TextView>(R.id.pressure).text = jo1["pressure"].toString() + "hpa"
                            vieww.findViewById<TextView>(R.id.uvIndex).text = jo1.getInt("uvIndex").toString()

                            // parsing6Days parses the raw body again and catches its own
                            // JSONException with a toast, so a bad "daily" block does not reach
                            // the catch below and the visibility line still runs.
                            parsing6Days(it, vieww, 'C')
                            // jo1[...] uses JSONObject.get, which throws JSONException when the
                            // key is missing, sending control to the catch.
                            vieww.findViewById<TextView>(R.id.visibility).text = jo1["visibility"].toString() + "km"

                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                        } catch (e: JSONException) {
                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                        }
                    },
                    Response.ErrorListener {
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                    })
            // A fresh queue per request; the finished listener stops it once this single request
            // ends, whether it succeeded or failed.
            val requestQueue = Volley.newRequestQueue(context)
            requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
            requestQueue.add(request1)
        } else {
            // activity?.baseContext!! throws if the fragment has been detached by this point.
            if (ConnectivityInfo.isOnline(activity?.baseContext!!)) {
                // Same request without units=si, so the labels below switch to imperial units.
                url = "https://api.darksky.net/forecast/$key" + lat + "," + lng + "?exclude=minutely,alerts,flags"
            } else {
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                return
            }
            val request1 = StringRequest(Request.Method.GET, url,
                    Response.Listener {
                        try {

                            jo0 = JSONObject(it)

                            val timeZone = jo0.getString("timezone")
                            sunriseSunset(lat, lng, timeZone)
                            vieww.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                            sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                            sdf.timeZone = TimeZone.getTimeZone(timeZone)
                            vieww.findViewById<TextView>(R.id.lastupdate).text = sdf.format(System.currentTimeMillis())

                            jo1 = jo0.getJSONObject("currently")

                            icon = jo1.getString("icon")
                            setIconToImage(icon, R.id.f1_m_icon)
                            vieww.findViewById<TextView>(R.id.clouds).text = icon

                            precipIntensity = jo1.getDouble("precipIntensity")
                            vieww.findViewById<TextView>(R.id.precipVal).text = precipIntensity.toString() + "in/h"
                            vieww.findViewById<TextView>(R.id.f1c_t).text = jo1.getDouble("temperature").toInt().toString() + '\u00b0' + 'F'
                            vieww.findViewById<TextView>(R.id.f1f_l).text = jo1.getDouble("apparentTemperature").toInt().toString() + '\u00b0' + 'F'
                            vieww.findViewById<TextView>(R.id.dewPoint).text = jo1.getDouble("dewPoint").toInt().toString() + '\u00b0' + 'F'
                            vieww.findViewById<TextView>(R.id.humidityVal).text = Math.round(jo1.getDouble("humidity") * 100).toString() + "%"
                            vieww.findViewById<TextView>(R.id.windVal).text = jo1["windSpeed"].toString() + "mph"
                            vieww.findViewById<TextView>(R.id.pressure).text = jo1["pressure"].toString() + "hpa"
                            vieww.findViewById<TextView>(R.id.uvIndex).text = jo1.getInt("uvIndex").toString()

                            parsing6Days(it, vieww, 'F')
                            vieww.findViewById<TextView>(R.id.visibility).text = jo1["visibility"].toString() + "mi"

                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                        } catch (e: JSONException) {
                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                        }
                    },
                    Response.ErrorListener {
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha = 1f
                    })
            val requestQueue = Volley.newRequestQueue(context)
            requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
            requestQueue.add(request1)
        }
    }

    // Picks one of several API keys at random; each ends with the path separator.
    private fun getRandomKey(): String {
        val keyArray = arrayOf("DARKSKY_API_KEY_1/", "DARKSKY_API_KEY_2/", "DARKSKY_API_KEY_3/", "DARKSKY_API_KEY_4/", "DARKSKY_API_KEY_5/", "DARKSKY_API_KEY_6/", "DARKSKY_API_KEY_7/", "DARKSKY_API_KEY_8/", "DARKSKY_API_KEY_9/", "DARKSKY_API_KEY_10/")
        // nextInt(10) yields 0 through 9, so each key has a one-in-ten chance and each branch
        // returns the entry at its own index.
        return when (Random().nextInt(10)) {
            0 -> keyArray[0]
            1 -> keyArray[1]
            2 -> keyArray[2]
            3 -> keyArray[3]
            4 -> keyArray[4]
            5 -> keyArray[5]
            6 -> keyArray[6]
            7 -> keyArray[7]
            8 -> keyArray[8]
            9 -> keyArray[9]
            else -> keyArray[5]
        }
    }

    /**
     * Maps a forecast icon string to a mipmap; any string not listed leaves the view's current
     * image unchanged.
     */
    private fun setIconToImage(icon: String, iconId: Int) {
        val imgView = rootRefreshView.findViewById<ImageView>(iconId)
        when (icon) {
            "clear-day" -> imgView.setImageResource(R.mipmap.clear_weather)
            "Clear" -> imgView.setImageResource(R.mipmap.clear_weather)
            "cloudy" -> imgView.setImageResource(R.mipmap.clouds)
            "clear-night" -> imgView.setImageResource(R.mipmap.clear_night)
            "cloudy-night" -> imgView.setImageResource(R.mipmap.cloudy_night)
            "partly-cloudy-day" -> imgView.setImageResource(R.mipmap.partly_cloudy)
            "partly-cloudy-night" -> imgView.setImageResource(R.mipmap.partly_cloud_night)
            "rain" -> imgView.setImageResource(R.mipmap.cloudy_rain)
            "wind" -> imgView.setImageResource(R.mipmap.wind_rain)
            "fog" -> imgView.setImageResource(R.mipmap.fog)
        }
        // Only the main current-weather icon is animated. With a single target value,
        // ObjectAnimator starts from the current scale, so the first call grows it from 1 to 19
        // over one second and later calls animate from 19 to 19.
        if (iconId == R.id.f1_m_icon) {
            val scaleUpX = ObjectAnimator.ofFloat(imgView, "scaleX", 19f)
            val scaleUpY = ObjectAnimator.ofFloat(imgView, "scaleY", 19f)
            val scaleUpAnimSet = AnimatorSet()
            scaleUpAnimSet.duration = 1000
            scaleUpAnimSet.playTogether(scaleUpX, scaleUpY)
            scaleUpAnimSet.start()
        }
    }

    /**
     * Called from each response handler after the time zone is read. Builds a location from the
     * text form of the coordinates and computes official sunrise and sunset for the date given by
     * Calendar.getInstance(), which uses the device's own time zone. Both results are formatted in
     * zoneId.
     */
    fun sunriseSunset(lati: Double, longi: Double, zoneId: String) {
        val location = Location(lati.toString(), longi.toString())
        val calculator = SunriseSunsetCalculator(location, zoneId)
        val officialSunrise = calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance())
        val officialSunset = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance())

        val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
        timeFormat.timeZone = TimeZone.getTimeZone(zoneId)
        rootRefreshView.findViewById<TextView>(R.id.sunrise).text = timeFormat.format(officialSunrise.timeInMillis)
        rootRefreshView.findViewById<TextView>(R.id.sunsetVal).text = timeFormat.format(officialSunset.timeInMillis)
    }

    /**
     * Adds n × 86,400,000 ms (one day) to now, so n1day is tomorrow. The largest product,
     * 432,000,000, fits in Int before toLong. Weekday names use the device's time zone.
     */
    private fun displayAllDayName() {
        view!!.findViewById<TextView>(R.id.n1day).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + (86400000 * 1).toLong())
        view!!.findViewById<TextView>(R.id.n2day).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + (86400000 * 2).toLong())
        view!!.findViewById<TextView>(R.id.n3day).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + (86400000 * 3).toLong())
        view!!.findViewById<TextView>(R.id.n4day).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + (86400000 * 4).toLong())
        view!!.findViewById<TextView>(R.id.n5day).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + (86400000 * 5).toLong())
    }

    @SuppressLint("SetTextI18n")
    fun parsing6Days(data: String, vieww: View, c: Char) {

        val time = arrayListOf<Long>()
        val icon = arrayListOf<String>()
        val minTemp = arrayListOf<Double>()
        val maxTemp = arrayListOf<Double>()

        try {
            jo02 = JSONObject(data)
            jo03 = jo02.getJSONObject("daily")
            ja00 = jo03.getJSONArray("data")
            for (i in 0 until ja00.length()) {
                jo04 = ja00.getJSONObject(i)
                time.add(i, jo04.getLong("time"))
                icon.add(i, jo04.getString("icon"))
                minTemp.add(i, jo04.getDouble("temperatureMin"))
                maxTemp.add(i, jo04.getDouble("temperatureMax"))
            }

            // Shows max before min: max 24.6 and min 15.2 with c = 'C' give "24/15°C".
            vieww.findViewById<TextView>(R.id.f1m_min).text = maxTemp[0].toInt().toString() + "/" + minTemp[0].toInt() + '\u00B0' + c

            vieww.findViewById<TextView>(R.id.n1Day).text = maxTemp[1].toInt().toString() + "/" + minTemp[1].toInt() + '\u00B0' + c
            vieww.findViewById<TextView>(R.id.n2Day).text = maxTemp[2].toInt().toString() + "/" + minTemp[2].toInt() + '\u00B0' + c
            vieww.findViewById<TextView>(R.id.n3Day).text = maxTemp[3].toInt().toString() + "/" + minTemp[3].toInt() + '\u00B0' + c
            vieww.findViewById<TextView>(R.id.n4Day).text = maxTemp[4].toInt().toString() + "/" + minTemp[4].toInt() + '\u00B0' + c
            vieww.findViewById<TextView>(R.id.n5Day).text = maxTemp[5].toInt().toString() + "/" + minTemp[5].toInt() + '\u00B0' + c

            // Day rows show the raw icon strings as text alongside their images.
            vieww.findViewById<TextView>(R.id.mIstCloud).text = icon[1]
            vieww.findViewById<TextView>(R.id.mTwoCloud).text = icon[2]
            vieww.findViewById<TextView>(R.id.mThrCloud).text = icon[3]
            vieww.findViewById<TextView>(R.id.mFourCloud).text = icon[4]
            vieww.findViewById<TextView>(R.id.mFifCloud).text = icon[5]
            setIconToImage(icon[1], R.id.next1)
            setIconToImage(icon[2], R.id.next2)
            setIconToImage(icon[3], R.id.next3)
            setIconToImage(icon[4], R.id.next4)
            setIconToImage(icon[5], R.id.next5)
        } catch (e: JSONException) {
            // Uses cc, so prepareAsyncData must have run before this is called.
            Toast.makeText(cc, e.message, Toast.LENGTH_SHORT).show()
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onRefresh() {
        Handler().postDelayed({
            // Returns without a request if the fragment's view was destroyed during the wait.
            if (view == null) return@postDelayed
            val url: String
            // aContext comes from onViewCreated, so refresh relies on a prior first load.
            if (ConnectivityInfo.isOnline(aContext)) {
                val key = getRandomKey()
                // address, lat and lng are not reread from preferences, so the text and
                // coordinates are those of the last first load.
                rootRefreshView.findViewById<TextView>(R.id.naming).text = address
                unit = sf.getBoolean("units", false)
                if (unit) {
                    // Unlike the first load, refresh also excludes the hourly block.
                    url = "https://api.darksky.net/forecast/$key" + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags&units=si"
                    val request1 = StringRequest(Request.Method.GET, url,
                            Response.Listener {
                                try {


                                    jo0 = JSONObject(it)

                                    val timeZone = jo0.getString("timezone")
                                    sunriseSunset(lat, lng, timeZone)
                                    rootRefreshView.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                                    sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                                    sdf.timeZone = TimeZone.getTimeZone(timeZone)
                                    rootRefreshView.findViewById<TextView>(R.id.lastupdate).text = sdf.format(System.currentTimeMillis())

                                    jo1 = jo0.getJSONObject("currently")

                                    icon = jo1.getString("icon")
                                    setIconToImage(icon, R.id.f1_m_icon)
                                    rootRefreshView.findViewById<TextView>(R.id.clouds).text = icon

                                    precipIntensity = jo1.getDouble("precipIntensity")
                                    rootRefreshView.findViewById<TextView>(R.id.precipVal).text = precipIntensity.toString() + "mm/h"
                                    rootRefreshView.findViewById<TextView>(R.id.f1c_t).text = jo1.getDouble("temperature").toInt().toString() + '\u00b0' + 'C'
                                    rootRefreshView.findViewById<TextView>(R.id.f1f_l).text = jo1.getDouble("apparentTemperature").toInt().toString() + '\u00b0' + 'C'
                                    rootRefreshView.findViewById<TextView>(R.id.dewPoint).text = jo1.getDouble("dewPoint").toInt().toString() + '\u00b0' + 'C'
                                    // Unlike the first load, wind, pressure and visibility go
                                    // through getDouble. A non-numeric value throws JSONException,
                                    // and whole numbers gain a decimal: a pressure of 1013 shows
                                    // "1013.0hpa" here but "1013hpa" after the first load.
                                    rootRefreshView.findViewById<TextView>(R.id.humidityVal).text = Math.round(jo1.getDouble("humidity") * 100).toString() + "%"
                                    rootRefreshView.findViewById<TextView>(R.id.windVal).text = jo1.getDouble("windSpeed").toString() + "m/s"
                                    rootRefreshView.findViewById<TextView>(R.id.pressure).text = jo1.getDouble("pressure").toString() + "hpa"
                                    rootRefreshView.findViewById<TextView>(R.id.uvIndex).text = jo1.getInt("uvIndex").toString()

                                    parsing6Days(it, rootRefreshView, 'C')
                                    rootRefreshView.findViewById<TextView>(R.id.visibility).text = jo1.getDouble("visibility").toString() + "km"

                                    // Every branch of this callback, including the catch and the
                                    // error listener, clears the spinner so the gesture can be
                                    // used again.
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                                } catch (e: JSONException) {
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                                }
                            },
                            Response.ErrorListener {
                                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                            })

                    // Same per-request queue that stops itself once its single request finishes.
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(request1)
                } else {
                    url = "https://api.darksky.net/forecast/$key" + lat + "," + lng + "?exclude=minutely,hourly,alerts,flags"
                    val request1 = StringRequest(Request.Method.GET, url,
                            Response.Listener {
                                try {


                                    jo0 = JSONObject(it)

                                    val timeZone = jo0.getString("timezone")
                                    sunriseSunset(lat, lng, timeZone)
                                    rootRefreshView.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                                    sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                                    sdf.timeZone = TimeZone.getTimeZone(timeZone)
                                    rootRefreshView.findViewById<TextView>(R.id.lastupdate).text = sdf.format(System.currentTimeMillis())

                                    jo1 = jo0.getJSONObject("currently")

                                    icon = jo1.getString("icon")
                                    setIconToImage(icon, R.id.f1_m_icon)
                                    rootRefreshView.findViewById<TextView>(R.id.clouds).text = icon

                                    precipIntensity = jo1.getDouble("precipIntensity")
                                    rootRefreshView.findViewById<TextView>(R.id.precipVal).text = precipIntensity.toString() + "in/h"
                                    rootRefreshView.findViewById<TextView>(R.id.f1c_t).text = jo1.getDouble("temperature").toInt().toString() + '\u00b0' + 'F'
                                    rootRefreshView.findViewById<TextView>(R.id.f1f_l).text = jo1.getDouble("apparentTemperature").toInt().toString() + '\u00b0' + 'F'
                                    rootRefreshView.findViewById<TextView>(R.id.dewPoint).text = jo1.getDouble("dewPoint").toInt().toString() + '\u00b0' + 'F'
                                    rootRefreshView.findViewById<TextView>(R.id.humidityVal).text = Math.round(jo1.getDouble("humidity") * 100).toString() + "%"
                                    rootRefreshView.findViewById<TextView>(R.id.windVal).text = jo1.getDouble("windSpeed").toString() + "mph"
                                    rootRefreshView.findViewById<TextView>(R.id.pressure).text = jo1.getDouble("pressure").toString() + "hpa"
                                    rootRefreshView.findViewById<TextView>(R.id.uvIndex).text = jo1.getInt("uvIndex").toString()

                                    parsing6Days(it, rootRefreshView, 'F')
                                    rootRefreshView.findViewById<TextView>(R.id.visibility).text = jo1.getDouble("visibility").toString() + "mi"

                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                                } catch (e: JSONException) {
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                                }
                            },
                            Response.ErrorListener {
                                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                            })

                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(request1)
                }
            } else {
                // Offline: tell the user and stop the spinner without a request.
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
            }
        }, 3000)
    }
}
