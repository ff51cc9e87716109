/*
 * Data access for table sources, keyed by url: inserting a Source replaces any row with the same
 * url, and deleteOfUrl returns how many rows it removed.
 */
package com.welrovan.smart.android.theme.api.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SourceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSource(Source source);

    @Query("DELETE FROM sources WHERE url = :url")
    int deleteOfUrl(String url);

    /**
     * 0 when the source was never fetched.
     */
    @Query("SELECT time FROM sources WHERE url = :url")
    long getSourceTime(String url);
}
