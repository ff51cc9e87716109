/*
 * Checks that Crash.checkCountry, run against the local servers, stores the country code, the
 * India flag and the banner feed's games URL in the app's preferences file.
 */
package com.welrovan.smart.android.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.smart.android.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void checkCountryStoresTheCountryAndLoadsTheBannerFeed() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences gameZop = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE);

        Crash.checkCountry(context);
        // Polls up to 200 times, draining the background queue and sleeping 25 ms each round. It
        // stops once a json entry is stored, the sign that the banner feed has loaded.
        for (int i = 0; i < 200 && !gameZop.contains("json"); i++) {
            StandIns.settle();
            Thread.sleep(25);
        }
        assertEquals("IN", gameZop.getString("countryCode", ""));
        assertTrue(gameZop.getBoolean("isIndia", false));
        assertEquals(System.getProperty("banners.url") + "games/", gameZop.getString("url", ""));
    }
}
