package com.welrovan.smart.android.theme.api.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The theme catalog database: table themes (ThemeEntity) and table sources (Source).
 */
@Database(entities = {ThemeEntity.class, Source.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class ThemesDatabase extends RoomDatabase {

    // volatile lets the double-checked locking below publish a fully built instance.
    private static volatile ThemesDatabase instance;

    public abstract ThemesDao themesDao();

    public abstract SourceDao sourceDao();

    /**
     * Some callers query on the main thread, so main-thread queries are allowed.
     */
    public static ThemesDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemesDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an activity. On a
                    // version change with no migration, both tables are dropped and rebuilt,
                    // losing fav and launchCount.
                    instance = Room.databaseBuilder(context.getApplicationContext(), ThemesDatabase.class, "themes.db")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
