/*
 * Shows weather pages, one per saved place, in a tabbed pager, and keeps those places in the
 * latlng table of MyDataBase. Row id 1 holds the device location: addTabs asks for the last known
 * location, and onSuccess geocodes it and writes that row. The options menu adds a place, which is
 * geocoded on a worker thread and then sent to a time zone lookup, or deletes the current one and
 * renumbers the later ids. Every table change ends by building a new MyAdapter, which re-reads the
 * table. The nav drawer stores a view code in shared preferences that getItem reads when it builds
 * pages.
 */
package com.miralio.ankush.allweather.WeatherData

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.annotation.NonNull
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.miralio.ankush.allweather.GlobalAppData.AboutUs
import com.miralio.ankush.allweather.GlobalAppData.MyDataBase
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity
import com.miralio.ankush.allweather.R
import com.miralio.ankush.allweather.SplashScreenData.MainActivity

import kotlinx.android.synthetic.main.activity_weather.*

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.util.Locale

/**
 * Acts as the listener for several sources itself: the delete confirmation buttons, the add
 * dialog's buttons, drawer items and the last-location task.
 */
class Weather : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener, DialogInterface.OnClickListener,View.OnClickListener,OnSuccessListener<Location> {
    /**
     * Shared by the add and delete flows, so it holds whichever dialog was opened last;
     * hideProgressDialog and the city-limit branch cancel it.
     */
    lateinit var myDialog: Weather.MyDialog
    lateinit var addPlace:EditText
    /**
     * Assigned each time a drawer item is handled, then used to store the "pos" view code.
     */
    lateinit var sf:SharedPreferences
    /**
     * Overwritten by every MyAdapter.getItem call; it only holds the page most recently built.
     */
    lateinit var fragment:Fragment
    lateinit var geocoder: Geocoder
    /**
     * Written by both the worker-thread city search and onSuccess, and read right after each
     * write.
     */
    lateinit var addressList: List<Address>
    lateinit var locationManager: LocationManager
    /**
     * Assigned only in showProgressDialog; the add flow's callbacks read it later, so that call
     * must come before addCityManually.
     */
    lateinit var progressDialog: ProgressDialog

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather)

        // The adapter is built before addTabs runs, so the pager already lists any rows saved
        // earlier before the location row is refreshed.
        viewPager.adapter=MyAdapter(supportFragmentManager)
        addTabs()
        tabLayout.setupWithViewPager(viewPager)

        setSupportActionBar(weathertoolbar)

        // Links the tabs and the pager in both directions, so a swipe selects the matching tab and
        // a tab tap moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

    /**
     * Sets up the drawer toggle, drawer item handling, header text and the banner ad once the
     * views from onCreate exist.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(this,drawer_layout,weathertoolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        nav_view.getHeaderView(0).findViewById<TextView>(R.id.headerTitle).setText("Weather")

        weatherAdView.loadAd(AdRequest.Builder().build())

    }

    /**
     * Despite its name, adds no tabs: it checks that a location provider is on and, if so, asks
     * the fused provider for the last known location, with onSuccess as the callback that writes
     * row id 1.
     */
    @SuppressLint("MissingPermission")
    private fun addTabs(){
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        locationManager=getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Continues only when GPS or network location is enabled; otherwise it offers to open the
        // system location settings, and returning from there triggers onRestart.
        if(!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            val dialog=MyDialog(this)
            dialog.setMessage("Location Seervice of this device is disabled! Please enable it?")
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",object:DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    val intent=Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
            })
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", object:DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    dialog.cancel()
                }
            })
            dialog.show()
        }
        else {
            // The last-location task can succeed with a null location; onSuccess handles that case
            // with a toast.
            val task=fusedLocationProviderClient.getLastLocation()
            if(task != null) {
                task.addOnSuccessListener(this)
            }
        }
    }

    /**
     * Runs the location check again whenever the activity comes back to the front, such as after
     * the location settings screen or SettingActivity closes.
     */
    override fun onRestart() {
        super.onRestart()
        addTabs()
    }

    override fun onBackPressed() {
        if(drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START)
        else
            super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.weather, menu)
        return true
    }

    /**
     * Always returns true, so the base class result is ignored and every item counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem):Boolean {
        super.onOptionsItemSelected(item)

        when(item.itemId){
            R.id.add->{
                myDialog= MyDialog(this)
                myDialog.setCancelable(false)

                val v:View=LayoutInflater.from(this).inflate(R.layout.dialog_view,null)
                this.myDialog.setView(v)
                // Resizes the window for the soft keyboard so the text field and buttons stay
                // visible while typing.
                this.myDialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                this.myDialog.show()
                // An AlertDialog installs its content view during show, so these lookups must come
                // after show; before it they would find nothing and the !! would throw.
                this.addPlace=this.myDialog.findViewById<EditText>(R.id.addPlace)!!
                this.myDialog.findViewById<Button>(R.id.addButton)!!.setOnClickListener(this)
                this.myDialog.findViewById<Button>(R.id.cancelButton)!!.setOnClickListener(this)
            }
            // The confirmation buttons use this activity as their listener, so the choice is
            // handled in onClick(DialogInterface, Int).
            R.id.delete->{
                myDialog= MyDialog(this)
                myDialog.setCancelable(false)
                myDialog.setMessage("Are you sure?, You want to delete this location?")
                myDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",this)
                myDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No",this)
                myDialog.show()
            }
            R.id.setting ->{
                startActivity(Intent(this,SettingActivity::class.java));
            }

        }
        return true
    }

    /**
     * Deletes the row behind the selected tab. Tab position p is taken to match row id p + 1, and
     * position 0 (the device location row) is protected.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if(which==DialogInterface.BUTTON_POSITIVE) {
            var pos=tabLayout.selectedTabPosition
            if(pos!=0) {
                val base = MyDataBase(this)
                val db = base.writableDatabase
                // This cursor is used only for its row count, to tell whether the selected tab is
                // the last one.
                val cursor = db.rawQuery("select * from latlng", null)

                // The last row has no later rows to renumber, so it is just deleted.
                if (pos == cursor.count - 1) {
                    db.delete("latlng", "id=?", arrayOf((pos + 1).toString()))
                    cursor.close()
                } else {
                    cursor.close()
                    // After deleting, later ids are moved down by one so ids stay 1..n, which
                    // addCityManually relies on when it takes the last id plus one.
                    val delete = db.delete("latlng", "id=?", arrayOf((pos + 1).toString()))
                    if (delete != 0) {
                        // Reopened after the delete, so index pos now points at the row that
                        // followed the deleted one. Example: ids 1,2,3,4 with tab 1 deleted leaves
                        // 1,3,4; index 1 (id 3) becomes 2, then index 2 (id 4) becomes 3.
                        val cursor = db.rawQuery("select * from latlng", null)
                        cursor.moveToPosition(pos)

                        // shift the ids of the following rows down by one
                        while (pos < cursor.count) {
                            var oldId = cursor.getInt(0)
                            val values = ContentValues()
                            values.put("id", oldId - 1)
                            db.update("latlng", values, "id=?", arrayOf(oldId.toString()))
                            pos++
                            cursor.moveToNext()
                        }
                        cursor.close()
                    }
                }

                // A new adapter re-reads the table, so the tabs and titles match the renumbered
                // rows.
                viewPager.adapter = MyAdapter(supportFragmentManager)
            }
            else{
                Toast.makeText(this,"Default location couldn't be deleted",Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Handles the two buttons inside the add-place dialog.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.addButton->{
                val city=addPlace.getText().toString()
                // An empty name shows a toast and leaves the dialog open. Any other text, spaces
                // included, starts the search.
                if(city.length > 0) {
                    showProgressDialog()
                    addCityManually(city)
                }
                else{
                    Toast.makeText(this,"Location name couldn't be blank",Toast.LENGTH_LONG).show()
                }
            }
            R.id.cancelButton->{
                if(myDialog.isShowing)
                    myDialog.cancel()
            }
        }
    }

    /**
     * Modal and not cancelable, so the user cannot act again until the search code cancels it.
     */
    private fun showProgressDialog() {
        progressDialog=ProgressDialog(this)
        progressDialog.setMessage("Searching...")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * Geocodes a typed place name on a new thread and stores it as a new last row, unless 10 rows
     * already exist. Every UI change is posted back with runOnUiThread.
     */
    private fun addCityManually(city: String) {
        var thread=Thread(Runnable {
            var address1=""
            // Uses the device locale and asks for at most one match, so only the best match is
            // used.
            geocoder= Geocoder(this,Locale.getDefault())
            try{
                this.addressList=geocoder.getFromLocationName(city,1)
                if(this.addressList.size>0){
                    val address=addressList.get(0)
                    val mydb=MyDataBase(this)
                    val db=mydb.writableDatabase
                    val cursor=db.rawQuery("select * from latlng",null)

                    // Ten rows, the device row included, is the cap. At or above it, nothing is
                    // inserted and a toast is shown.
                    if(cursor.count<10){
                        // The new id is the last id plus one, or 1 when the table is empty. This
                        // depends on ids staying contiguous after deletes.
                        var id=if(cursor.moveToLast()) cursor.getInt(0) else 0

                        // Joins all address lines with commas. Example: max index 1 with lines "A"
                        // and "B" gives ",A,B", and the leading comma is removed below to give
                        // "A,B". A max index of -1 skips the loop and leaves the string empty.
                        var maxIndex=address.getMaxAddressLineIndex()
                        var i=0
                        if(maxIndex>=0) {
                            do{
                                var data=address.getAddressLine(i)
                                address1=address1+","+data
                                i++
                            } while(i<=maxIndex)
                        }
                        // Removes only the leading comma; an empty string is left as it is.
                        if(!(address1.equals(""))){
                            address1=address1.substring(1)
                        }

                        val values=ContentValues()
                        values.put("id",id+1)

                        // Uses "No Data" when the place has no locality, so the city column, which
                        // becomes the tab title, is never null.
                        val cityName=address.getLocality()
                        if(cityName!=null) {
                            values.put("city",cityName )
                        }
                        else {
                            values.put("city", "No Data")
                        }

                        values.put("address",address1)
                        values.put("latitude",address.latitude)
                        values.put("longitude",address.longitude)
                        db.insert("latlng",null,values)

                        // Asks the time zone service for this latitude and longitude using a fixed
                        // timestamp and the key from resources. The answer fills the timezone
                        // column of the row just inserted.
                        val url="https://maps.googleapis.com/maps/api/timezone/json?location="+address.latitude+","+address.longitude+"&timestamp=1518370383&key="+resources.getString(R.string.api_key)
                        // The row is matched by id + 1, the id captured when it was inserted. A
                        // body without timeZoneId, or any request error, stores the fallback zone
                        // instead, so the column is always set.
                        val timeZoneRequest=StringRequest(Request.Method.GET, url, Response.Listener<String>{ response ->
                            try {
                                var timeZoneId=JSONObject(response).getString("timeZoneId")
                                val valu=ContentValues()
                                valu.put("timezone",timeZoneId)
                                db.update("latlng",valu,"id=?", arrayOf((id+1).toString()))
                            } catch (e:JSONException) {
                                val valu=ContentValues()
                                valu.put("timezone","Asia/Calcutta")
                                db.update("latlng",valu,"id=?", arrayOf((id+1).toString()))
                            }

                        },Response.ErrorListener { e->
                            val valu=ContentValues()
                            valu.put("timezone","Asia/Calcutta")
                            db.update("latlng",valu,"id=?", arrayOf((id+1).toString()))

                        }
                        )
                        // Uses a new queue for this single request. The finished listener stops
                        // the queue once the request completes, whether it succeeded or failed.
                        val requestQueue=Volley.newRequestQueue(this)
                        requestQueue.addRequestFinishedListener<String> { requestQueue.stop() }
                        requestQueue.add(timeZoneRequest)

                        // This runs while the time zone request may still be pending, so the new
                        // page can be built before its timezone is stored.
                        this.runOnUiThread(object : Runnable {
                            override fun run() {
                                viewPager.adapter=MyAdapter(supportFragmentManager)
                                viewPager.setCurrentItem(id + 1, true)
                                cursor.close()
                                hideProgressDialog()
                            }
                        })
                    }
                    else{
                        // The cursor is closed here in the limit branch. In the insert branch it
                        // is closed in the UI-thread runnable instead.
                        cursor.close()
                        this.runOnUiThread(object : Runnable {
                            override fun run() {
                                Toast.makeText(this@Weather,"You have reached to maximum number of cities threshold",Toast.LENGTH_LONG).show()
                                if(progressDialog.isShowing){
                                    progressDialog.cancel()
                                    if(myDialog.isShowing)
                                        myDialog.cancel()
                                }
                            }
                        })
                    }
                }
                else{
                    // No match found: the progress dialog stays for 10 seconds before it is
                    // cancelled and "No result found" is shown. The add dialog stays open.
                    this.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Created inside runOnUiThread, so the handler is bound to the main
                            // looper and the delayed runnable runs on the UI thread.
                            val handler=Handler()
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    if(progressDialog.isShowing)
                                        progressDialog.cancel()
                                    Toast.makeText(this@Weather, "No result found", Toast.LENGTH_LONG).show()
                                }
                            },10000L)
                        }
                    })
                }
            }
            catch (e: IOException){
                // A geocoder I/O failure gives the same message after a 5 second delay.
                this.runOnUiThread(object : Runnable {
                    override fun run() {
                        val handler=Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                if(progressDialog.isShowing)
                                    progressDialog.cancel()
                                Toast.makeText(this@Weather, "No result found", Toast.LENGTH_LONG).show()
                            }
                        },5000L)
                    }
                })
            }
        })
        thread.start()
    }

    /**
     * Does nothing unless the progress dialog is showing. Otherwise it refreshes the pager and
     * closes both the progress dialog and the add dialog.
     */
    internal fun hideProgressDialog(){
        if(progressDialog.isShowing){
            progressDialog.setMessage("Updating...")
            // Because getItemPosition returns POSITION_NONE, this refresh rebuilds every page.
            viewPager.adapter?.notifyDataSetChanged()
            progressDialog.cancel()
            if(myDialog.isShowing) {
                myDialog.cancel()
            }
        }
    }

    /**
     * Reverse-geocodes the last known location into row id 1. If no address is found, or the
     * lookup throws an I/O error, it writes a "No Data" row with the raw coordinates instead.
     */
    override fun onSuccess(location: Location?) {
        if(location!=null){
            var lat=location.latitude
            var lng=location.longitude
            geocoder= Geocoder(this)
            try {
                this.addressList=geocoder.getFromLocation(lat,lng,1)
                if(this.addressList.size>0){
                    val address=addressList.get(0)
                    insertIntoDB(address)
                }
                else{
                    Toast.makeText(this,"Couldn't find your location",Toast.LENGTH_SHORT).show()
                    insertNoData(lat,lng)
                }
                // Then selects the page index passed in the launching intent's "postoselect"
                // extra, or page 0 if there is none.
                viewPager.setCurrentItem(intent.getIntExtra("postoselect",0))
            }
            catch (e: IOException){
                Toast.makeText(this,"Couldn't find your location",Toast.LENGTH_SHORT).show()
                insertNoData(lat,lng)
                viewPager.setCurrentItem(intent.getIntExtra("postoselect",0))
            }
        }
        else{
            Toast.makeText(this,"Couldn't find your location",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Writes the device location as id 1, updating that row when it exists, using the same
     * address-line joining as addCityManually.
     */
    private fun insertIntoDB(address:Address) {
        val mydb=MyDataBase(this)
        val values=ContentValues()
        var address1=""
        val db=mydb.writableDatabase

        values.put("id",1)
        val cityName=address.getLocality()
        if(cityName!=null) {
            values.put("city",cityName )
        }
        else {
            values.put("city", "No Data")
        }
        var i=0
        var maxIndex=address.getMaxAddressLineIndex()
        if(maxIndex>=0) {
            do{
                var data=address.getAddressLine(i)
                address1=address1+","+data
                i++
            } while(i<=maxIndex)
        }
        if(!(address1.equals(""))){
            address1=address1.substring(1)
        }
        values.put("address",address1)
        values.put("latitude",address.latitude)
        values.put("longitude",address.longitude)
        // An update that changes no rows means id 1 does not exist yet, so the row is inserted
        // instead.
        if(db.update("latlng",values,"id=?", arrayOf("1"))==0)
            db.insert("latlng",null,values)

        viewPager.adapter=MyAdapter(supportFragmentManager)
    }

    /**
     * Fallback row for id 1 when no address could be resolved: "No Data" as city and an empty
     * address, updating that row when it exists.
     */
    private fun insertNoData(lat: Double, lng: Double) {
        val mydb=MyDataBase(this)
        val values=ContentValues()
        val db=mydb.writableDatabase

        values.put("id",1)
        values.put("city","No Data" )
        values.put("address","")
        values.put("latitude",lat)
        values.put("longitude",lng)
        if(db.update("latlng",values,"id=?", arrayOf("1"))==0)
            db.insert("latlng",null,values)

        viewPager.adapter=MyAdapter(supportFragmentManager)
    }

    /**
     * Closes the drawer first and acts 400 ms later. View items save a code in "pos" (11 current,
     * 22 hourly, 33 daily, 44 moon phase) and refresh the pager; the other items start activities.
     * It always returns true.
     */
    override fun onNavigationItemSelected(@NonNull item: MenuItem): Boolean {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        val handler=Handler()
        handler.postDelayed(object: Runnable{
            override fun run() {
                val id = item.itemId
                sf=PreferenceManager.getDefaultSharedPreferences(this@Weather)
                if(id==R.id.home_weather){
                    startActivity(Intent(this@Weather,MainActivity::class.java))
                }
                else if (id == R.id.current) {
                    // getItem reads this code, and notifyDataSetChanged together with
                    // POSITION_NONE rebuilds every page with the chosen fragment type.
                    sf.edit().putInt("pos",11).apply()
                    viewPager.adapter?.notifyDataSetChanged()
                }
                else if (id == R.id.houly) {
                    sf.edit().putInt("pos",22).apply()
                    viewPager.adapter?.notifyDataSetChanged()
                }
                else if (id==R.id.daily) {
                    sf.edit().putInt("pos",33).apply()
                    viewPager.adapter?.notifyDataSetChanged()
                }
                else if (id == R.id.moonPhase) {
                    sf.edit().putInt("pos",44).apply()
                    viewPager.adapter?.notifyDataSetChanged()
                }
                else if(id==R.id.mWeatherSetting){
                    startActivity(Intent(this@Weather,SettingActivity::class.java))
                }
                else if(id==R.id.mWeatherAbout){
                    startActivity(Intent(this@Weather,AboutUs::class.java))
                }
            }
        },400L)
        return true
    }

    /**
     * A plain AlertDialog subclass. As an inner class it keeps a reference to this activity.
     */
    inner class MyDialog(context: Context):AlertDialog(context){}

    /**
     * Builds one page per latlng row, reading every title once at construction. A new instance is
     * made whenever the table changes, because titleList is never reloaded.
     */
    inner class MyAdapter(fm:FragmentManager):FragmentStatePagerAdapter(fm){
        /**
         * Holds column 1 of each row in query order; its size is the page count, and page position
         * indexes it.
         */
        private val titleList:MutableList<String> = ArrayList()

        var cursor: Cursor

        /**
         * The cursor and database are closed as soon as the titles are copied, so the cursor field
         * must not be read after construction.
         */
        init {
            val base=MyDataBase(this@Weather)
            val db=base.readableDatabase
            cursor=db.rawQuery("select * from latlng",null)

            while (cursor.moveToNext()){

                var title=cursor.getString(1)
                titleList.add(title)
            }
            cursor.close()
            db.close()
        }

        /**
         * Picks the fragment type from the saved "pos" code. 22, 33 and 44 choose FragmentTwo,
         * FragmentThree and MoonPhase, and any other value, including the default 11, chooses
         * Fragment1. The page position is passed on to the fragment.
         */
        override fun getItem(position: Int): Fragment {
            var spf=PreferenceManager.getDefaultSharedPreferences(this@Weather)
            val pos=spf.getInt("pos",11)
            if(pos==22)
                fragment= FragmentTwo.newInstance(position);
            else if(pos==33)
                fragment= FragmentThree.newInstance(position);
            else if(pos==44)
                fragment= MoonPhase.newInstance(position);
            else
                fragment= Fragment1.newInstance(position);
            return fragment
        }

        /**
         * Always reports POSITION_NONE, so each data-set change removes the existing pages and
         * creates new ones through getItem.
         */
        override fun getItemPosition(`object`: Any): Int {
            super.getItemPosition(`object`)
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Takes the title from the list read at construction. A position at or past its size would
         * throw.
         */
        override fun getPageTitle(position: Int): CharSequence {
            super.getPageTitle(position)
            return titleList[position]
        }

        override fun getCount(): Int {
            return titleList.size
        }
    }

}
