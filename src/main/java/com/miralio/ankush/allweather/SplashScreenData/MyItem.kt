/*
 * Represents one weather location as a map cluster item and draws its marker image. The
 * constructor stores a position, title, temperature and condition key. getIcon inflates a layout,
 * lets setIconToImage pick the picture from the condition key, writes the title and temperature,
 * and turns the view into a bitmap through IconGenerator.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.ui.IconGenerator
import com.miralio.ankush.allweather.R

class MyItem(
    lat: Double,
    lng: Double, title: String,
    cTemp: Int, iconText: String,
    context: Context
) : ClusterItem {
    var mPosition: LatLng? = LatLng(lat, lng)
    override fun getPosition(): LatLng? {
        return mPosition
    }

    var mTitle: String = title
    override fun getTitle(): String {
        return mTitle
    }

    var mSnippet: String = getSnippet()


    override fun getSnippet(): String {
        return mSnippet
    }

    internal lateinit var icon: BitmapDescriptor
    var context: Context
    var iconText: String

    var cTemp: Int

    /**
     * Builds a new IconGenerator and inflates a new view on every call, so nothing is reused
     * between calls; the bitmap reflects the current context, iconText, mTitle and cTemp values.
     */
    @SuppressLint("SetTextI18n")
    fun getIcon(): BitmapDescriptor {
        val iconGenerator = IconGenerator(context)
        iconGenerator.setBackground(context.resources.getDrawable(R.drawable.win_draw))
        val rootView: View = LayoutInflater.from(context).inflate(R.layout.single_cluster_item, null)
        setIconToImage(iconText, rootView)
        val textView: TextView = rootView.findViewById(R.id.winTitle)
        textView.text = getTitle()
        val winTemp: TextView = rootView.findViewById(R.id.tempMap)
        // The integer is shown as given with a Fahrenheit suffix, so a cTemp of 72 gives "72°F".
        winTemp.text = "$cTemp°F"
        iconGenerator.setContentView(rootView)
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon())

    }

    private fun setIconToImage(icon: String, rootView: View) {
        val winImage: ImageView = rootView.findViewById(R.id.winImg)
        // Matching is exact and case-sensitive; "clear-day" and "Clear" share one image, and any
        // other key leaves whatever image the layout already sets.
        when (icon) {
            "clear-day" -> winImage.setImageResource(R.mipmap.clear_weather)
            "Clear" -> winImage.setImageResource(R.mipmap.clear_weather)
            "clear-night" -> winImage.setImageResource(R.mipmap.clear_night)
            "rain" -> winImage.setImageResource(R.mipmap.cloudy_rain)
            "fog" -> winImage.setImageResource(R.mipmap.fog)
            "partly-cloudy-day" -> winImage.setImageResource(R.mipmap.partly_cloudy)
            "partly-cloudy-night" -> winImage.setImageResource(R.mipmap.partly_cloud_night)
            "cloudy-night" -> winImage.setImageResource(R.mipmap.cloudy_night)
            "cloudy" -> winImage.setImageResource(R.mipmap.clouds)
            "wind" -> winImage.setImageResource(R.mipmap.wind_rain)
        }
    }

    /**
     * Assigns the constructor values to the properties declared without initializers above; Kotlin
     * runs this block after the earlier property initializers, in declaration order.
     */
    init {
        this.context = context
        this.iconText = iconText
        this.cTemp = cTemp
    }
}
