/*
 * Shows weather for a city whose name and coordinates arrive as intent extras. onCreate reads the
 * extras and calls onSuccess, which reverse-geocodes the coordinates, writes the address and
 * coordinates to default shared preferences under "remoteAddress", "lat" and "lng", and installs a
 * one-page pager adapter. The adapter chooses which fragment to build from the preference "pos",
 * which the navigation drawer rewrites before asking the pager to refresh. Tapping the add image
 * saves the city as a row of the "latlng" table and opens the Weather activity. Shared preferences
 * carry state between these steps.
 */
package com.miralio.ankush.allweather.RemoteCityData

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.miralio.ankush.allweather.GlobalAppData.AboutUs
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.MainActivity
import com.miralio.ankush.allweather.WeatherData.Weather
import java.io.IOException

class RemoteCity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    lateinit var remoteCity: String
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    /**
     * Reassigned by every MyAdapter.getItem call and returned from it.
     */
    lateinit var fragment: Fragment
    lateinit var geocoder: Geocoder
    lateinit var addressList: List<Address>
    lateinit var progressDialog: ProgressDialog
    /**
     * Assigned only in onNavigationItemSelected; onSuccess uses its own local of the same name.
     */
    lateinit var sf: SharedPreferences
    lateinit var addPlace: EditText
    /**
     * Stay 0.0 until onCreate copies them from the extras; getDouble also yields 0.0 when an extra
     * is absent.
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    private lateinit var mInterstitialAd: InterstitialAd

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.remote_city)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        tabLayout.setupWithViewPager(viewPager)
        // This name becomes the pager's only page title in MyAdapter.
        remoteCity = intent.extras.getString("RemoteCity")
        lat = intent.extras.getDouble("lat")
        lng = intent.extras.getDouble("lng")
        // Must run after viewPager and remoteCity are assigned, since onSuccess sets
        // viewPager.adapter and MyAdapter's init reads remoteCity; calling it earlier would throw
        // on the uninitialized lateinit properties.
        onSuccess(lat, lng)
        val toolbar: Toolbar = findViewById(R.id.toolbarRmc)
        setSupportActionBar(toolbar)


        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))

    }

    /**
     * The drawer toggle is wired here so that syncState runs after the activity's state has been
     * restored in onCreate.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layoutRmc)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, findViewById<Toolbar>(R.id.toolbarRmc), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView: NavigationView = findViewById(R.id.navView_remoteCity)
        navigationView.setNavigationItemSelectedListener(this)
        val header = navigationView.getHeaderView(0)
        val headerTitle: TextView = header.findViewById(R.id.headerTitle)
        headerTitle.text = "Weather"
        val add = findViewById<ImageView>(R.id.rmcAdd)
        add.setOnClickListener(this)

        val mAdView: AdView = findViewById(R.id.remoteAdView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // Loaded here so that it may be ready by the time back is pressed; onBackPressed relies on
        // this field being assigned.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.loadAd(AdRequest.Builder().build())


    }

    override fun onBackPressed() {
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layoutRmc)
        // With the drawer open, back only closes it and returns; otherwise the default back
        // handling runs before the interstitial step.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            return
        } else {
            super.onBackPressed()
        }
        // Show the interstitial before leaving, finishing once it is closed
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            // The listener is attached after show(), and finish waits for the ad's close callback.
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

    /**
     * The only view registered with this listener is the add image, so v is not inspected.
     */
    override fun onClick(v: View?) {


        showProgressDialog()
        val sqLiteDatabase = MyDataBase(this).writableDatabase
        val cursor = sqLiteDatabase.rawQuery("select * from latlng", null)
        // At most 10 saved cities
        if (cursor.count < 10) {
            // The new id is the first column of the last row returned plus one; an empty table
            // gives id 0, so the first row gets 1. With ids 1, 2, 3 the new row gets 4.
            cursor.moveToLast()
            var id: Int = 0
            if (cursor.count != 0) {
                id = cursor.getInt(0)
            }
            val cv = ContentValues()
            cv.put("id", id + 1)
            cv.put("city", remoteCity)
            // Reads the address that onSuccess stored; an empty string if none was saved.
            cv.put("address", PreferenceManager.getDefaultSharedPreferences(this).getString("remoteAddress", ""))
            cv.put("latitude", lat)
            cv.put("longitude", lng)
            sqLiteDatabase.insert("latlng", null, cv)
            Handler().postDelayed(

                    {
                        hideProgressDialog()
                        val intent = Intent(this, Weather::class.java)
                        // Passes the previous last id, one less than the new row's id; when ids
                        // run 1..n without gaps, this equals the new row's zero-based position
                        // (for example 3 for the fourth row).
                        intent.putExtra("postoselect", id)
                        startActivity(intent)
                    },
                    1000)
        } else {
            Handler().postDelayed(

                    {
                        hideProgressDialog()
                        Toast.makeText(this, "You have reached to maximum number of cities threshold", Toast.LENGTH_LONG).show()
                    },
                    1000)

        }
        // Closed right away, before the delayed tasks run; those tasks do not use the cursor or
        // the database.
        cursor.close()
        sqLiteDatabase.close()

    }

    private fun showProgressDialog() {
        // Each call replaces the field, so hideProgressDialog can only cancel the most recently
        // created dialog.
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Searching...")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * Needs showProgressDialog to have run first, or the lateinit field throws when read.
     */
    private fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.setMessage("Updating...")
            progressDialog.cancel()
        }
    }

    fun onSuccess(lat: Double, lng: Double) {
        showProgressDialog()
        geocoder = Geocoder(this)
        val sf = PreferenceManager.getDefaultSharedPreferences(this)

        try {
            var completeAddress = ""
            // A blocking lookup that asks for at most one result.
            addressList = geocoder.getFromLocation(lat, lng, 1)
            if (addressList.isNotEmpty()) {

                val address: Address = addressList[0]
                // maxAddressLineIndex is -1 when the address has no lines, which skips the loop.
                // Lines "A" and "B" build ",A,B", which becomes "A,B" after the leading comma is
                // dropped.
                val limit = address.maxAddressLineIndex
                if (limit >= 0) {
                    for (i in 0..limit) {
                        completeAddress += "," + address.getAddressLine(i)
                    }
                }
                // Drop the leading comma
                if (completeAddress != "") {
                    completeAddress = completeAddress.substring(1, completeAddress.length)
                }

                sf.edit().putString("remoteAddress", completeAddress).apply()
                // Stores the geocoder's own coordinates; the not-found and failure branches store
                // the input coordinates instead.
                sf.edit().putString("lat", address.latitude.toString()).apply()
                sf.edit().putString("lng", address.longitude.toString()).apply()
            } else {
                Toast.makeText(this, "Couldn't find your location", Toast.LENGTH_SHORT).show()
                sf.edit().putString("remoteAddress", "No data found").apply()
                sf.edit().putString("lat", lat.toString()).apply()
                sf.edit().putString("lng", lng.toString()).apply()

            }
            hideProgressDialog()
            // The adapter is installed in the found, not-found and IOException paths, so the pager
            // gets its page even when the lookup fails; other exception types are not caught here.
            viewPager.adapter = MyAdapter(supportFragmentManager)


        } catch (e: IOException) {
            Toast.makeText(this, "Couldn't find your location", Toast.LENGTH_SHORT).show()
            viewPager.adapter = MyAdapter(supportFragmentManager)
            sf.edit().putString("remoteAddress", "No data found").apply()
            sf.edit().putString("lat", lat.toString()).apply()
            sf.edit().putString("lng", lng.toString()).apply()
            hideProgressDialog()
        }

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layoutRmc)
        // The drawer closes first, and the chosen action runs 400 ms later.
        drawer.closeDrawer(GravityCompat.START)

        Handler().postDelayed({
            val id = item.itemId
            val pagerTemp = findViewById<ViewPager>(R.id.viewPager)

            sf = PreferenceManager.getDefaultSharedPreferences(this)

            // "pos" selects which fragment type the pager shows
            if (id == R.id.home_weather) {
                val i = Intent(this, MainActivity::class.java)
                startActivity(i)
            } else if (id == R.id.current) {
                sf.edit().putInt("pos", 11).apply()
                // Because getItemPosition returns POSITION_NONE, this refresh makes the pager
                // discard its fragment and call getItem again, which reads the new "pos".
                pagerTemp.adapter?.notifyDataSetChanged()
            } else if (id == R.id.houly) {
                sf.edit().putInt("pos", 22).apply()
                pagerTemp.adapter?.notifyDataSetChanged()

            } else if (id == R.id.daily) {
                sf.edit().putInt("pos", 33).apply()
                pagerTemp.adapter?.notifyDataSetChanged()

            } else if (id == R.id.moonPhase) {
                sf.edit().putInt("pos", 44).apply()
                pagerTemp.adapter?.notifyDataSetChanged()
            } else if (id == R.id.mWeatherSetting) {
                val i = Intent(this, SettingActivity::class.java)
                startActivity(i)
            } else if (id == R.id.mWeatherAbout) {
                val i = Intent(this, AboutUs::class.java)
                startActivity(i)
            }
        }, 400)
        // Returning true marks the tapped item as selected.
        return true
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {


        private val titleList: MutableList<String> = ArrayList()

        init {
            // Opens a readable database from MyDataBase and closes it at once; nothing is read
            // from it.
            MyDataBase(this@RemoteCity).readableDatabase.close()
            // A single title gives getCount a value of 1, so the pager has exactly one page.
            titleList.add(remoteCity)

        }


        override fun getItem(position: Int): Fragment {
            // An unset "pos" defaults to 11, and any unknown code falls back to Fragment1Remote.
            // Position is always 0 because there is one page.
            val pos = PreferenceManager.getDefaultSharedPreferences(this@RemoteCity).getInt("pos", 11)
            when (pos) {
                11 -> fragment = Fragment1Remote.newInstance(position)
                22 -> fragment = FragmentTwoRemote.newInstance(position)
                33 -> fragment = FragmentThreeRemote.newInstance(position)
                44 -> fragment = MoonPhaseRemote.newInstance(position)
                else -> fragment = Fragment1Remote.newInstance(position)


            }

            return fragment
        }


        // Forces the pager to recreate its fragments on notifyDataSetChanged
        override fun getItemPosition(`object`: Any): Int {
            super.getItemPosition(`object`)
            return PagerAdapter.POSITION_NONE

        }

        override fun getPageTitle(position: Int): CharSequence {
            super.getPageTitle(position)
            // Only position 0 exists in titleList.
            return titleList[position]
        }

        override fun getCount(): Int {
            return titleList.size
        }
    }

}
