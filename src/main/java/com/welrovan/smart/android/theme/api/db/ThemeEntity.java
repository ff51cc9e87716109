/*
 * Holds one theme as a Room row of table themes, keyed by package_name. It is built from catalog
 * JSON by fromJson, and passed between screens as text through toJSonString and fromString. The
 * list fields become JSON array columns through Converters. type is not a column, so it only
 * survives the text round trip, not the database. isPremium and isPro both test for an exact "PRO"
 * tag.
 */
package com.welrovan.smart.android.theme.api.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A theme of the catalog (one row of table themes), or an installed theme read from its package.
 */
@Entity(tableName = "themes")
public class ThemeEntity {

    /**
     * Screen image aspect (height / width) the screens use when the catalog gives none.
     */
    public static final double DEFAULT_RATIO = 1.6388;

    /**
     * Never saved in the database, so every row read back from Room has the field default
     * TYPE_REMOTE.
     */
    public enum ResourceType {
        /** A theme app installed on the device; its images are assets of that package. */
        TYPE_RESOURCE,
        /** This app's own default theme; its images are assets of this app. */
        TYPE_LOCAL,
        /** A catalog theme; its images are URLs. */
        TYPE_REMOTE
    }

    /**
     * Because this is the primary key, an insert with REPLACE in ThemesDao overwrites the whole
     * row of the same package, favourites and launch counts included.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    private String packageName = "";
    private long version;
    private String name;
    private String thumb;
    private long downloads;
    private double rating;
    /**
     * Also used when the JSON has no ratio: optDouble falls back to it in fromJson.
     */
    private double ratio = DEFAULT_RATIO;
    private long time;
    private String url;
    private String icon;
    private String promo;
    private String source;
    private long lastOpenTime;
    private int launchCount;
    private boolean fav;
    /**
     * The lists start empty rather than null, so the setters receive lists even when the JSON has
     * no array.
     */
    private List<String> tags = new ArrayList<>();
    private List<String> screens = new ArrayList<>();
    private List<String> target = new ArrayList<>();
    private List<String> colors = new ArrayList<>();

    @Ignore
    private ResourceType type = ResourceType.TYPE_REMOTE;

    /**
     * A catalog theme; source is the URL of the catalog source it came from.
     */
    public static ThemeEntity fromJson(JSONObject json, String source) throws JSONException {
        ThemeEntity entity = new ThemeEntity();
        // packageName is the only required key. getString throws JSONException when it is absent,
        // and the whole entry fails.
        entity.setPackageName(json.getString("packageName"));
        entity.setVersion(json.optLong("version"));
        // optString gives "" for an absent key, so missing text fields become empty strings, not
        // null.
        entity.setName(json.optString("name"));
        entity.setThumb(json.optString("thumb"));
        entity.setDownloads(json.optLong("downloads"));
        entity.setRating(json.optDouble("rating", 0));
        entity.setRatio(json.optDouble("ratio", DEFAULT_RATIO));
        entity.setTime(json.optLong("time"));
        // The JSON key is urlDownload, while the column is url. toJSonString writes the same key
        // back, so the round trip holds.
        entity.setUrl(json.optString("urlDownload"));
        entity.setIcon(json.optString("icon"));
        entity.setPromo(json.optString("promo"));
        entity.setSource(source);
        entity.setLastOpenTime(json.optLong("lastOpenTime"));
        entity.setLaunchCount(json.optInt("launchCount"));
        entity.setFav(json.optBoolean("fav"));
        // A missing or non-array value yields an empty list through toList.
        entity.setTags(toList(json.optJSONArray("tags")));
        entity.setScreens(toList(json.optJSONArray("screens")));
        entity.setTarget(toList(json.optJSONArray("target")));
        entity.setColors(toList(json.optJSONArray("colors")));
        return entity;
    }

    /**
     * A theme read from theme.json: id 0 is this app's own theme, -1 an installed theme app.
     */
    public static ThemeEntity fromJson(JSONObject json, long id, String source) throws JSONException {
        ThemeEntity entity = fromJson(json, source);
        // Example: id 0 gives TYPE_LOCAL and -1 gives TYPE_RESOURCE. Any other id, such as 7,
        // stays TYPE_REMOTE.
        entity.type = id == 0 ? ResourceType.TYPE_LOCAL : id == -1 ? ResourceType.TYPE_RESOURCE : ResourceType.TYPE_REMOTE;
        return entity;
    }

    /**
     * Inverse of toJSonString; null when the text is not a theme.
     */
    public static ThemeEntity fromString(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // An absent "source" key makes the source "".
            ThemeEntity entity = fromJson(obj, obj.optString("source"));
            // valueOf throws for a name outside ResourceType. That exception, like a missing
            // packageName, is caught below and the method returns null.
            entity.type = ResourceType.valueOf(obj.optString("type", ResourceType.TYPE_REMOTE.name()));
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    public String toJSonString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("packageName", packageName);
            obj.put("version", version);
            // JSONObject.put with a null value removes the key. A null name therefore comes back
            // from fromString as "".
            obj.put("name", name);
            obj.put("thumb", thumb);
            obj.put("downloads", downloads);
            obj.put("rating", rating);
            // put throws for a NaN or infinite double. The method then returns "{}", which
            // fromString turns into null because it has no packageName.
            obj.put("ratio", ratio);
            obj.put("time", time);
            obj.put("urlDownload", url);
            obj.put("icon", icon);
            obj.put("promo", promo);
            obj.put("source", source);
            obj.put("lastOpenTime", lastOpenTime);
            obj.put("launchCount", launchCount);
            obj.put("fav", fav);
            obj.put("tags", new JSONArray(tags));
            obj.put("screens", new JSONArray(screens));
            obj.put("target", new JSONArray(target));
            obj.put("colors", new JSONArray(colors));
            // The type is written out so fromString can restore it, since the database does not
            // keep it.
            obj.put("type", type.name());
            return obj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * A null array, as optJSONArray returns for an absent key, gives an empty list.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    public ResourceType getType() {
        return type;
    }

    /**
     * Tagged PRO (PROMO alone is not).
     */
    public boolean isPremium() {
        // Matches the element "PRO" exactly. A theme tagged only PROMO is not premium here,
        // although the GLOB '*PRO*' query in ThemesDao would return it.
        return tags.contains("PRO");
    }

    /**
     * A premium theme: opening it asks for a rewarded ad.
     */
    public boolean isPro() {
        // Gives the same answer as isPremium.
        return isPremium();
    }

    /**
     * From the installed-theme list kept by ProUtils.
     */
    public boolean isInstalled() {
        // Asks ProUtils' list, while isInstalled(Context) asks ThemeUtils with a Context. The two
        // answers come from different sources.
        return ProUtils.INSTANCE.isInstalled(packageName);
    }

    public boolean isInstalled(Context context) {
        return ThemeUtils.get().isInstalledPackage(context, packageName);
    }

    public boolean isApplied(String appliedPackage) {
        // packageName is never null, so a null appliedPackage simply gives false.
        return packageName.equals(appliedPackage);
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    /**
     * The column is NOT NULL, so a null here fails when the row is written.
     */
    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getDownloads() {
        return downloads;
    }

    public void setDownloads(long downloads) {
        this.downloads = downloads;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        // Keeps the given list object itself. The getters return the live lists, so changes
        // through them show on this entity.
        this.tags = tags;
    }

    public List<String> getScreens() {
        return screens;
    }

    public void setScreens(List<String> screens) {
        this.screens = screens;
    }

    public List<String> getTarget() {
        return target;
    }

    public void setTarget(List<String> target) {
        this.target = target;
    }

    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }
}
