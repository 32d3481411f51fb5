/*
 * Shows current weather and a five-day outlook for one saved location, with one fragment instance
 * per numbered section. onViewCreated reads the section number stored by newInstance and calls
 * prepareAsyncData. That method loads the location row from the latlng table, then either fetches
 * a forecast with Volley and writes the raw JSON back into that row, or, when offline, renders the
 * JSON already stored there. The "currently" block is drawn inline, while parsing6Days,
 * sunriseSunset and setIconToImage fill the daily rows, sun times and icons. Pull-to-refresh
 * reruns the same load after three seconds.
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
import android.widget.TextClock
import android.widget.TextView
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own swipe-refresh listener, so onRefresh is the only entry point besides
 * onViewCreated that reloads data.
 */
class Fragment1 : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onViewCreated before any load; setIconToImage and sunriseSunset look up views through
     * it, so they must not run before onViewCreated.
     */
    lateinit var rootRefreshView: View
    /**
     * The hosting activity, used for the database helper and the connectivity check.
     */
    internal lateinit var aContext: Context
    /**
     * Scratch JSON holders that parsing6Days overwrites on every call; the daily array is kept
     * here, not returned.
     */
    lateinit var ja00: JSONArray
    /**
     * Whole forecast object and its "currently" child, reassigned on every successful parse in
     * prepareAsyncData.
     */
    lateinit var jo0: JSONObject
    lateinit var jo1: JSONObject
    lateinit var jo02: JSONObject
    lateinit var jo03: JSONObject
    lateinit var jo04: JSONObject
    /**
     * Formatter for the "last update" label, created anew on each parse and given the location's
     * time zone.
     */
    lateinit var sdf: SimpleDateFormat
    /**
     * Default shared preferences; only the boolean "units" is read from it.
     */
    lateinit var sf: SharedPreferences
    lateinit var icon: String
    lateinit var address: String
    /**
     * Context captured in prepareAsyncData; parsing6Days uses it for its error toast, so it must
     * be set before parsing6Days runs.
     */
    lateinit var cc: Context
    /**
     * Last parsed rain rate, stored as a field but only used to build the label text.
     */
    var precipIntensity: Double = 0.0
    /**
     * Coordinates from the latlng row; the Volley callback reads these fields rather than local
     * copies when it computes sun times.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    /**
     * Mirror of the "units" preference: true selects metric (units=si, °C, m/s, km), false selects
     * the service's default units shown as °F, mph and mi.
     */
    var unit: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent and without attaching; the fragment manager attaches the
        // returned view.
        return inflater.inflate(R.layout.fragment1, null, false)
    }

    /**
     * Stores the root view and activity first, because prepareAsyncData and its helpers depend on
     * both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootRefreshView = view
        aContext = activity!!
        // Null when no arguments were set, in which case no branch below matches and nothing
        // loads.
        val i = arguments?.getInt(ARG_SECTION_NUMBER)

        // Only sections 0 through 9 trigger a load; any other number leaves the layout in its
        // inflated state.
        when (i) {
            0 -> prepareAsyncData(0, rootRefreshView)
            1 -> prepareAsyncData(1, rootRefreshView)
            2 -> prepareAsyncData(2, rootRefreshView)
            3 -> prepareAsyncData(3, rootRefreshView)
            4 -> prepareAsyncData(4, rootRefreshView)
            5 -> prepareAsyncData(5, rootRefreshView)
            6 -> prepareAsyncData(6, rootRefreshView)
            7 -> prepareAsyncData(7, rootRefreshView)
            8 -> prepareAsyncData(8, rootRefreshView)
            9 -> prepareAsyncData(9, rootRefreshView)
        }
    }

    /**
     * Loads and renders one location. Row id is section + 1, so section 0 reads row 1 and section
     * 9 reads row 10. Online, the forecast is requested asynchronously and the row is updated when
     * the response arrives. Offline, a toast is shown and the stored JSON in column 6 is rendered
     * immediately. The units preference decides the query string and the unit suffixes.
     */
    @SuppressLint("SetTextI18n")
    private fun prepareAsyncData(i: Int, vieww: View) {
        // Re-registers the listener on each load, which is harmless because the same fragment is
        // set every time.
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe)
        swipeRefreshLayout.setOnRefreshListener(this)
        val progBar = requireView().findViewById<RelativeLayout>(R.id.f1pBar)
        progBar.visibility = View.VISIBLE
        val mainConta = requireView().findViewById<RelativeLayout>(R.id.mainContainer)
        // Dims the content while loading; each success path and each JSON or network error path
        // sets alpha back to 1 and hides the progress bar.
        mainConta.alpha=0.3f
        // Weekday labels depend only on the device clock, so they are filled before any data
        // arrives.
        displayAllDayName()
        sf = PreferenceManager.getDefaultSharedPreferences(context)
        cc = context!!
        // One of ten keys is picked for each request; see getRandomKey.
        val key = getRandomKey()
        val databaseReference = MyDataBase(aContext)
        val sqLiteDatabase = databaseReference.readableDatabase
        // The section index is an Int, so the concatenated id is always a plain number. An empty
        // result skips all rendering.
        val cursor = sqLiteDatabase.rawQuery("select * from latlng where id=" + (i + 1), null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Column layout read here: 2 is the place name, 3 latitude, 4 longitude, and 6
            // (offline path) the stored forecast JSON.
            address = cursor.getString(2)
            val naming = requireView().findViewById<TextView>(R.id.naming)
            naming.text = address
            lat = cursor.getDouble(3)
            lng = cursor.getDouble(4)
            // Read on every load, so changing the preference takes effect on the next refresh.
            unit = sf.getBoolean("units", false)
            if (unit) {
                if (ConnectivityInfo.isOnline(aContext)) {
                    // The key string ends with "/", so appending "lat,lng" forms the last path
                    // segment, e.g. key + "28.6,77.2". The "minutely", "alerts" and "flags" blocks
                    // are excluded, and units=si requests metric values.
                    val url = "https://api.darksky.net/forecast/" + key + lat + "," + lng + "?exclude=minutely,alerts,flags&units=si"
                    // Volley delivers this listener on the main thread, so the view updates below
                    // run there. The cursor is already closed by the time it runs; only lat, lng
                    // and the database handle are used.
                    val req = StringRequest(Request.Method.GET, url, Response.Listener { response ->
                        try {
                            jo0 = JSONObject(response)
                            val timeZone = jo0.getString("timezone")
                            // The response's "timezone" string drives the sun times, the clock
                            // widget and the last-update formatter, so a missing key aborts the
                            // whole parse into the catch.
                            sunriseSunset(lat, lng, timeZone)
                            vieww.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                            sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                            // Caches the raw response and its time zone in the location's row,
                            // which the offline branch later reads back.
                            val cv = ContentValues()
                            cv.put("weatherData", response)
                            cv.put("timezone", timeZone)
                            val no = (i + 1).toString()
                            sqLiteDatabase.update("latlng", cv, "id=?", arrayOf(no))
                            sdf.timeZone = TimeZone.getTimeZone(timeZone)
                            // Shows the time of this render in the location's own zone, e.g. "Mar
                            // 05 07:42 PM".
                            vieww.findViewById<TextView>(R.id.lastupdate).setText(sdf.format(System.currentTimeMillis()))
                            jo1 = jo0.getJSONObject("currently")
                            icon = jo1.getString("icon")
                            // The main icon id also triggers the grow animation inside
                            // setIconToImage.
                            setIconToImage(icon, R.id.f1_m_icon)
                            // The raw icon keyword, such as "partly-cloudy-day", is shown as the
                            // condition text.
                            vieww.findViewById<TextView>(R.id.clouds).setText(icon)
                            precipIntensity = jo1.getDouble("precipIntensity")
                            vieww.findViewById<TextView>(R.id.precipVal).setText(precipIntensity.toString() + "mm/h")
                            // toInt() truncates toward zero, so 21.9 shows "21°C" and -3.7 shows
                            // "-3°C".
                            vieww.findViewById<TextView>(R.id.f1c_t).setText(jo1.getDouble("temperature").toInt().toString() + "\u00B0C")
                            vieww.findViewById<TextView>(R.id.f1f_l).setText(jo1.getDouble("apparentTemperature").toInt().toString() + "\u00B0C")
                            vieww.findViewById<TextView>(R.id.dewPoint).setText(jo1.getDouble("dewPoint").toInt().toString() + "\u00B0C")
                            // Humidity arrives as a fraction: 0.634 × 100 = 63.4, rounded to
                            // "63%".
                            vieww.findViewById<TextView>(R.id.humidityVal).setText(Math.round(jo1.getDouble("humidity") * 100).toString() + "%")
                            // get() keeps the JSON number as given, so 3.5 prints "3.5m/s" with no
                            // rounding.
                            vieww.findViewById<TextView>(R.id.windVal).setText(jo1.get("windSpeed").toString() + "m/s")
                            vieww.findViewById<TextView>(R.id.pressure).setText(jo1.get("pressure").toString() + "hpa")
                            vieww.findViewById<TextView>(R.id.uvIndex).setText(jo1.getInt("uvIndex").toString())
                            // The daily block is parsed from the same response string; its own
                            // JSON errors are caught inside parsing6Days and do not stop the
                            // visibility and progress lines below.
                            parsing6Days(response, vieww, 'C')
                            vieww.findViewById<TextView>(R.id.visibility).setText(jo1.get("visibility").toString() + "km")
                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                        } catch (e: JSONException) {
                            // A JSONException anywhere above leaves earlier fields filled and
                            // later ones unchanged, but always restores the loading overlay.
                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                        }
                    }, Response.ErrorListener {
                        // Network or HTTP errors render nothing and only clear the loading state.
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                    })
                    // A new Volley queue is created on every load and refresh, and stopped once
                    // its request has finished.
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(req)
                } else {
                    // Falls back to the forecast JSON already stored in the row; nothing is
                    // written back on this path.
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                    val data = cursor.getString(6)
                    try {
                        // An empty cache column is routed into the same catch as malformed JSON,
                        // so the overlay is cleared either way.
                        if(data==null)
                            throw JSONException("String is null")
                        else {

                        // Same rendering steps as the online metric branch, except that no
                        // database update takes place.
                        jo0 = JSONObject(data)
                        val timeZone = jo0.getString("timezone")
                        sunriseSunset(lat, lng, timeZone)
                        vieww.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf.timeZone = TimeZone.getTimeZone(timeZone)
                        vieww.findViewById<TextView>(R.id.lastupdate).setText(sdf.format(System.currentTimeMillis()))
                        jo1 = jo0.getJSONObject("currently")
                        icon = jo1.getString("icon")
                        setIconToImage(icon, R.id.f1_m_icon)
                        vieww.findViewById<TextView>(R.id.clouds).setText(icon)
                        precipIntensity = jo1.getDouble("precipIntensity")
                        vieww.findViewById<TextView>(R.id.precipVal).setText(precipIntensity.toString() + "mm/h")
                        vieww.findViewById<TextView>(R.id.f1c_t).setText(jo1.getDouble("temperature").toInt().toString() + "\u00B0C")
                        vieww.findViewById<TextView>(R.id.f1f_l).setText(jo1.getDouble("apparentTemperature").toInt().toString() + "\u00B0C")
                        vieww.findViewById<TextView>(R.id.dewPoint).setText(jo1.getDouble("dewPoint").toInt().toString() + "\u00B0C")
                        vieww.findViewById<TextView>(R.id.humidityVal).setText(Math.round(jo1.getDouble("humidity") * 100).toString() + "%")
                        vieww.findViewById<TextView>(R.id.windVal).setText(jo1.get("windSpeed").toString() + "m/s")
                        vieww.findViewById<TextView>(R.id.pressure).setText(jo1.get("pressure").toString() + "hpa")
                        vieww.findViewById<TextView>(R.id.uvIndex).setText(jo1.getInt("uvIndex").toString())
                        // Parses the stored string, not a response, so the daily rows show
                        // whatever was last cached.
                        parsing6Days(data, vieww, 'C')
                        vieww.findViewById<TextView>(R.id.visibility).setText(jo1.get("visibility").toString() + "km")
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                    }
                    } catch (e: JSONException) {
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                    }
                }
            } else {
                // Imperial branch: same flow as the metric branch above, with default units in the
                // query and °F, in/h, mph and mi suffixes.
                if (ConnectivityInfo.isOnline(aContext)) {
                    // Omits the units parameter, so the service returns its default units, which
                    // the labels below show as Fahrenheit and miles.
                    val url = "https://api.darksky.net/forecast/" + key + lat + "," + lng + "?exclude=minutely,alerts,flags"
                    val req = StringRequest(Request.Method.GET, url, Response.Listener { response ->
                        try {
                            jo0 = JSONObject(response)
                            val timeZone = jo0.getString("timezone")
                            sunriseSunset(lat, lng, timeZone)
                            vieww.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                            sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                            val cv = ContentValues()
                            cv.put("weatherData", response)
                            cv.put("timezone", timeZone)
                            val no = (i + 1).toString()
                            sqLiteDatabase.update("latlng", cv, "id=?", arrayOf(no))
                            sdf.timeZone = TimeZone.getTimeZone(timeZone)
                            vieww.findViewById<TextView>(R.id.lastupdate).setText(sdf.format(System.currentTimeMillis()))
                            jo1 = jo0.getJSONObject("currently")
                            icon = jo1.getString("icon")
                            setIconToImage(icon, R.id.f1_m_icon)
                            vieww.findViewById<TextView>(R.id.clouds).setText(icon)
                            precipIntensity = jo1.getDouble("precipIntensity")
                            // Rain rate is labelled in inches per hour here, versus mm/h in the
                            // metric branch.
                            vieww.findViewById<TextView>(R.id.precipVal).setText(precipIntensity.toString() + "in/h")
                            vieww.findViewById<TextView>(R.id.f1c_t).setText(jo1.getDouble("temperature").toInt().toString() + "\u00B0F")
                            vieww.findViewById<TextView>(R.id.f1f_l).setText(jo1.getDouble("apparentTemperature").toInt().toString() + "\u00B0F")
                            vieww.findViewById<TextView>(R.id.dewPoint).setText(jo1.getDouble("dewPoint").toInt().toString() + "\u00B0F")
                            vieww.findViewById<TextView>(R.id.humidityVal).setText(Math.round(jo1.getDouble("humidity") * 100).toString() + "%")
                            vieww.findViewById<TextView>(R.id.windVal).setText(jo1.get("windSpeed").toString() + "mph")
                            // Pressure keeps the "hpa" suffix in both unit modes.
                            vieww.findViewById<TextView>(R.id.pressure).setText(jo1.get("pressure").toString() + "hpa")
                            vieww.findViewById<TextView>(R.id.uvIndex).setText(jo1.getInt("uvIndex").toString())
                            // 'F' is appended after the degree sign in each daily min/max label.
                            parsing6Days(response, vieww, 'F')
                            vieww.findViewById<TextView>(R.id.visibility).setText(jo1.get("visibility").toString() + "mi")
                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                        } catch (e: JSONException) {
                            vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                            vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                        }
                    }, Response.ErrorListener {
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                    })
                    // Same per-request queue that stops itself after the request, as in the metric
                    // branch.
                    val requestQueue = Volley.newRequestQueue(context)
                    requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                    requestQueue.add(req)
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                    // Reads the same column 6 cache as the metric offline path.
                    val data = cursor.getString(6)
                    try {
                        if(data==null)
                            throw JSONException("String is null")
                        else{

                        jo0 = JSONObject(data)
                        val timeZone = jo0.getString("timezone")
                        sunriseSunset(lat, lng, timeZone)
                        vieww.findViewById<TextClock>(R.id.currentTime).timeZone = timeZone
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf.timeZone = TimeZone.getTimeZone(timeZone)
                        vieww.findViewById<TextView>(R.id.lastupdate).setText(sdf.format(System.currentTimeMillis()))
                        jo1 = jo0.getJSONObject("currently")
                        icon = jo1.getString("icon")
                        setIconToImage(icon, R.id.f1_m_icon)
                        vieww.findViewById<TextView>(R.id.clouds).setText(icon)
                        precipIntensity = jo1.getDouble("precipIntensity")
                        vieww.findViewById<TextView>(R.id.precipVal).setText(precipIntensity.toString() + "in/h")
                        vieww.findViewById<TextView>(R.id.f1c_t).setText(jo1.getDouble("temperature").toInt().toString() + "\u00B0F")
                        vieww.findViewById<TextView>(R.id.f1f_l).setText(jo1.getDouble("apparentTemperature").toInt().toString() + "\u00B0F")
                        vieww.findViewById<TextView>(R.id.dewPoint).setText(jo1.getDouble("dewPoint").toInt().toString() + "\u00B0F")
                        vieww.findViewById<TextView>(R.id.humidityVal).setText(Math.round(jo1.getDouble("humidity") * 100).toString() + "%")
                        vieww.findViewById<TextView>(R.id.windVal).setText(jo1.get("windSpeed").toString() + "mph")
                        vieww.findViewById<TextView>(R.id.pressure).setText(jo1.get("pressure").toString() + "hpa")
                        vieww.findViewById<TextView>(R.id.uvIndex).setText(jo1.getInt("uvIndex").toString())
                        parsing6Days(data, vieww, 'F')
                        vieww.findViewById<TextView>(R.id.visibility).setText(jo1.get("visibility").toString() + "mi")
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                    }
                    } catch (e: JSONException) {
                        vieww.findViewById<RelativeLayout>(R.id.f1pBar).visibility = View.INVISIBLE
                        vieww.findViewById<RelativeLayout>(R.id.mainContainer).alpha=1f
                    }
                }
            }
        }
        // Closed right after the synchronous part of the load; the pending network callback does
        // not use the cursor.
        cursor.close()
    }

    /**
     * Picks one of ten key prefixes with equal odds. nextInt(10) yields 0 to 9 and every value has
     * a branch, so the initial assignment is always replaced.
     */
    internal fun getRandomKey(): String {
        val rKey = Random().nextInt(10)
        var key = "YOUR_DARKSKY_API_KEY_5/"
        when (rKey) {
            0 -> key = "YOUR_DARKSKY_API_KEY_0/"
            1 -> key = "YOUR_DARKSKY_API_KEY_1/"
            2 -> key = "YOUR_DARKSKY_API_KEY_2/"
            3 -> key = "YOUR_DARKSKY_API_KEY_3/"
            4 -> key = "YOUR_DARKSKY_API_KEY_4/"
            5 -> key = "YOUR_DARKSKY_API_KEY_5/"
            6 -> key = "YOUR_DARKSKY_API_KEY_6/"
            7 -> key = "YOUR_DARKSKY_API_KEY_7/"
            8 -> key = "YOUR_DARKSKY_API_KEY_8/"
            9 -> key = "YOUR_DARKSKY_API_KEY_9/"
        }
        // Returned with its trailing "/" so the caller can append coordinates directly.
        return key
    }

    /**
     * Sets the drawable for a forecast icon keyword on the view with the given id, found under
     * rootRefreshView. It is used for both the main icon and the five daily icons.
     */
    private fun setIconToImage(icon: String, iconId: Int) {
        val ivdailyIcon = rootRefreshView.findViewById<ImageView>(iconId)
        // An unmatched keyword, including any not listed, leaves the image as it was. "Clear" and
        // "clear-day" share one drawable.
        when (icon) {
            "partly-cloudy-night" -> ivdailyIcon.setImageResource(R.mipmap.partly_cloud_night)
            "cloudy" -> ivdailyIcon.setImageResource(R.mipmap.clouds)
            "clear-day" -> ivdailyIcon.setImageResource(R.mipmap.clear_weather)
            "fog" -> ivdailyIcon.setImageResource(R.mipmap.fog)
            "rain" -> ivdailyIcon.setImageResource(R.mipmap.cloudy_rain)
            "wind" -> ivdailyIcon.setImageResource(R.mipmap.wind_rain)
            "Clear" -> ivdailyIcon.setImageResource(R.mipmap.clear_weather)
            "clear-night" -> ivdailyIcon.setImageResource(R.mipmap.clear_night)
            "cloudy-night" -> ivdailyIcon.setImageResource(R.mipmap.cloudy_night)
            "partly-cloudy-day" -> ivdailyIcon.setImageResource(R.mipmap.partly_cloudy)
        }

        // Only the main current-conditions icon is animated; the daily icons are set without
        // motion.
        if (iconId == R.id.f1_m_icon) {
            // Animates from the view's current scale to 19× on both axes over one second. A second
            // call starting at 19 produces no visible change.
            val scaleX = ObjectAnimator.ofFloat(ivdailyIcon, "scaleX", 19.0f)
            val scaleY = ObjectAnimator.ofFloat(ivdailyIcon, "scaleY", 19.0f)
            val scx = AnimatorSet()
            scx.duration = 1000
            scx.playTogether(scaleX, scaleY)
            scx.start()
        }
    }

    /**
     * Computes today's official sunrise and sunset for the coordinates and the given zone ID, then
     * writes them into the sunrise and sunset labels.
     */
    internal fun sunriseSunset(lati: Double, longi: Double, zoneId: String) {
        // The calculator's Location takes coordinates as strings, so the doubles are converted
        // with toString().
        val location = Location(lati.toString(), longi.toString())
        val calculator = SunriseSunsetCalculator(location, zoneId)
        // The date comes from the device's current calendar, and the result is a Calendar in the
        // given zone.
        var calendar = calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance())
        val sunrise = rootRefreshView.findViewById<TextView>(R.id.sunrise)
        // The formatter keeps the device's default time zone, so the label shows the instant
        // formatted for the device zone, e.g. "06:12 AM".
        val sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())
        sunrise.text = sdf.format(calendar.timeInMillis)
        calendar = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance())
        val sunset = rootRefreshView.findViewById<TextView>(R.id.sunsetVal)
        val sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
        sunset.text = sdf1.format(calendar.timeInMillis)
    }

    /**
     * Labels the next five days by adding whole days in milliseconds to the current time:
     * 86,400,000 ms is one day, so 172,800,000 is two days, up to 432,000,000 for five.
     */
    private fun displayAllDayName() {
        // "EEE" gives the locale's short weekday name, e.g. "Tue" when today is Monday.
        requireView().findViewById<TextView>(R.id.n1day).setText(SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 86400000))
        requireView().findViewById<TextView>(R.id.n2day).setText(SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 172800000))
        requireView().findViewById<TextView>(R.id.n3day).setText(SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 259200000))
        requireView().findViewById<TextView>(R.id.n4day).setText(SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 345600000))
        requireView().findViewById<TextView>(R.id.n5day).setText(SimpleDateFormat("EEE", Locale.getDefault()).format(System.currentTimeMillis() + 432000000))
    }

    /**
     * Parses the "daily.data" array of a forecast JSON string into four parallel lists indexed by
     * day. It writes today's max/min plus the next five days' max/min, icon keyword and icon. The
     * character c is appended after the degree sign.
     */
    @SuppressLint("SetTextI18n")
    fun parsing6Days(data: String, vieww: View, c: Char) {
        // The times are collected but not displayed; only the icon, min and max lists are read
        // below.
        var weatherTime = ArrayList<Long>()
        var weatherIcon = ArrayList<String>()
        var weatherMin = ArrayList<Double>()
        var weatherMax = ArrayList<Double>()
        try {
            jo02 = JSONObject(data)
            jo03 = jo02.getJSONObject("daily")
            ja00 = jo03.getJSONArray("data")
            // add(index, value) with index equal to the current size appends, so list position
            // matches the array position.
            for (in1 in 0 until ja00.length()) {
                jo04 = ja00.getJSONObject(in1)
                weatherTime.add(in1, jo04.getLong("time"))
                val iconType = jo04.getString("icon")
                weatherIcon.add(in1, iconType)
                weatherMin.add(in1, jo04.getDouble("temperatureMin"))
                weatherMax.add(in1, jo04.getDouble("temperatureMax"))
            }
            // Day 0 is today and goes in the main card, e.g. max 25.6 and min 14.2 with 'C' give
            // "25/14°C".
            vieww.findViewById<TextView>(R.id.f1m_min).setText(weatherMax[0].toInt().toString() + "/" + weatherMin[0].toInt() + "°" + c)
            // Days 1 to 5 line up with the weekday labels that displayAllDayName sets for +1 to +5
            // days.
            vieww.findViewById<TextView>(R.id.n1Day).setText(weatherMax[1].toInt().toString() + "/" + weatherMin[1].toInt() + "°" + c)
            vieww.findViewById<TextView>(R.id.n2Day).setText(weatherMax[2].toInt().toString() + "/" + weatherMin[2].toInt() + "°" + c)
            vieww.findViewById<TextView>(R.id.n3Day).setText(weatherMax[3].toInt().toString() + "/" + weatherMin[3].toInt() + "°" + c)
            vieww.findViewById<TextView>(R.id.n4Day).setText(weatherMax[4].toInt().toString() + "/" + weatherMin[4].toInt() + "°" + c)
            vieww.findViewById<TextView>(R.id.n5Day).setText(weatherMax[5].toInt().toString() + "/" + weatherMin[5].toInt() + "°" + c)
            // Condition text for each following day is the raw icon keyword.
            vieww.findViewById<TextView>(R.id.mIstCloud).setText(weatherIcon[1])
            vieww.findViewById<TextView>(R.id.mTwoCloud).setText(weatherIcon[2])
            vieww.findViewById<TextView>(R.id.mThrCloud).setText(weatherIcon[3])
            vieww.findViewById<TextView>(R.id.mFourCloud).setText(weatherIcon[4])
            vieww.findViewById<TextView>(R.id.mFifCloud).setText(weatherIcon[5])
            // Daily icon ids do not match f1_m_icon, so these are set without the scale animation.
            setIconToImage(weatherIcon[1], R.id.next1)
            setIconToImage(weatherIcon[2], R.id.next2)
            setIconToImage(weatherIcon[3], R.id.next3)
            setIconToImage(weatherIcon[4], R.id.next4)
            setIconToImage(weatherIcon[5], R.id.next5)
        } catch (e: JSONException) {
            // Shows the JSON error text through cc, which prepareAsyncData sets before any call
            // here.
            Toast.makeText(cc, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Waits three seconds on the main looper, then reloads the same section and stops the spinner.
     * The spinner stops once the request is queued, not when the response arrives.
     */
    @SuppressLint("SetTextI18n")
    override fun onRefresh() {
        Handler().postDelayed({
            // Skips the reload if the view was destroyed during the delay, since requireView()
            // would throw.
            if (view == null) return@postDelayed
            val i = arguments?.getInt(ARG_SECTION_NUMBER)
            if (i != null) {
                // Uses the same section number as the first load, so the same database row is
                // fetched and updated.
                prepareAsyncData(i, rootRefreshView)
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
        }, 3000)
    }
    companion object {
        /**
         * Bundle key for the section number that newInstance writes and onViewCreated and
         * onRefresh read.
         */
        private val ARG_SECTION_NUMBER = "section_number"

        //this function is used to get the instance of fragment.
        fun newInstance(sectionNumber: Int): Fragment1 {
            val fragment1 = Fragment1()
            val args = Bundle()
            // The section number chooses the latlng row (number + 1); only 0 to 9 cause a load.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber)
            fragment1.arguments = args
            return fragment1
        }
    }
}
