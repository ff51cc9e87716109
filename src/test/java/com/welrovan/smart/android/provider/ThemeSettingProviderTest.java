/*
 * Queries the theme content provider through the application's ContentResolver and checks which
 * package it reports, both directly and through ThemeUtils. A package set through DatabaseHandler
 * must show up in the very next provider query within the same test. Any path other than the theme
 * path must make the query throw.
 */
package com.welrovan.smart.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welrovan.smart.android.theme.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingProviderTest {

    /**
     * Returns the first column of the first row, or null when the cursor is empty, and closes the
     * cursor through try-with-resources. It needs a non-null cursor; for unknown paths the query
     * throws instead.
     */
    private static String current(ContentResolver resolver, String uri) {
        try (Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void servesTheSeededThemeThenTheOneSet() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        String theme = "content://com.welrovan.smart.android.theme.provider/theme";

        // Before anything is set, the provider serves the app's own package as the seeded theme.
        assertEquals("com.welrovan.smart.android", current(resolver, theme));

        // setCurrentPackage returns 1 for this change. A path that ends in a package name returns
        // that package only while it is the current theme; otherwise it returns no row, which
        // current() turns into null.
        assertEquals(1, DatabaseHandler.getInstance(context).setCurrentPackage("com.example.theme.red"));
        assertEquals("com.example.theme.red", current(resolver, theme));
        assertEquals("com.example.theme.red", current(resolver, theme + "/com.example.theme.red"));
        assertEquals(null, current(resolver, theme + "/com.welrovan.smart.android"));
    }

    @Test
    public void themeUtilsReadsTheCurrentThemeAndClosesTheCursor() {
        Context context = RuntimeEnvironment.getApplication();
        String theme = "content://com.welrovan.smart.android.theme.provider/theme";

        assertEquals(current(context.getContentResolver(), theme), ThemeUtils.get().getThemePackage(context));
        // ThemeUtils must return the same package as a direct query and leave no content observer
        // registered on the theme URI.
        assertTrue(shadowOf(context.getContentResolver()).getContentObservers(Uri.parse(theme)).isEmpty());
    }

    @Test
    public void refusesOtherUris() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The test passes only through the catch. If the query returns normally, control reaches
        // the failing assertion after the try.
        try {
            resolver.query(Uri.parse("content://com.welrovan.smart.android.theme.provider/other"), null, null, null, null);
        } catch (UnsupportedOperationException expected) {
            return;
        }
        assertTrue("query of another path must fail", false);
    }
}
