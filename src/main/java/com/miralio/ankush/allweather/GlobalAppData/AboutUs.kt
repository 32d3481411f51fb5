/*
 * Shows the About screen, which has a toolbar, a navigation drawer, a banner ad and an
 * interstitial ad. onCreate sets the layout and the toolbar title. onPostCreate runs after it and
 * does the rest of the setup: it wires the drawer toggle, makes this activity the drawer's item
 * listener, sets the header text and starts loading both ads. Pressing back shows the interstitial
 * first if it is ready, and the screen closes afterwards. Drawer items open other screens after a
 * short delay.
 */
package com.miralio.ankush.allweather.GlobalAppData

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
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.MainActivity
import com.miralio.ankush.allweather.WeatherData.Weather

class AboutUs : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in onPostCreate, so onBackPressed relies on that having run; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us)
        val bToolbar = findViewById<Toolbar>(R.id.aboutBar)
        setSupportActionBar(bToolbar)
        supportActionBar!!.title = "About"
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The toggle is created and synced in onPostCreate, so the drawer indicator matches the
        // drawer's open or closed state after any saved state is restored.
        val toggle = ActionBarDrawerToggle(this, findViewById(R.id.about_drawer_layout), findViewById(R.id.aboutBar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.about_drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.cityNavView).setNavigationItemSelectedListener(this)
        // getHeaderView(0) expects the navigation view to have at least one header; its title is
        // replaced with this screen's name.
        val title = findViewById<NavigationView>(R.id.cityNavView).
                getHeaderView(0).findViewById<TextView>(R.id.headerTitle)
        title.text = "About Us"
        findViewById<AdView>(R.id.aboutadView).loadAd(AdRequest.Builder().build())
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        // If the interstitial is still loading or failed to load, the activity finishes at once
        // without showing an ad.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            // Leave the screen once the interstitial is dismissed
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
        // The drawer starts closing first, and the new screen opens 400 ms later, after the drawer
        // has had time to close.
        findViewById<DrawerLayout>(R.id.about_drawer_layout).closeDrawer(GravityCompat.START)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (item.itemId == R.id.mMapHome) {
                    startActivity(Intent(this@AboutUs, MainActivity::class.java))
                } else if (item.itemId == R.id.mMapWeather) {
                    startActivity(Intent(this@AboutUs, Weather::class.java))
                } else if (item.itemId == R.id.mMapSetting) {
                    startActivity(Intent(this@AboutUs, SettingActivity::class.java))
                } else if (item.itemId == R.id.mMapAbout) {
                    // Choosing About starts a new AboutUs on top of this one. Ids that match no
                    // branch do nothing.
                    startActivity(Intent(this@AboutUs, AboutUs::class.java))
                }
            }
        }, 400)
        // Returning true marks the item as handled.
        return true
    }

}
