/*
 * Launches MainActivity with location granted and the device in London, then prints every text the
 * window's views show, one per indented line. Nothing is asserted, so it fails only if the launch
 * throws.
 */
package com.miralio.ankush.allweather;

import android.app.Activity;

import com.miralio.ankush.allweather.SplashScreenData.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: MainActivity launched by Robolectric with the stand-in servers
 * up, both location permissions granted and the device in London, then prints what the home
 * screen shows. Not part of the suite; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppTestSupport.grantLocation();
        AppTestSupport.placeDevice(51.5074, -0.1278);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Home screen of " + home.getTitle() + ":");
        for (String text : AppTestSupport.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
