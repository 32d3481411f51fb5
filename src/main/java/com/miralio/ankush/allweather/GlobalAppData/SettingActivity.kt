/*
 * Hosts the settings screen. It shows a toolbar with an up arrow, keeps the default shared
 * preferences in sf and adds a SettingFragment into frame_setting through the framework fragment
 * manager.
 */
package com.miralio.ankush.allweather.GlobalAppData

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.miralio.ankush.allweather.R

class SettingActivity : AppCompatActivity() {

    lateinit var sf: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting__layout)
        val myBar = findViewById<Toolbar>(R.id.tBar)
        setSupportActionBar(myBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Settings"
        sf = PreferenceManager.getDefaultSharedPreferences(this)
        fragmentManager.beginTransaction().add(R.id.frame_setting, SettingFragment()).commit()
    }

    /**
     * Every options item, not only the up arrow, navigates up to this activity's declared parent.
     * Returning true marks the item as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        super.onOptionsItemSelected(item)
        NavUtils.navigateUpFromSameTask(this)
        return true
    }

}
