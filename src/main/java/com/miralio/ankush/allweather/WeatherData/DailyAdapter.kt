/*
 * Binds one row per forecast day in a list view. Each getView call inflates a fresh
 * single_day_item layout, fills it from the parallel lists at the same position, and starts a
 * scale-in animation on the row's icon. setTimeWithTimezone runs the binding: it calls setupIcons,
 * then setTimeValues, then sets temperature, wind, precipitation, humidity, pressure, UV and sun
 * times. All lists are read by row position, so they must line up day by day. The unit flag picks
 * metric or imperial suffixes.
 */
package com.miralio.ankush.allweather.WeatherData

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.miralio.ankush.allweather.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class DailyAdapter(var tZone:String,var context: Context,var rise_setList: List<SunriseSunset>, var tempMinList: MutableList<Double>, var tempMaxList: MutableList<Double>, var iconList: MutableList<String>,
                   var precipList: MutableList<Double>, var humidityList: MutableList<Double>,
                   var windList: MutableList<Double> ,var pressureList: MutableList<Double>,var uvIndexList:MutableList<String>
                   , var sunriseList: MutableList<Long>, var sunsetList: MutableList<Long>, var unit: Boolean) : BaseAdapter() {

    lateinit var dDate: TextView
    lateinit var dTime: TextView
    lateinit var sdf: SimpleDateFormat
    lateinit var sdf1: SimpleDateFormat

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new view is inflated on every call and convertView is ignored, so no recycled view
        // carries text or images from another row; the ViewHolder lint warning is suppressed for
        // this.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.single_day_item, parent, false)
        setTimeWithTimezone(view, position)
        assignAnimation(view)
        return view
    }

    /**
     * Reads index position from every list, so any list shorter than getCount throws
     * IndexOutOfBoundsException here.
     */
    @SuppressLint("SetTextI18n")
    private fun setTimeWithTimezone(view: View, position: Int) {
        setupIcons(view, position)
        setTimeValues(view, position)

        val dTemp = view.findViewById<TextView>(R.id.dTemp)
        val dWind = view.findViewById<TextView>(R.id.dayWind)
        // When unit is true, the row shows °C, m/s and mm/h. Otherwise it shows °F, mph and in/h.
        when (unit) {
            true -> {
                // Min and max are truncated toward zero by toInt, so 12.8 and 21.3 show as
                // "12/21°C".
                dTemp.text = "${tempMinList[position].toInt()}" + "/" + "${tempMaxList[position].toInt()}" + "\u00B0C"
                dWind.text = "${windList[position]}" + "m/s"


            }
            else -> {
                dTemp.text = "${tempMinList[position].toInt()}" + "/" + "${tempMaxList[position].toInt()}" + "\u00B0F"
                dWind.text = "${windList[position]}" + "mph"
            }
        }

        view.findViewById<TextView>(R.id.dCloud).text = "${iconList[position]}"
        view.findViewById<TextView>(R.id.dayPrecip).text = "${precipList[position]}" + if (unit) "mm/h" else "in/h"
        // Humidity is taken as a fraction: 0.734 * 100 = 73.4 rounds to 73 and shows as "73%".
        view.findViewById<TextView>(R.id.dayHumidity).text = Math.round(humidityList[position] * 100).toString() + "%"

        view.findViewById<TextView>(R.id.dayPressure).text = "${pressureList[position]}hpa"
        view.findViewById<TextView>(R.id.dayIndex).text = "${uvIndexList[position]}"
        // These formatters keep the device's default time zone, unlike the day labels in
        // setTimeValues, which use tZone.
        view.findViewById<TextView>(R.id.daySunrise).text =SimpleDateFormat("hh:mm a", Locale.getDefault()).format(rise_setList[position].getSunriseTime())
        view.findViewById<TextView>(R.id.daySunset).text =SimpleDateFormat("hh:mm a", Locale.getDefault()).format(rise_setList[position].getSunsetTime())
    }

    /**
     * Labels are now plus position whole days: for position 2, "EEE" gives the weekday and "MMM
     * dd" the date 48 hours ahead. The fields are reassigned on each row, so after binding they
     * point at the last row's views.
     */
    private fun setTimeValues(view: View, position: Int) {
        dTime = view.findViewById(R.id.dTime)
        dDate = view.findViewById(R.id.dDate)
        sdf = SimpleDateFormat("EEE", Locale.getDefault())
        sdf1 = SimpleDateFormat("MMM dd", Locale.getDefault())
        // Both formatters use tZone so the weekday and date follow the forecast location;
        // getTimeZone gives GMT for an ID it does not recognize.
        sdf.timeZone = TimeZone.getTimeZone(tZone)
        sdf1.timeZone = TimeZone.getTimeZone(tZone)

        // offset of this row's day from today, in milliseconds
        val calDiff: Long = position.toLong() * 86400 * 1000
        dTime.text = sdf.format(System.currentTimeMillis() + calDiff)
        dDate.text = sdf1.format(calDiff + System.currentTimeMillis())

    }

    private fun setupIcons(view: View, position: Int) {
        val dImg = view.findViewById<ImageView>(R.id.dImg)
        // Codes not listed leave the layout's default image. Capitalized "Clear" maps to the same
        // image as "clear-day".
        when (iconList[position]) {
            "rain" -> dImg.setImageResource(R.mipmap.cloudy_rain)
            "partly-cloudy-day" -> dImg.setImageResource(R.mipmap.partly_cloudy)
            "partly-cloudy-night" -> dImg.setImageResource(R.mipmap.partly_cloud_night)
            "cloudy-night" -> dImg.setImageResource(R.mipmap.cloudy_night)
            "cloudy" -> dImg.setImageResource(R.mipmap.clouds)
            "clear-day" -> dImg.setImageResource(R.mipmap.clear_weather)
            "Clear" -> dImg.setImageResource(R.mipmap.clear_weather)
            "clear-night" -> dImg.setImageResource(R.mipmap.clear_night)
            "wind" -> dImg.setImageResource(R.mipmap.wind_rain)
            "fog" -> dImg.setImageResource(R.mipmap.fog)
        }
    }

    /**
     * Runs on every getView, so a row's icon animates again each time it is rebound, for example
     * when it scrolls back into view.
     */
    private fun assignAnimation(view: View) {

        val img = view.findViewById<ImageView>(R.id.dImg)
        // Each axis grows from 0 to the icon's own size (scale 1) over 1000 ms.
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(img, "scaleX", 0f, 1f)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(img, "scaleY", 0f, 1f)
        val scale: AnimatorSet = AnimatorSet()
        scale.duration = 1000
        scale.playTogether(scaleX, scaleY)
        scale.start()
    }

    /**
     * Returns the position itself rather than row data; getItemId likewise returns the position.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    /**
     * Row count is the shorter of tempMinList and tempMaxList, as every row reads both. Every other
     * list read by position must be at least this long.
     */
    override fun getCount(): Int {
        return Math.min(tempMinList.size, tempMaxList.size)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
