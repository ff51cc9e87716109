package com.welrovan.smart.android.theme.api.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalog source: a URL serving {"themes": [...]}. In the catalog, time is when the source last
 * changed; in the database, when it was last fetched (both in seconds).
 */
@Entity(tableName = "sources")
public class Source {

    /**
     * The url is the key, so inserting a source with a known url replaces its row (SourceDao uses
     * REPLACE).
     */
    @PrimaryKey
    @NonNull
    private String url = "";
    private long time;
    private boolean deleted;

    /**
     * A missing url throws JSONException. A missing time or deleted defaults to 0 or false.
     */
    public static Source fromJson(JSONObject json) throws JSONException {
        Source source = new Source();
        source.setUrl(json.getString("url"));
        source.setTime(json.optLong("time"));
        source.setDeleted(json.optBoolean("deleted"));
        return source;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
