/*
 * Tests adding and deleting cities on the Weather screen through its options menu. open stores the
 * rows before the activity is built. add fills and submits the add dialog, and delete selects a
 * tab and confirms. Then rows(), the tab titles and single-value queries through cell compare the
 * database with the screen. The tests cover geocoding with time zone lookup, adding to an empty
 * store, renumbering after a delete, the ten-city limit, a blank name, deleting the last tab, and
 * the protected first tab.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherCitiesTest {

    private static Weather open(String... cities) {
        // Rows are inserted before the build because the activity makes its tabs from the rows it
        // finds when created.
        insertCities(cities);
        return Robolectric.buildActivity(Weather.class).setup().get();
    }

    private static void add(Weather weather, String name) {
        // The add item opens a dialog, and the newest dialog is taken as that one. Geocoding runs
        // in the background, so callers wait for the result.
        shadowOf(weather).clickMenuItem(R.id.add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addPlace)).setText(name);
        dialog.findViewById(R.id.addButton).performClick();
    }

    private static void delete(Weather weather, int tab) {
        ((TabLayout) weather.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(weather).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
    }

    private static String tabs(Weather weather) {
        TabLayout tabs = weather.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The titles are joined with commas and no trailing one, so three tabs give
            // "London,Berlin,Tokyo".
            titles.append(tabs.getTabAt(i).getText()).append(i + 1 < tabs.getTabCount() ? "," : "");
        }
        return titles.toString();
    }

    private static String cell(String query) {
        // Returns the first column of the first row, or null when the query finds no row. The
        // cursor is closed in either case.
        try (android.database.Cursor c = db().rawQuery(query, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void addedCityIsGeocodedStoredWithItsTimeZoneAndGetsATab() {
        Weather weather = open("London");
        add(weather, "Paris");
        waitFor(() -> rows().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("1:London", "2:Paris"), rows());
        assertEquals("London,Paris", tabs(weather));
        assertTrue(cell("select address from latlng where id=2").startsWith("Paris"));
        // The time zone is filled in after the row is written, so it is waited for separately.
        waitFor(() -> "Europe/Paris".equals(cell("select timezone from latlng where id=2")));

        // A name the geocoder cannot resolve must close the dialog, leave the rows at two and
        // toast after a delay.
        add(weather, "Nowhereville");
        // the worker posts a 10 s delayed toast: keep the clock moving until it shows
        waitFor(() -> {
            pass(1000);
            return "No result found".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, rows().size());
    }

    @Test
    public void aCityAddedWhileNoRowIsStoredBecomesTheFirstRow() {
        Weather weather = open();
        add(weather, "Paris");
        waitFor(() -> rows().size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("1:Paris"), rows());
        assertEquals("Paris", tabs(weather));
    }

    @Test
    public void deletingTheSelectedTabRenumbersTheFollowingCities() {
        Weather weather = open("London", "Paris", "Berlin", "Tokyo");
        // Deleting tab 1 removes Paris, row 2, and moves Berlin from 3 to 2 and Tokyo from 4 to 3,
        // so the ids stay gapless.
        delete(weather, 1);
        assertEquals(Arrays.asList("1:London", "2:Berlin", "3:Tokyo"), rows());
        assertEquals("London,Berlin,Tokyo", tabs(weather));
    }

    @Test
    public void cityCapBlankNameLastAndDefaultTabDeletion() {
        Weather weather = open("C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9", "C10");
        // With ten rows stored, the add must be refused with the limit toast.
        add(weather, "Paris");
        waitFor(() -> "You have reached to maximum number of cities threshold".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows().size());

        // The blank name is rejected at once, so the toast is read without waiting.
        add(weather, "");
        assertEquals("Location name couldn't be blank", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows().size());

        // Deleting the last tab, index 9, removes row 10 and leaves rows 1 to 9 and nine tabs.
        delete(weather, 9);
        assertEquals("9:C9", rows().get(8));
        assertEquals(9, rows().size());
        assertEquals(9, ((TabLayout) weather.findViewById(R.id.tabLayout)).getTabCount());

        // Tab 0 holds the default location, so its deletion must be refused with a toast.
        delete(weather, 0);
        assertEquals("Default location couldn't be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(9, rows().size());
    }
}
