/*
 * Static helpers shared by the screen tests, all acting on the one Robolectric application. They
 * grant permissions and set the last GPS fix on shadowed system services, cut the network, and
 * seed and read the app's latlng table. They also advance the main looper's clock or poll it
 * against real time, and collect the texts a view tree shows. Tests set the device state first and
 * then build the activity that reads it.
 */
package com.miralio.ankush.allweather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.ankush.allweather.GlobalAppData.MyDataBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What a user's phone has and does around the app: permissions, a place, a network, time. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
    }

    /** Puts the device at a place: the last known GPS location. */
    static void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityInfo.isOnline returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static SQLiteDatabase db() {
        // Each call opens a fresh helper on the application's database, and rows written through
        // one are seen by the next.
        return new MyDataBase(app()).getWritableDatabase();
    }

    static void insertRow(int id, String city, double latitude, double longitude, String weatherData) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("city", city);
        // The address is derived from the city, so "London" gives "London address".
        values.put("address", city + " address");
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("weatherData", weatherData);
        db().insert("latlng", null, values);
    }

    /** Saved cities as rows 1, 2, ... a degree of latitude apart. */
    static void insertCities(String... cities) {
        for (int i = 0; i < cities.length; i++) {
            // Row ids start at 1 and latitudes step by one degree. For example, ("London",
            // "Paris") gives row 1 at 51.5074 and row 2 at 52.5074, both at longitude -0.1278,
            // with no stored weather.
            insertRow(i + 1, cities[i], 51.5074 + i, -0.1278, null);
        }
    }

    /** The cities column of latlng in id order, each as "id:city". */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (android.database.Cursor cursor = db().rawQuery("select id, city from latlng order by id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(0) + ":" + cursor.getString(1));
            }
        }
        return rows;
    }

    /** Runs the main looper, and lets network and worker threads answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // A 20-second real-time deadline, after which the test fails rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever the main looper has queued, including callbacks posted back by
            // background threads, before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A real sleep, so network and worker threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in time");
    }

    /** Lets the app's own delays (drawer 400 ms, refresh 3 s, update check 5 s ...) pass. */
    static void pass(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due. No
        // real time passes, so pass(5000) does not wait five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text that a view tree shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks depth-first, parent before children, so a layout holding a title and then a body
        // yields [title, body].
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
