/*
 * Robolectric tests of SettingActivity's preference list. tap finds a preference by its key and
 * clicks its row. The dialogs and intents it causes are then read back through the shadows. The
 * tests cover the location dialog writing a typed or a device place over row 1, leaving the screen
 * while a typed name is geocoded, the intent each preference starts, the units switch, and up
 * navigation. The UpNavigation shadow named in @Config replaces NavUtils.navigateUpTo for every
 * test in this class.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.miralio.ankush.allweather.GlobalAppData.AboutUs;
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity;
import com.miralio.ankush.allweather.SplashScreenData.MainActivity;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.UpNavigation.class)
public class SettingsTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingActivity settings, String key) {
        // The settings fragment is a framework fragment in frame_setting, hence getFragmentManager
        // rather than the support manager. Rows are matched by key, not by position, so reordering
        // the preferences does not break the tests.
        ListView list = settings.getFragmentManager().findFragmentById(R.id.frame_setting).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A missing key fails with its name rather than leaving the caller with no dialog or
        // intent.
        fail("no preference " + key);
    }

    private static AlertDialog locationDialog(SettingActivity settings) {
        tap(settings, "currentLocation");
        // The newest dialog after the tap is taken as the location dialog; the cast throws if it
        // is some other kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent next(SettingActivity settings) {
        // Each call removes the oldest started intent, so taps and reads must alternate one for
        // one.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void locationPreferenceStoresTheTypedOrTheDevicePlaceAsRowOne() {
        grantLocation();
        // With the device placed at these coordinates, the device-location path must resolve to
        // Berlin.
        placeDevice(52.5200, 13.4050);
        insertRow(1, "London", 51.5074, -0.1278, null);
        SettingActivity settings = open();
        AlertDialog typed = locationDialog(settings);
        // Choosing to type and then updating with an empty field must only toast and leave the row
        // unchanged.
        typed.findViewById(R.id.editLocation).performClick();
        typed.findViewById(R.id.updateInDatabase).performClick();
        assertEquals("Location name couldn't be blank", ShadowToast.getTextOfLatestToast());
        ((EditText) typed.findViewById(R.id.typeLocation)).setText("Paris");
        typed.findViewById(R.id.updateInDatabase).performClick();
        // Row 1 is replaced in place, London becoming Paris with its id kept, and the dialog
        // closes once the write is done.
        waitFor(() -> "[1:Paris]".equals(rows().toString()) && !typed.isShowing());
        AlertDialog current = locationDialog(settings);
        // The device-location choice then overwrites the same row 1 with Berlin.
        current.findViewById(R.id.currentLocation).performClick();
        current.findViewById(R.id.updateInDatabase).performClick();
        waitFor(() -> "[1:Berlin]".equals(rows().toString()) && !current.isShowing());
    }

    @Test
    public void leavingSettingsWhileTheTypedNameIsGeocodedStoresItWithoutACrash() {
        // A copy-on-write list, because the handler may add from the geocoding thread while the
        // test thread reads.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on a background thread would otherwise end only that thread and go unseen;
        // collecting them here lets the assertion fail on them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            insertRow(1, "London", 51.5074, -0.1278, null);
            ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
            AlertDialog typed = locationDialog(settings.get());
            typed.findViewById(R.id.editLocation).performClick();
            ((EditText) typed.findViewById(R.id.typeLocation)).setText("Paris");
            // an open transaction holds the geocoding thread at its write until the screen is gone
            SQLiteDatabase busy = db();
            busy.beginTransaction();
            typed.findViewById(R.id.updateInDatabase).performClick();
            // The screen is destroyed while the write still waits; ending the transaction then
            // lets it go through.
            settings.pause().stop().destroy();
            busy.endTransaction();
            waitFor(() -> "[1:Paris]".equals(rows().toString()));
            // Half a second more is allowed, so a crash that comes after the write is still
            // collected.
            long until = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > until);
            assertEquals(List.of(), crashes);
        } finally {
            // The previous handler is restored even on failure, so later tests report their own
            // crashes normally.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The system's part of navigating up, as NavUtils does it where the platform has no navigateUpTo. */
    @Implements(NavUtils.class)
    public static class UpNavigation {
        @Implementation
        public static void navigateUpTo(Activity activity, Intent upIntent) {
            // CLEAR_TOP lets the started parent take the place of the activities above it. finish
            // closes the settings screen, which the last test checks with isFinishing.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(upIntent);
            activity.finish();
        }
    }

    @Test
    public void preferencesStartTheirScreensSwitchStoresUnitsAndMenuGoesUp() {
        SettingActivity settings = open();
        // Each tap is followed by one next call, which takes exactly the intent that tap started.
        tap(settings, "feedback");
        Intent mail = next(settings);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        tap(settings, "shareapp");
        Intent share = next(settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        tap(settings, "playstore");
        Intent store = next(settings);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        tap(settings, "aboutus");
        assertEquals(AboutUs.class.getName(), next(settings).getComponent().getClassName());
        tap(settings, "weather");
        assertEquals(Weather.class.getName(), next(settings).getComponent().getClassName());
        // With no value stored before, tapping the switch turns units on.
        tap(settings, "units");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("units", false));
        // The home item is the action bar's up button; it must start MainActivity and finish this
        // screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
