/*
 * Exercises the home screen under Robolectric: its six tiles and the screens they open, and the
 * repeating alarm it registers only once. It also covers the runtime location-permission flow with
 * its request codes, the location-settings prompt, and the delayed check for a newer app version,
 * which is awaited over the network. Helpers read started intents and the latest dialog from
 * Robolectric shadows.
 */
package com.miralio.ankush.allweather;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.miralio.ankush.allweather.GlobalAppData.AboutUs;
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity;
import com.miralio.ankush.allweather.SplashScreenData.AlarmReceiver;
import com.miralio.ankush.allweather.SplashScreenData.MainActivity;
import com.miralio.ankush.allweather.SplashScreenData.MyCities;
import com.miralio.ankush.allweather.SplashScreenData.MyLocation;
import com.miralio.ankush.allweather.SplashScreenData.MyMap;
import com.miralio.ankush.allweather.WeatherData.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * TILES[i] opens SCREENS[i], and permission request code i + 1 belongs to the same tile.
     */
    private static final int[] TILES = {R.id.rel1, R.id.rel2, R.id.rel3, R.id.rel4, R.id.rel5, R.id.rel6};
    private static final Class<?>[] SCREENS = {Weather.class, MyLocation.class, MyCities.class, MyMap.class,
            AboutUs.class, SettingActivity.class};
    /**
     * Order matches the result arrays below, with fine location at index 0 and coarse at index 1.
     */
    private static final String[] PERMS = {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one and
        // repeated calls drain the list.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Explicit intents give their class name and implicit ones their action, such as the
        // permission request or location settings.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and any of its texts may match by prefix.
        return dialog != null && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(text));
    }

    @Test
    public void tilesOpenTheirScreensAlarmIsSetOnceAndNewerVersionIsOffered() {
        grantLocation();
        placeDevice(51.5074, -0.1278);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        MainActivity home = launch();
        for (int i = 0; i < TILES.length; i++) {
            home.findViewById(TILES[i]).performClick();
            assertEquals(SCREENS[i].getName(), next(home));
        }
        // getNextScheduledAlarm removes the alarm, so a second registration would show again.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(5 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The second launch schedules nothing, and the stored Alarm value is 1.
        launch();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app()).getInt("Alarm", 0));
        // Moves the clock past the 5 s update-check delay, after which the dialog still waits on
        // the server's reply.
        pass(5000);
        waitFor(() -> dialogShows("Update Available"));
    }

    @Test
    public void withoutPermissionsTilesRequestThemAndOnlyTileCodesOpenScreensOnGrant() {
        MainActivity home = launch();
        // Launching without permissions asks at once with code 1234, which Robolectric records as
        // a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(1234, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(home));
        int[] granted = {PERMISSION_GRANTED, PERMISSION_GRANTED};
        for (int i = 0; i < TILES.length; i++) {
            home.findViewById(TILES[i]).performClick();
            // Tile 0 asks with code 1 and tile 5 with code 6, and granting that code opens the
            // tile's screen.
            assertEquals(i + 1, shadowOf(home).getLastRequestedPermission().requestCode);
            home.onRequestPermissionsResult(i + 1, PERMS, granted);
            assertEquals(SCREENS[i].getName(), next(home));
        }
        // None of these results starts anything: the launch code 1234, an unknown code, or code 1
        // with either permission denied. One null check covers all four because any started intent
        // would still be queued.
        home.onRequestPermissionsResult(1234, PERMS, granted);
        home.onRequestPermissionsResult(123456, PERMS, granted);
        home.onRequestPermissionsResult(1, PERMS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        home.onRequestPermissionsResult(1, PERMS, new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
        assertNull(next(home));
    }

    @Test
    public void onlyBothLocationProvidersOffAskToOpenLocationSettings() {
        grantLocation();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS off with network on counts as available, so no prompt appears.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity home = launch();
        assertTrue(dialogShows("Location Seervice"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the started intent is read.
        pass(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void leavingAndReturningBeforeTheVersionCheckStillOffersTheUpdate() {
        grantLocation();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Leaving and returning before the 5 s mark must not cancel the pending check.
        home.pause().stop();
        home.restart().resume();
        pass(5000);
        waitFor(() -> dialogShows("Update Available"));
    }

    @Test
    public void appAlreadyAtTheServersVersionOffersNoUpdate() {
        grantLocation();
        // Sets the installed version name to "1.1". With that version, the check finds nothing
        // newer and shows no dialog at all.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
        launch();
        pass(5000);
        // The local version server answers within milliseconds; 3 s covers its reply.
        long until = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
