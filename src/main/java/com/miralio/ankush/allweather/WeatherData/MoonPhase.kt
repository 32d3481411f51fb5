/*
 * Shows the moon phase, illumination and weekday labels for six daily forecast entries, plus one
 * day's temperature range, for one saved location. onViewCreated reads the SECTION argument, and
 * setUpViewData loads row id SECTION + 1 from the latlng table. When online, it fetches a forecast
 * over Volley and saves the raw response and time zone back into that row; when offline, it parses
 * the previously saved response instead. Both paths pass each daily moonPhase to setLunarPhases,
 * which picks the icon, the phase name and the percentage. onRefresh repeats the fetch after a
 * delay, using the lat, lng, address and sf that setUpViewData left behind, and writes nothing to
 * the database.
 */
package com.miralio.ankush.allweather.WeatherData

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ContentValues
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
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.ConnectivityInfo

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class MoonPhase : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Base context of the host activity, set in onViewCreated. The database helper and the
     * connectivity checks use it, including the check inside the delayed refresh.
     */
    private lateinit var aContext: Context
    /**
     * Fragment root kept so that setLunarPhases and the delayed onRefresh callback can look up
     * child views without calling requireView.
     */
    lateinit var rootRefreshView: View
    /**
     * Last value read from the "units" preference. True adds units=si to the request and labels
     * temperatures in °C; false sends no units parameter and labels them °F.
     */
    var unit: Boolean = false
    /**
     * Latitude and longitude copied from the location row for onRefresh to reuse. Until a row has
     * been read, both stay 0.0.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * Assigned only when the row exists. onRefresh reads it, so a refresh before a successful row
     * read shows it empty.
     */
    var address: String = ""
    /**
     * Assigned only in setUpViewData. The online path of onRefresh reads "units" from it, so a
     * refresh depends on setUpViewData having run first.
     */
    lateinit var sf: SharedPreferences
    /**
     * Both formatters are rebuilt on every parse. sdf gives the "MMM dd hh:mm a" last-update
     * stamp, sdf1 gives the "hh:mm a" clock, and both take the time zone from the response.
     */
    lateinit var sdf: SimpleDateFormat
    lateinit var sdf1: SimpleDateFormat

    // Text views showing the phase name of each day
    val textIdArray = arrayOf(R.id.moonAngle, R.id.mIstCloud, R.id.mTwoCloud,
            R.id.mThrCloud, R.id.mFourCloud, R.id.mFifCloud)

    // Image views showing the moon of each day
    val imgIdArray = arrayOf(R.id.mImg, R.id.mp1, R.id.mp2, R.id.mp3, R.id.mp4, R.id.mp5)

    // Moon Illumination Array
    val moonIllArray = arrayOf(R.id.moonIllum, R.id.moonIllum1, R.id.moonIllum2,
            R.id.moonIllum3, R.id.moonIllum4, R.id.moonIllum5)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.moon_phase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootRefreshView = view
        // The non-null assertion requires the fragment to have a host activity at this point.
        aContext = activity!!.baseContext
        // Registers this fragment as the swipe listener, so a pull-to-refresh gesture calls
        // onRefresh.
        view.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).setOnRefreshListener(this)
        // Sections 0 through 9 each load with the same index. Any other value, or missing
        // arguments (which give null), match no branch: nothing loads, and sf, lat and lng are
        // never set.
        when (arguments?.getInt("SECTION")) {
            0 -> setUpViewData(0, rootRefreshView)
            1 -> setUpViewData(1, rootRefreshView)
            2 -> setUpViewData(2, rootRefreshView)
            3 -> setUpViewData(3, rootRefreshView)
            4 -> setUpViewData(4, rootRefreshView)
            5 -> setUpViewData(5, rootRefreshView)
            6 -> setUpViewData(6, rootRefreshView)
            7 -> setUpViewData(7, rootRefreshView)
            8 -> setUpViewData(8, rootRefreshView)
            9 -> setUpViewData(9, rootRefreshView)
        }
    }

    /**
     * Reads row id idx + 1 (section 0 reads id 1), shows its address, then either fetches a fresh
     * forecast or, when offline, parses the stored one. The progress overlay shown at the start is
     * hidden again by the Volley callbacks or by the offline parse, whether parsing succeeds or
     * fails. When no row matches, the method goes straight to closing the cursor and the overlay
     * stays visible.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpViewData(idx: Int, rootView: View) {
        // Display Progress Bar
        requireView().findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.VISIBLE

        // Turn down the alpha of parent
        requireView().findViewById<RelativeLayout>(R.id.moonContainer).alpha = 0.3f

        // Display name of all day
        displayAllDayName()

        // getting random key for networking
        val key = getRandomKey()

        //Getting Default Shared Preferences
        sf = PreferenceManager.getDefaultSharedPreferences(activity)

        // Database Work
        val db = MyDataBase(aContext).readableDatabase
        // The id is concatenated into the SQL rather than bound. idx comes only from the when
        // branches in onViewCreated, so the id is always an integer from 1 to 10.
        val cObj = db.rawQuery("select * from latlng where id=" + (idx + 1), null)
        if (cObj.count > 0) {
            // Only the first matching row is used.
            cObj.moveToFirst()

            // Getting lat and lng
            lat = cObj.getDouble(3)
            // Columns are read by position: 2 is the address text, 3 is latitude and 4 is
            // longitude. Reordering the table's columns would shift all of these reads.
            lng = cObj.getDouble(4)

            // getting address
            address = cObj.getString(2)
            requireView().findViewById<TextView>(R.id.mNaming).text = address

            // The preference is read on each load, so a units change takes effect on the next load
            // or refresh.
            unit = sf.getBoolean("units", false)
            if (unit) {
                // The online branch never reads the cached response. If the request fails, the
                // stored row and whatever the views already showed stay as they were.
                if (ConnectivityInfo.isOnline(aContext)) {
                    // The key string ends in a slash, so the key followed by "lat,lng" forms the
                    // request path. The minutely, alerts and flags blocks are excluded, and
                    // units=si asks for metric values.
                    val url = "https://api.darksky.net/forecast/" + key +
                            lat + "," + lng + "?exclude=minutely,alerts,flags&units=si"
                    // Volley runs both listeners on the main thread, so they can update views
                    // directly.
                    val stringRequest = StringRequest(Request.Method.GET, url,
                            Response.Listener { response ->
                                try {
                                    // Getting Every Json Object in response
                                    val jo = JSONObject(response)
                                    // getString throws JSONException when "timezone" is missing.
                                    // The catch below then only hides the overlay, and nothing is
                                    // saved.
                                    val tZone = jo.getString("timezone")

                                    // Reply we got from server and save it to database
                                    val cv = ContentValues()
                                    cv.put("timezone", tZone)
                                    // The whole raw body is stored, so the offline branch can
                                    // later re-parse the same structure that this listener reads.
                                    cv.put("weatherData", response)

                                    // Last Update TextView
                                    sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                                    sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                                    if (tZone != null) {
                                        sdf.timeZone = TimeZone.getTimeZone(tZone)
                                        sdf1.timeZone = TimeZone.getTimeZone(tZone)
                                    } else {
                                        sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                        sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                    }
                                    // Online, the last-update label shows the current moment in
                                    // the location's zone, not a timestamp taken from the
                                    // forecast.
                                    rootView.findViewById<TextView>(R.id.mLastUpdate).text = sdf.format(System.currentTimeMillis())
                                    rootView.findViewById<TextView>(R.id.mTime).text = sdf1.format(System.currentTimeMillis())

                                    // Update
                                    db.update("latlng", cv, "id=?", arrayOf((idx + 1).toString()))

                                    // displaying moon angle and illumination
                                    val joArray = jo.getJSONObject("daily").getJSONArray("data")
                                    // Uses the second daily entry, index 1. toInt truncates toward
                                    // zero, so 23.8 shows as 23 and -2.6 as -2.
                                    rootView.findViewById<TextView>(R.id.tempInMoon).text = joArray.getJSONObject(1).getDouble("temperatureMax").toInt().toString() +
                                            "/" + joArray.getJSONObject(1).getDouble("temperatureMin").toInt() + "\u00B0C"
                                    // The i < 6 check limits the calls to indices 0 through 5, one
                                    // for each slot in the three id arrays. Index 0 feeds the
                                    // large main image and its labels.
                                    for (i in 0..joArray.length()) {
                                        if (i < 6) {
                                            setLunarPhases(joArray.getJSONObject(i).getDouble("moonPhase"), imgIdArray[i], textIdArray[i], moonIllArray[i])
                                        }
                                    }
                                    // Reached only after all six phases are drawn. It hides the
                                    // overlay and restores the container to full opacity.
                                    rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                                    rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                                } catch (e: JSONException) {
                                    rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                                    rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                                }
                            },
                            Response.ErrorListener {
                                rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                                rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                            })
                    // A new queue is created for each request. The finished listener stops it once
                    // this single request completes, whether it succeeded or failed.
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(stringRequest)
                } else {
                    // When offline, a toast is shown and the code falls back to the response
                    // cached in the row.
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                    // Column 6 is parsed as a stored forecast response. A null value is turned
                    // into a JSONException, so the same catch restores the overlay.
                    val e = cObj.getString(6)
                    try {
                        if (e == null) throw JSONException("String is null")
                        val jo = JSONObject(e)
                        val tZone = jo.getString("timezone")
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                        if (tZone != null) {
                            sdf.timeZone = TimeZone.getTimeZone(tZone)
                            sdf1.timeZone = TimeZone.getTimeZone(tZone)
                        } else {
                            sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                            sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                        }
                        // Offline, the last-update label shows the cached forecast's
                        // "currently.time". That value is in seconds and is multiplied by 1000 to
                        // get milliseconds, as a Long, so 1,600,000,000 becomes 1,600,000,000,000.
                        rootView.findViewById<TextView>(R.id.mLastUpdate).text = sdf.format(jo.getJSONObject("currently").getLong("time") * 1000)
                        // The clock label shows the present time even when the data comes from the
                        // cache.
                        rootView.findViewById<TextView>(R.id.mTime).text = sdf1.format(System.currentTimeMillis())
                        val joArray = jo.getJSONObject("daily").getJSONArray("data")
                        rootView.findViewById<TextView>(R.id.tempInMoon).text = joArray.getJSONObject(1).getDouble("temperatureMax").toInt().toString() +
                                "/" + joArray.getJSONObject(1).getDouble("temperatureMin").toInt() + "\u00B0C"
                        for (i in 0..joArray.length()) {
                            if (i < 6) {
                                setLunarPhases(joArray.getJSONObject(i).getDouble("moonPhase"), imgIdArray[i], textIdArray[i], moonIllArray[i])
                            }
                        }
                        rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                        rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                    } catch (err: JSONException) {
                        rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                        rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                    }
                }
            } else {
                if (ConnectivityInfo.isOnline(aContext)) {
                    // Same as the SI branch except that no units parameter is sent, so the values
                    // come in the service's default units and the label reads °F.
                    val url = "https://api.darksky.net/forecast/" + key +
                            lat + "," + lng + "?exclude=minutely,alerts,flags"
                    val stringRequest = StringRequest(Request.Method.GET, url,
                            Response.Listener { response ->
                                try {
                                    // Getting Every Json Object in response
                                    val jo = JSONObject(response)
                                    val tZone = jo.getString("timezone")

                                    // Reply we got from server and save it to database
                                    val cv = ContentValues()
                                    cv.put("timezone", tZone)
                                    cv.put("weatherData", response)

                                    // Last Update TextView
                                    sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                                    sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                                    if (tZone != null) {
                                        sdf.timeZone = TimeZone.getTimeZone(tZone)
                                        sdf1.timeZone = TimeZone.getTimeZone(tZone)
                                    } else {
                                        sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                        sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                    }
                                    rootView.findViewById<TextView>(R.id.mLastUpdate).text = sdf.format(System.currentTimeMillis())
                                    rootView.findViewById<TextView>(R.id.mTime).text = sdf1.format(System.currentTimeMillis())

                                    // Update
                                    db.update("latlng", cv, "id=?", arrayOf((idx + 1).toString()))

                                    // displaying moon angle and illumination
                                    val joArray = jo.getJSONObject("daily").getJSONArray("data")
                                    rootView.findViewById<TextView>(R.id.tempInMoon).text = joArray.getJSONObject(1).getDouble("temperatureMax").toInt().toString() +
                                            "/" + joArray.getJSONObject(1).getDouble("temperatureMin").toInt() + "\u00B0F"
                                    for (i in 0..joArray.length()) {
                                        if (i < 6) {
                                            setLunarPhases(joArray.getJSONObject(i).getDouble("moonPhase"), imgIdArray[i], textIdArray[i], moonIllArray[i])
                                        }
                                    }
                                    rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                                    rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                                } catch (e: JSONException) {
                                    rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                                    rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                                }
                            },
                            Response.ErrorListener {
                                rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                                rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                            })
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(stringRequest)
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                    // Same cache fallback as the SI branch, reading column 6 and treating null as
                    // a parse failure.
                    val e = cObj.getString(6)
                    try {
                        if (e == null) throw JSONException("String is null")
                        val jo = JSONObject(e)
                        val tZone = jo.getString("timezone")
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                        if (tZone != null) {
                            sdf.timeZone = TimeZone.getTimeZone(tZone)
                            sdf1.timeZone = TimeZone.getTimeZone(tZone)
                        } else {
                            sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                            sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                        }
                        rootView.findViewById<TextView>(R.id.mLastUpdate).text = sdf.format(jo.getJSONObject("currently").getLong("time") * 1000)
                        rootView.findViewById<TextView>(R.id.mTime).text = sdf1.format(System.currentTimeMillis())
                        val joArray = jo.getJSONObject("daily").getJSONArray("data")
                        rootView.findViewById<TextView>(R.id.tempInMoon).text = joArray.getJSONObject(1).getDouble("temperatureMax").toInt().toString() +
                                "/" + joArray.getJSONObject(1).getDouble("temperatureMin").toInt() + "\u00B0F"
                        for (i in 0..joArray.length()) {
                            if (i < 6) {
                                setLunarPhases(joArray.getJSONObject(i).getDouble("moonPhase"), imgIdArray[i], textIdArray[i], moonIllArray[i])
                            }
                        }
                        rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                        rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                    } catch (err: JSONException) {
                        rootView.findViewById<RelativeLayout>(R.id.f4pBar).visibility = View.INVISIBLE
                        rootView.findViewById<RelativeLayout>(R.id.moonContainer).alpha = 1.0f
                    }
                }
            }
        }
        cObj.close()
    }

    // Picks one of several API keys at random
    fun getRandomKey(): String {
        // nextInt(10) returns 0 to 9 with equal chance, so each of the ten strings is picked about
        // one time in ten. Every string ends with "/" so it can be joined directly to the
        // coordinates in the URL.
        return when (Random().nextInt(10)) {
            0 -> "DARK_SKY_API_KEY_0/"
            1 -> "DARK_SKY_API_KEY_1/"
            2 -> "DARK_SKY_API_KEY_2/"
            3 -> "DARK_SKY_API_KEY_3/"
            4 -> "DARK_SKY_API_KEY_4/"
            5 -> "DARK_SKY_API_KEY_5/"
            6 -> "DARK_SKY_API_KEY_6/"
            7 -> "DARK_SKY_API_KEY_7/"
            8 -> "DARK_SKY_API_KEY_8/"
            9 -> "DARK_SKY_API_KEY_9/"
            else -> "DARK_SKY_API_KEY_5/"
        }
    }

    /**
     * Maps a moonPhase fraction to an icon, a phase name and an illumination percentage in the
     * three views whose ids are passed in, and animates only the main image. The fraction is
     * truncated to hundredths, so 0.257 becomes 25 and shows First Quarter, while 0.999 becomes 99
     * and shows Waning Crescent.
     */
    @SuppressLint("SetTextI18n")
    fun setLunarPhases(angle: Double, imgId: Int, textId: Int, moonIllId: Int) {

        //displaying mImg
        val imgView = rootRefreshView.findViewById<ImageView>(imgId)
        //displaying phase name
        val angleView = rootRefreshView.findViewById<TextView>(textId)
        // Because toInt truncates, each named exact phase covers a band one hundredth wide. For
        // example, New Moon covers 0.00 up to but not including 0.01.
        val ang = (angle * 100).toInt()
        if (ang == 0) {
            imgView.setImageResource(R.mipmap.ic_new_moon)
            angleView.text = "New Moon"
        } else if (1 in 0..ang && 24 >= ang) {
            imgView.setImageResource(R.mipmap.ic_wax_cres)
            angleView.text = "Waxing Crescent"
        } else if (ang == 25) {
            imgView.setImageResource(R.mipmap.ic_first_quarter)
            angleView.text = "First Quarter"
        } else if (26 in 0..ang && 49 >= ang) {
            imgView.setImageResource(R.mipmap.ic_wax_gibb)
            angleView.text = "Waxing Gibbous"
        } else if (ang == 50) {
            imgView.setImageResource(R.mipmap.ic_full_moon)
            angleView.text = "Full Moon"
        } else if (51 in 0..ang && 74 >= ang) {
            imgView.setImageResource(R.mipmap.ic_wan_gibb)
            angleView.text = "Wanning Gibbous"
        } else if (ang == 75) {
            imgView.setImageResource(R.mipmap.ic_last_quarter)
            angleView.text = "Last Quarter"
        } else if (76 in 0..ang && 99 >= ang) {
            imgView.setImageResource(R.mipmap.ic_wan_cresc)
            angleView.text = "Wanning Crescent"
        }

        //Displaying Moon Illumination
        if (angle <= 0.5) {
            rootRefreshView.findViewById<TextView>(moonIllId).text = (angle.times(2).times(100)).toInt().toString() + "%"
        } else if (angle > 0.5) {
            rootRefreshView.findViewById<TextView>(moonIllId).text = (100 - ((angle - 0.5).times(2).times(100))).toInt().toString() + "%"
        }

        //Animation
        if (imgId == R.id.mImg) {
            val scaleX = ObjectAnimator.ofFloat(imgView, "scaleX", 19f)
            val scaleY = ObjectAnimator.ofFloat(imgView, "scaleY", 19f)
            val scale = AnimatorSet()
            scale.duration = 1000
            scale.playTogether(scaleX, scaleY)
            scale.start()
        }
    }

    // Function to display weekday names
    private fun displayAllDayName() {
        // Labels the five smaller slots with the weekday name of today plus 1 to 5 days, using the
        // device's default zone. The largest offset is 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms,
        // which stays within Int range before it is added to the Long time. The main slot gets no
        // weekday label here.
        requireView().findViewById<TextView>(R.id.moon1D).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 1 * 24 * 60 * 60 * 1000)
        requireView().findViewById<TextView>(R.id.moon2D).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 2 * 24 * 60 * 60 * 1000)
        requireView().findViewById<TextView>(R.id.moon3D).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000)
        requireView().findViewById<TextView>(R.id.moon4D).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 4 * 24 * 60 * 60 * 1000)
        requireView().findViewById<TextView>(R.id.moon5D).text = SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 5 * 24 * 60 * 60 * 1000)
    }

    /**
     * Swipe handler. It waits 3000 ms on a Handler bound to the calling thread's looper, then
     * fetches using the coordinates and address from the last setUpViewData. Unlike the first
     * load, it also excludes the hourly block, saves nothing and never reads the cache. It signals
     * completion by stopping the swipe spinner instead of hiding the overlay.
     */
    @SuppressLint("SetTextI18n")
    override fun onRefresh() {
        Handler().postDelayed({
            // The view may be destroyed during the delay. rootRefreshView would still point at the
            // old view, so this check skips the work once the fragment no longer has a view.
            if (view == null) return@postDelayed
            if (ConnectivityInfo.isOnline(aContext)) {
                // getting random key for networking
                val key = getRandomKey()

                // getting address
                rootRefreshView.findViewById<TextView>(R.id.mNaming).text = address

                // Re-read here so that a units change made since the first load applies to this
                // refresh.
                unit = sf.getBoolean("units", false)

                if (unit) {
                    val url = "https://api.darksky.net/forecast/" + key +
                            lat + "," + lng + "?exclude=minutely,hourly,alerts,flags" + "&units=si"
                    val stringRequest = StringRequest(Request.Method.GET, url,
                            Response.Listener { response ->
                                try {
                                    // Getting Every Json Object in response
                                    val jo = JSONObject(response)
                                    val tZone = jo.getString("timezone")

                                    // Last Update TextView
                                    sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                                    sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                                    if (tZone != null) {
                                        sdf.timeZone = TimeZone.getTimeZone(tZone)
                                        sdf1.timeZone = TimeZone.getTimeZone(tZone)
                                    } else {
                                        sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                        sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                    }
                                    rootRefreshView.findViewById<TextView>(R.id.mLastUpdate).text = sdf.format(System.currentTimeMillis())
                                    rootRefreshView.findViewById<TextView>(R.id.mTime).text = sdf1.format(System.currentTimeMillis())

                                    // displaying moon angle and illumination
                                    val joArray = jo.getJSONObject("daily").getJSONArray("data")
                                    // The order is max/min, as on the initial load.
                                    rootRefreshView.findViewById<TextView>(R.id.tempInMoon).text = joArray.getJSONObject(1).getDouble("temperatureMax").toInt().toString() +
                                            "/" + joArray.getJSONObject(1).getDouble("temperatureMin").toInt() + "\u00B0C"
                                    for (i in 0..joArray.length()) {
                                        if (i < 6) {
                                            setLunarPhases(joArray.getJSONObject(i).getDouble("moonPhase"), imgIdArray[i], textIdArray[i], moonIllArray[i])
                                        }
                                    }
                                    // Each listener outcome (success, parse error and network
                                    // error) stops the spinner. A path that skipped this would
                                    // leave the spinner running.
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                                } catch (e: JSONException) {
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                                }
                            },
                            Response.ErrorListener {
                                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                            })
                    // As on the first load, a new queue is created for this one request and
                    // stopped when it finishes.
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(stringRequest)
                } else {
                    val url = "https://api.darksky.net/forecast/" + key +
                            lat + "," + lng + "?exclude=minutely,hourly,alerts,flags"
                    val stringRequest = StringRequest(Request.Method.GET, url,
                            Response.Listener { response ->
                                try {
                                    // Getting Every Json Object in response
                                    val jo = JSONObject(response)
                                    val tZone = jo.getString("timezone")

                                    // Last Update TextView
                                    sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                                    sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                                    if (tZone != null) {
                                        sdf.timeZone = TimeZone.getTimeZone(tZone)
                                        sdf1.timeZone = TimeZone.getTimeZone(tZone)
                                    } else {
                                        sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                        sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                                    }
                                    rootRefreshView.findViewById<TextView>(R.id.mLastUpdate).text = sdf.format(System.currentTimeMillis())
                                    rootRefreshView.findViewById<TextView>(R.id.mTime).text = sdf1.format(System.currentTimeMillis())

                                    // displaying moon angle and illumination
                                    val joArray = jo.getJSONObject("daily").getJSONArray("data")
                                    rootRefreshView.findViewById<TextView>(R.id.tempInMoon).text = joArray.getJSONObject(1).getDouble("temperatureMax").toInt().toString() +
                                            "/" + joArray.getJSONObject(1).getDouble("temperatureMin").toInt() + "\u00B0F"
                                    for (i in 0..joArray.length()) {
                                        if (i < 6) {
                                            setLunarPhases(joArray.getJSONObject(i).getDouble("moonPhase"), imgIdArray[i], textIdArray[i], moonIllArray[i])
                                        }
                                    }
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                                } catch (e: JSONException) {
                                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                                }
                            },
                            Response.ErrorListener {
                                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                            })
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(stringRequest)
                }
            } else {
                // An offline refresh only shows the toast and stops the spinner. It does not fall
                // back to the stored response the way setUpViewData does.
                Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
            }
        }, 3000)
    }

    companion object {
        /**
         * Stores the section number under "SECTION" in the arguments bundle, which onViewCreated
         * reads to choose the location row. Passing it through arguments lets the value survive
         * when the framework recreates the fragment.
         */
        fun newInstance(sectionNumber: Int): MoonPhase {
            val fragment = MoonPhase()
            val args = Bundle()
            args.putInt("SECTION", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }
}
