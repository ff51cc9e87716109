package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local Theme Manager class used by the application to return local themes or
 * theme managed from the App ,it will retrieve all themes (Both Installed and This
 * App) and apply sorting if needed.
 */
@SuppressWarnings("unused")
public class LocalThemeManager {

    private LocalThemeManager() {
        throw new IllegalStateException("Can't create object");
    }

    /**
     * Find an installed theme by its package name
     * @param context       Activity Context
     * @param packageName   Package name of the theme
     * @return Installed theme with the given package, or null if none matches
     */
    public static ThemeEntity getInstalledThemesByPackageInBg(Context context, String packageName) {
        // This scans every installed theme, so the cost grows with the number of installed themes.
        // An entity with a null package name would throw here.
        List<ThemeEntity> installed = getInstalledInBg(context);
        for (ThemeEntity entity : installed) {
            if(entity.getPackageName().equals(packageName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Get all installed themes
     * @param context   Activity Context
     * @return List of all installed Themes in BG mode
     */
    public static List<ThemeEntity> getInstalledInBg(Context context) {
        return ProUtils.INSTANCE.getInstalledThemesInBackground(context);
    }

    /**
     * <p>Sorting Local Themes with preference order</p>
     * @param appliedTheme  Currently applied theme
     * @param lastPackage   Package name to be ordered after the other themes
     * @return Comparator with the preference order
     * @throws IllegalArgumentException
     */
    static Comparator<ThemeEntity> sortLocalThemes(String appliedTheme, String lastPackage)
            throws IllegalArgumentException {
        // The collator follows the default locale, so the final tie-break order can differ between
        // devices.
        final Collator collator = Collator.getInstance();
        // Keys in priority order: the app's own package first, then lastPackage last,
        // then the applied theme after the others, then newest time first, then package name in
        // reverse collation order.
        return (o1, o2) -> {
            if (o1.getPackageName().equals("com.welrovan.smart.android")
                    && !o2.getPackageName().equals("com.welrovan.smart.android")
                    ) {
                return -1;
            } else if (!o1.getPackageName().equals("com.welrovan.smart.android")
                    && o2.getPackageName().equals("com.welrovan.smart.android")
                    ) {
                return 1;
            }

            if (o1.getPackageName().equals(lastPackage)
                    && !o2.getPackageName().equals(lastPackage)) {
                return 1;
            } else if (!o1.getPackageName().equals(lastPackage)
                    && o2.getPackageName().equals(lastPackage)) {
                return -1;
            }

            // Returning 1 sorts the applied theme after the non-applied ones.
            if (o1.isApplied(appliedTheme) && !o2.isApplied(appliedTheme)) {
                return 1;
            } else if (!o1.isApplied(appliedTheme) && o2.isApplied(appliedTheme)) {
                return -1;
            }

            // A positive difference means o1 is newer, and newer themes come first. For example,
            // times of 2000 and 1000 give 1000, so o1 comes before o2.
            long milli = o1.getTime() - o2.getTime();
            if (milli > 0) return -1;
            if (milli < 0) return 1;
            // If has same date order them by alphabet
            return collator.compare(o2.getPackageName(), o1.getPackageName());
        };
    }

    /**
     * Get current theme of Application.
     *
     * @param context Activity context to get theme package
     * @return Current application Theme
     */
    public static ThemeEntity getMyTheme(Context context) {
        try {
            String readAssetAsText;
            JSONObject rootJson;
            try {
                AssetManager assets = context.getAssets();
                // If theme.json is missing or unreadable, an empty object is used, so the fields
                // set below still produce an entity.
                readAssetAsText = readAssetFile(assets);
                rootJson = new JSONObject(readAssetAsText);
            } catch (Exception e) {
                e.printStackTrace();
                rootJson = new JSONObject();
            }
            // These puts come after parsing so they replace any id, version, name, time or package
            // name that theme.json supplies.
            rootJson.put("id", 0);
            rootJson.put("version", ThemeUtils.get().getVersionCode(context, context.getPackageName()));
            rootJson.put("name", "Default Theme");
            rootJson.put("time", System.currentTimeMillis());
            rootJson.put("packageName", context.getPackageName());
            rootJson.put("downloads", 0);
            rootJson.put("urlDownload", "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            rootJson.put("tags", new JSONArray());
            return ThemeEntity.fromJson(rootJson, 0L, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get an external CMM theme installed on the device.
     *
     * @param context Activity context to get theme package
     * @return External theme
     */
    public static ThemeEntity getExternalCMMTheme(Context context, String CMMPackage, Long firstInstallTime) {
        try {
            // Init Default JSON Object if fail to get json file of theme
            JSONObject rootJson = new JSONObject();
            String readAssetAsText;
            try {
                // This throws if CMMPackage is not installed. The exception is caught and the
                // defaults below are used.
                Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(CMMPackage);
                AssetManager assets = resourcesForApplication.getAssets();
                readAssetAsText = readAssetFile(assets);
                rootJson = new JSONObject(readAssetAsText);
            } catch (Exception e) {
                e.printStackTrace();
                // Couldn't parse json or read json file

            }
            rootJson.put("version", ThemeUtils.get().getVersionCode(context, CMMPackage));
            rootJson.put("id", -1);
            // The first-install time goes into "time", which the comparator uses to sort newer
            // themes first.
            rootJson.put("time", firstInstallTime);
            rootJson.put("packageName", CMMPackage);
            rootJson.put("downloads", 0);
            rootJson.put("urlDownload", "https://play.google.com/store/apps/details?id=" + CMMPackage);
            rootJson.put("tags", new JSONArray());
            return ThemeEntity.fromJson(rootJson, -1L, CMMPackage);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lines are joined with '\n', so the result always ends in a newline unless the file is empty.
     * The stream uses the platform default charset. If readLine throws, the reader is not closed.
     */
    public static String readAssetFile(AssetManager assets) throws IOException {
        InputStream inputStream = assets.open("theme.json");
        StringBuilder total = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line).append('\n');
        }
        r.close();
        return total.toString();
    }
}
