/*
 * Tests the map of towns under Robolectric. It shows the towns fetched from the server plus every
 * saved row, each marker with an icon. Clicking a saved city opens its weather by position, and
 * clicking an unsaved town opens the remote-city screen with its name and coordinates. The
 * satellite box switches the map type both ways.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.miralio.ankush.allweather.RemoteCityData.RemoteCity;
import com.miralio.ankush.allweather.SplashScreenData.MyMap;
import com.miralio.ankush.allweather.WeatherData.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyMapTest {
    /**
     * The number of markers shown when no city is saved, as the second test expects, and each
     * saved row adds one.
     */
    private static final int TOWNS = 37;

    private static MapFragment mapFragment(MyMap activity) {
        return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.myMapFragment);
    }

    private static ViewGroup markers(MyMap activity) {
        return (ViewGroup) ((ViewGroup) mapFragment(activity).getView()).getChildAt(0);
    }

    private static TextView marker(MyMap activity, String title) {
        ViewGroup markers = markers(activity);
        for (int i = 0; i < markers.getChildCount(); i++) {
            TextView marker = (TextView) markers.getChildAt(i);
            if (marker.getText().toString().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void showsServerAndSavedCitiesWithIconsAndOpensASavedOne() {
        // Both saved rows carry stored weather with a temperature and an icon.
        String weather = "{\"currently\":{\"temperature\":50.0,\"icon\":\"rain\"}}";
        insertRow(1, "London", 51.5074, -0.1278, weather);
        insertRow(2, "Home", 0.0, -30.0, weather);
        MyMap activity = Robolectric.buildActivity(MyMap.class).setup().get();
        waitFor(() -> markers(activity).getChildCount() == TOWNS + 2);
        for (int i = 0; i < TOWNS + 2; i++) {
            // Index 1 of the compound drawables is the top one, the marker's icon.
            assertNotNull(((TextView) markers(activity).getChildAt(i)).getCompoundDrawables()[1]);
        }
        pass(1000);
        // After one second the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(m -> map[0] = m);
        // The camera targets longitude -30, which is Home's, not London's -0.1278.
        assertEquals(-30.0, map[0].getCameraPosition().target.longitude, 1e-9);

        marker(activity, "Home").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Weather.class.getName(), started.getComponent().getClassName());
        // Home is row 2, so it opens at zero-based position 1.
        assertEquals(1, started.getIntExtra("postoselect", -1));
    }

    @Test
    public void anUnsavedTownOpensAsRemoteCityAndSatelliteSwitchesBothWays() {
        MyMap activity = Robolectric.buildActivity(MyMap.class).setup().get();
        waitFor(() -> markers(activity).getChildCount() == TOWNS);
        // Paris is a server town with no saved row, so it opens as a remote city.
        marker(activity, "Paris").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteCity.class.getName(), started.getComponent().getClassName());
        assertEquals("Paris", started.getStringExtra("RemoteCity"));
        assertEquals(48.8566, started.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(2.3522, started.getDoubleExtra("lng", 0), 1e-9);

        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(m -> map[0] = m);
        CheckBox satellite = activity.findViewById(R.id.myMapSat);
        satellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        // A second click unchecks the box and returns the map to normal.
        satellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
    }
}
