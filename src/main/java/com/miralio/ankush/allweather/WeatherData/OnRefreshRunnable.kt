/*
 * Refreshes the weather screen from the Dark Sky forecast service when the user swipes down on the
 * fragment's layout. When the device is online, run() reads the saved units preference, builds the
 * request URL from a key, latitude and longitude, and sends a Volley GET on a new queue. The
 * response handler parses the JSON, fills the fragment's current-condition views, and hands the
 * raw response to the fragment's daily parser. The Fragment1 instance owns all shared state: jo0,
 * jo1, sdf, icon, precipIntensity and unit are written here and stay on the fragment for later
 * use.
 */
package com.miralio.ankush.allweather.WeatherData

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.ConnectivityInfo

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

// Loading Dynamic Weather Forecast
internal class OnRefreshRunnable(
    private val fragment: Fragment1
) : Runnable {
    /**
     * Every path through here ends by clearing the swipe spinner: success, JSON failure, Volley
     * error, or offline; only a response that arrives after the fragment's view is gone returns
     * at once. A new branch must do the same, or the spinner keeps turning.
     */
    override fun run() {
        // Data Refreshing
        if (ConnectivityInfo.isOnline(fragment.aContext)) {
            // The key from getRandomKey is fetched only on the online path and goes straight into
            // the URL path, ahead of the coordinates.
            val getRandom = fragment.getRandomKey()
            // The place name is written before any request is made, so it updates even when the
            // fetch later fails.
            fragment.rootRefreshView.findViewById<TextView>(R.id.naming).text = fragment.address
            // The preference is re-read on every refresh, so a changed setting takes effect on the
            // next swipe. A missing value defaults to false, which takes the imperial branch
            // below.
            fragment.unit = fragment.sf.getBoolean("units", false)
            val tr: StringRequest
            if (fragment.unit) {
                // The exclude list drops the minutely, hourly, alerts and flags blocks, and
                // units=si asks for metric values, which the labels below show as °C, mm/h, m/s
                // and km.
                val urlRefresh =
                    "https://api.darksky.net/forecast/$getRandom" + fragment.lat + "," + fragment.lng + "?exclude=minutely,hourly,alerts,flags&units=si"
                tr = StringRequest(Request.Method.GET, urlRefresh,
                    Response.Listener { response ->
                        if (fragment.view == null) return@Listener
                        // A JSONException from any missing key ends parsing at that point. Views
                        // filled before the failing key keep their new values, later ones keep the
                        // old ones, and the catch clears the spinner.
                        try {
                            // Dark Sky Json Response
                            fragment.jo0 = JSONObject(response)

                            // Setting TimeZone
                            val tz = fragment.jo0.getString("timezone")
                            // The zone ID comes from the response itself, so sunrise and sunset
                            // are computed for the forecast location, not for the device.
                            fragment.sunriseSunset(fragment.lat, fragment.lng, tz)

                            // The null check at the top of the listener is what lets the !! hold
                            // here.
                            val currentTimer =
                                fragment.view!!.findViewById<TextClock>(R.id.currentTime)
                            // The clock then ticks in the location's own zone rather than the
                            // device's.
                            currentTimer.timeZone = tz

                            // A new formatter is stored on the fragment each time: abbreviated
                            // month, day, then 12-hour time with AM/PM. TimeZone.getTimeZone falls
                            // back to GMT for an unknown ID.
                            fragment.sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                            fragment.sdf.timeZone = TimeZone.getTimeZone(tz)
                            // The time shown is when the response was parsed, expressed in the
                            // location's zone, not a time sent by the server.
                            fragment.rootRefreshView.findViewById<TextView>(R.id.lastupdate).text =
                                fragment.sdf.format(System.currentTimeMillis())

                            // Updating Current UI
                            val cacheView = fragment.rootRefreshView

                            // jo1 holds the "currently" object, and every current-condition value
                            // below is read from it.
                            fragment.jo1 = fragment.jo0.getJSONObject("currently")

                            // Weather Type
                            fragment.icon = fragment.jo1.getString("icon")
                            val iconTypeImg = cacheView.findViewById<TextView>(R.id.clouds)
                            // The icon string from the API is shown as raw text, not mapped to an
                            // image.
                            iconTypeImg.text = fragment.icon

                            // Precipitation
                            fragment.precipIntensity =
                                fragment.jo1.getDouble("precipIntensity")
                            val precipVal = cacheView.findViewById<TextView>(R.id.precipVal)
                            // The double is printed as-is, so a dry reading shows as "0.0mm/h".
                            precipVal.text = "${fragment.precipIntensity}mm/h"

                            // Current Temperature
                            val currentTempCelcius =
                                cacheView.findViewById<TextView>(R.id.f1c_t)
                            // toInt truncates toward zero: 21.8 shows as "21°C" and -3.7 as
                            // "-3°C". The feels-like and dew point values below round the same
                            // way.
                            currentTempCelcius.text =
                                "${fragment.jo1.getDouble("temperature").toInt()}\u00B0C"

                            // Real Feel Temperature
                            val realfeelTempCelcius =
                                cacheView.findViewById<TextView>(R.id.f1f_l)
                            realfeelTempCelcius.text =
                                "${fragment.jo1.getDouble("apparentTemperature").toInt()}\u00B0C"


                            // Dew Point Temp
                            val dewPointTempval =
                                fragment.jo1.getDouble("dewPoint").toInt()
                            val dewPointtemperatureCelcius =
                                cacheView.findViewById<TextView>(R.id.dewPoint)
                            dewPointtemperatureCelcius.text =
                                "${dewPointTempval}\u00B0C"

                            // Current Humidity
                            val humidityVal = cacheView.findViewById<TextView>(R.id.humidityVal)
                            // The fraction is shown as a whole percent, so 0.65 shows as "65%".
                            humidityVal.text = Math.round(fragment.jo1.getDouble("humidity") * 100).toString() + "%"

                            // Current Wind Speed
                            val windSpeedVal = cacheView.findViewById<TextView>(R.id.windVal)
                            // Under units=si wind speed arrives in metres per second, and it is
                            // shown unrounded.
                            windSpeedVal.text =
                                "${fragment.jo1.getDouble("windSpeed")}m/s"

                            // Pressure
                            val pressureVal = cacheView.findViewById<TextView>(R.id.pressure)
                            pressureVal.text =
                                "${fragment.jo1.getDouble("pressure")}hpa"

                            // UV Index
                            val uvIndexVal = cacheView.findViewById<TextView>(R.id.uvIndex)
                            // The UV index is read as an int, not a double.
                            uvIndexVal.text = fragment.jo1.getInt("uvIndex").toString()

                            // The same raw response and root view go to the fragment's multi-day
                            // parser. 'C' matches this branch, and the imperial branch passes 'F'.
                            fragment.parsing6Days(response, cacheView, 'C')

                            // Visibility
                            val visibilityVal =
                                cacheView.findViewById<TextView>(R.id.visibility)
                            // Visibility is in kilometres under SI units.
                            visibilityVal.text =
                                "${fragment.jo1.getDouble("visibility")}km"

                            // The spinner is cleared only after every view above has been filled.
                            cacheView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing =
                                false
                        } catch (e: JSONException) {
                            // Malformed or incomplete JSON still stops the spinner.
                            fragment.rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing =
                                false
                        }
                    },
                    Response.ErrorListener {
                        // A network or HTTP failure leaves every view showing its previous values
                        // and only stops the spinner.
                        fragment.rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing =
                            false
                    })
                // Volley.newRequestQueue creates and starts a new queue on each refresh, and the
                // request is queued on it; the queue stops once the request has finished.
                val requestQueue: RequestQueue =
                    Volley.newRequestQueue(fragment.context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(tr)
            } else {
                // Without a units parameter the service returns its default units, which the
                // labels here show as °F, in/h, mph and mi.
                val urlRefresh =
                    "https://api.darksky.net/forecast/$getRandom" + fragment.lat + "," + fragment.lng + "?exclude=minutely,hourly,alerts,flags"

                // This listener repeats the SI one step for step, differing only in unit suffixes
                // and the 'F' flag, so any parsing change has to be made in both branches.
                tr = StringRequest(
                    Request.Method.GET, urlRefresh,
                    Response.Listener { response ->
                        if (fragment.view == null) return@Listener
                        try {
                            // Dark Sky Json Response
                            fragment.jo0 = JSONObject(response)

                            // Setting TimeZone
                            val tz = fragment.jo0.getString("timezone")
                            fragment.sunriseSunset(fragment.lat, fragment.lng, tz)
                            val currentTimer =
                                fragment.view!!.findViewById<TextClock>(R.id.currentTime)
                            currentTimer.timeZone = tz

                            fragment.sdf = SimpleDateFormat("MMM dd hh:mm a", Locale.getDefault())
                            fragment.sdf.timeZone = TimeZone.getTimeZone(tz)
                            fragment.rootRefreshView.findViewById<TextView>(R.id.lastupdate).text =
                                fragment.sdf.format(System.currentTimeMillis())

                            // Updating Current UI
                            val cacheView = fragment.rootRefreshView

                            fragment.jo1 = fragment.jo0.getJSONObject("currently")

                            // Weather Type
                            fragment.icon = fragment.jo1.getString("icon")
                            val iconTypeImg = cacheView.findViewById<TextView>(R.id.clouds)
                            iconTypeImg.text = fragment.icon

                              // Precipitation
                              fragment.precipIntensity = fragment.jo1.getDouble("precipIntensity")
                              val precipVal = cacheView.findViewById<TextView>(R.id.precipVal)
                              precipVal.text = "${fragment.precipIntensity}in/h"

                              // Current Temperature
                              val currentTempCelcius = cacheView.findViewById<TextView>(R.id.f1c_t)
                              // Truncation works as in the SI branch: 70.9 shows as "70°F".
                              currentTempCelcius.text = "${fragment.jo1.getDouble("temperature").toInt()}\u00B0F"

                              // Real Feel Temperature
                              val realfeelTempCelcius = cacheView.findViewById<TextView>(R.id.f1f_l)
                              realfeelTempCelcius.text = "${fragment.jo1.getDouble("apparentTemperature").toInt()}\u00B0F"


                              // Dew Point Temp
                              val dewPointTempval=fragment.jo1.getDouble("dewPoint").toInt()
                             val  dewPointtemperatureCelcius = cacheView.findViewById<TextView>(R.id.dewPoint)
                              dewPointtemperatureCelcius.text = "${dewPointTempval}\u00B0F"

                              // Current Humidity
                              val humidityVal = cacheView.findViewById<TextView>(R.id.humidityVal)
                              humidityVal.text = Math.round(fragment.jo1.getDouble("humidity") * 100).toString() + "%"

                              // Current Wind Speed
                              val windSpeedVal = cacheView.findViewById<TextView>(R.id.windVal)
                              // Wind speed is labelled mph here, against m/s in the SI branch.
                              windSpeedVal.text = "${fragment.jo1.getDouble("windSpeed")}mph"

                              // Pressure
                              val pressureVal = cacheView.findViewById<TextView>(R.id.pressure)
                              pressureVal.text = "${fragment.jo1.getDouble("pressure")}hpa"

                              // UV Index
                              val uvIndexVal = cacheView.findViewById<TextView>(R.id.uvIndex)
                              uvIndexVal.text = fragment.jo1.getInt("uvIndex").toString()



                              // 'F' is passed so the daily rows match this branch's units.
                              fragment.parsing6Days(response,cacheView,'F')

                              // Visibility
                              val visibilityVal = cacheView.findViewById<TextView>(R.id.visibility)
                              // Visibility is labelled in miles in this branch.
                              visibilityVal.text = "${fragment.jo1.getDouble("visibility")}mi"

                              fragment.rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe)
                                  .isRefreshing = false
                          } catch(e: JSONException){
                              fragment.rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing = false
                          }
                      }, Response.ErrorListener {
                    fragment.rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing =
                        false
                })
                val requestQueue: RequestQueue = Volley.newRequestQueue(fragment.context)
                requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                requestQueue.add(tr)
            }
        } else{
            // When offline, no request is built and the user is told why the refresh did nothing.
            Toast.makeText(
                fragment.activity,
                "No Internet Connection",
                Toast.LENGTH_LONG
            ).show()
            // Clearing the spinner here ends a swipe made while offline.
            fragment.rootRefreshView.findViewById<SwipeRefreshLayout>(R.id.fragment_1_swipe).isRefreshing =
                false
        }
    }
}
