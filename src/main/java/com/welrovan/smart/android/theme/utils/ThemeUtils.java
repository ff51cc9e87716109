/*
 * Connects this app to a separate launcher package. It checks whether packages are installed,
 * reads the launcher's current theme through its content provider, and keeps two small files under
 * a hidden folder: a JSON queue entry, and a cached server response that localJSONTemp mirrors in
 * memory. Theme lookups query the database on the IO executor and hand results to the main thread.
 * When local data is missing they call syncTheme and query again once the network load reports
 * back. The other methods start share, store, uninstall and apply activities and send unread-count
 * broadcasts, with shared state reached through get().
 */
package com.welrovan.smart.android.theme.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.theme.api.RequestService;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

    /**
     * Suffix joined to LAUNCHER_PACKAGE_ below to form the full action name.
     */
    public static final String THEME_ACTION_VIEW_INTENT = ".intent.action.VIEW_THEME";
    public static final String THEME_ACTION_CHANGE_REQUEST_ = ".intent.action.THEME_CHANGE";
    public static final String LAUNCHER_PACKAGE_ = "com.welrovan.smart.android";

    public static final String THEME_INTENT_PACKGE_CHANGED = LAUNCHER_PACKAGE_ + ".intent.action.PACKGE_CHANGED";
    public static final String THEME_ACTION_CHANGE_REQUEST = LAUNCHER_PACKAGE_ + THEME_ACTION_CHANGE_REQUEST_;
    public static final String THEME_ACTION_VIEW = LAUNCHER_PACKAGE_ + THEME_ACTION_VIEW_INTENT;
    public static final String THEME_ACTION_APPLY = LAUNCHER_PACKAGE_ + ".intent.action.APPLY_THEME";

    /**
     * Holds the same text as LAUNCHER_PACKAGE_; the methods below use this one for package
     * lookups, provider URIs, components and intents.
     */
    public static final String LAUNCHER_PACKAGE = "com.welrovan.smart.android";

    public static final String CMM_SCHEME = "cmm_theme_resource";
    /**
     * Created eagerly and returned by get(), so localJSONTemp is one cache shared by every caller.
     */
    static ThemeUtils _instance = new ThemeUtils();
    /**
     * In-memory copy of the .theme_sources text; null until readResponse loads the file or
     * writeResponse stores a response.
     */
    private String localJSONTemp = null;

    public static ThemeUtils get() {
        return _instance;
    }

    /**
     * Returns true only when the launcher package is found and its application is enabled. A
     * missing package makes getPackageInfo throw, and the empty catch leaves the result false.
     */
    public boolean isLauncherInstalled(Context ctx) {
        boolean launcherInstalled = false;

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(LAUNCHER_PACKAGE, PackageManager.GET_META_DATA);
            launcherInstalled = info != null && info.applicationInfo != null && info.applicationInfo.enabled;
        } catch (Exception e) {
        }
        return launcherInstalled;
    }

    /**
     * Same test as isLauncherInstalled, but for any package name.
     */
    public boolean isInstalledPackage(Context ctx, String packageName) {
        boolean packageInstalled = false;

        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            packageInstalled = info != null && info.applicationInfo != null && info.applicationInfo.enabled;
        } catch (Exception e) {
        }
        return packageInstalled;
    }

    public void update(Context ctx) {
        // Queues the installed-theme scan on the IO executor and returns at once; nothing is
        // handed back to the caller.
        AppExecutors.INSTANCE.executeOnIoThread(() -> ProUtils.INSTANCE.getInstalledThemesInBackground(ctx));
    }

    /**
     * The queue file is read only below Android 11 with storage write permission; every other
     * case, a read error, empty content or a missing queue_package key ends in null.
     */
    public String getQueuePackageCompat(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if ((ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                File theme = getExternalFile(ctx);

                if (theme.exists()) {
                    String content = "";
                    try {
                        content = readFromFile(theme);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!content.isEmpty())
                            return new JSONObject(content).getString("queue_package");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first column of the first row from the launcher's theme provider. If the
     * launcher is absent, the cursor has no rows, or any call on the way throws, it returns null.
     */
    public String getThemePackage(Context ctx) {
        try {

            if (!isLauncherInstalled(ctx))
                return null;

            Uri uri = Uri.parse("content://" + LAUNCHER_PACKAGE + ".theme.provider/theme");
            ContentResolver contentResolver = ctx.getContentResolver();
            ContentProviderClient client = contentResolver.acquireContentProviderClient(uri);
            Cursor result = client.query(uri, null, null, null, null);
            String data = null;
            if (result != null) {
                if (!result.isAfterLast()) {
                    if (result.moveToFirst()) {
                        data = result.getString(0);
                    }
                }
                result.close();
            }
            // The client is released only after the cursor is closed and the value copied out.
            client.release();
            return data;
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Merges queue_package into whatever JSON the file already holds, so other keys survive. For
     * example, {"a":1} with "p" is written back as {"a":1,"queue_package":"p"}, indented by one
     * space. Content that is not valid JSON throws JSONException, and nothing is written.
     */
    public void addToQueueData(Context ctx, String packages) {
        boolean writeCompat = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (writeCompat) {
            File theme = getExternalFile(ctx);
            String content = "";
            if (theme.exists()) {
                try {
                    content = readFromFile(theme);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                JSONObject obj = new JSONObject();
                if (!content.isEmpty())
                    obj = new JSONObject(content);
                obj.put("queue_package", packages);
                writeToFile(theme, obj.toString(1));
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Below Android 11 the folder is on shared storage; from Android 11 on it is in the app cache.
     * File ignores the leading slash in the second child name, so both branches end in a folder
     * named .cmm_launcher that holds the .theme file.
     */
    private File getExternalFile(Context ctx) {
        File dir;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            dir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
        else
            dir = new File(ctx.getCacheDir(), "/.cmm_launcher");

        if (!dir.exists())
            dir.mkdirs();

        return new File(dir, ".theme");
    }

    /**
     * The memory copy is parsed first, so the file is read only on the first call or when that
     * text fails to parse. Returns null when the file is absent or unreadable.
     */
    public JSONObject readResponse(Context ctx) {

        if (localJSONTemp != null)
            try {
                return new JSONObject(localJSONTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        File dir;
        // The cache folder is used above Android 10 or without write permission, so shared storage
        // is chosen only below Android 11 with the permission. This rule matches writeResponse, so
        // reads find what was written.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            dir = new File(ctx.getCacheDir(), ".cmm_launcher");
        else
            dir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");

        if (!dir.exists())
            dir.mkdirs();

        File file = new File(dir, ".theme_sources");
        if (file.exists()) {
            try {
                // The text is cached before parsing, so later calls try the memory copy first.
                localJSONTemp = readFromFile(file);
                return new JSONObject(localJSONTemp);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null response leaves both the cache and the file untouched. Otherwise the cache is set
     * before the write, so readResponse returns the new text even when the file write fails,
     * because write errors are only printed.
     */
    public void writeResponse(Context ctx, String response) {
        File dir;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            dir = new File(ctx.getCacheDir(), ".cmm_launcher");
        else
            dir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");

        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, ".theme_sources");
        if (response != null) {
            localJSONTemp = response;
            writeToFile(file, response);
        }
    }

    /**
     * Encodes the text as UTF-8 and writes it through a new FileOutputStream, which replaces any
     * earlier content. For a ByteArrayInputStream, available() is the full length, so one read
     * copies every byte. IO errors are printed, not thrown.
     */
    public void writeToFile(File file, String content) {
        try {

            InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] data = new byte[is.available()];
                is.read(data);
                os.write(data);
            } finally {
                // Runs even when the write throws, so both streams are closed either way.
                is.close();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the StringBuilder reader first and retries with plain string joining only if it runs
     * out of memory. Both end every line with '\n', including the last, so "a\r\nb" comes back as
     * "a\nb\n". Both return null when the file does not exist.
     */
    public String readFromFile(File file) throws IOException {
        try {
            return readFromFileCompat(file);
        } catch (OutOfMemoryError ignored) {
            return readFromFileNew(file);
        }
    }

    /**
     * FileReader uses the platform default charset, which is UTF-8 on Android, matching
     * writeToFile.
     */
    public String readFromFileCompat(File file) throws IOException {
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            return text.toString();
        }
        return null;
    }

    public String readFromFileNew(File file) throws IOException {
        if (file.exists()) {
            String result = new String();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null)
                result = result + line + "\n";
            br.close();
            return result;
        }
        return null;
    }

    /**
     * The share text is the formatted resource with the title, followed directly by packageData;
     * any failure to start the chooser is ignored.
     */
    public static void shareLauncherTheme(Activity c, String packageData, String title) {
        try {
            c.startActivity(Intent.createChooser(getShareIntent(c, c.getString(R.string.share_launcher_theme3, title) + packageData), c.getString(R.string.share_)));
        } catch (Exception ignore) {
        }
    }

    /**
     * Appends the launcher package and a closing quote to the resource text.
     */
    public static void shareLauncher(Activity c) {
        try {
            c.startActivity(Intent.createChooser(getShareIntent(c, c.getString(R.string.share_launcher) + LAUNCHER_PACKAGE + "\""), c.getString(R.string.share_)));
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying the message as EXTRA_TEXT.
     */
    private static Intent getShareIntent(Activity c, String message) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        return share;
    }

    /**
     * Tries the store app's market: URI first; if starting it throws, for example when no app
     * handles market:, it opens the web store page instead.
     */
    public static void openMarketPackage(Activity c, String packageName) {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Fallback order: market: URI, then the entity's own URL when it is non-empty, else the web
     * store page. A failure there, including a null URL, shows a toast.
     */
    public static void openThemePage(Activity c, ThemeEntity installedThemes) {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + installedThemes.getPackageName())));
        } catch (Exception e) {
            try {
                if (!installedThemes.getUrl().isEmpty())
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installedThemes.getUrl())));
                else
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + installedThemes.getPackageName())));
            } catch (Exception ex) {
                Toast.makeText(c, "Can't launch play store app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a dialog for the given app. The transparent window background lets the layout's own
     * shape show. The positive button opens the app's store page and then dismisses; the negative
     * button only dismisses.
     */
    public static void openLauncherPage(Activity c, AppModel item) {
        String title = c.getString(R.string.launcher_info1x, item.getName());
        Dialog dialog = new Dialog(c);
        if (dialog.getWindow() != null) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
        }
        View view = c.getLayoutInflater().inflate(R.layout.dialog_install_launcher, null);
        dialog.setContentView(view);
        TextView textView = view.findViewById(R.id.dialog_title);
        textView.setText(title);
        ImageView imgPromo = view.findViewById(R.id.image_promo);
        // Glide loads the banner into the image view using the activity's lifecycle.
        Glide.with(c).load(R.drawable.launcher_banner).into(imgPromo);
        view.findViewById(R.id.dialog_negative).setOnClickListener(x -> dialog.dismiss());
        view.findViewById(R.id.dialog_positive).setOnClickListener(x -> {
            openMarketPackage(c, item.getPackageName());
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Returns -1 when the package is not installed or the lookup throws.
     */
    public int getVersionCode(Context ctx, String packageName) {
        try {
            return ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
        } catch (Exception ignore) {
            return -1;
        }
    }

    /**
     * ACTION_DELETE with a package: URI asks the system to show its uninstall prompt; failures are
     * ignored.
     */
    public static void uninstall(Activity context, String packageName) {
        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            context.startActivity(new Intent(Intent.ACTION_DELETE, packageURI));
        } catch (Exception ignore) {
        }
    }

    /**
     * The broadcast is limited to this app's own package and names the component of the given
     * activity; a null activity sends nothing.
     */
    public void setLocalBadge(Context ctx, Class<?> launcherActivity, int unReadCount) {
        if (launcherActivity != null) {
            ComponentName componentName = new ComponentName(ctx, launcherActivity);
            Intent intent = new Intent("com.welrovan.smart.android.action.UNREAD_CHANGED");
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("component_name", componentName);
            intent.putExtra("unread_number", unReadCount);
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Badges the launcher's themes screen with the growth in total themes since the last call,
     * starting from a stored default of 48. For example, a first call with 50 gives 2 unread and
     * returns true if the launcher is installed. A next call with 70 gives 20, which is over 10,
     * so it sends nothing and returns false.
     */
    public boolean sendPref(Context ctx, int total_count) {
        SharedPreferences prePef = ctx.getSharedPreferences("theme_number", Context.MODE_PRIVATE);
        int prevCount = prePef.getInt("total_count", 48);
        int unRead = total_count - prevCount;
        // The new total is saved before the checks, so a skipped jump still becomes the baseline;
        // calling again with 70 gives 0.
        prePef.edit().putInt("total_count", total_count).apply();

        // A jump of more than 10 sends no badge and returns false; a drop gives a negative unRead,
        // which passes this check and is shown as no unread themes.
        if (unRead > 10) {
            return false;
        }

        if (ThemeUtils.get().isLauncherInstalled(ctx.getApplicationContext())) {
            ComponentName componentName = new ComponentName(ThemeUtils.LAUNCHER_PACKAGE, "com.welrovan.smart.android.settings.ui.ThemesActivity");
            Intent intent = new Intent("com.welrovan.smart.android.action.UNREAD_CHANGED");
            // The broadcast goes to the launcher package, which the component it names belongs to.
            intent.setPackage(ThemeUtils.LAUNCHER_PACKAGE);
            intent.putExtra("component_name", componentName);
            intent.putExtra("unread_number", Math.max(unRead, 0));
            ctx.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * The database lookup runs on the IO executor and the reader is called on the main thread. A
     * missing entry triggers a sync and a second lookup when online. When that still finds
     * nothing, or when offline, the result is the installed-package scan from LocalThemeManager,
     * which may be null.
     */
    public void getThemeByPackage(Context ctx, String packages, ThemeReader reader) {
        try {

            AppExecutors.INSTANCE.executeOnIoThread(() -> {

                ThemesDatabase database = ThemesDatabase.getInstance(ctx);

                ThemeEntity entity = database.themesDao().getThemeByPackage(packages);
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    if (entity != null) {
                        reader.onTheme(entity);
                    } else {
                        if (RequestServiceImpl.isNetworkAvailable(ctx)) {
                            // syncTheme calls back on both success and failure, so the second
                            // lookup runs either way.
                            syncTheme(ctx, finish -> AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                ThemeEntity entityResult = ThemesDatabase.getInstance(ctx).themesDao().getThemeByPackage(packages);
                                if (entityResult != null) {
                                    AppExecutors.INSTANCE.executeOnMainThread(() -> reader.onTheme(entityResult));
                                } else {
                                    ThemeEntity localTheme = LocalThemeManager.getInstalledThemesByPackageInBg(ctx, packages);
                                    AppExecutors.INSTANCE.executeOnMainThread(() -> reader.onTheme(localTheme));
                                }

                            }));
                        } else {
                            ThemeEntity localTheme = LocalThemeManager.getInstalledThemesByPackageInBg(ctx, packages);
                            AppExecutors.INSTANCE.executeOnMainThread(() -> reader.onTheme(localTheme));
                        }
                    }
                });
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs on the caller's thread. It gives the reader the first PROMO-tagged theme that is
     * neither the launcher's current theme nor currentPackage. It passes null when none matches or
     * any step throws.
     */
    private void getTheme(Context ctx, String currentPackage, ThemeReader reader) {
        try {
            String queue = ThemeUtils.get().getThemePackage(ctx);
            // A null provider answer becomes an empty string, so the equals check below cannot
            // throw on it.
            if (queue == null)
                queue = "";
            ThemesDatabase database = ThemesDatabase.getInstance(ctx);

            List<ThemeEntity> entities = database.themesDao().getAllThemes();
            if (entities != null && entities.size() > 0) {
                for (ThemeEntity entity : entities) {
                    if (!entity.getPackageName().equals(queue) && (!entity.getPackageName().equals(currentPackage))  && entity.getTags().contains("PROMO")) {
                        reader.onTheme(entity);
                        return;
                    }
                }
            }
        } catch (Exception ignore) {
        }

        reader.onTheme(null);
    }

    /**
     * Runs getTheme on the IO executor and posts its result, including null, to the main thread.
     */
    private void getLatestTheme(Context ctx, String currentPackage, ThemeReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> getTheme(ctx, currentPackage, entity -> AppExecutors.INSTANCE.executeOnMainThread(() -> reader.onTheme(entity))));
    }

    /**
     * Returns the promo list from the database, or null if getting it throws.
     */
    private List<ThemeEntity> getPromoThemesSync(Context ctx) {

        try {

            ThemesDatabase database = ThemesDatabase.getInstance(ctx);

            return database.themesDao().getPromoThemes();

        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Turns the theme-load callbacks into one boolean: false on error, true on a result. The data
     * passed to either callback is dropped.
     */
    public void syncTheme(Context ctx, RequestService.IOnResponseListener listener) {
        RequestServiceImpl.get().loadThemes(ctx, new RequestService.IThemeSyncListener() {

            @Override
            public void onError(String msg, List<ThemeEntity> data) {
                listener.onLoadingFinish(false);
            }

            @Override
            public void setResult(AppModel items, ArrayList<CatItem> data, boolean saveOnLocal) {
                listener.onLoadingFinish(true);
            }
        });
    }

    /**
     * An empty list from the database (Room answers no rows with one) triggers a sync only when
     * the network is up; offline, the reader is never called.
     */
    public void getPromoThemes(Context ctx, ThemesReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {

            // This fresh AppModel is passed unchanged to the reader in every branch.
            final AppModel items = new AppModel();

            List<ThemeEntity> data = ThemesDatabase.getInstance(ctx).themesDao().getPromoThemes();

            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (data != null && !data.isEmpty()) {
                    reader.onThemes(items, data);
                } else {
                    if (RequestServiceImpl.isNetworkAvailable(ctx)) {
                        syncTheme(ctx, finish -> AppExecutors.INSTANCE.executeOnIoThread(() -> {
                            List<ThemeEntity> dataResult = ThemesDatabase.getInstance(ctx).themesDao().getPromoThemes();
                            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                // After a sync, a null list is replaced by an empty one, so the
                                // reader is still called once the sync reports back.
                                if (dataResult != null) {
                                    reader.onThemes(items, dataResult);
                                } else {
                                    reader.onThemes(items, new ArrayList<>());
                                }
                            });
                        }));
                    }
                }
            });
        });
    }

    /**
     * Walks all themes. The entry matching currentTheme copies its downloads, rating and tags into
     * that object, so the caller's instance changes. Other entries are kept only when not
     * installed. Returns null if anything throws, such as a null list.
     */
    private List<ThemeEntity> getRelatedThemeSync(Context ctx, ThemeEntity currentTheme) {
        try {
            ThemesDatabase database = ThemesDatabase.getInstance(ctx);

            List<ThemeEntity> entities = database.themesDao().getAllThemes();
            List<ThemeEntity> result = new ArrayList<>();

            for (ThemeEntity entity : entities) {
                if (currentTheme.getPackageName().equals(entity.getPackageName())) {
                    currentTheme.setDownloads(entity.getDownloads());
                    currentTheme.setRating(entity.getRating());
                    currentTheme.setTags(entity.getTags());
                } else if (!entity.isInstalled()) {
                    result.add(entity);
                }
            }

            // The comparator is made after the loop, so currentTheme already carries the refreshed
            // fields when it is built.
            Collections.sort(result, RequestServiceImpl.getRelatedComparator(currentTheme));

            return result;
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Only null, meaning the sync helper threw, leads to a network sync; an empty list is
     * delivered as is. Every branch calls the reader, with an empty list when offline or when the
     * retry still fails.
     */
    public void getRelatedTheme(Context ctx, ThemeEntity currentTheme, ThemesReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final AppModel items = new AppModel();
            List<ThemeEntity> data = getRelatedThemeSync(ctx, currentTheme);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (data != null) {
                    reader.onThemes(items, data);
                } else {
                    if (RequestServiceImpl.isNetworkAvailable(ctx)) {
                        syncTheme(ctx, finish -> AppExecutors.INSTANCE.executeOnIoThread(() -> {
                            List<ThemeEntity> dataResult = getRelatedThemeSync(ctx, currentTheme);
                            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                if (dataResult != null) {
                                    reader.onThemes(items, dataResult);
                                } else {
                                    reader.onThemes(items, new ArrayList<>());
                                }
                            });
                        }));
                    } else {
                        reader.onThemes(items, new ArrayList<>());
                    }
                }
            });
        });
    }

    /**
     * The reader is called only with a non-null theme. If nothing qualifies, even after a sync, or
     * the device is offline, it is never called.
     */
    public void getRecommendTheme(Context ctx, List<String> excluded, ThemeReader reader) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            ThemeEntity data = getThemeForNotification(ctx, excluded);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (data != null) {
                    reader.onTheme(data);
                } else {
                    if (RequestServiceImpl.isNetworkAvailable(ctx)) {
                        syncTheme(ctx, finish -> AppExecutors.INSTANCE.executeOnIoThread(() -> {
                            ThemeEntity dataResult = getThemeForNotification(ctx, excluded);
                            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                                if (dataResult != null) {
                                    reader.onTheme(dataResult);
                                }
                            });
                        }));
                    }
                }
            });
        });
    }

    /**
     * Returns the first notification theme that is not installed on this device and whose package
     * is not in excluded. A null list or other exception ends in null.
     */
    private ThemeEntity getThemeForNotification(Context ctx, List<String> excluded) {
        try {
            ThemesDatabase database = ThemesDatabase.getInstance(ctx);

            List<ThemeEntity> entities = database.themesDao().getNotificationsThemes();

            for (ThemeEntity entity : entities) {
                if (entity.isInstalled(ctx) || excluded.contains(entity.getPackageName()))
                    continue;
                return entity;
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Tries the launcher's apply activity by explicit component, then the launcher's apply action
     * limited to its package. finishAffinity closes this app's task only after a launch succeeds,
     * and a second failure is ignored.
     */
    public static void applyTheme(Activity activity, String androidPackage) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(LAUNCHER_PACKAGE, LAUNCHER_PACKAGE + ".ApplyThemeActivity"));
            intent.putExtra("package", androidPackage).setPackage(LAUNCHER_PACKAGE);
            activity.startActivity(intent);
            activity.finishAffinity();
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(LAUNCHER_PACKAGE + ".intent.action.APPLY").putExtra("package", androidPackage).setPackage(LAUNCHER_PACKAGE));
                activity.finishAffinity();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Sets the open time on the caller's object from the IO thread, then saves it; the caller's
     * instance sees the change.
     */
    public static void updateThemeProTime(Context ctx, ThemeEntity currentTheme) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            currentTheme.setLastOpenTime(System.currentTimeMillis());
            ThemesDatabase.getInstance(ctx).themesDao().updateTheme(currentTheme);
        });
    }

    /**
     * Like updateThemeProTime, but also adds one to the stored launch count before saving.
     */
    public static void updateThemeLaunch(Context ctx, ThemeEntity currentTheme) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            currentTheme.setLastOpenTime(System.currentTimeMillis());
            currentTheme.setLaunchCount(currentTheme.getLaunchCount() + 1);
            ThemesDatabase.getInstance(ctx).themesDao().updateTheme(currentTheme);
        });
    }

    /**
     * Receives a theme list with an AppModel; getPromoThemes and getRelatedTheme always pass a
     * fresh, empty AppModel.
     */
    public interface ThemesReader {
        void onThemes(AppModel items, List<ThemeEntity> data);
    }

    public interface ThemesReaders {
        void onThemes(List<ThemeEntity> themes);
    }

    /**
     * Single-theme callback; getThemeByPackage and getTheme may hand it null.
     */
    public interface ThemeReader {
        void onTheme(ThemeEntity entity);
    }
}
