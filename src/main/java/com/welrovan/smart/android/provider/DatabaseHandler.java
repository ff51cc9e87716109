/*
 * Keeps the current theme package name in a one-table SQLite database reached through a shared
 * singleton. onCreate seeds a single row, getTheme reads the first row back as a ThemeModel, and
 * setCurrentPackage rewrites that row by matching its old package name. After a successful rewrite
 * it notifies observers of ThemeSettingProvider.URI_THEMES, so cursors handed out by the
 * provider's query are told to reload.
 */
package com.welrovan.smart.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "theme_provider";
    private final Context context;
    /**
     * Created lazily by getInstance; because the getter is synchronized, concurrent first calls
     * still end up sharing one helper.
     */
    private static DatabaseHandler singleton;

    public static synchronized DatabaseHandler getInstance(Context context) {
        if (singleton == null) {
            singleton = new DatabaseHandler(context);
        }
        return singleton;
    }

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Only the application context is stored, and it is used solely to reach the content
        // resolver in notifyProviderOnThemeChange.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A new database gets exactly one row, so getTheme and setCurrentPackage have a row to
        // read and rewrite.
        sqLiteDatabase.execSQL(ThemeModel.CREATE_TABLE);
        ThemeModel theme = new ThemeModel();
        theme.packageName = "com.welrovan.smart.android";
        sqLiteDatabase.insert(ThemeModel.TABLE_NAME, null, theme.getContent());
    }

    /**
     * With DATABASE_VERSION at 1 this is not reached; raising the version would leave the existing
     * table and row exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public synchronized ThemeModel getTheme() {
        synchronized (this) {
            ThemeModel theme = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(ThemeModel.TABLE_NAME, ThemeModel.FIELDS, null,
                    null, null, null, null, null);
            // A null cursor or one already past its end yields null; otherwise only the first row
            // is mapped, and the cursor is closed before returning.
            if (!(cursor == null || cursor.isAfterLast())) {
                if (cursor.moveToFirst()) {
                    theme = new ThemeModel(cursor);
                }
                cursor.close();
            } else {
                return null;
            }
            return theme;
        }
    }

    public int setCurrentPackage(String currentPackage) {
        // getTheme returns null on an empty table, so this throws in that case.
        ThemeModel theme = getTheme();
        String oldPackage = theme.packageName;
        theme.packageName = currentPackage;
        // The row is found by its old package name, which is the primary key; setting the same
        // name again still matches the row, so the update reports 1 and observers are still
        // notified.
        int rows = getReadableDatabase().update(ThemeModel.TABLE_NAME,
                theme.getContent(), ThemeModel.COL_PACKAGE_NAME + " IS ?",
                new String[]{String.valueOf(oldPackage)});
        // Observers hear nothing when the update touched 0 rows.
        if (rows > 0) {
            notifyProviderOnThemeChange();
        }
        return rows;
    }

    private void notifyProviderOnThemeChange() {
        this.context.getContentResolver().notifyChange(ThemeSettingProvider.URI_THEMES, null, false);
    }
}
