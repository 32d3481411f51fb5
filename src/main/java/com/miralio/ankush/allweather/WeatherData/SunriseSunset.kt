/*
 * Holds a sunrise and a sunset time as Longs, readable only through two getters.
 */
package com.miralio.ankush.allweather.WeatherData

class SunriseSunset (private val sunriseTime: Long, private val sunsetTime: Long) {

    fun getSunriseTime(): Long {
        return sunriseTime
    }

    fun getSunsetTime(): Long {
        return sunsetTime
    }
}
