/*
 * Covers the app's background work under Robolectric. Launching the home screen arms a repeating
 * alarm whose firing posts a weather notification for saved row 1. A direct broadcast to
 * AlarmReceiver does the same, but only when row 1 exists. A boot broadcast schedules a recurring
 * job whose service runs and stops itself. Alarms and notifications are read back through shadowed
 * system services, and network answers are awaited with waitFor.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.miralio.ankush.allweather.JobSchedulerApi.MyJobService;
import com.miralio.ankush.allweather.SplashScreenData.AlarmReceiver;
import com.miralio.ankush.allweather.SplashScreenData.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theRepeatingAlarmPostsTheFirstCitysWeather() {
        // Row 1 is what the alarm's work reads, and location is granted and placed before the home
        // screen launches.
        insertRow(1, "London", 51.5074, -0.1278, null);
        grantLocation();
        placeDevice(51.5074, -0.1278);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(5 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // Firing delivers the alarm's pending broadcast, and the notification arrives only after a
        // network reply, hence the wait.
        alarms().fireAlarm(alarm);
        waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        // Without the units preference the title is in Fahrenheit.
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith("°F"));
        assertFalse(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().isEmpty());
        assertNotNull(notification.getLargeIcon());
    }

    @Test
    public void theAlarmNeedsRowOneAndFollowsTheUnitsSetting() {
        insertRow(2, "Paris", 48.8566, 2.3522, null);
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        // There is no condition to wait on, so waitFor serves as a 1.5-second pause that keeps the
        // looper running, long enough for any notification that would come.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertTrue(notifications().isEmpty());

        insertRow(1, "London", 51.5074, -0.1278, null);
        // commit writes synchronously, so the next broadcast already sees units set to true, which
        // switches the title to Celsius.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("units", true).commit();
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
        waitFor(() -> notifications().size() == 1);
        assertTrue(notifications().get(0).extras.getString(Notification.EXTRA_TITLE).endsWith("°C"));
    }

    @Test
    public void bootSchedulesTheRecurringJobOnceAndItsServiceRunsIt() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // pass(0) runs the queued boot receiver without moving the clock, so firstRun is exactly
        // 30 s after the boot.
        pass(0);
        long firstRun = SystemClock.elapsedRealtime() + 30000;
        assertEquals(1, alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(firstRun, alarm.getTriggerAtMs());
        assertEquals(60000, alarm.getIntervalMs());
        // a second boot within the window leaves the scheduled job as it was
        pass(5000);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        pass(0);
        assertEquals(1, alarms().getScheduledAlarms().size());
        // Had the second boot rescheduled, the trigger would be 5000 ms later than firstRun.
        assertEquals(firstRun, alarms().getScheduledAlarms().get(0).getTriggerAtMs());

        // Firing the original alarm starts the job service, with the job's tag as an extra.
        alarms().fireAlarm(alarm);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(MyJobService.class.getName(), start.getComponent().getClassName());
        assertEquals("WeatherWorld", start.getStringExtra("com.firebase.jobdispatcher.TAG"));
        // Uses flags 0 and start id 1, and the job completes within startCommand.
        ServiceController<MyJobService> service =
                Robolectric.buildService(MyJobService.class, start).create().startCommand(0, 1);
        // the job is done, so the service stops itself and has no running job to stop when destroyed
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Expects no log lines under the service's tag after destroy.
        assertTrue(ShadowLog.getLogsForTag("MyJobService").isEmpty());
    }
}
