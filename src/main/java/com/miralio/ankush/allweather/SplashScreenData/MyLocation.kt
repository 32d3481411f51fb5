/*
 * Shows the device's last known location on a map inside a screen with a navigation drawer, a
 * banner ad and an interstitial ad on exit. onCreate binds the views, drawer toggle and banner,
 * then requests the map asynchronously. onMapReady stores the map and asks the fused location
 * client for the last location, which arrives in onSuccess. onSuccess fills the coordinate labels,
 * turns the position into an address with the Geocoder, adds a titled marker and animates the
 * camera. Handlers that touch the map, such as the satellite checkbox and navigateToMyLocation,
 * depend on onMapReady having already assigned mMap.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.miralio.ankush.allweather.GlobalAppData.AboutUs
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.WeatherData.Weather
import java.io.IOException

class MyLocation : AppCompatActivity(), OnMapReadyCallback, OnSuccessListener<Location>,NavigationView.OnNavigationItemSelectedListener {
    internal lateinit var mMap: GoogleMap
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var client: FusedLocationProviderClient
    lateinit var currentLatLng: LatLng
    internal lateinit var mMapLocation: TextView
    internal lateinit var mMapLocTitle: TextView
    internal lateinit var cameraPosition: CameraPosition
    internal lateinit var lm: LocationManager
    internal lateinit var locLat: TextView
    internal lateinit var locLng: TextView
    internal lateinit var geocoder: Geocoder
    internal lateinit var drawerLayout: DrawerLayout
    /**
     * Stays null until onSuccess receives a non-null fix, so navigateToMyLocation checks it before
     * moving the camera.
     */
    var location: Location? = null
    /**
     * Address lines are appended here, each with a leading comma that onSuccess strips once all
     * lines are joined.
     */
    internal var title = ""


    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_map_drawer)

        locLat = findViewById(R.id.locLat)
        locLng = findViewById(R.id.locLng)
        mMapLocation = findViewById(R.id.mMapLocation)
        mMapLocTitle = findViewById(R.id.mMapLocTitle)
        val toolbar = findViewById<Toolbar>(R.id.mMapToolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.mMapDrawer)
        val toggle = ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        findViewById<NavigationView>(R.id.mNavView).setNavigationItemSelectedListener(this)
        findViewById<AdView>(R.id.myLocationAd).loadAd(AdRequest.Builder().build())

        findViewById<NavigationView>(R.id.mNavView).getHeaderView(0).findViewById<TextView>(R.id.headerTitle).text = "My Location"

        // Called after the toggle is registered so the toolbar icon matches the drawer's current
        // open or closed state.
        toggle.syncState()



        // getMapAsync returns at once and calls onMapReady later, so mMap is not yet assigned when
        // onCreate finishes.
        val mapFragment = fragmentManager.findFragmentById(R.id.mapFragment) as MapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Reads the lateinit mMap, so toggling before onMapReady runs throws
        // UninitializedPropertyAccessException.
        findViewById<CheckBox>(R.id.satMap).setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            } else {
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        // When the interstitial is loaded, finish is deferred to onAdClosed so the ad is seen
        // before the activity closes; otherwise it closes at once.
        if (mInterstitialAd.isLoaded){
            mInterstitialAd.show()
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()
                }
            }
        }else{
            finish()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        drawerLayout.closeDrawer(GravityCompat.START)

        // The 400 ms delay lets the drawer close before the new activity starts; ids not listed
        // start nothing, yet true is still returned, which marks the item as selected.
        Handler().postDelayed({
            when (item.itemId) {
                R.id.mMapHome -> {
                    val intent = Intent(this@MyLocation, MainActivity::class.java)
                    startActivity(intent)
                }
                R.id.mMapWeather -> {
                    val intent = Intent(this@MyLocation, Weather::class.java)
                    startActivity(intent)
                }
                R.id.mMapSetting -> {
                    val intent = Intent(this@MyLocation, SettingActivity::class.java)
                    startActivity(intent)
                }
                R.id.mMapAbout -> {
                    val intent = Intent(this@MyLocation, AboutUs::class.java)
                    startActivity(intent)
                }
            }
        }, 400)
        return true    }

    /**
     * Casts the given view to ImageView and tints it with the accent colour, which needs
     * imageTintList from API 21. It zooms to 16, closer than the initial 12, and does nothing
     * before a location has arrived.
     */
    fun navigateToMyLocation(view: View){
        val mMyLocation = view as ImageView

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mMyLocation.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.colorAccent))
        }
        if (location!=null){
            cameraPosition = CameraPosition.Builder()
                    .target(LatLng(location!!.latitude, location!!.longitude))
                    .zoom(16f)
                    .build()
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        client = FusedLocationProviderClient(this)
        // lastLocation gives only a cached fix and may succeed with null, which onSuccess handles;
        // no failure listener is added.
        val task = client.lastLocation
        task.addOnSuccessListener(this)
    }

    override fun onSuccess(mLocation: Location?) {
        if (mLocation != null) {
            location = mLocation
            locLat.text = location!!.latitude.toString()
            locLng.text = location!!.longitude.toString()
            currentLatLng = LatLng(mLocation.latitude, mLocation.longitude)
            geocoder = Geocoder(this)

            try {
                // Asks for at most one result; a network or service failure throws IOException,
                // which is caught so the marker and camera steps still run with whatever title
                // exists.
                val address = geocoder.getFromLocation(mLocation.latitude, mLocation.longitude, 1)
                // The geocoder may find no address for the position
                val ad = address?.firstOrNull()
                if (ad != null) {
                    mMapLocTitle.text = ad.locality
                    // maxAddressLineIndex is -1 when the address has no lines, so the loop runs
                    // only for 0 or more.
                    val addressLength = ad.maxAddressLineIndex
                    if (addressLength >= 0) {
                        for (i in 0..addressLength) {
                            // For lines "12 Main St" and "Springfield" this builds ",12 Main
                            // St,Springfield", and substring(1) below turns it into "12 Main
                            // St,Springfield".
                            title += "," + ad.getAddressLine(i)
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Skipped when no address lines were added, since substring(1) on an empty string
            // would throw.
            if (title != "") {
                title = title.substring(1)

            }
            mMapLocation.text = title
            mMap.addMarker(MarkerOptions().position(currentLatLng).title(title))
            // Returning true consumes the click and stops the map's default handling, so the
            // listener opens the info window itself.
            mMap.setOnMarkerClickListener {
                it.showInfoWindow()
                true
            }
            // Zoom 12 gives a wider starting view than the zoom 16 used by navigateToMyLocation.
            cameraPosition = CameraPosition.Builder()
                    .target(LatLng(mLocation.latitude, mLocation.longitude))
                    .zoom(12f)
                    .build()
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        } else {
            // With no cached fix, no marker is placed and the labels and camera keep their earlier
            // state.
            Toast.makeText(this, "Couldn't find your location", Toast.LENGTH_SHORT).show()
        }

    }
}
