/*
 * Shows city weather as clustered markers on a map, with a navigation drawer, a satellite toggle
 * and ads. onCreate builds the layout and asks for the map asynchronously. When the map arrives,
 * onMapReady shows a progress dialog and calls onSuccess, which fetches a JSON city list, then
 * adds rows from the local latlng table, then sets the cluster renderer. The fields lat, lng,
 * cTemp and icon are reused for every item, so the camera later centres on whichever item was
 * written last. Tapping a marker opens Weather for a saved city or RemoteCity for any other.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.miralio.ankush.allweather.GlobalAppData.AboutUs
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.RemoteCityData.RemoteCity
import com.miralio.ankush.allweather.WeatherData.Weather

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity registers itself as the map callback, the drawer item listener and the marker click
 * listener.
 */
class MyMap : AppCompatActivity(), OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener, GoogleMap.OnMarkerClickListener {
    internal lateinit var mMap: GoogleMap
    internal lateinit var drawerLayout: DrawerLayout
    internal lateinit var mClusterManager: ClusterManager<MyItem>
    lateinit var pd: ProgressDialog
    lateinit var mList: MutableList<String>
    /**
     * Hold the coordinates of the last item parsed; hideProgressDialog aims the camera here, so
     * with no items it targets 0.0, 0.0.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * A database row with no weather JSON keeps the temperature and icon of the item added before
     * it.
     */
    var cTemp = 0
    lateinit var icon: String

    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_map_cluster)
        val toolbar = findViewById<Toolbar>(R.id.myMapToolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.myMapDrawer)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.mapNavigation)
        navigationView.setNavigationItemSelectedListener(this)
        val mapFragment = fragmentManager.findFragmentById(R.id.myMapFragment) as MapFragment
        val view = findViewById<NavigationView>(R.id.mapNavigation).getHeaderView(0)
        val tv = view.findViewById<TextView>(R.id.headerTitle)
        tv.text = "Map"
        // mMap stays unassigned until onMapReady runs, and all map work starts from there.
        mapFragment.getMapAsync(this)
        //map ads
        val adView = findViewById<AdView>(R.id.myMapAd)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // mMap is set only in onMapReady, so this listener relies on the map having loaded before
        // the box is toggled.
        val mapSat = findViewById<CheckBox>(R.id.myMapSat)
        mapSat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            } else {
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }
        // The interstitial is loaded here so that onBackPressed can show it.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }

    override fun onBackPressed() {
        // Without a loaded ad the activity finishes at once; otherwise it finishes only when the
        // ad is closed.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    finish()

                }
            }
        } else {
            finish()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        drawerLayout.closeDrawer(GravityCompat.START)
        // The drawer closes first, and the chosen activity starts 400 ms later; ids not listed do
        // nothing.
        Handler().postDelayed({
            when (item.itemId) {
                R.id.mMapHome -> startActivity(Intent(this@MyMap, MainActivity::class.java))
                R.id.mMapWeather -> startActivity(Intent(this@MyMap, Weather::class.java))
                R.id.mMapSetting -> startActivity(Intent(this@MyMap, SettingActivity::class.java))
                R.id.mMapAbout -> startActivity(Intent(this@MyMap, AboutUs::class.java))
            }
        }, 400)
        return true
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        pd = ProgressDialog(this)
        pd.setMessage("Searching...")
        pd.setCancelable(false)
        pd.show()
        mMap = googleMap
        // Consumes marker clicks until onSuccess installs this activity as the listener.
        mMap.setOnMarkerClickListener { true }
        onSuccess()
    }

    private fun onSuccess() {
        mClusterManager = ClusterManager(this, mMap)
        // The cluster manager regroups markers each time the camera stops moving.
        mMap.setOnCameraIdleListener(mClusterManager)
        mMap.setOnMarkerClickListener(this)
        // Being offline only shows a toast; the request is still sent, and its error listener
        // dismisses the dialog.
        if (!ConnectivityInfo.isOnline(this)) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show()
        }
        val response = Response.Listener<String> { s ->
            try {
                val jsonArray = JSONArray(s)
                var jsonObject: JSONObject
                var title: String?
                for (i in 0..jsonArray.length() - 1) {
                    jsonObject = jsonArray.getJSONObject(i)
                    title = jsonObject.getString("title")
                    lat = jsonObject.getDouble("lat")
                    lng = jsonObject.getDouble("lng")
                    cTemp = jsonObject.getInt("cTemp")
                    icon = jsonObject.getString("tempIcon")
                    mClusterManager.addItem(MyItem(lat, lng, title!!.trim { it <= ' ' }, cTemp, icon, this@MyMap))
                }
                val db = MyDataBase(this@MyMap)
                val sqLiteDatabase = db.readableDatabase
                // Columns are read by index: 1 is the city name, 3 and 4 the coordinates, 6 the
                // weather JSON. onMarkerClick uses column 0 as the row id.
                val cursor = sqLiteDatabase.rawQuery("select * from latlng", null)
                while (cursor.moveToNext()) {
                    // A bad weather JSON skips only this row, but it also schedules
                    // hideProgressDialog once for each such row.
                    try {
                        val weather = cursor.getString(6)
                        if (weather != null) {
                            val jsonObjectTemp = JSONObject(weather)
                            val json = jsonObjectTemp.getJSONObject("currently")
                            // The temperature is truncated toward zero, so 21.8 becomes 21.
                            cTemp = json.getDouble("temperature").toInt()
                            icon = json.getString("icon")
                        }
                        title = cursor.getString(1)
                        title = title!!.trim { it <= ' ' }
                        lat = cursor.getDouble(3)
                        lng = cursor.getDouble(4)
                        // A new list is made for each row, so mList ends up holding only the last
                        // title.
                        mList = ArrayList()
                        mList.add(title)
                        mClusterManager.addItem(MyItem(lat, lng, title, cTemp, icon, this@MyMap))
                    } catch (e: JSONException) {
                        hideProgressDialog()
                    }

                }
                cursor.close()
                sqLiteDatabase.close()
                // The renderer is set only after all items from both sources have been added.
                mClusterManager.setRenderer(MyIconRendere(this@MyMap, mMap, mClusterManager))
                hideProgressDialog()
            } catch (e: JSONException) {
                hideProgressDialog()
            }
        }
        // On a network error no markers are added, and the dialog is only dismissed.
        val error = Response.ErrorListener { hideProgressDialog() }
        val request = StringRequest(Request.Method.GET, "https://weatherworld.example/allCities.json", response, error)
        val requestQueue = Volley.newRequestQueue(this)
        // The queue is created for this one request, so it is stopped as soon as that request
        // finishes.
        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
        requestQueue.add(request)
    }

    private fun hideProgressDialog() {
        // After one second the camera animates to the last lat and lng at zoom 12. The isShowing
        // check lets this run several times without cancelling the dialog twice.
        Handler().postDelayed({
            val cameraPosition = CameraPosition.Builder().target(LatLng(lat, lng)).zoom(12f).build()
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            if (pd.isShowing)
                pd.cancel()
        }, 1000)
    }

    override fun onMarkerClick(marker: Marker): Boolean {

        val markerSelected = marker.title.trim { it <= ' ' }

        val myDataBase = MyDataBase(this)
        val sqLiteDatabase = myDataBase.readableDatabase
        // The trimmed marker title is matched against the city column.
        val cursor = sqLiteDatabase.rawQuery("select * from latlng where city=?", arrayOf(markerSelected))
        if (cursor.moveToFirst()) {
            val cityInCursor = cursor.getString(1)
            if (cityInCursor.trim { it <= ' ' } == markerSelected) {
                val intent = Intent(this@MyMap, Weather::class.java)
                // Converts the row id to a zero-based position: a row with id 3 sends 2.
                intent.putExtra("postoselect", cursor.getInt(0) - 1)
                startActivity(intent)

            } else {
                val intent = Intent(this@MyMap, RemoteCity::class.java)
                val place = marker.position
                intent.putExtra("RemoteCity", markerSelected)
                intent.putExtra("lat", place.latitude)
                intent.putExtra("lng", place.longitude)
                startActivity(intent)
            }
        } else {
            // A city that is not in the table opens RemoteCity with its name and the marker's
            // coordinates.
            val intent = Intent(this@MyMap, RemoteCity::class.java)
            val place = marker.position
            intent.putExtra("RemoteCity", markerSelected)
            intent.putExtra("lat", place.latitude)
            intent.putExtra("lng", place.longitude)
            startActivity(intent)
        }
        cursor.close()
        sqLiteDatabase.close()
        // Returning true consumes the click, so the map's default camera move and info window do
        // not happen.
        return true
    }
}
