/*
 * Checks the device-location screen under Robolectric. With a known GPS fix it fills the
 * coordinate, title and address fields, places one marker carrying the address, and centres and
 * zooms the map. The test then switches to satellite, re-centres, and opens the weather screen
 * from the drawer. Without a fix the screen shows only a toast.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.miralio.ankush.allweather.SplashScreenData.MyLocation;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    private static MapFragment mapFragment(MyLocation activity) {
        // The map lives in a framework fragment, so the activity's framework fragment manager
        // finds it, not the support one.
        return (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragment);
    }

    private static ViewGroup markers(MyLocation activity) {
        // The first child of the map fragment's view holds one child view per marker, showing the
        // marker's text.
        return (ViewGroup) ((ViewGroup) mapFragment(activity).getView()).getChildAt(0);
    }

    @Test
    public void showsTheDeviceOnTheMapWithItsAddress() {
        grantLocation();
        placeDevice(51.5074, -0.1278);
        MyLocation activity = Robolectric.buildActivity(MyLocation.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The address fields fill in later, so the test waits until latitude is no longer empty.
        waitFor(() -> !text(root, R.id.locLat).isEmpty());
        assertEquals("51.5074", text(root, R.id.locLat));
        assertEquals("-0.1278", text(root, R.id.locLng));
        assertEquals("London", text(root, R.id.mMapLocTitle));
        String address = "London, Greater London,United Kingdom";
        assertEquals(address, text(root, R.id.mMapLocation));
        assertEquals(1, markers(activity).getChildCount());
        assertEquals(address, texts(markers(activity)).get(0));

        GoogleMap[] map = new GoogleMap[1];
        // The callback runs inside getMapAsync, since map[0] is read on the very next line.
        mapFragment(activity).getMapAsync(m -> map[0] = m);
        assertEquals(51.5074, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map[0].getCameraPosition().zoom, 0f);
        ((CheckBox) activity.findViewById(R.id.satMap)).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        ArrayList<View> recentre = new ArrayList<>();
        root.findViewsWithText(recentre, "My location", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        recentre.get(0).performClick();
        // The "My location" button re-centres at zoom 16, up from the initial 12.
        assertEquals(16f, map[0].getCameraPosition().zoom, 0f);

        ((NavigationView) activity.findViewById(R.id.mNavView)).getMenu().performIdentifierAction(R.id.mMapWeather, 0);
        // 400 ms is the drawer's delay before the next screen starts.
        pass(400);
        assertEquals(Weather.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAKnownLocationOnlyAToastIsShown() {
        grantLocation();
        MyLocation activity = Robolectric.buildActivity(MyLocation.class).setup().get();
        waitFor(() -> "Couldn't find your location".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, markers(activity).getChildCount());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.locLat));
    }
}
