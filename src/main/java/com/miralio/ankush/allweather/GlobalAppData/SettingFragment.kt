/*
 * A settings screen built from a preference XML that sends taps on six preferences to other
 * screens, an email composer, a store page, a share sheet or a location dialog. The location
 * dialog either uses the device's last known location or takes a typed place name. Both paths
 * geocode on a background thread and overwrite the row with id 1 of the "latlng" table with city,
 * address, latitude and longitude. A progress dialog is created before each lookup, and the
 * success and failure paths later read it, so showProgressDialog must run before those paths.
 */
package com.miralio.ankush.allweather.GlobalAppData

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.WeatherData.Weather

import java.io.IOException
import java.util.Locale

/**
 * The fragment registers itself for preference clicks, dialog view clicks and location results, so
 * one instance handles all three kinds of callback.
 */
class SettingFragment : PreferenceFragment(),Preference.OnPreferenceClickListener,View.OnClickListener,OnSuccessListener<Location> {


    /**
     * Recreated on every showProgressDialog call. The worker threads' delayed callbacks read
     * whichever instance is current when they fire, not necessarily the one shown for their own
     * request.
     */
    lateinit var progressDialog:ProgressDialog

    lateinit var sf: SharedPreferences
    /**
     * Created in onStart, registered in onResume and unregistered in onPause. Its body is empty,
     * so changes are received but nothing is done with them.
     */
    lateinit var listener:SharedPreferences.OnSharedPreferenceChangeListener
    /**
     * Holds the activity from onCreate and is used for dialogs, toasts, the geocoder and the
     * database, including from worker threads.
     */
    private lateinit var cc: Context
    lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Assigned only when the currentLocation preference is clicked; onClick and hideProgressDialog
     * depend on that having happened first.
     */
    private lateinit var dialog: MyDialog
    lateinit var typeLocation:EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.app_prefrences)
        cc=activity

        // Each key must exist in app_prefrences. findPreference returns null for a missing key,
        // and this call would then throw.
        findPreference("currentLocation").setOnPreferenceClickListener(this)
        findPreference("feedback").setOnPreferenceClickListener(this)
        findPreference("shareapp").setOnPreferenceClickListener(this)
        findPreference("playstore").setOnPreferenceClickListener(this)
        findPreference("aboutus").setOnPreferenceClickListener(this)
        findPreference("weather").setOnPreferenceClickListener(this)
    }


    override fun onStart() {
        super.onStart()
        // Must be assigned here before onResume registers the listener, since both are lateinit.
        sf=PreferenceManager.getDefaultSharedPreferences(activity.baseContext)
        listener = SharedPreferences.OnSharedPreferenceChangeListener(fun(sharedPreferences: SharedPreferences?, key: String?) {
        })

    }



    override fun onResume() {
        super.onResume()
        sf.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onPause() {
        super.onPause()
        sf.unregisterOnSharedPreferenceChangeListener(listener)

    }

    /**
     * Returns true for every key, unknown ones included, marking the click as consumed.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when(preference.key){


            "aboutus" ->{
                startActivity(Intent(activity.baseContext,AboutUs::class.java))
            }

            "weather" ->{
                startActivity(Intent(activity.baseContext,Weather::class.java))
            }


            "feedback" ->{

            val emailIntent = Intent(Intent.ACTION_SENDTO)
            // A mailto data URI with ACTION_SENDTO limits the chooser to apps that handle email.
            emailIntent.data=Uri.parse("mailto:feedback@mail.example")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Feedback about MyLifestyle app")
            startActivity(emailIntent)
            }
            //Open the app's page in the Google Play Store
            "playstore"->{
                val webIntent=Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.allweather"))
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it,
                // and NEW_DOCUMENT opens it as its own entry in recents.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                startActivity(webIntent)

            }

            "shareapp"->{
                val shareIntent= Intent()
                shareIntent.action=Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.example.allweather")
                shareIntent.setType("text/plain")
                startActivity(shareIntent)

            }

            //dialog to choose the current location or type one in
            "currentLocation"->{
                dialog= MyDialog(cc)
                // The layout is set before show, and findViewById only finds the inflated views
                // after show has built the dialog's content, so the lookups below rely on this
                // order.
                dialog.setView(LayoutInflater.from(cc).inflate(R.layout.update_location,null))
                dialog.show()
                typeLocation=dialog.findViewById<EditText>(R.id.typeLocation)!!
                dialog.findViewById<RadioButton>(R.id.currentLocation)!!.setOnClickListener(this)
                dialog.findViewById<RadioButton>(R.id.editLocation)!!.setOnClickListener(this)
                dialog.findViewById<Button>(R.id.updateInDatabase)!!.setOnClickListener(this)
            }


        }
        return true

    }

    /**
     * The AlertDialog constructors are protected, so this empty subclass is what allows
     * constructing one directly with a custom view.
     */
    private class MyDialog(context: Context):AlertDialog(context)

    @SuppressLint("MissingPermission")
    override fun onClick(v: View) {
        when(v.id){

            R.id.currentLocation->{
                // The two radio buttons only toggle the name field's visibility, and that
                // visibility is what the update button later uses to pick a path.
                if((v as RadioButton).isChecked){
                    typeLocation.visibility=View.GONE
                }
            }
            R.id.editLocation->{
                if((v as RadioButton).isChecked){
                    typeLocation.visibility=View.VISIBLE
                }
            }
            R.id.updateInDatabase->{
                // isShown is true only while the field and all its ancestors are visible, so the
                // typed-name path runs only after "edit" was chosen. Otherwise the device location
                // is used.
                if(typeLocation.isShown){
                 val cityname=typeLocation.text.toString()
                    if(cityname.isNotEmpty()){
                        showProgressDialog()
                        addCityManually(cityname)
                    }else{Toast.makeText(cc,"Location name couldn't be blank",Toast.LENGTH_LONG).show()}

                }
                else {
                    showProgressDialog()
                    // The result arrives in onSuccess on the main thread because this fragment is
                    // the listener.
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(cc)
                    mFusedLocationClient.lastLocation
                            .addOnSuccessListener(this)
                }
            }

        }
    }

    private fun addCityManually(cityname: String) {
        // Geocoder lookups block and may use the network, so they run off the main thread. UI
        // changes go back through runOnUiThread, skipped once the fragment has left its activity.
        Thread(Runnable {
            var full_address=""
            var geocoder=Geocoder(cc,Locale.getDefault())
            try {
                // maxResults is 1, so only the best match is ever stored.
                var addressList = geocoder.getFromLocationName(cityname, 1)
                if(addressList.size>0){
                    var address = addressList.get(0)
                    var db=MyDataBase(cc).writableDatabase
                    // Lines are joined with a leading comma that is stripped below. For example,
                    // lines "12 Main St" and "Springfield" build ",12 Main St,Springfield", and
                    // substring(1) gives "12 Main St,Springfield". If there are no lines,
                    // maxAddressLineIndex is -1, the range is empty and the address stays empty.
                    for (i in 0..address.maxAddressLineIndex) {
                        full_address = full_address+","+address.getAddressLine(i)
                    }
                    full_address=if(full_address!="") full_address.substring(1) else full_address

                    var contentValues=ContentValues()

                    if(address.locality!=null)
                        contentValues.put("city",address.locality)
                    else
                        contentValues.put("city","No Data")

                    contentValues.put("address", full_address)
                    contentValues.put("latitude", address.latitude)
                    contentValues.put("longitude", address.longitude)
                    // This is an update, not an insert. Only the row with id 1 changes, and if
                    // that row does not exist nothing is written.
                    db.update("latlng",contentValues,"id=?",arrayOf("1"))
                    db.close()
                    // activity is null once the fragment is detached. The hide is then skipped,
                    // and the progress dialog is left as it is.
                    activity?.runOnUiThread {
                        hideProgressDialog()
                    }
                }else{
                    activity?.runOnUiThread {
                        // The Handler is created inside runOnUiThread, so it binds to the main
                        // looper. The cancel and toast come 10 seconds after an empty result, and
                        // 5 seconds after an IOException.
                        Handler().postDelayed({
                            if(progressDialog.isShowing){
                                progressDialog.cancel()
                            }
                            Toast.makeText(cc, "No result found", Toast.LENGTH_LONG).show()
                        },10000)
                    }
                }

            }catch (e: IOException){
                activity?.runOnUiThread {
                    Handler().postDelayed({
                        if(progressDialog.isShowing){
                            progressDialog.cancel()
                        }
                        Toast.makeText(cc, "No result found", Toast.LENGTH_LONG).show()
                    },5000)


                }
            }

        }).start()
    }

    /**
     * Location is null when the provider has no last known fix. That branch runs on the main
     * thread, so it shows the toast and cancels the dialog directly.
     */
    override fun onSuccess(location: Location?) {
        if(location!=null){
            Thread(Runnable {
                var full_address=""
                var geocoder=Geocoder(cc,Locale.getDefault())
                try {
                    // Reverse geocoding feeds the same join, store and hide steps as
                    // addCityManually.
                    var addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    if(addressList.size>0){
                        var address = addressList.get(0)
                        var db=MyDataBase(cc).writableDatabase
                        for (i in 0..address.maxAddressLineIndex) {
                            full_address = full_address+","+address.getAddressLine(i)
                        }
                        full_address=if(full_address!="") full_address.substring(1) else full_address

                        var contentValues=ContentValues()

                        if(address.locality!=null)
                            contentValues.put("city",address.locality)
                        else
                            contentValues.put("city","No Data")

                        contentValues.put("address", full_address)
                        contentValues.put("latitude", address.latitude)
                        contentValues.put("longitude", address.longitude)
                        db.update("latlng",contentValues,"id=?",arrayOf("1"))
                        db.close()
                        activity?.runOnUiThread {
                            hideProgressDialog()
                        }
                    }else{
                        activity?.runOnUiThread {
                            Handler().postDelayed({
                                if(progressDialog.isShowing){
                                    progressDialog.cancel()
                                }
                                Toast.makeText(cc, "No result found", Toast.LENGTH_LONG).show()
                            },10000)
                        }
                    }

                }catch (e: IOException){
                    activity?.runOnUiThread {
                        Handler().postDelayed({
                            if(progressDialog.isShowing){
                                progressDialog.cancel()
                            }
                            Toast.makeText(cc, "No result found", Toast.LENGTH_LONG).show()
                        },5000)
                    }
                }

            }).start()
        }else{
            Toast.makeText(activity, "Couldn't find your location", Toast.LENGTH_SHORT).show()
            // progressDialog was created in onClick before the location request, so it is
            // initialized here.
            if(progressDialog.isShowing){
                progressDialog.cancel()
            }
        }
    }



    private fun showProgressDialog() {

         // Not cancelable, so the user cannot dismiss it while a lookup runs. Only the cancel
         // calls in this fragment close it.
         progressDialog=ProgressDialog(cc)
        progressDialog.setMessage("Searching...")
        progressDialog.setCancelable(false)
        progressDialog.show()

    }
    internal fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.setMessage("Updating...")
            progressDialog.cancel()
            // The location dialog is closed only on this success path, and only if the progress
            // dialog was still showing.
            if(dialog.isShowing){
                dialog.cancel()
            }
        }
    }


}
