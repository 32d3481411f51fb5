/*
 * Tests the Weather screen's current view for each tab. page finds the fragment whose
 * section_number argument matches the position. pageText returns "" until that page exists, so
 * waitFor can poll it. listRow builds a row from a list's adapter, and storedWeather reads the
 * stored response of a row. forecast writes a response for the offline tests to redraw from. The
 * tests cover the device-location row, the row following the device between launches, metric
 * units, hourly and daily rows, a location without an address, offline redraws, and a broken daily
 * block.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.miralio.ankush.allweather.WeatherData.Fragment1;
import com.miralio.ankush.allweather.WeatherData.FragmentThree;
import com.miralio.ankush.allweather.WeatherData.FragmentTwo;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Fragments without a view are skipped, so a page is returned only once it has been drawn;
     * otherwise the result is null.
     */
    private static Fragment1 page(Weather weather, int position) {
        for (Fragment fragment : weather.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment1 && fragment.getView() != null
                    && fragment.getArguments().getInt("section_number") == position) {
                return (Fragment1) fragment;
            }
        }
        return null;
    }

    private static String pageText(Weather weather, int position, int id) {
        Fragment1 page = page(weather, position);
        // A missing page reads as "", so an endsWith check stays false while loading instead of
        // throwing.
        return page == null ? "" : text(page.getView(), id);
    }

    /** A freshly built first row of the shown list of that view, or null while it is empty. */
    private static View listRow(Weather weather, Class<? extends Fragment> type, int listId) {
        for (Fragment fragment : weather.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                ListView list = fragment.getView().findViewById(listId);
                if (list.getCount() > 0) {
                    // Passing null as the recycled view makes the adapter build a fresh row from
                    // its current data.
                    return list.getAdapter().getView(0, null, list);
                }
            }
        }
        return null;
    }

    private static String storedWeather(int row) {
        // The wait below relies on a NULL weatherData reading as null; a missing row makes the
        // query throw.
        return db().compileStatement("select weatherData from latlng where id=" + row).simpleQueryForString();
    }

    /** A stored forecast; a daily block without temperatureMin when broken. */
    private static String forecast(boolean brokenDaily) {
        // Eight days whose times step by 86400 seconds, one day each. The broken variant leaves
        // out temperatureMin.
        StringBuilder days = new StringBuilder();
        for (int day = 0; day < 8; day++) {
            days.append(day == 0 ? "" : ",").append("{\"time\":").append(1765843200L + day * 86400L)
                    .append(",\"icon\":\"clear-day\",\"temperatureMax\":44.0")
                    .append(brokenDaily ? "}" : ",\"temperatureMin\":35.0}");
        }
        // The offline test expects these values to be drawn as 41°F, 44/35°F, 8.5mi, 93% from
        // humidity 0.93, 12.5mph and 1.2in/h.
        return "{\"timezone\":\"Europe/London\",\"currently\":{\"icon\":\"rain\",\"summary\":\"Rain\","
                + "\"temperature\":41.5,\"apparentTemperature\":38.2,\"dewPoint\":39.0,\"humidity\":0.93,"
                + "\"windSpeed\":12.5,\"pressure\":1002.0,\"uvIndex\":1,\"visibility\":8.5,\"precipIntensity\":1.2},"
                + "\"daily\":{\"data\":[" + days + "]}}";
    }

    @Test
    public void currentWeatherOfTheDeviceLocationIsShownStoredAndRefreshed() {
        grantLocation();
        placeDevice(51.5074, -0.1278);
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<Weather> controller = Robolectric.buildActivity(Weather.class).setup();
        Weather weather = controller.get();
        waitFor(() -> pageText(weather, 0, R.id.f1c_t).endsWith("°F"));
        assertEquals("[1:London]", rows().toString());
        TabLayout tabs = weather.findViewById(R.id.tabLayout);
        assertEquals("London", tabs.getTabAt(0).getText().toString());
        View page = page(weather, 0).getView();
        assertTrue(text(page, R.id.naming).startsWith("London"));
        assertTrue(text(page, R.id.f1m_min).endsWith("°F"));
        assertTrue(text(page, R.id.n5Day).endsWith("°F"));
        assertTrue(text(page, R.id.windVal).endsWith("mph"));
        assertTrue(text(page, R.id.precipVal).endsWith("in/h"));
        assertTrue(text(page, R.id.visibility).endsWith("mi"));
        assertTrue(text(page, R.id.humidityVal).matches("\\d{1,3}%"));
        assertFalse(text(page, R.id.sunrise).isEmpty());
        assertTrue(storedWeather(1).contains("\"currently\""));

        // Clearing the stored response makes the refresh prove that it writes a new one.
        db().execSQL("update latlng set weatherData=null");
        page(weather, 0).onRefresh();
        pass(3000);
        waitFor(() -> storedWeather(1) != null);

        // a pull, then the screen is left before the 3 s reload
        page(weather, 0).onRefresh();
        // Destroying right after the pull makes the delayed reload come due with the screen gone.
        // The test fails only if that throws.
        controller.pause().stop().destroy();
        pass(3000);
    }

    @Test
    public void theDeviceRowFollowsTheDeviceOnTheNextLaunch() {
        grantLocation();
        placeDevice(51.5074, -0.1278);
        Robolectric.buildActivity(Weather.class).setup();
        waitFor(() -> rows().equals(Arrays.asList("1:London")));
        // On the second launch the device is in Paris, and row 1 must be replaced rather than a
        // row appended.
        placeDevice(48.8566, 2.3522);
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> rows().equals(Arrays.asList("1:Paris")));
        assertEquals("Paris", ((TabLayout) weather.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        // These coordinates give no address, so row 1 becomes "No Data", as the test without an
        // address also shows.
        placeDevice(0.0, -30.0);
        Robolectric.buildActivity(Weather.class).setup();
        waitFor(() -> rows().equals(Arrays.asList("1:No Data")));
    }

    @Test
    public void metricUnitsAskForSiAndLabelCelsius() {
        // units true selects metric: temperatures in °C and wind in m/s.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("units", true).commit();
        insertRow(1, "Paris", 48.8566, 2.3522, null);
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> pageText(weather, 0, R.id.f1c_t).endsWith("°C"));
        assertTrue(pageText(weather, 0, R.id.f1m_min).endsWith("°C"));
        assertTrue(pageText(weather, 0, R.id.windVal).endsWith("m/s"));
        assertTrue(pageText(weather, 0, R.id.humidityVal).matches("\\d{1,3}%"));
    }

    @Test
    public void hourlyAndDailyRowsShowWholePercentsUsLabelsAndIconsAtTheirSize() {
        insertRow(1, "London", 51.5074, -0.1278, null);
        // pos 33 opens the daily view first, as the view tests' mapping of 22, 33 and 44 shows.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("pos", 33).commit();
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> listRow(weather, FragmentThree.class, R.id.listThree) != null);
        View day = listRow(weather, FragmentThree.class, R.id.listThree);
        // A little over a second passes before reading the row, so any delayed change to it has
        // run before the icon scale is checked.
        pass(1100);
        assertTrue(text(day, R.id.dayHumidity).matches("\\d{1,3}%"));
        assertTrue(text(day, R.id.dayWind).endsWith("mph"));
        assertTrue(text(day, R.id.dayPrecip).endsWith("in/h"));
        // A scale of exactly 1 means the icon is drawn at its own size.
        assertEquals(1f, day.findViewById(R.id.dImg).getScaleX(), 0f);

        ((NavigationView) weather.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.houly, 0);
        pass(400);
        waitFor(() -> listRow(weather, FragmentTwo.class, R.id.listTwo) != null);
        View hour = listRow(weather, FragmentTwo.class, R.id.listTwo);
        pass(1100);
        assertTrue(text(hour, R.id.hHumidty).matches("\\d{1,3}%"));
        assertTrue(text(hour, R.id.hWind).endsWith("mph"));
        assertTrue(text(hour, R.id.hPrecip).endsWith("in/h"));
        assertEquals(1f, hour.findViewById(R.id.hImg).getScaleX(), 0f);
    }

    @Test
    public void deviceLocationWithoutAddressIsStoredAsNoData() {
        grantLocation();
        placeDevice(0.0, -30.0);
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> rows().size() == 1);
        assertEquals("[1:No Data]", rows().toString());
        assertEquals("Couldn't find your location", ShadowToast.getTextOfLatestToast());
        TabLayout tabs = weather.findViewById(R.id.tabLayout);
        assertEquals("No Data", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void offlinePagesRedrawFromTheStoredResponseOrStayEmpty() {
        // Row 1 carries a stored response and row 2 none, and the device is offline, so only tab 0
        // can redraw.
        insertRow(1, "London", 51.5074, -0.1278, forecast(false));
        insertRow(2, "Paris", 48.8566, 2.3522, null);
        goOffline();
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        // Waiting for tab 1's page ensures both pages have been built.
        waitFor(() -> page(weather, 1) != null);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        View stored = page(weather, 0).getView();
        assertEquals("41°F", text(stored, R.id.f1c_t));
        assertEquals("44/35°F", text(stored, R.id.f1m_min));
        assertEquals("8.5mi", text(stored, R.id.visibility));
        assertEquals("93%", text(stored, R.id.humidityVal));
        assertEquals("12.5mph", text(stored, R.id.windVal));
        assertEquals("1.2in/h", text(stored, R.id.precipVal));
        View empty = page(weather, 1).getView();
        assertEquals("", text(empty, R.id.visibility));
        // The empty page must show no progress bar and a fully opaque container, so no loading
        // state is left behind.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.f1pBar).getVisibility());
        assertEquals(1f, empty.findViewById(R.id.mainContainer).getAlpha(), 0f);
    }

    @Test
    public void brokenDailyBlockShowsTheParserMessageAndTheRestOfThePage() {
        insertRow(1, "London", 51.5074, -0.1278, forecast(true));
        goOffline();
        Weather weather = Robolectric.buildActivity(Weather.class).setup().get();
        waitFor(() -> page(weather, 0) != null);
        // The parser's message names the missing key, and the current values are still drawn.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("temperatureMin"));
        View page = page(weather, 0).getView();
        assertEquals("41°F", text(page, R.id.f1c_t));
        assertEquals("8.5mi", text(page, R.id.visibility));
    }
}
