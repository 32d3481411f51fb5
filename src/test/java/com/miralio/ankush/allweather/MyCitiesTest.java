/*
 * Drives the saved-cities screen under Robolectric against rows seeded in the app's latlng table.
 * It covers listing with the "(n/10)" counter, opening a city by position, adding through the add
 * dialog, and deleting through a long press and its confirmation. It also covers the refusals for
 * a full list, a blank name and the default first city. Each change is checked both on screen and
 * in the table.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.miralio.ankush.allweather.SplashScreenData.MyCities;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCitiesTest {

    private static MyCities open(String... cities) {
        // Rows are inserted before setup because the screen reads them while starting.
        insertCities(cities);
        return Robolectric.buildActivity(MyCities.class).setup().get();
    }

    private static void add(MyCities cities, String name) {
        View cityCount = cities.findViewById(R.id.cityCount);
        ViewGroup bar = (ViewGroup) cityCount.getParent();
        // The add button is found as any Button sharing a parent with the counter, not by id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof Button) {
                bar.getChildAt(i).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addPlace)).setText(name);
        dialog.findViewById(R.id.addButton).performClick();
    }

    private static void longPress(MyCities cities, int position) {
        ListView list = cities.findViewById(R.id.citiesList);
        // A null item view is passed, and position doubles as the row id argument.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
    }

    private static String count(MyCities cities) {
        return text(cities.getWindow().getDecorView(), R.id.cityCount);
    }

    @Test
    public void savedCitiesAreListedOpenedAddedAndDeleted() {
        MyCities cities = open("London", "Paris", "Berlin");
        ListView list = cities.findViewById(R.id.citiesList);
        assertEquals("(3/10)", count(cities));
        assertEquals(3, list.getCount());

        shadowOf(list).performItemClick(2);
        Intent started = shadowOf(cities).getNextStartedActivity();
        assertEquals(Weather.class.getName(), started.getComponent().getClassName());
        // Position 2 is the third city, Berlin, and is passed on as the selected position.
        assertEquals(2, started.getIntExtra("postoselect", -1));

        add(cities, "Tokyo");
        // Adding is asynchronous, so the test waits for both the counter reaching 4 and the dialog
        // closing.
        waitFor(() -> "(4/10)".equals(count(cities)) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("1:London", "2:Paris", "3:Berlin", "4:Tokyo"), rows());
        assertEquals("Tokyo", text(list.getAdapter().getView(3, null, list), R.id.cityTitle));

        longPress(cities, 1);
        // Deleting Paris renumbers later rows, so Berlin moves from 3 to 2 and Tokyo from 4 to 3.
        assertEquals(Arrays.asList("1:London", "2:Berlin", "3:Tokyo"), rows());
        assertEquals("(3/10)", count(cities));
    }

    @Test
    public void cityCapBlankNameLastAndDefaultPositionDeletion() {
        MyCities cities = open("C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8", "C9", "C10");
        assertEquals("(10/10)", count(cities));
        add(cities, "Paris");
        // At 10 of 10 the add is refused with a toast and no row is written.
        waitFor(() -> "You have reached to maximum number of cities threshold".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, rows().size());

        add(cities, "");
        // A blank name is refused at once, with no wait.
        assertEquals("City name couldn't be blank", ShadowToast.getTextOfLatestToast());

        longPress(cities, 9);
        // Position 9 is the last city, C10, and the remaining rows keep ids 1 to 9.
        assertEquals(9, rows().size());
        assertEquals("9:C9", rows().get(8));
        assertEquals("(9/10)", count(cities));

        longPress(cities, 0);
        assertEquals("Default location couldn't be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(9, rows().size());
    }
}
