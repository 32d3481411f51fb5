/*
 * Feeds an Android list with one row per forecast hour, built from parallel lists read at the
 * row's position. getView inflates a row, and setTimeWithTimezone fills it. setupIcons picks the
 * picture from the icon key, and setTimeValues writes the hour and day labels in the zone held by
 * tZone. The remaining fields get text with unit suffixes, and assignAnimation then scales the
 * icon in.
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

/**
 * Every list is read by row position, and the row count comes from iconList, so each other list
 * must be at least as long as iconList. unit true selects Celsius, m/s and mm/h, false selects
 * Fahrenheit, mph and in/h.
 */
class HourAdapter(
    zoneId: String,
    var context: Context,
    var tempList: List<Double>,
    var iconList: List<String>,
    var precipList: List<Double>,
    var humidityList: List<Double>,
    var windList: List<Double>,
    var pressureList: List<Double>,
    var uvIndexList: List<String>,
    var unit: Boolean

) : BaseAdapter() {
    /**
     * Both formatters are rebuilt on every setTimeValues call, so they only ever hold the ones
     * made for the last row drawn.
     */
    lateinit var sdf: SimpleDateFormat
    lateinit var sdf1: SimpleDateFormat
    /**
     * Zone ID passed to TimeZone.getTimeZone for both formatters; reassigning it changes only rows
     * built afterwards.
     */
    var tZone: String = zoneId

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is never reused, so every call inflates a fresh row from hourly_single_item.
        val v =
            LayoutInflater.from(parent?.context).inflate(R.layout.hourly_single_item, parent, false)

        setTimeWithTimezone(v, position)
        assignAnimation(v)
        return v
    }

    @SuppressLint("SetTextI18n")
    private fun setTimeWithTimezone(v: View, id: Int) {
        setupIcons(v, id)
        setTimeValues(v, id)
        val temp = v.findViewById<TextView>(R.id.hTemp)
        val wind = v.findViewById<TextView>(R.id.hWind)
        // unit only chooses the suffixes; the numbers are shown as given, with no conversion.
        if (unit) {
            // toInt truncates toward zero, so 21.8 shows as 21°C and -0.6 as 0°C.
            temp.text = tempList[id].toInt().toString() + "\u00B0C"
            wind.text = windList[id].toString() + "m/s"
        } else {
            temp.text = tempList[id].toInt().toString() + "\u00B0F"
            wind.text = windList[id].toString() + "mph"
        }
        val day = v.findViewById<TextView>(R.id.dCloud)
        // The dCloud label shows the raw icon key, such as partly-cloudy-day.
        day.text = iconList[id]
        val precip = v.findViewById<TextView>(R.id.hPrecip)
        precip.text = precipList[id].toString() + if (unit) "mm/h" else "in/h"
        val humidity = v.findViewById<TextView>(R.id.hHumidty)
        // Humidity arrives as a fraction: 0.634 times 100 is 63.4, which Math.round turns into
        // 63%.
        humidity.text = Math.round(humidityList[id] * 100).toString() + "%"
        val pressure = v.findViewById<TextView>(R.id.hPressure)
        // Pressure gets the hpa suffix whatever unit is.
        pressure.text = pressureList[id].toString() + "hpa"
        val uvindex = v.findViewById<TextView>(R.id.hUvIndex)
        uvindex.text = uvIndexList[id]
    }

    private fun setTimeValues(v: View, id: Int) {
        val hTime = v.findViewById<TextView>(R.id.hTime)
        val hDayName = v.findViewById<TextView>(R.id.hDayName)
        // hh:mm a gives a 12-hour time with an AM/PM marker, and EE MMM dd gives a short weekday,
        // month and day, both in the default locale.
        sdf = SimpleDateFormat("hh:mm a", Locale.getDefault())

        sdf1 = SimpleDateFormat("EE MMM dd", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone(tZone)
        sdf1.timeZone = TimeZone.getTimeZone(tZone)
        // Each row is one hour further ahead of the current time
        hTime.text = sdf.format(System.currentTimeMillis() + id * 3600000)
        // Row 3 adds 3 × 3600000 = 10800000 ms, three hours, so the day label moves to the next
        // day once those hours cross midnight in tZone.
        hDayName.text = sdf1.format(id * 3600000 + System.currentTimeMillis())
    }


    private fun setupIcons(v: View, id: Int) {
        val icon = v.findViewById<ImageView>(R.id.hImg)

        // A key with no branch here leaves the image the layout already has; "Clear" and
        // "clear-day" share one picture.
        when (iconList[id]) {

            "partly-cloudy-night" -> {
                icon.setImageResource(R.mipmap.partly_cloud_night)
            }
            "cloudy" -> {
                icon.setImageResource(R.mipmap.clouds)
            }
            "clear-day" -> {
                icon.setImageResource(R.mipmap.clear_weather)
            }
            "fog" -> {
                icon.setImageResource(R.mipmap.fog)
            }
            "rain" -> {
                icon.setImageResource(R.mipmap.cloudy_rain)
            }
            "wind" -> {
                icon.setImageResource(R.mipmap.wind_rain)

            }
            "Clear" -> {
                icon.setImageResource(R.mipmap.clear_weather)
            }
            "clear-night" -> {
                icon.setImageResource(R.mipmap.clear_night)
            }
            "cloudy-night" -> {
                icon.setImageResource(R.mipmap.cloudy_night)
            }
            "partly-cloudy-day" -> {
                icon.setImageResource(R.mipmap.partly_cloudy)
            }
        }


    }

    private fun assignAnimation(v: View) {
        val icon = v.findViewById<ImageView>(R.id.hImg)
        // Grows from 0 to the icon's own size (scale 1) over 1000 ms, each time a row is built.
        val scaleXAnimator = ObjectAnimator.ofFloat(icon, "scaleX", 0f, 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(icon, "scaleY", 0f, 1f)
        AnimatorSet().apply {
            playTogether(scaleXAnimator, scaleYAnimator)
            duration = 1000
            start()
        }

    }


    /**
     * Returns the position itself rather than a list element, and getItemId does the same as a
     * Long.
     */
    override fun getItem(position: Int): Any {

        return position
    }

    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    override fun getCount(): Int {

        return iconList.size
    }
}
