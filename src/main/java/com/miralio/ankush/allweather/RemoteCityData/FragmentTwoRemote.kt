/*
 * Shows an hourly weather forecast list for a latitude and longitude kept in the default shared
 * preferences, fetched with Volley from a forecast endpoint. When the view is created, the section
 * number that newInstance stored in the arguments decides whether prepareAsyncData runs. It reads
 * the coordinates and unit flag, builds the request URL, parses the hourly data array into seven
 * parallel lists and hands them to HourAdapter. A swipe calls onRefresh, which after a delay
 * repeats the request, reusing the coordinates and preferences object set by that first load. A
 * progress overlay and a dimmed list mark the first load; the swipe spinner marks a refresh.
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
import com.miralio.ankush.allweather.WeatherData.HourAdapter

import java.util.Random

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the swipe refresh callback itself, so onViewCreated can register this fragment as the
 * listener.
 */
class FragmentTwoRemote : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Written by prepareAsyncData and only read by onRefresh, so a refresh queries the coordinates
     * from the last full load.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0

    /**
     * Set in prepareAsyncData; onRefresh reads it without setting it, so a refresh needs a prior
     * prepareAsyncData call.
     */
    lateinit var sf: SharedPreferences
    /**
     * True asks the endpoint for SI units and is also passed to HourAdapter for display.
     */
    var unit: Boolean = false

    /**
     * Kept so the delayed refresh callback can reach the swipe layout and list after onViewCreated
     * has returned.
     */
    lateinit var rootRefreshView: View
    private lateinit var aContext: Context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_list_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootRefreshView = view

        // The context is captured once here for the connectivity checks and the adapters built
        // later.
        aContext = activity!!.baseContext

        val args = arguments
        // Null only when no arguments bundle was set; a bundle without "SECTION" yields 0.
        val key: Int? = args?.getInt("SECTION")

        // Registering here, after the view exists, means swipes before this point have no
        // listener.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).setOnRefreshListener(this)

        if(key != null){
            // Sections outside 0 to 9 leave the list empty and start no request.
            if(key in 0..9) {
                prepareAsyncData(key, rootRefreshView)
            }
        }
    }

    /**
     * Shows the loading state, then either queues one Volley request or shows a toast. Every exit
     * path (success, JSON error, network error, offline) hides the overlay and restores full list
     * opacity.
     */
    private fun prepareAsyncData(section: Int, rootView: View) {

        // Overlay visible plus list at 30% opacity is the loading state that the response paths
        // undo.
        getView()!!.findViewById<RelativeLayout>(R.id.f2pBar).visibility = View.VISIBLE
        getView()!!.findViewById<ListView>(R.id.listTwo).alpha = 0.3f

            // The key string ends with "/", so it fits directly in front of the coordinates in the
            // URL.
            val key: String = getRandomKey()

            //Fetching the latitude and longitude from the default shared preferences
            sf = PreferenceManager.getDefaultSharedPreferences(activity)
            this.getContext()
            lat = sf.getString("lat", "").toDouble()
            lng = sf.getString("lng", "").toDouble()
            // For lat 12.5, lng 77.6 and unit true, the URL ends in "forecast/" + key +
            // "12.5,77.6?exclude=minutely,daily,alerts,flags&units=si"; with unit false the
            // "&units=si" part is dropped.
            unit = sf.getBoolean("units", false)

            //Volley Request

            val mApiUrl = if (unit) "https://api.darksky.net/forecast/$key$lat,$lng" + "?exclude=minutely,daily,alerts,flags&units=si" else "https://api.darksky.net/forecast/$key$lat,$lng" + "?exclude=minutely,daily,alerts,flags"

        // Offline, no request is built into a queue; only the toast and state reset below run.
        if(ConnectivityInfo.isOnline(aContext)) {
            val mStringRequestTwo = StringRequest(Request.Method.GET, mApiUrl,
                    Response.Listener { response ->
                        try {

                            //Creating a json object
                            val mMainObjectTwo = JSONObject(response)

                            //Getting the timezone id
                            val mTimezoneId = mMainObjectTwo.getString("timezone")

                            // Only the "hourly" block is read; the excluded minutely and daily
                            // blocks are not requested.
                            val mHoursObject = mMainObjectTwo.getJSONObject("hourly")

                            //And the main array - dataArray
                            val mDataArray = mHoursObject.getJSONArray("data")

                            // The seven lists are filled at the same index per hour, so
                            // HourAdapter can pair entries by position.
                            val mHoursTemp: ArrayList<Double> = ArrayList()
                            val mHoursIcon: ArrayList<String> = ArrayList()
                            val mHoursPrecip: ArrayList<Double> = ArrayList()
                            val mHoursHumidity: ArrayList<Double> = ArrayList()
                            val mHoursWind: ArrayList<Double> = ArrayList()
                            val mHoursPressure: ArrayList<Double> = ArrayList()
                            val mHoursUV:ArrayList<String> = ArrayList()

                            // A missing uvIndex shows as "0"; any other missing or mistyped field
                            // throws JSONException, which drops the whole list and only restores
                            // the loading state.
                            for (i in 0 until mDataArray.length()) {
                                val mFutureDayObject = mDataArray.getJSONObject(i)
                                val mTemperature: Double = mFutureDayObject.getDouble("temperature")
                                val mIcon: String = mFutureDayObject.getString("icon")
                                val mPrecip: Double = mFutureDayObject.getDouble("precipIntensity")
                                val mHumidity: Double = mFutureDayObject.getDouble("humidity")
                                val mWind: Double = mFutureDayObject.getDouble("windSpeed")
                                val mPressure: Double = mFutureDayObject.getDouble("pressure")

                                // opt returns null for a missing key instead of throwing, unlike
                                // the getDouble and getString calls above.
                                val mUV = mFutureDayObject.opt("uvIndex")

                                // Adding at index i appends, since each list holds exactly i items
                                // at this point.
                                mHoursTemp.add(i, mTemperature)
                                mHoursIcon.add(i, mIcon)
                                mHoursPrecip.add(i, mPrecip)
                                mHoursHumidity.add(i, mHumidity)
                                mHoursWind.add(i, mWind)
                                mHoursPressure.add(i, mPressure)
                                if (mUV != null) {
                                    mHoursUV.add(i, mUV.toString())
                                } else {
                                    mHoursUV.add(i, "0")
                                }
                            }

                            //Setting each array into adapter
                            val mListViewTwo = rootView.findViewById<ListView>(R.id.listTwo)
                            // Each successful response replaces the adapter instead of updating
                            // the old one.
                            mListViewTwo.adapter = HourAdapter(mTimezoneId,aContext,mHoursTemp, mHoursIcon, mHoursPrecip, mHoursHumidity, mHoursWind, mHoursPressure,mHoursUV,unit)

                            rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility = View.INVISIBLE
                            rootView.findViewById<ListView>(R.id.listTwo).alpha = 1f

                        } catch (e: JSONException) {
                            rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility = View.INVISIBLE
                            rootView.findViewById<ListView>(R.id.listTwo).alpha = 1f
                        }
                    }, Response.ErrorListener {

                // Network or HTTP errors give no message; they only end the loading state.
                rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility = View.INVISIBLE
                rootView.findViewById<ListView>(R.id.listTwo).alpha = 1f

            })
            // A new queue is made per request; the finish listener stops it once this single
            // request completes, releasing its worker threads.
            val requestQueue = Volley.newRequestQueue(getContext())
            requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
            requestQueue.add(mStringRequestTwo)
        }
        else{
            // Offline, the user sees a long toast and the list returns to full opacity with no
            // data change.
            Toast.makeText(activity,"No Internet Connection",Toast.LENGTH_LONG).show()
            rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility = View.INVISIBLE
            rootView.findViewById<ListView>(R.id.listTwo).alpha = 1f
        }
    }

    //Getting a random API key
    internal fun getRandomKey():String{
        // nextInt(10) returns 0 to 9 with equal chance, so each of the ten listed keys is picked
        // about one time in ten.
        val rand = Random()
        val x = rand.nextInt(10)
        return when(x){
            0-> "YOUR_DARKSKY_API_KEY_0/"
            1-> "YOUR_DARKSKY_API_KEY_1/"
            2-> "YOUR_DARKSKY_API_KEY_2/"
            3-> "YOUR_DARKSKY_API_KEY_3/"
            4-> "YOUR_DARKSKY_API_KEY_4/"
            5-> "YOUR_DARKSKY_API_KEY_5/"
            6-> "YOUR_DARKSKY_API_KEY_6/"
            7-> "YOUR_DARKSKY_API_KEY_7/"
            8-> "YOUR_DARKSKY_API_KEY_8/"
            9-> "YOUR_DARKSKY_API_KEY_9/"
            else -> "YOUR_DARKSKY_API_KEY_5/"
        }
    }
    /**
     * Repeats the prepareAsyncData request but signals completion through the swipe spinner
     * instead of the overlay and opacity.
     */
    override fun onRefresh() {
        // The request starts only 3000 ms after the swipe, so the spinner shows for at least three
        // seconds.
        Handler().postDelayed({
            // Stops here if the fragment's view was destroyed during the delay, since every branch
            // below uses views.
            if (view == null) return@postDelayed

            if(ConnectivityInfo.isOnline(aContext)) {
                val key: String = getRandomKey()

                //Re-reading the unit preference; latitude and longitude are reused
                getContext()
                // A unit change made since the last load applies on refresh, while coordinates
                // stay as they were.
                unit = sf.getBoolean("units", false)

                //Volley Request

                val mApiUrl = if (unit) "https://api.darksky.net/forecast/$key$lat,$lng" + "?exclude=minutely,daily,alerts,flags&units=si" else "https://api.darksky.net/forecast/$key$lat,$lng" + "?exclude=minutely,daily,alerts,flags"

                // Parsing matches prepareAsyncData; the differences are the rootRefreshView
                // lookups and clearing isRefreshing.
                val mStringRequestTwo = StringRequest(Request.Method.GET, mApiUrl,
                        Response.Listener { response ->
                            try {

                                //Creating a json object
                                val mMainObjectTwo = JSONObject(response)

                                //Getting the timezone id
                                val mTimezoneId = mMainObjectTwo.getString("timezone")

                                val mHoursObject = mMainObjectTwo.getJSONObject("hourly")

                                //And the main array - dataArray
                                val mDataArray = mHoursObject.getJSONArray("data")

                                val mHoursTemp: ArrayList<Double> = ArrayList()
                                val mHoursIcon: ArrayList<String> = ArrayList()
                                val mHoursPrecip: ArrayList<Double> = ArrayList()
                                val mHoursHumidity: ArrayList<Double> = ArrayList()
                                val mHoursWind: ArrayList<Double> = ArrayList()
                                val mHoursPressure: ArrayList<Double> = ArrayList()
                                val mHoursUV:ArrayList<String> = ArrayList()

                                // Same per-hour extraction as the first load; one bad entry throws
                                // and skips the adapter update.
                                for (i in 0 until mDataArray.length()) {

                                    val mFutureDayObject = mDataArray.getJSONObject(i)
                                    val mTemperature: Double = mFutureDayObject.getDouble("temperature")
                                    val mIcon: String = mFutureDayObject.getString("icon")
                                    val mPrecip: Double = mFutureDayObject.getDouble("precipIntensity")
                                    val mHumidity: Double = mFutureDayObject.getDouble("humidity")
                                    val mWind: Double = mFutureDayObject.getDouble("windSpeed")
                                    val mPressure: Double = mFutureDayObject.getDouble("pressure")

                                    val mUV = mFutureDayObject.opt("uvIndex")
                                    mHoursTemp.add(i, mTemperature)
                                    mHoursIcon.add(i, mIcon)
                                    mHoursPrecip.add(i, mPrecip)
                                    mHoursHumidity.add(i, mHumidity)
                                    mHoursWind.add(i, mWind)
                                    mHoursPressure.add(i, mPressure)

                                    if (mUV != null) {
                                        mHoursUV.add(i, mUV.toString())
                                    } else {
                                        mHoursUV.add(i, "0")
                                    }
                                }


                                //Setting each array into adapter
                                val mListViewTwo = rootRefreshView.findViewById<ListView>(R.id.listTwo)

                                // Passing the freshly read unit keeps the displayed units in step
                                // with the request.
                                mListViewTwo.adapter = HourAdapter(mTimezoneId,aContext,mHoursTemp, mHoursIcon, mHoursPrecip, mHoursHumidity, mHoursWind, mHoursPressure,mHoursUV, unit)

                                // Every outcome must set isRefreshing to false, or the spinner
                                // keeps turning.
                                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing = false

                            } catch (e: JSONException) {
                                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing = false
                            }
                        }, Response.ErrorListener {

                    // Clearing the spinner is the only feedback on a failed refresh.
                    rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing = false
                })
                // Same one-shot queue pattern as the first load, stopped once its request
                // finishes.
                val requestQueue = Volley.newRequestQueue(getContext())
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(mStringRequestTwo)
            }
            else{
                // Offline, the refresh ends right away with a toast and no request.
                Toast.makeText(activity,"No Internet Connection",Toast.LENGTH_LONG).show()
                rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing = false
            }
        }, 3000)
    }


    companion object {
        /**
         * Puts the section number under "SECTION", the key onViewCreated reads to decide whether
         * to load.
         */
        fun newInstance(sectionNumber: Int): FragmentTwoRemote {
            val fragment: FragmentTwoRemote = FragmentTwoRemote()
            val args = Bundle()
            args.putInt("SECTION", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }
}
