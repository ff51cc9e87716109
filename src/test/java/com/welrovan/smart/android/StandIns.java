package com.welrovan.smart.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.welrovan.smart.android.theme.api.AppExecutors;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.welrovan.stubs.BannerFeedServer;
import com.welrovan.stubs.CatalogServer;
import com.welrovan.stubs.IpLocationServer;
import com.welrovan.stubs.TrendsServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in servers once per JVM and points the app's server settings at them. */
public final class StandIns {

    /**
     * banners.url marks a JVM whose servers are already running, and synchronized keeps concurrent
     * callers from starting a second set. The property is only set after both servers are built,
     * so a failed construction leaves nothing set and the next call tries again.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("banners.url") != null) {
            return;
        }
        BannerFeedServer banners = new BannerFeedServer();
        IpLocationServer ipLocation = new IpLocationServer();
        System.setProperty("banners.url", banners.url());
        System.setProperty("ip.location.url", ipLocation.url());
        System.setProperty("ip.location.fallback.url", ipLocation.fallbackUrl());
        System.setProperty("trends.url", new TrendsServer().url());
        // The home screen refreshes the theme catalog on load (WelcomeWizard).
        if (System.getProperty("themes.url") == null) {
            System.setProperty("themes.url", CatalogServer.start().masterUrl());
        }
    }

    /** Installs another home app, com.other.home, that HOME resolves to ahead of this one. */
    public static void installOtherHome(Context context) {
        // Only the package and class name are filled in. That is enough for HOME to resolve to it.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.other.home";
        other.activityInfo.name = "com.other.home.Home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
    }

    /** Lets the app's background queue run dry, then runs what it posted to the main thread. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind whatever is already on the IO executor. The wait gives
        // up after 10 seconds without failing, and its result is ignored.
        AppExecutors.INSTANCE.executeOnIoThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // Runs the main-thread callbacks that the background work posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
