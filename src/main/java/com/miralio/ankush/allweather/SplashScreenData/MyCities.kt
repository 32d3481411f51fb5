/*
 * Shows the saved cities stored in the SQLite table latlng and lets the user add, open and delete
 * them, with at most ten rows. Adding goes from the dialog built in addCityToDB, through onClick,
 * to addCityManually. That method geocodes the name on a worker thread, inserts a row and returns
 * to the UI thread to redraw the list with showListData. Deleting renumbers the ids so that each
 * row's id stays equal to its list position plus one, which both the insert and the Weather screen
 * rely on. The add dialog and the delete prompt share myDialog, and progressDialog is shared
 * between the search and its cleanup.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.miralio.ankush.allweather.GlobalAppData.AboutUs
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.WeatherData.Weather

import android.location.Address
import android.location.Geocoder

import kotlinx.android.synthetic.main.activity_main3.*

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

class MyCities : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Handles the two buttons of the add-city dialog; both buttons register this activity as their
     * listener in addCityToDB.
     */
    override fun onClick(v: View) {
        when(v.id)
        {
            R.id.addButton ->
            {
                val place = addPlace.text.toString()
                // A blank name only shows a toast, so no progress dialog or search is started.
                if(place.length>0)
                {
                    showProgressDialog()
                    addCityManually(place)
                }
                else
                    Toast.makeText(this,"City name couldn't be blank", Toast.LENGTH_LONG).show()
            }
            // Cancels whichever dialog myDialog currently holds, which here is the add dialog.
            R.id.cancelButton->{
                if(myDialog.isShowing)
                {
                    myDialog.cancel()
                }
            }
        }
    }
    /**
     * Creates a new non-cancelable dialog on every search and stores it in progressDialog, so
     * hideProgressDialog and the worker callbacks always close the most recent one.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Searching...")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * Geocoder lookups block, so the lookup and the database write run on a new thread, and all
     * view work goes back through runOnUiThread.
     */
    private fun addCityManually(city:String) {

        Thread(Runnable {
            var addressLines = ""
            var address:Address
            val geocoder= Geocoder(this, Locale.getDefault())
            try {

                // Asks for at most one match, and only the first address is used.
                val addresses= geocoder.getFromLocationName(city,1)
                if(addresses.size>0)
                {
                    address=addresses[0]
                    val databaseObject=MyDataBase(this).writableDatabase
                    var count = 0
                    val cursor=databaseObject.rawQuery("select * from latlng",null)
                    // Limits the list to ten cities, the same limit shown as "(n/10)" in
                    // showListData.
                    if(cursor.count<10)
                    {
                        // The new id is one more than the first column of the last row returned,
                        // so rows with ids 1, 2 and 3 give id 4. An empty table gives id 1.
                        if(cursor.count==0)
                        {
                            count= 0
                        }
                        else
                        {
                            cursor.moveToLast()
                            count = cursor.getInt(0)
                        }

                        // Joins all address lines with a leading comma and then strips that comma,
                        // so lines "A" and "B" become ",A,B" and then "A,B". When
                        // maxAddressLineIndex is -1 the loop never runs and the string stays
                        // empty, which the check below skips.
                        for(i in 0..address.maxAddressLineIndex)
                        {
                            addressLines+=","+address.getAddressLine(i)
                        }
                        if(addressLines!="")
                        {
                            addressLines=addressLines.substring(1)
                        }
                        val  contentValues = ContentValues()
                        contentValues.put("id",count+1)
                        // Stores the placeholder "No Data" when the match has no locality.
                        if(address.locality!=null)
                        {
                            contentValues.put("city",address.locality)
                        }else{
                            contentValues.put("city","No Data");
                        }
                        contentValues.put("address",addressLines)
                        contentValues.put("latitude",address.latitude)
                        contentValues.put("longitude",address.longitude)
                        databaseObject.insert("latlng",null,contentValues)
                        // Redraws the list before closing the progress and add dialogs, and both
                        // steps run on the UI thread.
                        runOnUiThread(object:Runnable{
                            override fun run() {
                                showListData()
                                hideProgressDialog()
                            }
                        })
                    }
                    else{
                        runOnUiThread(object :Runnable{
                            override fun run() {
                                Toast.makeText(this@MyCities,"You have reached to maximum number of cities threshold", Toast.LENGTH_LONG).show()
                                // The add dialog is only cancelled when the progress dialog was
                                // still showing.
                                if(progressDialog.isShowing)
                                {
                                    progressDialog.cancel()
                                    if(myDialog.isShowing)
                                    {
                                        myDialog.cancel()
                                    }
                                }

                            }
                        })
                    }
                    // The cursor and database are closed on both the full and the not-full path,
                    // after the UI callback has been posted.
                    cursor.close()
                    databaseObject.close()

                }
                else
                {
                    runOnUiThread(object :Runnable{
                        override fun run() {
                            // A Handler created inside runOnUiThread is bound to the main looper,
                            // so the delayed toast also runs there. The progress dialog stays up
                            // for ten seconds before the "No result found" message appears, and
                            // the add dialog stays open.
                            val handler=Handler()
                            handler.postDelayed(object :Runnable{
                                override fun run() {
                                    if(progressDialog.isShowing)
                                    {
                                        progressDialog.cancel()
                                    }
                                    Toast.makeText(this@MyCities,"No result found", Toast.LENGTH_LONG).show()
                                }

                            },10000)

                        }
                    })

                }
            }
            catch (e: IOException) {

                // A geocoder IOException is reported the same way as an empty result, but after
                // five seconds.
                runOnUiThread(object :Runnable{
                    override fun run() {
                        val handler=Handler()
                        handler.postDelayed(object :Runnable{
                            override fun run() {
                                if(progressDialog.isShowing)
                                {
                                    progressDialog.cancel()
                                }
                                Toast.makeText(this@MyCities,"No result found", Toast.LENGTH_LONG).show()
                            }

                        },5000)


                    }
                })

            }

        }).start()
    }

    /**
     * Wires the list's click and long-click handlers to this activity, loads the banner ad and
     * fills the list from the database.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main3)
        setSupportActionBar(toolbar)
        supportActionBar!!.title=""
        citiesList.setOnItemClickListener(this)
        citiesList.onItemLongClickListener=this
        cityAdView.loadAd(AdRequest.Builder().build())
        showListData()


    }
    /**
     * Rebuilds the adapter from the whole table, reading column 1 as the city and column 2 as the
     * address in cursor order. A list position therefore matches the row order that the delete and
     * renumbering code expect.
     */
    fun showListData()
    {
        val mydb= MyDataBase(this)
        val db=mydb.readableDatabase
        val get="select * from latlng"
        val cursor=db.rawQuery(get,null)
        val cities= ArrayList<String>()
        val address= ArrayList<String>()
        while (cursor.moveToNext())
        {
            cities.add(cursor.getString(1))
            address.add(cursor.getString(2))
        }
        cursor.close()
        db.close()
        // Shows the number of rows read, for example "(3/10)".
        cityCount.text="("+cities.size+"/10)"
        citiesList.adapter= CitiesAdapter(cities,address)

    }

    /**
     * Sets up the drawer toggle after onCreate, so that syncState matches the drawer's restored
     * state. It also sets the header title and starts loading the interstitial ad that
     * onBackPressed uses.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val drawerLayout=findViewById<DrawerLayout>(R.id.city_drawer_layout)


        val mDrawerToggle: ActionBarDrawerToggle=ActionBarDrawerToggle(this,
        drawerLayout,toolbar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(mDrawerToggle)
        mDrawerToggle.syncState()
        cityNavView.setNavigationItemSelectedListener(this)
        var headerTitle=cityNavView.getHeaderView(0).findViewById<TextView>(R.id.headerTitle)
        headerTitle.text="My Cities"
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * When the interstitial has loaded, the activity finishes only from onAdClosed after the ad is
     * dismissed. Otherwise it finishes at once.
     */
    override fun onBackPressed() {

        if (mInterstitialAd.isLoaded)
        {
            mInterstitialAd.show()
            mInterstitialAd.adListener=object : AdListener(){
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
     * Closes the drawer first and starts the chosen screen 400 ms later. Returning true marks the
     * item as selected. Unknown item ids do nothing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val drawerLayout=findViewById<DrawerLayout>(R.id.city_drawer_layout)
        drawerLayout.closeDrawer(Gravity.START)
        val handler= Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                when(item.itemId)
                {
                    R.id.mMapHome->{

                        startActivity(Intent(this@MyCities,MainActivity::class.java))
                    }
                    R.id.mMapWeather->{
                        startActivity(Intent(this@MyCities,Weather::class.java))
                    }
                    R.id.mMapSetting->{

                        startActivity(Intent(this@MyCities,SettingActivity::class.java))
                    }
                    R.id.mMapAbout->{

                        startActivity(Intent(this@MyCities,AboutUs::class.java))
                    }

                }
            }

        },400)
        return true
    }

    /**
     * Passes the tapped list position as "postoselect" to the Weather screen.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val intent=Intent(this,Weather::class.java)
        intent.putExtra("postoselect",position)
        startActivity(intent)
    }

    /**
     * Builds the add-city dialog from dialog_view. Its fields are looked up only after show(),
     * once the dialog has created its content, so findViewById finds them there.
     */
    fun addCityToDB(view: View)
    {
        myDialog= MyCityDialog(this)
        myDialog.setCancelable(false)
        val view= LayoutInflater.from(this).inflate(R.layout.dialog_view, null)
        myDialog.setView(view)
        myDialog.show()
        addPlace=myDialog.findViewById<EditText>(R.id.addPlace)!!
        myDialog.findViewById<Button>(R.id.addButton)!!.setOnClickListener(this)
        myDialog.findViewById<Button>(R.id.cancelButton)!!.setOnClickListener(this)

    }
    /**
     * An AlertDialog subclass whose setButton override only delegates to the base class.
     */
    inner class MyCityDialog(context: Context) :AlertDialog(context)
    {
        override fun setButton(whichButton: Int, text: CharSequence?, listener: DialogInterface.OnClickListener?) {
            super.setButton(whichButton, text, listener)
        }

    }

    /**
     * Set when the add dialog opens. onClick reads it, so the add button is only reachable after
     * addCityToDB has run.
     */
    lateinit var addPlace:EditText
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Holds whichever dialog was opened last, the add dialog or the delete prompt.
     * hideProgressDialog and the limit path cancel it through this field.
     */
    lateinit var myDialog: MyCityDialog
    lateinit var progressDialog: ProgressDialog

    /**
     * Asks for confirmation before deleting. Row 0 is the default location and is always refused.
     * Returning true consumes the long press, so no click follows it.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {

        myDialog=MyCityDialog(this)
        myDialog.setCancelable(false)
        myDialog.setMessage("Are you sure?, You want to delete this location?")

        myDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", object : DialogInterface.OnClickListener {
            override fun onClick(dialogPNN: DialogInterface?, which: Int) {


                if(position==0)
                {
                    Toast.makeText(this@MyCities,"Default location couldn't be deleted",Toast.LENGTH_SHORT).show()
                }else{
                    val myDb=MyDataBase(this@MyCities)
                    val db=myDb.writableDatabase
                    val getData="select * from latlng"
                    val cursor=db.rawQuery(getData,null)
                    // The row count decides whether renumbering is needed. Deleting the last row
                    // leaves ids 1 to n-1 already contiguous.
                    val count=cursor.count
                    if(position==count-1)
                    {
                        val whereClause="id=?"
                        // The id is position + 1, because the renumbering keeps ids equal to list
                        // positions plus one.
                        val whereArgs= arrayOf((position+1).toString())
                        var deleted=db.delete("latlng",whereClause,whereArgs)
                        if (deleted !=0)
                        {
                            showListData()
                        }
                    }else{
                        val whereClause="id=?"
                        val whereArgs= arrayOf((position+1).toString())
                        var deleted=db.delete("latlng",whereClause,whereArgs)
                        if (deleted !=0)
                        {
                            showListData()

                            // Shift the ids of the following rows down by one so they stay in line with list positions
                            var cursor=db.rawQuery(getData,null)
                            // Example: with ids 1 to 4, deleting position 1 removes id 2. Rows 3
                            // and 4 then sit at cursor positions 1 and 2, and the loop runs twice,
                            // turning 3 into 2 and 4 into 3.
                            cursor.moveToPosition(position)
                            for(i in position..cursor.count-1)
                            {
                                var id=cursor.getInt(0)
                                val newValues= ContentValues()
                                newValues.put("id",id-1)
                                val whereClause1="id=?"
                                val whereArgs1= arrayOf((id).toString())
                                db.update("latlng",newValues,whereClause1,whereArgs1)
                                cursor.moveToNext()
                            }
                            cursor.close()
                        }
                    }
                    cursor.close()
                    db.close()
                }
                // The dialog closes whether or not anything was deleted, including for the refused
                // default row.
                dialogPNN!!.cancel()
            }
        })
        myDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", object : DialogInterface.OnClickListener {
            override fun onClick(dialogPNN: DialogInterface?, which: Int) {
                dialogPNN!!.cancel()
            }
        })
        myDialog.show()

        return true
    }

    /**
     * Requires that showProgressDialog has already assigned progressDialog. The add dialog is
     * cancelled only when the progress dialog was still showing.
     */
    internal fun hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.setMessage("Updating...")
            progressDialog.cancel()
            if(myDialog.isShowing)
            {
                myDialog.cancel()
            }


        }
    }
}
