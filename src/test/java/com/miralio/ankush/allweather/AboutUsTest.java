/*
 * Launches the about screen under Robolectric and checks its title, body and drawer header texts.
 * It then picks the weather item in the drawer and checks that the next screen starts only once
 * the drawer's delay has fully elapsed.
 */
package com.miralio.ankush.allweather;

import static com.miralio.ankush.allweather.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;

import com.miralio.ankush.allweather.GlobalAppData.AboutUs;
import com.miralio.ankush.allweather.WeatherData.Weather;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void aboutShowsItsTextsAndItsDrawerOpensWeather() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        List<String> shown = texts(about.getWindow().getDecorView());
        assertTrue(shown.contains("About"));
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("All Weather shows the current")));
        NavigationView drawer = about.findViewById(R.id.cityNavView);
        assertEquals("About Us", text(drawer.getHeaderView(0), R.id.headerTitle));
        drawer.getMenu().performIdentifierAction(R.id.mMapWeather, 0);
        // At 399 ms nothing has started, and one more millisecond, 400 in all, starts the weather
        // screen, which pins the delay exactly.
        pass(399);
        assertNull(shadowOf(about).getNextStartedActivity());
        pass(1);
        assertEquals(Weather.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
