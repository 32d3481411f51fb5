/*
 * Shows an hourly forecast list for one saved location, picked by the section number passed in the
 * fragment arguments. The number selects a row of the latlng table, whose coordinates and the
 * "units" preference build a Dark Sky forecast URL. Online, a Volley GET is parsed into seven
 * parallel per-hour lists, which feed a HourAdapter. Offline, the same parsing runs on a JSON
 * string cached in that row. onViewCreated must run first because it sets the context and root
 * view, and prepareAsyncData sets sf, lat and lng; the swipe refresh reuses all of these after a
 * three-second delay.
 */
package com.miralio.ankush.allweather.WeatherData

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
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

import java.util.ArrayList
import java.util.Random

import org.json.JSONException
import org.json.JSONObject

class FragmentTwo : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onViewCreated and used by the refresh callbacks to find the list and the swipe
     * layout.
     */
    lateinit var rootRefreshView: View
    /**
     * The host activity, captured in onViewCreated and used for the database helper, connectivity
     * checks and the adapter.
     */
    private lateinit var aContext: Context
    /**
     * Assigned in prepareAsyncData and read again in onRefresh, so a refresh relies on the first
     * load having run.
     */
    lateinit var sf: SharedPreferences
    /**
     * True means the SI query parameter is sent; the same flag is passed to HourAdapter.
     */
    var unit = false
    /**
     * Start at 0.0 and are overwritten from the database row before any request is built.
     */
    var lat=0.0
    var lng=0.0
    companion object {
        /**
         * Stores the section under "SECTION"; onViewCreated loads data only when it is in 0..9.
         */
        fun newInstance(sectionNumber: Int): FragmentTwo {
            val fragment: FragmentTwo= FragmentTwo()
            val args = Bundle()
            args.putInt("SECTION", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }
    // Picks one of several API keys at random; each ends with the path separator
    fun getRandomKey():String{
        // nextInt(10) returns 0 through 9, so each of the ten keys is equally likely; callers
        // append the coordinates straight after the key.
        return when(Random().nextInt(10)) {
            0->"DARKSKY_API_KEY_0/"
            1 -> "DARKSKY_API_KEY_1/"
            2 -> "DARKSKY_API_KEY_2/"
            3 -> "DARKSKY_API_KEY_3/"
            4 -> "DARKSKY_API_KEY_4/"
            5 -> "DARKSKY_API_KEY_5/"
            6 -> "DARKSKY_API_KEY_6/"
            7 -> "DARKSKY_API_KEY_7/"
            8 -> "DARKSKY_API_KEY_8/"
            9 -> "DARKSKY_API_KEY_9/"
            else -> "DARKSKY_API_KEY_5/"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_two, container, false)
    }

    override fun onViewCreated(itemView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(itemView, savedInstanceState)
        rootRefreshView=itemView
        // activity!! throws if the fragment is detached; here the fragment is attached, since its
        // view was just created.
        aContext = this.activity!!
        val args = this.arguments
        // args is null when no arguments were set, giving a null section; Bundle.getInt gives 0
        // when only the key is missing.
        val sectionNum: Int?= args?.getInt("SECTION")
        // The fragment itself handles pull-to-refresh through onRefresh.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).setOnRefreshListener(this)
        if (sectionNum != null && sectionNum in 0..9)
            prepareAsyncData(sectionNum,rootRefreshView)
    }
    private fun prepareAsyncData(no:Int,rootView:View) {
        // While loading, the progress overlay is shown and the list is dimmed to 30% opacity;
        // every outcome below restores both.
        this.view!!.findViewById<RelativeLayout>(R.id.f2pBar).visibility=(View.VISIBLE)
        this.view!!.findViewById<ListView>(R.id.listTwo).alpha=(0.3F)
        val randomInt: String=getRandomKey()
        this.sf = PreferenceManager.getDefaultSharedPreferences(this.activity)
        val mDbHelper = MyDataBase(aContext)
        val db = mDbHelper.readableDatabase
        // Row ids are one more than the section: section 0 reads id 1, section 9 reads id 10. When
        // no row matches, nothing is requested and the cursor is only closed.
        val c = db.rawQuery("select * from latlng where id=${no+1}", null)
        if (c.count > 0) {
            c.moveToFirst()
            // Latitude and longitude are read by column position 3 and 4, so the table's column
            // order must match.
            lat = c.getDouble(3)
            lng = c.getDouble(4)
            unit = sf.getBoolean("units", false)
            // With unit true and a row of 12.5, 77.6, the URL ends in
            // "12.5,77.6?exclude=minutely,daily,alerts,flags&units=si"; otherwise the "&units=si"
            // part is left off.
            val f2Url = if (unit) {
                "https://api.darksky.net/forecast/"+randomInt + lat + "," + lng + "?exclude=minutely,daily,alerts,flags&units=si"
            }

            else {
                "https://api.darksky.net/forecast/"+randomInt + lat + "," + lng + "?exclude=minutely,daily,alerts,flags"
            }
            // Online goes to the network; offline falls back to the response text stored in column
            // 6 of the same row.
            if(ConnectivityInfo.isOnline(aContext)) {
                val sRequest=StringRequest(Request.Method.GET,f2Url,
                        //This listener will handle response
                        Response.Listener<String> { response ->
                            Log.i("testinghere","TheRes:"+response)
                            try {//Creating a Root JSON
                                val resObj = JSONObject(response)
                                val timeZ=resObj.getString("timezone")
                                val cv = ContentValues()
                                cv.put("timezone", timeZ)
                                // Only the timezone is written back to this row; column 6, which
                                // the offline path reads, is not updated here.
                                db.update("latlng", cv, "id=?", arrayOf((no+1).toString()))
                                val resHourly = resObj.getJSONObject("hourly")
                                val dataArrayHOURLY = resHourly.getJSONArray("data")
                                //TemperatureArray
                                val tempHourly = ArrayList<Double>()
                                //IconArray
                                val iconHourly = ArrayList<String>()
                                //RainHourly
                                val rainHourly = ArrayList<Double>()
                                //HumidHourly
                                val humidHourly = ArrayList<Double>()
                                //WindSpeedHourly
                                val windSpeedHourly = ArrayList<Double>()
                                //PressureHourly
                                val pressureHourly = ArrayList<Double>()
                                //uvHourly
                                val uvIndexHourly = ArrayList<String>()
                                // Each hourly entry adds one value to each of the seven lists at
                                // the same index, so index i in every list describes the same
                                // hour. A missing key in any entry throws JSONException, which
                                // skips the adapter and goes to the catch.
                                for (i in 0 until dataArrayHOURLY.length()) {
                                    val dataObjSec = dataArrayHOURLY.getJSONObject(i)
                                    tempHourly.add(i, dataObjSec.getDouble("temperature"))
                                    iconHourly.add(i, dataObjSec.getString("icon"))
                                    rainHourly.add(i, dataObjSec.getDouble("precipIntensity"))
                                    humidHourly.add(i, dataObjSec.getDouble("humidity"))
                                    windSpeedHourly.add(i, dataObjSec.getDouble("windSpeed"))
                                    pressureHourly.add(i, dataObjSec.getDouble("pressure"))
                                    // uvIndex is read with get and toString, so it becomes text
                                    // whether the JSON holds an integer or a decimal.
                                    uvIndexHourly.add(i, dataObjSec["uvIndex"].toString())
                                }
                                //Hourly
                                rootView.findViewById<ListView>(R.id.listTwo).adapter =
                                        (HourAdapter(timeZ,
                                            aContext,
                                            tempHourly,
                                            iconHourly,
                                            rainHourly,
                                            humidHourly,
                                            windSpeedHourly,
                                            pressureHourly,
                                            uvIndexHourly,unit))
                                // Success: hide the overlay and return the list to full opacity.
                                rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility=(View.INVISIBLE)
                                rootView.findViewById<ListView>(R.id.listTwo).alpha=(1F)
                            }
                            catch (e: JSONException) {
                                // A parse failure clears the overlay the same way, so the list
                                // does not stay dimmed; it keeps whatever adapter it had before.
                                rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility=(View.INVISIBLE)
                                rootView.findViewById<ListView>(R.id.listTwo).alpha=(1F)
                            }
                        },
                        //This listener will handle Error
                        Response.ErrorListener {
                            // A network or HTTP error also clears the overlay, with no message
                            // shown.
                            rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility=(View.INVISIBLE)
                            rootView.findViewById<ListView>(R.id.listTwo).alpha=(1F)
                        })
                // A new request queue is created for every load and stopped when its request has
                // finished.
                val requestQueue = Volley.newRequestQueue(this.context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                // The request runs asynchronously; prepareAsyncData returns and closes the cursor
                // before the callbacks fire.
                requestQueue.add(sRequest)
            }
            else {
                Toast.makeText(this.activity,"No Internet Connection",Toast.LENGTH_LONG).show()
                // Column 6 can be null when no response was cached for this location.
                val resObj=c.getString(6)
                try {
                    if(resObj==null)
                    {
                        // Throwing here sends a null cache into the same catch that clears the
                        // overlay.
                        throw JSONException("String is null")
                    }
                    val jObj=JSONObject(resObj)
                    // The cached text is parsed exactly like a live response, but nothing is
                    // written back to the database.
                    val timeZ=jObj.getString("timezone")
                    val resHourly = jObj.getJSONObject("hourly")
                    val dataArrayHOURLY =resHourly.getJSONArray("data")
                    //TemperatureArray
                    val tempHourly=ArrayList<Double>()
                    //IconArray
                    val iconHourly=ArrayList<String>()
                    //RainHourly
                    val rainHourly=ArrayList<Double>()
                    //HumidHourly
                    val humidHourly= ArrayList<Double>()
                    //WindSpeedHourly
                    val windSpeedHourly= ArrayList<Double>()
                    //PressureHourly
                    val pressureHourly= ArrayList<Double>()
                    //uvHourly
                    val uvIndexHourly= ArrayList<String>()
                    for(i in 0 until dataArrayHOURLY.length()) {
                        val dataObjSec = dataArrayHOURLY.getJSONObject(i)
                        tempHourly.add(i,dataObjSec.getDouble("temperature"))
                        iconHourly.add(i,dataObjSec.getString("icon"))
                        rainHourly.add(i,dataObjSec.getDouble("precipIntensity"))
                        humidHourly.add(i,dataObjSec.getDouble("humidity"))
                        windSpeedHourly.add(i,dataObjSec.getDouble("windSpeed"))
                        pressureHourly.add(i,dataObjSec.getDouble("pressure"))
                        uvIndexHourly.add(i,dataObjSec["uvIndex"].toString())
                    }
                    //Hourly
                    rootView.findViewById<ListView>(R.id.listTwo).adapter=(HourAdapter(timeZ,aContext,tempHourly,iconHourly,rainHourly,humidHourly,windSpeedHourly,pressureHourly,uvIndexHourly,unit))
                    rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility=(View.INVISIBLE)
                    rootView.findViewById<ListView>(R.id.listTwo).alpha=(1F)
                }
                catch (e: JSONException) {
                    // A missing or malformed cache leaves the list unchanged but no longer dimmed.
                    rootView.findViewById<RelativeLayout>(R.id.f2pBar).visibility=(View.INVISIBLE)
                    rootView.findViewById<ListView>(R.id.listTwo).alpha=(1F)
                }
            }
        }
        // The cursor is only needed for the synchronous reads above; the network callbacks use db,
        // not c.
        c.close()
    }

    override fun onRefresh() {
        // Work starts after 3000 ms, and the swipe spinner stays visible through the delay and the
        // request.
        Handler().postDelayed({
            // The view can be destroyed during the delay; returning early avoids touching views
            // that no longer exist.
            if (view == null) return@postDelayed
            if(ConnectivityInfo.isOnline(aContext)) {
                val randomInt: String=getRandomKey()
                // The preference is read again so a units change since the first load applies to
                // the refresh.
                unit = sf.getBoolean("units", false)
                // Uses lat and lng from the last prepareAsyncData; the URL shape matches the
                // initial load.
                val hourUrl = if (unit) {
                    "https://api.darksky.net/forecast/"+randomInt + lat + "," + lng + "?exclude=minutely,daily,alerts,flags&units=si"
                }
                else {
                    "https://api.darksky.net/forecast/"+randomInt + lat + "," + lng + "?exclude=minutely,daily,alerts,flags"
                }
                val hRequest= StringRequest(Request.Method.GET,hourUrl,
                        //This listener will handle response
                        Response.Listener<String> { response ->
                            try {//Creating a Root JSON
                                // Unlike the initial load, a refresh does not store the timezone
                                // in the database.
                                val resObj = JSONObject(response)
                                val timeZ=resObj.getString("timezone")
                                val resHourly = resObj.getJSONObject("hourly")
                                val dataArrayHOURLY =resHourly.getJSONArray("data")
                                //TemperatureArray
                                val tempHourly= ArrayList<Double>()
                                //IconArray
                                val iconHourly= ArrayList<String>()
                                //RainHourly
                                val rainHourly= ArrayList<Double>()
                                //HumidHourly
                                val humidHourly= ArrayList<Double>()
                                //WindSpeedHourly
                                val windSpeedHourly= ArrayList<Double>()
                                //PressureHourly
                                val pressureHourly= ArrayList<Double>()
                                //uvHourly
                                val uvIndexHourly= ArrayList<String>()
                                for(i in 0 until dataArrayHOURLY.length()) {
                                    val dataObjSec = dataArrayHOURLY.getJSONObject(i)
                                    tempHourly.add(i,dataObjSec.getDouble("temperature"))
                                    iconHourly.add(i,dataObjSec.getString("icon"))
                                    rainHourly.add(i,dataObjSec.getDouble("precipIntensity"))
                                    humidHourly.add(i,dataObjSec.getDouble("humidity"))
                                    windSpeedHourly.add(i,dataObjSec.getDouble("windSpeed"))
                                    pressureHourly.add(i,dataObjSec.getDouble("pressure"))
                                    uvIndexHourly.add(i,dataObjSec["uvIndex"].toString())
                                }
                                //Hourly
                                rootRefreshView.findViewById<ListView>(R.id.listTwo).adapter=HourAdapter(timeZ,aContext,tempHourly,iconHourly,rainHourly,humidHourly,windSpeedHourly,pressureHourly,uvIndexHourly,unit)
                                // The spinner is stopped on every outcome: here on success, and
                                // below on parse errors, network errors and offline.
                                rootRefreshView. findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing=(false)
                            }
                            catch (e: JSONException) {
                                // A malformed response keeps the previous list and only stops the
                                // spinner.
                                rootRefreshView. findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing=(false)
                            }
                        },
                        //This listener will handle Error
                        Response.ErrorListener {
                            // Network errors stop the spinner silently.
                            rootRefreshView. findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing=(false)
                        })
                val requestQueue = Volley.newRequestQueue(this.context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                // The queue's finish listener stops it once this single request is done, as in the
                // initial load.
                requestQueue.add(hRequest)
            }
            else {
                Toast.makeText(this.activity,"No Internet Connection",Toast.LENGTH_LONG).show()
                // Offline refreshes show the toast and stop the spinner without changing the list.
                rootRefreshView. findViewById<SwipeRefreshLayout>(R.id.fragment_2_swipe).isRefreshing=(false)
            }
        }, 3000)
    }
}
