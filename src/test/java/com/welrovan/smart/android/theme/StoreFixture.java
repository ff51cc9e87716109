/*
 * Test support for the theme store. start runs one catalog server per test process and points the
 * themes.url system property at it. reset clears the database, theme and request singletons by
 * reflection and marks the network online. setOnline fakes connectivity, and sync and waitFor let
 * a test wait for background work while the main looper keeps running.
 */
package com.welrovan.smart.android.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.provider.DatabaseHandler;
import com.welrovan.stubs.CatalogServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Catalog stand-in, fresh singletons and a way to wait for the store's background work. */
public final class StoreFixture {
    /**
     * Shared by every test in the process once started.
     */
    private static CatalogServer server;

    /**
     * Starts the server only on the first call. The system property is set again on every call
     * because other classes may change it.
     */
    public static synchronized CatalogServer start() throws Exception {
        if (server == null) {
            server = CatalogServer.start();
        }
        // Other test classes point the setting at catalog servers of their own.
        System.setProperty("themes.url", server.masterUrl());
        return server;
    }

    /** The singletons outlive Robolectric's per-test app files: start each test from nothing. */
    public static void reset() throws Exception {
        start();
        // set returns the field's previous value, so the old database can be closed before it is
        // dropped; it is null when no test opened one.
        ThemesDatabase db = (ThemesDatabase) set(ThemesDatabase.class, null, "instance", null);
        if (db != null) db.close();
        set(ThemeUtils.class, ThemeUtils.get(), "localJSONTemp", null);
        set(DatabaseHandler.class, null, "singleton", null);
        // Clearing the last-load time and the cached list keeps data loaded by an earlier test
        // from being reused.
        RequestServiceImpl._lastTimeLoaded = 0;
        ((RequestServiceImpl) RequestServiceImpl.get())._allThemes = new ArrayList<>();
        setOnline(true);
    }

    public static void setOnline(boolean online) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        // Offline is a capabilities object with no transport at all, while online adds Wi-Fi.
        if (online) shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /**
     * Writes a private field and returns the value it held; target is null for static fields.
     */
    private static Object set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(target);
        field.set(target, value);
        return old;
    }

    /** Fills the theme database from the catalog stand-in. */
    static void sync() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // The callback ignores ok, so waitFor waits for the sync to end whether it succeeded or
        // not.
        ThemeUtils.get().syncTheme(RuntimeEnvironment.getApplication(), ok -> done.set(true));
        waitFor(done::get);
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of 60 seconds. Each round advances the looper's clock by 100 ms and
        // sleeps 5 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Fails with "timed out" when the limit passes first, while a condition that is already
        // true returns at once.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
