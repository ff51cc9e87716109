/*
 * Maps the single-column Theme table to and from a plain object holding a package name: the Cursor
 * constructor reads a row, getContent writes one.
 */
package com.welrovan.smart.android.provider;

import android.content.ContentValues;
import android.database.Cursor;

public class ThemeModel {

    public static final String TABLE_NAME = "Theme";
    public static final String COL_PACKAGE_NAME = "packageName";

    public static final String[] FIELDS = new String[]{COL_PACKAGE_NAME};
    /**
     * packageName is the primary key, so a second row with the same name cannot be inserted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_PACKAGE_NAME + " TEXT PRIMARY KEY" + ")";
    public String packageName = "";

    public ThemeModel(Cursor cursor) {
        // Reads column 0, which lines up with FIELDS when the query uses that projection.
        packageName = cursor.getString(0);
    }

    public ThemeModel() {
        // do nothing.
    }

    public ContentValues getContent() {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE_NAME, packageName);
        return values;
    }
}
