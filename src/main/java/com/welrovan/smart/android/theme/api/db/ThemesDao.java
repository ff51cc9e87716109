/*
 * Queries the themes table. Every list query orders rows newest first, then by fewest downloads.
 * Tag filters run GLOB over the JSON array text stored by Converters, so a pattern such as *"NEW"*
 * matches one exact tag, while the fixed '*TAG*' patterns match any tag containing those letters.
 */
package com.welrovan.smart.android.theme.api.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ThemesDao {

    /**
     * REPLACE deletes and reinserts a row with the same package_name, so local fields such as fav
     * are taken from the new object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTheme(ThemeEntity theme);

    /**
     * IGNORE keeps existing rows unchanged and only adds packages not yet present.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertThemes(List<ThemeEntity> themes);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdateThemes(List<ThemeEntity> themes);

    /**
     * Finds the row by package_name. When no row has that key, nothing changes.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    void updateTheme(ThemeEntity theme);

    @Query("DELETE FROM themes WHERE source=:source")
    int deleteOfSource(String source);

    @Query("SELECT * from themes ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getAllThemes();

    /**
     * GLOB is case-sensitive, so the tag pattern is uppercased to match the stored tags. LIKE on
     * package_name and name ignores ASCII case, and pkgQuery must carry its own % wildcards.
     */
    @Query("SELECT * from themes WHERE tags GLOB UPPER(:tagQuery) OR package_name LIKE :pkgQuery OR name LIKE :pkgQuery ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> searchTheme(String tagQuery, String pkgQuery);

    @Query("SELECT * from themes WHERE name = :pkgQuery ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> searchThemeByName(String pkgQuery);

    @Query("SELECT * from themes WHERE tags GLOB :tagQuery ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getTagThemes(String tagQuery);

    @Query("SELECT * from themes WHERE tags GLOB '*RECOM*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getNotificationsThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*PROMO*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getPromoThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*TOP*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getTopThemes();

    @Query("SELECT * from themes WHERE tags GLOB '*NEW*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getNewThemes();

    /**
     * '*PRO*' also matches PROMO tags, unlike ThemeEntity.isPremium.
     */
    @Query("SELECT * from themes WHERE tags GLOB '*PRO*' ORDER BY time DESC, downloads ASC")
    List<ThemeEntity> getPROThemes();

    @Query("SELECT * from themes where package_name=:packageName")
    ThemeEntity getThemeByPackage(String packageName);

    /**
     * Each element is one row's JSON array text, not a single tag. The caller has to split it.
     */
    @Query("SELECT tags from themes")
    List<String> getTags();

    @Query("SELECT name from themes")
    List<String> getThemeNames();
}
