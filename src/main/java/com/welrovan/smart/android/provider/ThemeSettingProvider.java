/*
 * Exposes the theme table read-only through content URIs. query answers either the whole table at
 * URI_THEMES or the rows matching a package name given as the last path segment under THEME_BASE,
 * and every other operation throws. Both kinds of cursor watch URI_THEMES, so the notification
 * sent by DatabaseHandler.setCurrentPackage reaches any client holding either one.
 */
package com.welrovan.smart.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ThemeSettingProvider extends ContentProvider {
    public static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.welrovan.smart.android.theme.provider";
    public static final String THEME = SCHEME + AUTHORITY + "/theme";
    public static final String THEME_BASE = THEME + "/";
    /**
     * Parsed once from THEME; query compares incoming URIs against it with equals, so a trailing
     * slash or an extra segment does not match this branch.
     */
    public static final Uri URI_THEMES = Uri.parse(THEME);

    public ThemeSettingProvider() {
        // do nothing.
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        // Returning true without setup works because the database is opened lazily through
        // DatabaseHandler on the first query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        if (URI_THEMES.equals(uri)) {
            cursor = DatabaseHandler.getInstance(getContext()).getReadableDatabase().query(ThemeModel.TABLE_NAME,
                    ThemeModel.FIELDS, null, null, null, null, null, null);
            cursor.setNotificationUri(getContext().getContentResolver(), URI_THEMES);
        } else if (uri.toString().startsWith(THEME_BASE)) {
            // For example, a URI ending in /theme/a.b yields a.b, and the IS ? selection returns
            // that row or an empty cursor.
            String currentPackage = uri.getLastPathSegment();
            cursor = DatabaseHandler.getInstance(getContext()).getReadableDatabase().query(ThemeModel.TABLE_NAME,
                    ThemeModel.FIELDS, ThemeModel.COL_PACKAGE_NAME + " IS ?", new String[]{currentPackage}, null, null, null, null);
            // The per-package cursor watches the collection URI rather than its own, because
            // DatabaseHandler sends its change notifications for URI_THEMES.
            cursor.setNotificationUri(getContext().getContentResolver(), URI_THEMES);
        } else {
            // Any URI outside THEME and THEME_BASE is refused with an exception rather than an
            // empty cursor.
            throw new UnsupportedOperationException("Not yet implemented");
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
