/*
 * Checks the pacing of the app-open ad held by AppOpenManager2 when ThemesActivity opens: it shows
 * on the third opening and not again within the interval. The manager's static clocks and skip
 * count are reset through reflection before each test and read back afterwards, AppOpenAd.fill
 * makes ad loads succeed, and the test initializes the ads SDK itself so the first ad is loaded
 * before any opening.
 */
package com.welrovan.smart.android.utils;

import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.settings.ui.ThemesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    private static long lastShow() {
        return ReflectionHelpers.getStaticField(AppOpenManager2.class, "lastShowTime");
    }

    /**
     * Idles the main looper after setup so ad work posted during the opening runs before the next
     * check.
     */
    private static void openThemes() {
        Robolectric.buildActivity(ThemesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        AppOpenAd.fill = false;
    }

    /** The pacing clocks are static: other tests' loads and shows must not count here. */
    @Before
    public void resetPacing() {
        // Zeroes every pacing clock and the skip count so only this test's openings are counted.
        for (String field : new String[]{"lastShowTime", "lastLoadTime", "lastRequestTime"}) {
            ReflectionHelpers.setStaticField(AppOpenManager2.class, field, 0L);
        }
        ReflectionHelpers.setStaticField(AppOpenManager2.class, "lastSkipCount", 0);
    }

    @Test
    public void themesScreenShowsTheAppOpenAdOnEveryThirdOpeningAtMostOncePerInterval() {
        AppOpenAd.fill = true;
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // Cleared so initializeMobileAdsSdk runs its setup again even if an earlier test already
        // did it.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "mobileAdsInitialized", false);
        app.initializeMobileAdsSdk();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the first ad loads with the SDK", app.getAppOpenManager().isAdAvailable());
        // An ad shows 5 minutes after its load at the earliest.
        ReflectionHelpers.setStaticField(AppOpenManager2.class, "lastLoadTime", System.currentTimeMillis() - 6 * 60 * 1000);

        openThemes();
        openThemes();
        // Two openings do not show the ad; the third does.
        assertEquals(0, lastShow());
        openThemes();
        long shown = lastShow();
        assertTrue("shown on the third opening", shown > 0);

        // Four more openings, which include another third opening, still leave the show time
        // unchanged inside the interval.
        for (int i = 0; i < 4; i++) {
            openThemes();
        }
        assertEquals("not again within 10 minutes", shown, lastShow());
    }
}
