/*
 * Shows a six-day moon phase and illumination panel and a next-day temperature range for a
 * location read from shared preferences, inside a swipe-to-refresh fragment. newInstance stores a
 * section number, and onViewCreated uses it to call setUpViewData. setUpViewData reads the
 * coordinates, address and unit choice, dims the panel and sends a forecast request through
 * Volley. Both that response handler and the delayed handler in onRefresh read the timezone and
 * the daily data array. They pass each of the first six days' moonPhase to setLunarPhases with the
 * matching entries of the three parallel id arrays. onRefresh reuses the sf, lat, lng and address
 * fields that setUpViewData fills, so it depends on that first load having run.
 */
package com.miralio.ankush.allweather.RemoteCityData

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
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.ConnectivityInfo

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own refresh listener, so the swipe layout calls onRefresh here when the user
 * pulls down.
 */
class MoonPhaseRemote : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled from the "lat" and "lng" preference strings in setUpViewData; onRefresh sends these
     * stored values without reading preferences again.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * True sends units=si and labels the temperature °C; false sends no units parameter and labels
     * it °F. It is read again on every load and refresh.
     */
    var unit = false
    /**
     * Label of the remote location shown in mNaming; being lateinit, reading it before
     * setUpViewData has run throws.
     */
    lateinit var address:String
    /**
     * Base context of the host activity, kept for the connectivity checks in setUpViewData and
     * onRefresh.
     */
    private lateinit var aContext: Context
    lateinit var sf : SharedPreferences
    lateinit var rootRefreshView : View
    /**
     * Both formatters are recreated in each response and set to that response's timezone: sdf
     * gives date and time for the last-update label, sdf1 gives time only.
     */
    lateinit var sdf : SimpleDateFormat
    lateinit var sdf1 : SimpleDateFormat

    /**
     * These three arrays are parallel: index i holds the phase-name text id, the image id and the
     * illumination text id for the i-th day slot, and index 0 is the large main moon. All three
     * must keep six entries in the same order, because the response loops index them by day.
     */
    val textIdArray = arrayOf(R.id.moonAngle,R.id.mIstCloud,R.id.mTwoCloud,R.id.mThrCloud,
            R.id.mFourCloud,R.id.mFifCloud)
    val imgIdArray = arrayOf(R.id.mImg,R.id.mp1,R.id.mp2,R.id.mp3,R.id.mp4,R.id.mp5)
    val moonIllArray = arrayOf(R.id.moonIllum,R.id.moonIllum1,R.id.moonIllum2,R.id.moonIllum3
            ,R.id.moonIllum4,R.id.moonIllum5)

    /**
     * Only inflates the layout; lookups wait for onViewCreated, where this.view is already set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater,container,savedInstanceState)
        return inflater.inflate(R.layout.moon_phase, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept so setLunarPhases and the delayed refresh code can find child views without going
        // through the fragment's view property.
        rootRefreshView = view
        aContext = activity!!.baseContext
        val refresh = this.view!!.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe)
        refresh.setOnRefreshListener(this)
        // Each section from 0 to 9 loads the same way. A missing argument or any other number
        // matches no branch, so nothing loads and sf, address and the other lateinit fields stay
        // unset.
        when (arguments?.getInt("SECTION")) {
            0 -> {
                setUpViewData(0, rootRefreshView)
            }
            1 -> {
                setUpViewData(1, rootRefreshView)
            }
            2 -> {
                setUpViewData(2, rootRefreshView)
            }
            3 -> {
                setUpViewData(3, rootRefreshView)
            }
            4 -> {
                setUpViewData(4, rootRefreshView)
            }
            5 -> {
                setUpViewData(5, rootRefreshView)
            }
            6 -> {
                setUpViewData(6, rootRefreshView)
            }
            7 -> {
                setUpViewData(7, rootRefreshView)
            }
            8 -> {
                setUpViewData(8, rootRefreshView)
            }
            9 -> {
                setUpViewData(9, rootRefreshView)
            }
        }
    }
    /**
     * Starts the first load. It shows the progress overlay and dims the moon container, then
     * restores both on every outcome: success, JSON error, network error or no connection. The
     * index argument does not change the request.
     */
    @SuppressLint("SetTextI18n")
    private fun setUpViewData(index : Int, vieww : View){
        val pBar = view!!.findViewById<RelativeLayout>(R.id.f4pBar)
        pBar.visibility = View.VISIBLE
        val moonContainer = view!!.findViewById<RelativeLayout>(R.id.moonContainer)
        // Dims the panel to 30% opacity while loading; every exit path below sets it back to 1.
        moonContainer.alpha = 0.3f
        // Day labels come from the device clock, so they are filled before the request and appear
        // even if the request fails.
        displayAllDayName()
        val randomKey = getRandomKey()
        sf = PreferenceManager.getDefaultSharedPreferences(activity)
        lat = sf.getString("lat","")!!.toDouble()
        lng = sf.getString("lng","")!!.toDouble()
        address = sf.getString("remoteAddress","")!!
        val naming = view!!.findViewById<TextView>(R.id.mNaming)
        naming.text = address
        unit = sf.getBoolean("units",false)
        val url : String
        if(unit){
            //if Si units are there
            if(ConnectivityInfo.isOnline(aContext)){
                // The key string ends in a slash, so the coordinates follow it directly in the
                // path. The exclude list drops the minutely, alerts and flags blocks, and units=si
                // asks for metric values.
                url = "https://api.darksky.net/forecast/" + randomKey+ lat + "," + lng+"?exclude=minutely,alerts,flags&units=si"
                // Volley delivers both listeners on the main thread, so they can update views
                // directly.
                val request = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
                    try {
                        //getting current time
                        val json = JSONObject(response)
                        // getString throws JSONException when "timezone" is absent, which the
                        // catch below handles. Otherwise both formatters show times in the
                        // forecast location's zone rather than the device's.
                        val tt = json.getString("timezone")
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                        if(tt != null) {
                            sdf.timeZone = TimeZone.getTimeZone(tt)
                            sdf1.timeZone = TimeZone.getTimeZone(tt)
                        }else {
                            sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                            sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                        }
                        val v = vieww.findViewById<TextView>(R.id.mLastUpdate)
                        // The shown time is the device clock at the moment the response arrives,
                        // formatted in the remote zone, not a time taken from the response.
                        v.text = sdf.format(System.currentTimeMillis())
                        val tm = vieww.findViewById<TextView>(R.id.mTime)
                        tm.text = sdf1.format(System.currentTimeMillis())


                        //setting text first
                        val weekData = json.getJSONObject("daily")
                        val objectData = weekData.getJSONArray("data")
                        val txtView = vieww.findViewById<TextView>(R.id.tempInMoon)
                        // The range comes from the second entry, index 1, of daily.data, and toInt
                        // truncates toward zero: 12.8 shows as 12 and -3.7 as -3.
                        val minTemp = objectData.getJSONObject(1).getDouble("temperatureMin").toInt()
                        val maxTemp = objectData.getJSONObject(1).getDouble("temperatureMax").toInt()
                        txtView.text =  minTemp.toString()+"/" + maxTemp+ "\u00B0C"

                        // Only indexes 0 to 5 are used, so the first six daily entries fill the
                        // six slots. With fewer than six entries, getJSONObject throws once i
                        // reaches the array length, and the catch below ends the load with the
                        // later slots left as they were.
                        for (i in 0..objectData.length()){
                            if(i<6) {
                                // Store each moonphase item in JSON Object
                                val object0 = objectData.getJSONObject(i)
                                setLunarPhases(object0.getDouble("moonPhase"), imgIdArray[i],textIdArray[i]
                                        ,moonIllArray[i])
                                //putting values on each view
                            }
                        }
                        vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                        vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
                    } catch (e: JSONException) {
                        vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                        vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
                    }
                }, Response.ErrorListener { error ->
                    vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                    vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
                })
                // A new queue is made for each request, and the finished listener stops it once
                // this one request completes, so its worker threads do not keep running.
                val requestQueue = Volley.newRequestQueue(context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(request)
            }else{
                // When offline, no request is made; the toast explains why the panel stays
                // unchanged.
                Toast.makeText(activity,"No Internet Connection", Toast.LENGTH_LONG).show()
                vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
            }
        }else {
            // Otherwise imperial units
            if(ConnectivityInfo.isOnline(aContext)){
                // Same request without a units parameter, so the temperatures are labelled °F
                // below; the parsing steps match the SI branch.
                url = "https://api.darksky.net/forecast/" + randomKey + lat + "," + lng+"?exclude=minutely,alerts,flags"
                val request = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
                    try {
                        //getting current time
                        val json = JSONObject(response)
                        val tt = json.getString("timezone")
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                        if(tt != null) {
                            sdf.timeZone = TimeZone.getTimeZone(tt)
                            sdf1.timeZone = TimeZone.getTimeZone(tt)
                        }else {
                            sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                            sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                        }
                        val v = vieww.findViewById<TextView>(R.id.mLastUpdate)
                        v.text = sdf.format(System.currentTimeMillis())
                        val tm = vieww.findViewById<TextView>(R.id.mTime)
                        tm.text = sdf1.format(System.currentTimeMillis())


                        //setting text first
                        val weekData = json.getJSONObject("daily")
                        val objectData = weekData.getJSONArray("data")
                        val txtView = vieww.findViewById<TextView>(R.id.tempInMoon)
                        val minTemp = objectData.getJSONObject(1).getDouble("temperatureMin").toInt()
                        val maxTemp = objectData.getJSONObject(1).getDouble("temperatureMax").toInt()
                        txtView.text =  minTemp.toString()+"/" + maxTemp+ "\u00B0F"

                        for (i in 0..objectData.length()){
                            if(i<6) {
                                // Store each moonphase item in JSON Object
                                val object0 = objectData.getJSONObject(i)
                                setLunarPhases(object0.getDouble("moonPhase"), imgIdArray[i],textIdArray[i]
                                        ,moonIllArray[i])
                                //putting values on each view
                            }
                        }
                        vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                        vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
                    } catch (e: JSONException) {
                        vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                        vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
                    }
                }, Response.ErrorListener { error ->
                    vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                    vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
                })
                val requestQueue = Volley.newRequestQueue(context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(request)
            }else{
                Toast.makeText(activity,"No Internet Connection", Toast.LENGTH_LONG).show()
                vieww.findViewById<RelativeLayout>(R.id.f4pBar).setVisibility(View.INVISIBLE)
                vieww.findViewById<RelativeLayout>(R.id.moonContainer).setAlpha(1f)
            }
        }
    }

    /**
     * Picks one of ten key prefixes with equal chance on each call, so requests are spread across
     * them. Each value ends in a slash because callers append the coordinates right after it.
     */
    fun getRandomKey() : String{
        return when(Random().nextInt(10)){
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

    @SuppressLint("SetTextI18n")
    fun setLunarPhases(pValue : Double, imgId : Int,textId : Int,moonIllId : Int){
        // Both lookups search rootRefreshView, so this must not run before onViewCreated has
        // stored it.
        val viewImg = rootRefreshView.findViewById<ImageView>(imgId)
        val viewText = rootRefreshView.findViewById<TextView>(textId)

        // The phase fraction is cut to a whole percent by truncation. 0 is new moon, 1–24 waxing
        // crescent, 25 first quarter, 26–49 waxing gibbous, 50 full, 51–74 waning gibbous, 75 last
        // quarter and 76–99 waning crescent. For example 0.125 becomes 12, a waxing crescent, and
        // 0.625 becomes 62, a waning gibbous. A value giving 100 or more, or less than 0, matches
        // no branch and leaves the image and text as they were.
        when((pValue * 100).toInt()) {
            0    	-> {
                viewImg.setImageResource(R.mipmap.ic_new_moon)
                viewText.text = "New Moon"
            }
            in 1 .. 24      -> {
                viewImg.setImageResource(R.mipmap.ic_wax_cres)
                viewText.text = "Waxing Crescent"
            }
            25     	-> {
                viewImg.setImageResource(R.mipmap.ic_first_quarter)
                viewText.text = "First Quarter"
            }
            in 26 .. 49     -> {
                viewImg.setImageResource(R.mipmap.ic_wax_gibb)
                viewText.text = "Waxing Gibbous"

            }
            50    	-> {
                viewImg.setImageResource(R.mipmap.ic_full_moon)
                viewText.text = "Full Moon"
            }
            in 51 .. 74     -> {
                viewImg.setImageResource(R.mipmap.ic_wan_gibb)
                viewText.text = "Wanning Gibbous"
            }
            75     	-> {
                viewImg.setImageResource(R.mipmap.ic_last_quarter)
                viewText.text = "Last Quarter"
            }
            in 76 .. 99     -> {
                viewImg.setImageResource(R.mipmap.ic_wan_cresc)
                viewText.text = "Wanning Crescent"
            }
        }
        // Illumination rises linearly to 100% at 0.5 and falls back to 0% at 1.0. For example 0.25
        // gives 0.25*2*100 = 50%, and 0.625 gives 100 - (0.125*2*100) = 75%; toInt truncates any
        // fraction.
        if(pValue<=0.5){
            val illumination = rootRefreshView.findViewById<TextView>(moonIllId)
            illumination.text = (pValue*2* 100).toInt().toString()+"%"
        }else if(pValue>0.5){
            val illumination = rootRefreshView.findViewById<TextView>(moonIllId)
            illumination.text = (100-( (pValue-0.5)*2* 100)).toInt().toString()+"%"
        }
        // Only the main slot animates, growing its X and Y scale together to 19 times over 1000
        // ms. Each ObjectAnimator has one target value, so later calls animate from the current
        // scale to the same target.
        if(imgId == R.id.mImg){
            val scaleUpX = ObjectAnimator.ofFloat(viewImg, "scaleX", 19f)
            val scaleUpY = ObjectAnimator.ofFloat(viewImg, "scaleY", 19f)
            val scaleUp = AnimatorSet()
            scaleUp.duration = 1000
            scaleUp.playTogether(scaleUpX, scaleUpY)
            scaleUp.start()
        }
    }

    /**
     * Labels the five small slots with the short weekday name for 1 to 5 days ahead. 86400000 ms
     * is 24 hours, so the offsets run from 86400000 to 432000000. The formatter uses the device's
     * default timezone, not the remote location's.
     */
    private fun displayAllDayName(){
        val day1 = view!!.findViewById<TextView>(R.id.moon1D)
        day1.text = SimpleDateFormat("EEE",Locale.getDefault()).format(System.currentTimeMillis()+86400000)
        val day2 = view!!.findViewById<TextView>(R.id.moon2D)
        day2.text = SimpleDateFormat("EEE",Locale.getDefault()).format(System.currentTimeMillis()+172800000)
        val day3 = view!!.findViewById<TextView>(R.id.moon3D)
        day3.text = SimpleDateFormat("EEE",Locale.getDefault()).format(System.currentTimeMillis()+259200000)
        val day4 = view!!.findViewById<TextView>(R.id.moon4D)
        day4.text = SimpleDateFormat("EEE",Locale.getDefault()).format(System.currentTimeMillis()+345600000)
        val day5 = view!!.findViewById<TextView>(R.id.moon5D)
        day5.text = SimpleDateFormat("EEE",Locale.getDefault()).format(System.currentTimeMillis()+432000000)
    }

    @SuppressLint("SetTextI18n")
    override fun onRefresh() {
        // The Handler is bound to the looper of the calling thread, the UI thread for refresh
        // callbacks, so the block runs there 3000 ms later and may touch views.
        Handler().postDelayed({
            // The fragment's view may be destroyed during the delay; returning early avoids
            // lookups on a detached layout and leaves no request running.
            if (view == null) return@postDelayed
            if(ConnectivityInfo.isOnline(aContext)){
                val randomKey = getRandomKey()
                val naming = rootRefreshView.findViewById<TextView>(R.id.mNaming)
                naming.text = address
                // Units are read again on each refresh so a changed setting applies. The
                // coordinates and address are the values setUpViewData stored and are not read
                // again.
                unit = sf.getBoolean("units",false)
                val url : String
                if(unit){
                // The refresh request also excludes the hourly block; the fields read from the
                // response are the same as in the first load.
                url = "https://api.darksky.net/forecast/" + randomKey+ lat + "," + lng+"?exclude=minutely,hourly,alerts,flags&units=si"
                val request = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
                    try {
                        //getting current time
                        val json = JSONObject(response)
                        val tt = json.getString("timezone")
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                        if(tt != null) {
                            sdf.timeZone = TimeZone.getTimeZone(tt)
                            sdf1.timeZone = TimeZone.getTimeZone(tt)
                        }else {
                            sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                            sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                        }

                        // This local name shadows the fragment's view property inside the
                        // listener, so later references to view in this block mean the TextView.
                        val view = rootRefreshView.findViewById<TextView>(R.id.mLastUpdate)
                        view.text = sdf.format(System.currentTimeMillis())
                        val tm = rootRefreshView.findViewById<TextView>(R.id.mTime)
                        tm.text = sdf1.format(System.currentTimeMillis())

                        //setting text first
                        val weekData = json.getJSONObject("daily")
                        val objectData = weekData.getJSONArray("data")
                        val txtView = rootRefreshView.findViewById<TextView>(R.id.tempInMoon)
                        val minTemp = objectData.getJSONObject(1).getDouble("temperatureMin").toInt()
                        val maxTemp = objectData.getJSONObject(1).getDouble("temperatureMax").toInt()
                        txtView.text =  minTemp.toString()+"/" + maxTemp+ "\u00B0C"

                        for (i in 0..objectData.length()){
                            if(i<6) {
                                // Store each moonphase item in JSON Object
                                val object0 = objectData.getJSONObject(i)
                                setLunarPhases(object0.getDouble("moonPhase"), imgIdArray[i],textIdArray[i]
                                    ,moonIllArray[i])
                                //putting values on each view
                            }
                        }
                        // Refresh uses the swipe spinner instead of the overlay, so clearing
                        // isRefreshing is the only loading state to reset, here and in both
                        // failure paths.
                        rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false


                    } catch (e: JSONException) {
                        rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                    }
                }, Response.ErrorListener { error ->
                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                })
                val requestQueue = Volley.newRequestQueue(context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(request)
            }else{
                // Same request without a units parameter, labelled °F below.
                val url = "https://api.darksky.net/forecast/" + randomKey+ lat + "," + lng+"?exclude=minutely,hourly,alerts,flags"
                val request = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
                    try {
                        //getting current time
                        val json = JSONObject(response)
                        val tt = json.getString("timezone")
                        sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                        sdf1 = SimpleDateFormat("hh:mm a", Locale.getDefault())
                        if(tt != null) {
                            sdf.timeZone = TimeZone.getTimeZone(tt)
                            sdf1.timeZone = TimeZone.getTimeZone(tt)
                        }else {
                            sdf.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                            sdf1.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
                        }

                        val view = rootRefreshView.findViewById<TextView>(R.id.mLastUpdate)
                        view.text = sdf.format(System.currentTimeMillis())
                        val tm = rootRefreshView.findViewById<TextView>(R.id.mTime)
                        tm.text = sdf1.format(System.currentTimeMillis())


                        //setting text first
                        val weekData = json.getJSONObject("daily")
                        val objectData = weekData.getJSONArray("data")
                        var txtView = rootRefreshView.findViewById<TextView>(R.id.tempInMoon)
                        val minTemp = objectData.getJSONObject(1).getDouble("temperatureMin").toInt()
                        val maxTemp = objectData.getJSONObject(1).getDouble("temperatureMax").toInt()
                        txtView.text =  minTemp.toString()+"/" + maxTemp+ "\u00B0F"

                        for (i in 0..objectData.length()){
                            if(i<6) {
                                // Store each moonphase item in JSON Object
                                val object0 = objectData.getJSONObject(i)
                                setLunarPhases(object0.getDouble("moonPhase"), imgIdArray[i],textIdArray[i]
                                    ,moonIllArray[i])
                                //putting values on each view
                            }
                        }
                        rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false

                    } catch (e: JSONException) {
                        rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false

                    }
                }, Response.ErrorListener { error ->
                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe).isRefreshing = false
                    })

                // As in the first load, this queue exists for one request and is stopped when it
                // finishes.
                val requestQueue = Volley.newRequestQueue(context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(request)
            }
        }else{
            // When offline, the toast is shown and the spinner is cleared without any request
            // being sent.
            Toast.makeText(activity,"No Internet Connection", Toast.LENGTH_LONG).show()
            val sSwipe = rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_4_swipe)
            sSwipe.isRefreshing = false
        }
        },3000)
    }

    companion object {

        /**
         * Puts the section number in the arguments bundle under "SECTION", which onViewCreated
         * reads. Passing it through arguments lets the platform restore it when it recreates the
         * fragment.
         */
        fun newInstance(sectionNumber: Int): MoonPhaseRemote {
            val fragment = MoonPhaseRemote()
            val args = Bundle()
            args.putInt("SECTION", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }
}
