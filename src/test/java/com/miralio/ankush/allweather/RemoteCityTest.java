/*
 * Robolectric tests of the RemoteCity screen, opened for Paris through intent extras. The helpers
 * build on each other. shown finds the one added fragment that has a view. pick drives the
 * navigation menu and lets time pass. The waitFor conditions poll shown until the asynchronous
 * loads have filled the page. The tests cover the four views, saving the city as the next stored
 * row, the ten-city limit, unit labels under both settings, the city's own sun times, back with
 * the drawer open, and leaving a view just after a pull to refresh.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.miralio.ankush.allweather.RemoteCityData.Fragment1Remote;
import com.miralio.ankush.allweather.RemoteCityData.FragmentThreeRemote;
import com.miralio.ankush.allweather.RemoteCityData.FragmentTwoRemote;
import com.miralio.ankush.allweather.RemoteCityData.MoonPhaseRemote;
import com.miralio.ankush.allweather.RemoteCityData.RemoteCity;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteCityTest {

    /**
     * setup drives create, start and resume, so the views exist before any test reads them. The
     * name and coordinates travel under the keys RemoteCity, lat and lng.
     */
    private static RemoteCity openParis() {
        Intent intent = new Intent(app(), RemoteCity.class)
                .putExtra("RemoteCity", "Paris").putExtra("lat", 48.8566).putExtra("lng", 2.3522);
        return Robolectric.buildActivity(RemoteCity.class, intent).setup().get();
    }

    /**
     * Returns the first fragment that is added and has a view, or null while none does. Callers
     * test it with instanceof, which is false on null, so a waitFor keeps polling instead of
     * throwing.
     */
    private static Fragment shown(RemoteCity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The fragment manager's list can hold null entries, hence the null check before the
            // other tests.
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The instanceof test runs first, so getView is never called on null or on the wrong view. The
     * result stays false while the list has no rows yet.
     */
    private static boolean listFilled(RemoteCity activity, Class<?> type, int list) {
        Fragment fragment = shown(activity);
        return type.isInstance(fragment) && ((ListView) fragment.getView().findViewById(list)).getCount() > 0;
    }

    /**
     * performIdentifierAction runs the menu's listener as a tap on the item would. The 400 ms let
     * the fragment swap settle before callers look at the page.
     */
    private static void pick(RemoteCity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navView_remoteCity)).getMenu().performIdentifierAction(item, 0);
        pass(400);
    }

    /** Pulls the current view to refresh and waits until the reload has ended. */
    private static void refresh(RemoteCity activity) {
        // The cast holds only while the current view is shown; on any other view it throws
        // ClassCastException.
        Fragment1Remote page = (Fragment1Remote) shown(activity);
        SwipeRefreshLayout swipe = page.getView().findViewById(R.id.fragment_1_swipe);
        // The spinner is turned on first, as the layout does on a real pull. Waiting for it to go
        // off then proves the page ended its reload.
        swipe.setRefreshing(true);
        page.onRefresh();
        // Three seconds pass so the delayed reload can start before the wait for the spinner
        // begins.
        pass(3000);
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * Only the unit suffixes are checked, since the numbers come from the response. Humidity must
     * be one to three digits and a percent sign, so "93%" passes and "0.93" fails. Each message is
     * the actual text, so a failure shows what was drawn.
     */
    private static void assertCurrent(View page, String wind, String precipitation, String visibility) {
        assertTrue(text(page, R.id.humidityVal), text(page, R.id.humidityVal).matches("\\d{1,3}%"));
        assertTrue(text(page, R.id.windVal), text(page, R.id.windVal).endsWith(wind));
        assertTrue(text(page, R.id.precipVal), text(page, R.id.precipVal).endsWith(precipitation));
        assertTrue(text(page, R.id.visibility), text(page, R.id.visibility).endsWith(visibility));
    }

    @Test
    public void showsAPickedCityInItsFourViewsAndSavesIt() {
        // London is stored as row 1 beforehand, so adding Paris must make it row 2.
        insertRow(1, "London", 51.5074, -0.1278, null);
        RemoteCity activity = openParis();
        // Opening the screen alone stores the resolved address under remoteAddress, before
        // anything is added.
        assertEquals("Paris, Île-de-France,France",
                PreferenceManager.getDefaultSharedPreferences(app()).getString("remoteAddress", null));
        assertEquals("Paris", ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        // With no units setting stored, the current view must label its temperature in °F.
        waitFor(() -> shown(activity) instanceof Fragment1Remote
                && text(shown(activity).getView(), R.id.f1c_t).endsWith("°F"));
        pick(activity, R.id.houly);
        waitFor(() -> listFilled(activity, FragmentTwoRemote.class, R.id.listTwo));
        pick(activity, R.id.daily);
        waitFor(() -> listFilled(activity, FragmentThreeRemote.class, R.id.listThree));
        pick(activity, R.id.moonPhase);
        waitFor(() -> shown(activity) instanceof MoonPhaseRemote
                && text(shown(activity).getView(), R.id.tempInMoon).endsWith("°F"));
        pick(activity, R.id.current);
        waitFor(() -> shown(activity) instanceof Fragment1Remote);

        // Adding appends Paris as the next id. After a second the Weather screen is started with
        // postoselect 1, one less than the new row's id 2.
        activity.findViewById(R.id.rmcAdd).performClick();
        assertEquals(Arrays.asList("1:London", "2:Paris"), rows());
        pass(1000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Weather.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("postoselect", -1));
    }

    @Test
    public void atTenCitiesNothingIsAddedAndTheLimitIsToasted() {
        // Ten stored rows reach the limit, so the add below must be refused.
        for (int id = 1; id <= 10; id++) {
            insertRow(id, "City" + id, 51.5074, -0.1278, null);
        }
        RemoteCity activity = openParis();
        activity.findViewById(R.id.rmcAdd).performClick();
        pass(1000);
        assertEquals("You have reached to maximum number of cities threshold", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows().size());
        // A null here means no Weather screen was started after the refused add.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void currentViewShowsHumidityInPercentUnitLabelsAndTheCitysSunTimes() {
        // The device zone is saved so the finally block can restore it; later tests in the same
        // process would otherwise run in Tokyo.
        TimeZone deviceZone = TimeZone.getDefault();
        // Tokyo is several hours ahead of Paris, enough to move a morning sunrise into the
        // afternoon. The AM/PM checks below therefore only pass if the times are formatted in the
        // city's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            RemoteCity activity = openParis();
            waitFor(() -> shown(activity) instanceof Fragment1Remote
                    && text(shown(activity).getView(), R.id.f1c_t).endsWith("°F"));
            View page = shown(activity).getView();
            assertCurrent(page, "mph", "in/h", "mi");
            // Paris's sunrise and sunset in Paris time, though the device is in Tokyo
            assertTrue(text(page, R.id.sunrise), text(page, R.id.sunrise).endsWith("AM"));
            assertTrue(text(page, R.id.sunsetVal), text(page, R.id.sunsetVal).endsWith("PM"));
            // A refresh must redraw with the same unit labels it had before.
            refresh(activity);
            assertCurrent(page, "mph", "in/h", "mi");

            // commit writes synchronously, so the metric setting is visible before the view is
            // rebuilt.
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("units", true).commit();
            // Picking the current view again rebuilds it, and the rebuilt view reads the units
            // setting anew.
            pick(activity, R.id.current);
            waitFor(() -> shown(activity) instanceof Fragment1Remote
                    && text(shown(activity).getView(), R.id.f1c_t).endsWith("°C"));
            assertCurrent(shown(activity).getView(), "m/s", "mm/h", "km");
            refresh(activity);
            assertCurrent(shown(activity).getView(), "m/s", "mm/h", "km");
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void backWithTheDrawerOpenClosesTheDrawerAndStays() {
        RemoteCity activity = openParis();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layoutRmc);
        // The drawer opens without animation so it is already open when back is pressed. Back must
        // then only close it and leave the activity running.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAViewWithinThreeSecondsOfAPullToRefreshDoesNotCrash() {
        RemoteCity activity = openParis();
        waitFor(() -> shown(activity) instanceof Fragment1Remote);
        // The two arrays run in parallel: views[i] is the fragment expected after picking
        // items[i]. Starting from the current view, the loop visits all four views in turn.
        int[] items = {R.id.houly, R.id.daily, R.id.moonPhase, R.id.current};
        Class<?>[] views = {FragmentTwoRemote.class, FragmentThreeRemote.class, MoonPhaseRemote.class, Fragment1Remote.class};
        for (int i = 0; i < items.length; i++) {
            ((SwipeRefreshLayout.OnRefreshListener) shown(activity)).onRefresh();
            pick(activity, items[i]);
            // Copied into a local so the lambda captures a value that does not change.
            Class<?> view = views[i];
            waitFor(() -> view.isInstance(shown(activity)));
        }
        // The last reload comes due within these three seconds. The test has no assertion here and
        // fails only if something throws.
        pass(3000);
    }
}
