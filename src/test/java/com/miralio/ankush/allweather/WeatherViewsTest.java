/*
 * Tests the four views (current, hourly, daily and moon) across two tabs, switched through the
 * navigation drawer, and the drawer's links to other screens. fragment finds a view's fragment for
 * a tab, and page, row and listed build on it. forecast writes moon-phase responses, which are
 * redrawn offline with pos 44 opening the moon view. Further tests pull to refresh on a moon tab
 * without its row, drop a refresh due after the screen is gone, and check that the daily view's
 * request threads end.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.miralio.ankush.allweather.GlobalAppData.AboutUs;
import com.miralio.ankush.allweather.GlobalAppData.SettingActivity;
import com.miralio.ankush.allweather.SplashScreenData.MainActivity;
import com.miralio.ankush.allweather.WeatherData.Fragment1;
import com.miralio.ankush.allweather.WeatherData.FragmentThree;
import com.miralio.ankush.allweather.WeatherData.FragmentTwo;
import com.miralio.ankush.allweather.WeatherData.MoonPhase;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeatherViewsTest {

    /** The pager's shown fragment of that type for that tab, or null. */
    private static Fragment fragment(Weather weather, Class<? extends Fragment> type, int tab) {
        for (Fragment f : weather.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null
                    && f.getArguments().getInt("SECTION", f.getArguments().getInt("section_number", -1)) == tab) {
                return f;
            }
        }
        return null;
    }

    private static View page(Weather weather, Class<? extends Fragment> type, int tab) {
        Fragment f = fragment(weather, type, tab);
        return f == null ? null : f.getView();
    }

    private static View row(View page, int listId, int position) {
        ListView list = page.findViewById(listId);
        // Asks the adapter for a fresh view at that position, not one currently on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void drawer(Weather weather, int item) {
        ((NavigationView) weather.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        pass(400);
    }

    private static boolean listed(Weather weather, Class<? extends Fragment> type, int tab, int listId) {
        View page = page(weather, type, tab);
        // False until the page exists and its list has at least one row.
        return page != null && page.<ListView>findViewById(listId).getCount() > 0;
    }

    @Test
    public void drawerSwitchesEveryTabBetweenTheFourViewsAndOpensTheOtherScreens() {
        insertRow(1, "London", 51.5074, -0.1278, null);
        insertRow(2, "Paris", 48.8566, 2.3522, null);
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();

        drawer(weather, R.id.houly);
        // Both tabs are awaited because each tab has its own fragment of that view.
        waitFor(() -> listed(weather, FragmentTwo.class, 0, R.id.listTwo) && listed(weather, FragmentTwo.class, 1, R.id.listTwo));
        assertTrue(text(row(page(weather, FragmentTwo.class, 0), R.id.listTwo, 0), R.id.hTemp).endsWith("°F"));

        Fragment hourly = fragment(weather, FragmentTwo.class, 0);
        SwipeRefreshLayout swipe = hourly.getView().findViewById(R.id.fragment_2_swipe);
        ListView list = hourly.getView().findViewById(R.id.listTwo);
        // The old adapter is kept so the wait below can demand a new one; a refresh that left the
        // old adapter in place would not pass.
        ListAdapter before = list.getAdapter();
        // what the layout does on a pull: spinner on, then the listener
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) hourly).onRefresh();
        pass(3000);
        waitFor(() -> !swipe.isRefreshing() && list.getAdapter() != before && list.getCount() > 0);

        drawer(weather, R.id.daily);
        waitFor(() -> listed(weather, FragmentThree.class, 0, R.id.listThree) && listed(weather, FragmentThree.class, 1, R.id.listThree));
        View day = row(page(weather, FragmentThree.class, 1), R.id.listThree, 0);
        // Two-digit hour and minute with AM or PM, such as "07:45 AM".
        assertTrue(text(day, R.id.daySunrise).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(day, R.id.daySunset).matches("\\d\\d:\\d\\d [AP]M"));

        drawer(weather, R.id.moonPhase);
        for (int tab = 0; tab < 2; tab++) {
            int t = tab;
            waitFor(() -> page(weather, MoonPhase.class, t) != null
                    && text(page(weather, MoonPhase.class, t), R.id.moonIllum5).endsWith("%"));
            assertFalse(text(page(weather, MoonPhase.class, t), R.id.mFifCloud).isEmpty());
        }

        drawer(weather, R.id.current);
        waitFor(() -> page(weather, Fragment1.class, 1) != null && text(page(weather, Fragment1.class, 1), R.id.f1c_t).endsWith("°F"));

        // Each of these items starts a screen; each next call removes the intent that the item
        // just started.
        drawer(weather, R.id.home_weather);
        assertEquals(MainActivity.class.getName(), shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
        drawer(weather, R.id.mWeatherSetting);
        assertEquals(SettingActivity.class.getName(), shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
        drawer(weather, R.id.mWeatherAbout);
        assertEquals(AboutUs.class.getName(), shadowOf(weather).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * One daily entry per phase, all with 70.5 and 50.2, which the moon view shows as "70/50°F".
     * currently holds only a time.
     */
    private static String forecast(double... phases) {
        StringBuilder days = new StringBuilder();
        for (double phase : phases) {
            days.append(days.length() == 0 ? "" : ",")
                    .append("{\"moonPhase\":").append(phase).append(",\"temperatureMax\":70.5,\"temperatureMin\":50.2}");
        }
        return "{\"timezone\":\"Europe/London\",\"currently\":{\"time\":1765843200},\"daily\":{\"data\":[" + days + "]}}";
    }

    private static List<String> shown(View page, int... ids) {
        // The texts of the given views, in the order of the ids.
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = text(page, ids[i]);
        }
        return Arrays.asList(texts);
    }

    @Test
    public void moonPhaseNamesImagesAndIlluminationAtTheBandEdges() {
        // the first phase a whole number, as the API may write it
        insertRow(1, "London", 51.5074, -0.1278, forecast(0.0, 0.1, 0.25, 0.4, 0.5, 0.6).replaceFirst("\"moonPhase\":0.0", "\"moonPhase\":0"));
        // Paris probes the band edges. 0.24 and 0.26 fall either side of 0.25 and name the
        // neighbouring bands, and 0.74 and 0.76 do the same around 0.75. Exact quarter values name
        // the quarter itself.
        insertRow(2, "Paris", 48.8566, 2.3522, forecast(0.75, 0.9, 0.24, 0.26, 0.74, 0.76));
        goOffline();
        // pos 44 opens the moon view. apply updates the in-memory preferences at once, so the
        // activity built next sees the value.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pos", 44).apply();
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> page(weather, MoonPhase.class, 0) != null && page(weather, MoonPhase.class, 1) != null);
        // names[i] and lights[i] are day i's phase name and illumination.
        int[] names = {R.id.moonAngle, R.id.mIstCloud, R.id.mTwoCloud, R.id.mThrCloud, R.id.mFourCloud, R.id.mFifCloud};
        int[] lights = {R.id.moonIllum, R.id.moonIllum1, R.id.moonIllum2, R.id.moonIllum3, R.id.moonIllum4, R.id.moonIllum5};

        View first = page(weather, MoonPhase.class, 0);
        assertEquals(Arrays.asList("New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Wanning Gibbous"),
                shown(first, names));
        List<String> light = shown(first, lights);
        // Phases 0, 0.25 and 0.5 light 0%, 50% and 100%; 0.75 on Paris's first day lights 50%
        // again.
        assertEquals(Arrays.asList("0%", "50%", "100%"), Arrays.asList(light.get(0), light.get(2), light.get(4)));
        assertEquals("70/50°F", text(first, R.id.tempInMoon));
        assertEquals(R.mipmap.ic_first_quarter,
                shadowOf(((ImageView) first.findViewById(R.id.mp2)).getDrawable()).getCreatedFromResId());

        View second = page(weather, MoonPhase.class, 1);
        assertEquals(Arrays.asList("Last Quarter", "Wanning Crescent", "Waxing Crescent", "Waxing Gibbous", "Wanning Gibbous", "Wanning Crescent"),
                shown(second, names));
        assertEquals("50%", text(second, R.id.moonIllum));
    }

    @Test
    public void moonPhaseRefreshOnATabWithoutItsRow() {
        insertRow(2, "Paris", 48.8566, 2.3522, null); // tab 0 reads row 1, which is missing
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pos", 44).apply();
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> page(weather, MoonPhase.class, 0) != null);
        // The test passes only if the spinner goes off even though the tab's row is missing.
        SwipeRefreshLayout swipe = page(weather, MoonPhase.class, 0).findViewById(R.id.fragment_4_swipe);
        swipe.setRefreshing(true);
        ((MoonPhase) fragment(weather, MoonPhase.class, 0)).onRefresh();
        pass(3000);
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void aRefreshDueAfterLeavingTheViewIsDropped() {
        insertRow(1, "London", 51.5074, -0.1278, null);
        for (Class<? extends Fragment> type : Arrays.asList(FragmentTwo.class, FragmentThree.class, MoonPhase.class)) {
            // 22 opens the hourly view, 33 the daily and 44 the moon view. Each type gets a fresh
            // activity that is pulled and then destroyed, so its delayed refresh comes due after
            // the screen is gone.
            int pos = type == FragmentTwo.class ? 22 : type == FragmentThree.class ? 33 : 44;
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pos", pos).apply();
            ActivityController<Weather> controller = Robolectric.buildActivity(Weather.class).setup();
            waitFor(() -> fragment(controller.get(), type, 0) != null);
            ((SwipeRefreshLayout.OnRefreshListener) fragment(controller.get(), type, 0)).onRefresh();
            controller.pause().stop().destroy();
            pass(3000);
        }
    }

    private static long dispatchers() {
        // Counts live Volley NetworkDispatcher threads, one set per running request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void dailyViewStopsTheRequestQueuesOfItsLoadAndRefresh() {
        // The baseline is taken before the screen starts. After the load and a refresh, the count
        // must fall back to it, which holds only if both queues are stopped.
        long start = dispatchers();
        insertRow(1, "London", 51.5074, -0.1278, null);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pos", 33).apply();
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> listed(weather, FragmentThree.class, 0, R.id.listThree));
        ((FragmentThree) fragment(weather, FragmentThree.class, 0)).onRefresh();
        pass(3000);
        waitFor(() -> dispatchers() <= start);
    }
}
