/*
 * Fetches a master theme feed over HTTP, stores the per-source theme lists it points to in the
 * local theme database, and answers theme, tag and search queries from that database through
 * listener callbacks. A sync starts in loadThemes, which reads the feed or falls back to the saved
 * copy and passes it to handleResponse. handleResponse saves the launcher, categories and sources
 * parts, then walks the sources one at a time through loopNext and loadThemesNext. onResultThemes
 * then rebuilds categories and launcher data from the saved copy. Database and parsing work runs
 * on the IO executor, results are posted to listeners with executeOnMainThread, and below API 22
 * plain HttpURLConnection via legacyHttpGet replaces OkHttp and Retrofit. The class also sends a
 * beacon request with a small retry budget and supplies the comparators that order themes and
 * sources.
 */
package com.welrovan.smart.android.theme.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.welrovan.smart.android.theme.api.db.Source;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.api.db.ThemesDao;
import com.welrovan.smart.android.theme.api.db.ThemesDatabase;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Single shared instance holding in-memory state across calls: the theme cache with its load
 * stamp, the HTTP cache, and static timestamps and a retry counter. Callers obtain it through
 * get().
 */
public class RequestServiceImpl implements RequestService {
    /**
     * Created eagerly when the class loads; get() returns this same object, so the instance fields
     * below are shared by every caller.
     */
    private static final RequestService _instance = new RequestServiceImpl();
    /**
     * Millisecond timestamp read only by loadThemesCompat, which skips the network while less than
     * 30 minutes have passed since it; left at 0 the check never skips.
     */
    public static long time = 0L;
    /**
     * Millisecond stamp of the last successful master-feed download, set by both download paths;
     * loadThemes serves the saved copy while less than one hour (3,600,000 ms) has passed since
     * it.
     */
    public static long _lastTimeLoaded = 0L;
    /**
     * In-memory copy of all database themes, refreshed by getAllThemes; the list handed out is
     * this instance itself, so sorting it reorders the cache.
     */
    public List<ThemeEntity> _allThemes = new ArrayList<>();
    /**
     * Millisecond stamp of the last database read in getAllThemes. onResultThemes sets it to 0,
     * which makes the next getAllThemes reload because the current time minus 0 exceeds 15
     * minutes.
     */
    private long lastLoad = 0;
    /**
     * OkHttp disk cache, created on the first networked loadThemes call at API 22 or above and
     * reused afterwards.
     */
    private Cache cache;
    /**
     * Attempt counter shared by every beacon retry chain; launchBeacon resets it to 0 and hitUrl
     * stops once it passes 3.
     */
    static int retryCount = 0;

    public static RequestService get() {
        return _instance;
    }

    /**
     * Sends one beacon GET carrying the app's package name, only when a network is reported
     * available; the outcome is not reported to the caller.
     */
    public static void launchBeacon(final Context context) {

        if (!RequestServiceImpl.isNetworkAvailable(context))
            return;

        // Resetting here gives each launch its own budget: attempts at counts 0, 1, 2 and 3 make
        // at most four requests, and the fifth call sees 4 and returns at once.
        retryCount = 0;


        String beaconUrl = "https://search.yahoo.com/beacon/geop/p?s=YOUR_SPACE_ID&hspart=YOUR_PARTNER&hsimp=YOUR_IMPRESSION_ID&app_package_name=" + context.getPackageName() + "&traffic_source=YOUR_TRAFFIC_SOURCE";


        hitUrl(beaconUrl);
    }

    /**
     * Issues the beacon request and, on any failure, increments retryCount and calls itself again,
     * so retries chain through callbacks rather than a loop.
     */
    private static void hitUrl(final String beaconUrl) {
        if (retryCount > 3)
            return;
        // Below API 21 the request goes through legacyHttpGet with a null context; only onError
        // retries, and a successful body is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            legacyHttpGet(null, beaconUrl, new ApiCallback() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onError() {
                    retryCount++;
                    hitUrl(beaconUrl);
                }
            });
            return;
        }

        // A plain client with no cache or interceptor, built fresh for each attempt.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        final OkHttpClient client = builder.build();


        // Retrofit's builder requires a base URL; the full beacon URL is the value handed to
        // loadUrl.
        new Retrofit.Builder()
                .baseUrl("https://search.yahoo.com")
                .client(client)
                .build().create(IRequestService.class).loadUrl(beaconUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only a 2xx response ends the chain; any other status, like an exception
                    // while checking, falls through to a retry.
                    if (response.isSuccessful()) {
                        return;
                    }
                } catch (Exception e) {
                }
                retryCount++;
                hitUrl(beaconUrl);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as no connection or a timeout retry the same way as a
                // bad status.
                retryCount++;
                hitUrl(beaconUrl);
            }
        });
    }


    /**
     * Loads one theme list by flag on the IO executor and delivers it on the main thread: 0 all
     * themes, 1 promoted, 2 pro, any other value the installed ones. Flags 0 to 2 are sorted with
     * getNewComparator; installed themes keep the order they are returned in.
     */
    @Override
    public void loadTheme(Context context, int flag, IThemesLoadListener listener) {

        ThemesDao themesDao = ThemesDatabase.getInstance(context).themesDao();

        // With no DAO the listener gets an empty list at once, on the calling thread, and no
        // background work starts.
        if (themesDao == null) {
            listener.onResult(new ArrayList<>());
            return;
        }
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            List<ThemeEntity> data;
            switch (flag) {
                // getAllThemes may return the cached list, which the sort below reorders in place.
                case 0:
                    // all themes
                    data = getAllThemes(context);
                    Collections.sort(data, getNewComparator());
                    break;
                case 1:
                    // promoted themes
                    data = themesDao.getPromoThemes();
                    Collections.sort(data, getNewComparator());
                    break;
                case 2:
                    // pro themes
                    data = themesDao.getPROThemes();
                    // The pro list passes through ProUtils.filter first, and it is the filtered
                    // result that gets sorted.
                    data = ProUtils.INSTANCE.filter(data);
                    Collections.sort(data, getNewComparator());
                    break;
                default:
                    // installed themes
                    data = LocalThemeManager.getInstalledInBg(context);
                    break;
            }
            // The lambda needs an effectively final reference, so the switch result is copied to
            // one.
            final List<ThemeEntity> result = data;
            AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResult(result));
        });
    }

    /**
     * Reports whether some network looks connected, choosing the check by API level; any
     * exception, including a missing connectivity service, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr == null) {
                return false;
            }

            boolean isAvailable = false;

            // API 23 and up: only the active network counts, and it must offer cellular, Wi-Fi or
            // Ethernet transport. A null capabilities object skips the block and the final return
            // gives false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Network network = connMgr.getActiveNetwork();
                final NetworkCapabilities nc = connMgr.getNetworkCapabilities(network);
                if (nc != null) {
                    isAvailable = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    return isAvailable;
                }
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API 21 and 22: true as soon as any known network reports connected; otherwise
                // isAvailable stays false.
                Network[] networks = connMgr.getAllNetworks();
                for (Network mNetwork : networks) {
                    if (mNetwork != null) {
                        if (connMgr.getNetworkInfo(mNetwork).isConnected()) {
                            return true;
                        }
                    }
                }
            } else {
                // Below API 21: any network info in CONNECTED state is enough, and the active
                // network is checked last.
                final NetworkInfo[] netInfo = connMgr.getAllNetworkInfo();

                for (NetworkInfo ni : netInfo) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }

                final NetworkInfo mNetworkInfo = connMgr.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    isAvailable = mNetworkInfo.isConnected();
                }
            }

            return isAvailable;

        } catch (final Exception ignore) {
        }

        return false;
    }

    /**
     * Finishes a sync from the saved feed copy rather than from network data: on the IO executor
     * it reads what handleResponse last wrote, builds the category list and launcher model, and
     * posts setResult to the main thread. Themes themselves are not read here; callers read them
     * from the database.
     */
    private void onResultThemes(Context context, IThemeSyncListener listener) {

        AppExecutors.INSTANCE.executeOnIoThread(() -> {

            final JSONObject result = ThemeUtils.get().readResponse(context);

            // No saved copy means nothing to build from, so the installed themes are sent with the
            // error instead.
            if (result == null) {
                final List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);

                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error", themes));
                return;
            }

            ArrayList<CatItem> catItems = new ArrayList<>();

            // A missing categories array leaves the list empty; entries that fail to parse are
            // skipped one by one.
            JSONArray categories = result.optJSONArray("categories");
            if (categories != null) {
                int catLength = categories.length();
                for (int i = 0; i < catLength; i++) {
                    try {
                        catItems.add(new CatItem(categories.getJSONObject(i)));
                    } catch (JSONException e) {
                    }
                }
                // Categories are shuffled, so their order differs from call to call.
                Collections.shuffle(catItems);
            }

            // Starts from a default model; a launcher object replaces it, and if its constructor
            // throws, a fresh default is used.
            AppModel appModel = new AppModel();
            try {
                JSONObject launcher = result.optJSONObject("launcher");
                if (launcher != null) {
                    appModel = new AppModel(launcher);
                }
            } catch (Exception e) {
                appModel = new AppModel();
            }

            // Zeroing lastLoad forces the next getAllThemes call to reload from the database,
            // picking up themes written during this sync.
            lastLoad = 0;

            final AppModel finalAppModel = appModel;

            // setResult passes false for cancel on this path.
            AppExecutors.INSTANCE.executeOnMainThread(() -> listener.setResult(finalAppModel, catItems, false));
        });

    }

    /**
     * Orders sources newest time first, then by trimmed URL under the default-locale Collator, and
     * finally by hashCode as a last tie-break. handleResponse sorts the feed's sources with it
     * before loading them.
     */
    public static Comparator<Source> getSourceComparator() {
        final Collator sCollator = Collator.getInstance();
        return (u1, u2) -> {
            int diff;

            // newest first
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Both branches give the same sign; the manual one serves levels below API 19,
                // where Long.compare is not used. Example: times 200 and 100 give -1, putting the
                // 200 source first.
                diff = Long.compare(u2.getTime(), u1.getTime());
            } else {
                if (u1.getTime() > u2.getTime()) {
                    diff = -1;
                } else if (u1.getTime() < u2.getTime()) {
                    diff = 1;
                } else {
                    diff = 0;
                }
            }

            if (diff != 0) {
                return diff;
            }
            int result = sCollator.compare(u1.getUrl().trim(), u2.getUrl().trim());
            if (result != 0) {
                return result;
            }

            return Integer.compare(u1.hashCode(), u2.hashCode());
        };
    }

    /**
     * Orders themes for list screens: larger time first; on equal time, fewer downloads first,
     * since the download comparison runs u1 against u2; then by trimmed name under the Collator;
     * then by hashCode. Example: same time, downloads 5 and 9 give a negative result, so the
     * 5-download theme sorts ahead.
     */
    public static Comparator<ThemeEntity> getNewComparator() {
        final Collator sCollator = Collator.getInstance();
        return (u1, u2) -> {
            int diff;
            // newest first
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                diff = Long.compare(u2.getTime(), u1.getTime());
            } else {
                if (u1.getTime() > u2.getTime()) {
                    diff = -1;
                } else if (u1.getTime() < u2.getTime()) {
                    diff = 1;
                } else {
                    diff = 0;
                }
            }
            if (diff != 0) {
                return diff;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                diff = Long.compare(u1.getDownloads(), u2.getDownloads());
            } else {
                if (u1.getDownloads() > u2.getDownloads()) {
                    diff = 1;
                } else if (u1.getDownloads() < u2.getDownloads()) {
                    diff = -1;
                } else {
                    diff = 0;
                }
            }
            if (diff != 0) {
                return diff;
            }
            int result = sCollator.compare(u1.getName().trim(), u2.getName().trim());
            if (result != 0) {
                return result;
            }

            return Integer.compare(u1.hashCode(), u2.hashCode());
        };
    }

    /**
     * Ranks themes by how many of relatedTo's tags each one also carries, most shared tags first,
     * then falls back to the same time, download and name order as getNewComparator. Example:
     * relatedTo has tags A, B and C, u1 has A and u2 has A and B, so u1Match is 1, u2Match is 2
     * and the result 1 puts u2 first.
     */
    public static Comparator<ThemeEntity> getRelatedComparator(ThemeEntity relatedTo) {
        final Collator sCollator = Collator.getInstance();
        return (u1, u2) -> {

            int diff;
            int u1Match = 0;
            int u2Match = 0;

            // themes sharing more tags with relatedTo come first
            for (String tag : relatedTo.getTags()) {

                if (u1.getTags().contains(tag))
                    u1Match++;

                if (u2.getTags().contains(tag))
                    u2Match++;

            }

            // Each count is at most the number of relatedTo's tags, so this subtraction stays
            // small.
            diff = u2Match - u1Match;
            if (diff != 0)
                return diff;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                diff = Long.compare(u2.getTime(), u1.getTime());
            } else {
                if (u1.getTime() > u2.getTime()) {
                    diff = -1;
                } else if (u1.getTime() < u2.getTime()) {
                    diff = 1;
                } else {
                    diff = 0;
                }
            }
            if (diff != 0) {
                return diff;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                diff = Long.compare(u1.getDownloads(), u2.getDownloads());
            } else {
                if (u1.getDownloads() > u2.getDownloads()) {
                    diff = 1;
                } else if (u1.getDownloads() < u2.getDownloads()) {
                    diff = -1;
                } else {
                    diff = 0;
                }
            }
            if (diff != 0) {
                return diff;
            }
            int result = sCollator.compare(u1.getName().trim(), u2.getName().trim());
            if (result != 0) {
                return result;
            }

            return Integer.compare(u1.hashCode(), u2.hashCode());
        };
    }


    /**
     * Handles a fresh master-feed body. It saves a reduced copy holding only launcher, categories
     * and sources, parses and sorts the sources, then starts the per-source loop on the main
     * thread. A null body means no fresh data and goes straight to onResultThemes. finalClient is
     * null with a null body or when called from loadThemesCompat; in that case the sources are
     * fetched below API 22 through loadThemesNextCompat, which uses no client.
     */
    private void handleResponse(final Context context, final String response, final OkHttpClient finalClient, final IThemeSyncListener listener) {
        try {
            if (response != null) {
                // A body that is not a JSON object throws here to the outer catch, so the reduced
                // copy is written only for a parsed body.
                JSONObject result = new JSONObject(response);
                JSONObject _res = new JSONObject();
                try {
                    // optJSONObject and optJSONArray return null for absent keys, and put with a
                    // null value removes the key, so missing parts are left out of the saved copy.
                    _res.put("launcher", result.optJSONObject("launcher"));
                    _res.put("categories", result.optJSONArray("categories"));
                    _res.put("sources", result.optJSONArray("sources"));
                    // Saved with an indent of 2; onResultThemes and the offline fallbacks in the
                    // loaders read this copy back.
                    ThemeUtils.get().writeResponse(context, _res.toString(2));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the save fails the sync stops here, no sources are loaded, and the
                    // installed themes go out with an error.
                    List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);
                    AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error in parsing data", themes));
                    return;
                }

                final List<Source> sources = new ArrayList<>();
                // Without a sources key the list stays empty, and loopNext moves straight on to
                // onResultThemes.
                if (result.has("sources")) {

                    try {
                        JSONArray jsonArray = result.optJSONArray("sources");
                        if (jsonArray != null) {
                            int count = jsonArray.length();

                            for (int i = 0; i < count; i++) {
                                try {
                                    // A malformed source entry is skipped without dropping the
                                    // others.
                                    sources.add(Source.fromJson(jsonArray.getJSONObject(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Collections.sort(sources, getSourceComparator());
                }

                // The loop is started on the main thread, where loadThemesNext also issues its
                // network calls.
                AppExecutors.INSTANCE.executeOnMainThread(() -> loopNext(context, finalClient, sources, 0, listener));
            } else
                onResultThemes(context, listener);

        } catch (JSONException e) {
            // Reached when the body is not a JSON object; the installed-theme lookup is moved to
            // the IO executor before the error is posted.
            e.printStackTrace();
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error in parsing data", themes));
            });
        }
    }

    /**
     * Handles a source the feed marks as deleted: removes its themes and, only if at least one row
     * was removed, the source row as well. The listener receives true in both cases, so the loop
     * moves on either way.
     */
    private void deleteFromSource(final Context context, final String sourceUrl, final IOnResponseListener listener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            if (ThemesDatabase.getInstance(context).themesDao().deleteOfSource(sourceUrl) > 0)
                ThemesDatabase.getInstance(context).sourceDao().deleteOfUrl(sourceUrl);
            AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(true));
        });
    }

    /**
     * Inserts the source row, stamped with the current time in seconds, before the themes. Without
     * a "themes" array nothing is written and the listener reports false.
     */
    final void insertOrUpdateThemes(final Context context, final JSONObject json, final String finalUrl, final IOnResponseListener listener) {

        // Obtained on the calling thread; the parsing and writes run on the IO executor.
        final ThemesDatabase database = ThemesDatabase.getInstance(context);

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            JSONArray jsonList = json.optJSONArray("themes");
            if (jsonList != null) {

                final List<ThemeEntity> themeModels = new ArrayList<>();

                int size = jsonList.length();
                for (int i = 0; i < size; i++) {
                    try {
                        // Each theme is built with finalUrl alongside its JSON; entries that fail
                        // to parse are skipped.
                        themeModels.add(ThemeEntity.fromJson(jsonList.getJSONObject(i), finalUrl));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Source source = new Source();
                source.setUrl(finalUrl);
                source.setTime(System.currentTimeMillis() / 1000);
                source.setDeleted(false);
                // The source row is written even when every theme entry failed to parse, leaving
                // an empty theme list with a fresh stamp.
                database.sourceDao().insertSource(source);
                database.themesDao().insertOrUpdateThemes(themeModels);
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(true));
            } else
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(false));
        });
    }

    /**
     * Same work as insertOrUpdateThemes but run on the calling thread, which in
     * loadThemesNextCompat is the networkIO thread used by legacyHttpGet; only the listener call
     * is posted to the main thread.
     */
    private void insertOrUpdateThemesSync(final Context context, final JSONObject json, final String finalUrl, final IOnResponseListener listener) {

        final ThemesDatabase database = ThemesDatabase.getInstance(context);

        JSONArray jsonList = json.optJSONArray("themes");
        if (jsonList != null) {

            final List<ThemeEntity> themeModels = new ArrayList<>();

            int size = jsonList.length();
            for (int i = 0; i < size; i++) {
                try {
                    themeModels.add(ThemeEntity.fromJson(jsonList.getJSONObject(i), finalUrl));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Source source = new Source();
            source.setUrl(finalUrl);
            source.setTime(System.currentTimeMillis() / 1000);
            source.setDeleted(false);
            database.sourceDao().insertSource(source);
            database.themesDao().insertOrUpdateThemes(themeModels);

            AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(true));
        } else
            AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(false));
    }


    /**
     * Processes sources strictly one after another: index selects the current source, and its
     * listener, whatever boolean it receives, calls loopNext with index + 1. Past the last index
     * the sync finishes in onResultThemes. Example: with three sources, indices 0, 1 and 2 are
     * loaded, and index 3 ends the loop.
     */
    private void loopNext(final Context context, final OkHttpClient client, final List<Source> sources, final int index, final IThemeSyncListener listener) {
        if (index >= sources.size()) {
            onResultThemes(context, listener);
            return;
        }

        // The chain advances only when loadThemesNext calls its listener, so every path there must
        // end in onLoadingFinish.
        loadThemesNext(context, client, sources, index, finished -> loopNext(context, client, sources, index + 1, listener));
    }

    /**
     * Brings one source up to date. A deleted source is removed; a source whose stored time is at
     * or past the feed's time is skipped with false; otherwise its JSON is downloaded and stored
     * through insertOrUpdateThemes, or through the compat path below API 22.
     */
    private void loadThemesNext(final Context context, final OkHttpClient client, List<Source> sources, final int index, final IOnResponseListener listener) {

        final Source _model = sources.get(index);
        final String finalUrl = _model.getUrl();

        // Deleted sources are removed without any download and without the time check.
        if (_model.isDeleted()) {
            deleteFromSource(context, finalUrl, listener);
            return;
        }

        AppExecutors.INSTANCE.executeOnIoThread(() -> {

            final long modelTime = _model.getTime();

            // skip sources that are not newer than the stored copy
            final boolean finished = (ThemesDatabase.getInstance(context).sourceDao().getSourceTime(finalUrl) >= modelTime);

            // The skip decision is made on the IO executor because it reads the database; the
            // network call is then issued from the main thread.
            AppExecutors.INSTANCE.executeOnMainThread(() -> {

                if (finished) {
                    listener.onLoadingFinish(false);
                    return;
                }

                // Below API 22 the download goes through legacyHttpGet and
                // insertOrUpdateThemesSync instead of Retrofit.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    loadThemesNextCompat(context, finalUrl, index, listener);
                    return;
                }

                String baseUrl = getBaseUrl(finalUrl);

                new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .build().create(IRequestService.class).loadUrl(finalUrl).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A 2xx response with a body is parsed and stored; a non-2xx status, a
                            // missing or unreadable body, or JSON that is not an object all report
                            // false.
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    JSONObject _res = new JSONObject(response.body().string());
                                    insertOrUpdateThemes(context, _res, finalUrl, listener);
                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        listener.onLoadingFinish(false);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        listener.onLoadingFinish(false);
                    }
                });
            });
        });
    }

    private static String getBaseUrl(String finalUrl) {
        String baseUrl;
        try {

            URL url = new URL(finalUrl);

            final String scheme = url.getProtocol();
            final String host = url.getAuthority();

            baseUrl = scheme + "://" + host + "/";
        } catch (MalformedURLException e) {
            final String scheme = finalUrl.substring(0, finalUrl.indexOf("://"));
            String host = finalUrl.substring(finalUrl.indexOf("://") + 3);
            if (host.indexOf('/') != -1)
                host = host.substring(0, host.indexOf('/'));

            baseUrl = scheme + "://" + host + "/";
        }
        return baseUrl;
    }


    /**
     * Fetches the master feed below API 22. It serves the saved copy while under 30 minutes
     * (1,800,000 ms) have passed since time; otherwise it downloads with legacyHttpGet. On failure
     * it falls back to the saved copy, or to the installed themes with an error when no copy
     * exists.
     */
    private void loadThemesCompat(Context context, IThemeSyncListener listener) {
        if (System.currentTimeMillis() - time < 30 * 60 * 1000L) {
            onResultThemes(context, listener);
            return;
        }

        // The feed URL can be overridden with the themes.url system property; otherwise the
        // built-in default is used.
        legacyHttpGet(context, System.getProperty("themes.url", "https://launcher-themes.example/result_master.json"), new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                _lastTimeLoaded = System.currentTimeMillis();
                // This callback runs on the networkIO thread, so handleResponse parses and saves
                // there, without an OkHttp client.
                handleResponse(context, response, null, listener);
            }

            @Override
            public void onError() {
                try {
                    if (ThemeUtils.get().readResponse(context) != null) {
                        AppExecutors.INSTANCE.executeOnMainThread(() -> onResultThemes(context, listener));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error in parsing data", themes));
            }
        });
    }

    /**
     * Downloads one source's JSON below API 22. Success parses and stores it on the network
     * thread; a parse failure or download error reports false on the main thread.
     */
    private void loadThemesNextCompat(final Context context, final String finalUrl, int index, final IOnResponseListener listener) {

        legacyHttpGet(context, finalUrl, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject _res = new JSONObject(response);
                    insertOrUpdateThemesSync(context, _res, finalUrl, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(false));
                }

            }

            @Override
            public void onError() {
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onLoadingFinish(false));
            }
        });
    }


    /**
     * Result interface for legacyHttpGet: onSuccess receives the whole body as one string, onError
     * carries no detail.
     */
    private interface ApiCallback {
        void onSuccess(String response);

        void onError();
    }

    /**
     * Performs a blocking GET with HttpURLConnection on the networkIO executor and calls the
     * callback on that same thread. An exception while connecting or opening the stream, which
     * HttpURLConnection also raises for 4xx and 5xx statuses, leads to onError.
     */
    private static void legacyHttpGet(final Context context, final String url, final ApiCallback callback) {
        AppExecutors.INSTANCE.networkIO().execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream stream = connection.getInputStream();

                boolean readFailed = false;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line gets a trailing newline, so a non-empty body always ends with
                        // one; JSON parsing ignores this whitespace.
                        sb.append(line).append("\n");
                    }
                    callback.onSuccess(sb.toString());
                } catch (Exception ex) {
                    // A read error is only flagged here so the stream is closed in finally before
                    // onError runs.
                    readFailed = true;
                } finally {
                    stream.close();
                }
                if (readFailed) {
                    callback.onError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError();
            }
        });
    }


    /**
     * Starts a full sync. With no network, or within an hour of the last download, it skips the
     * network and finishes from the saved copy through handleResponse with a null body. Below API
     * 22 it uses loadThemesCompat; otherwise it fetches the feed with an OkHttp client that reuses
     * one disk cache.
     */
    @Override
    public void loadThemes(final Context context, final IThemeSyncListener listener) {

        if (!isNetworkAvailable(context) || (System.currentTimeMillis() - _lastTimeLoaded) < (1000L * 60 * 60)) {
            handleResponse(context, null, null, listener);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            loadThemesCompat(context, listener);
            return;
        }

        // One 10 MB HTTP cache in the app cache directory, opened by the first call and shared by
        // the later ones. Online requests accept a cached copy up to 10 minutes old; offline
        // requests may only be served from the cache, up to 7 days stale.
        if (cache == null)
            cache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    if (isNetworkAvailable(context)) {
                        request = request.newBuilder().header("Cache-Control", "public, max-age=" + 10 * 60).build();
                    } else {
                        request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7).build();
                    }
                    return chain.proceed(request);
                });

        final OkHttpClient client = builder.build();


        // Retrofit's builder requires a base URL; the feed URL, from the themes.url system
        // property or the default, is the value handed to loadUrl.
        new Retrofit.Builder()
                .baseUrl("https://launcher-themes-s3.example/")
                .client(client)
                .build().create(IRequestService.class).loadUrl(System.getProperty("themes.url", "https://launcher-themes.example/result_master.json")).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is read on the callback thread and _lastTimeLoaded is set before
                    // parsing, so even a body that later fails to parse holds off the next
                    // download for an hour.
                    if (response.isSuccessful()) {
                        final String response_body = response.body().string();
                        _lastTimeLoaded = System.currentTimeMillis();
                        AppExecutors.INSTANCE.executeOnIoThread(() -> handleResponse(context, response_body, client, listener));
                        return;
                    } else if (ThemeUtils.get().readResponse(context) != null) {
                        onResultThemes(context, listener);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);
                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error in parsing data", themes));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure the saved copy is used if present; on the error paths the
                // installed-theme lookup runs on the IO executor.
                try {
                    if (ThemeUtils.get().readResponse(context) != null) {
                        onResultThemes(context, listener);
                    } else
                        AppExecutors.INSTANCE.executeOnIoThread(() -> {
                            final List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);
                            AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error Occurred", themes));
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                    AppExecutors.INSTANCE.executeOnIoThread(() -> {
                        final List<ThemeEntity> themes = LocalThemeManager.getInstalledInBg(context);
                        AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onError("Error Occurred", themes));
                    });
                }
            }
        });
    }


    /**
     * Parses one stored tags value, a JSON array string such as ["DARK","NEW"], into its string
     * elements; a value that is not a JSON array throws JSONException for the caller to skip.
     */
    final List<String> json2List(String jsonString) throws JSONException {
        final JSONArray jsonArray = new JSONArray(jsonString);
        final int size = jsonArray.length();
        final List<String> stringList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            stringList.add(jsonArray.getString(i));
        }
        return stringList;
    }

    /**
     * Makes sure the database holds themes: if the full list is empty it runs a sync and reports
     * true on setResult or false on error; otherwise it reports true at once.
     */
    @Override
    public void loadThemes(final Context context, final IOnResponseListener listener) {

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            // getAllThemes runs on the IO executor because it may query the database.
            final List<ThemeEntity> themes = getAllThemes(context);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themes == null || themes.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void onError(String error, List<ThemeEntity> installed) {
                            listener.onLoadingFinish(false);
                        }

                        @Override
                        public void setResult(AppModel appModel, ArrayList<CatItem> modelArrayList, boolean cancel) {
                            listener.onLoadingFinish(true);
                        }
                    });
                    return;
                }

                listener.onLoadingFinish(true);
            });

        });
    }

    /**
     * Returns the cached full theme list, reloading from the database when it is empty or more
     * than 15 minutes (900,000 ms) old. The lock covers only the query and timestamp; the field is
     * then replaced by a copy of the query result.
     */
    private List<ThemeEntity> getAllThemes(Context context) {
        if (_allThemes.size() == 0 || System.currentTimeMillis() - lastLoad > 15 * 60 * 1000L) {
            List<ThemeEntity> data;
            synchronized (this) {
                data = ThemesDatabase.getInstance(context).themesDao().getAllThemes();
                lastLoad = System.currentTimeMillis();
            }
            _allThemes = new ArrayList<>(data);
        }
        return _allThemes;
    }

    /**
     * Finds themes carrying a tag. The tag is upper-cased and wrapped in double quotes between
     * asterisks, e.g. dark becomes *"DARK"*, so the quotes match the quoting of elements in the
     * stored JSON tag arrays. No sync is attempted; a null or empty result gives an empty list.
     */
    @Override
    public void loadThemesOfTag(final Context context, String tag, final IThemesLoadListener listener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().getTagThemes("*\"" + tag.toUpperCase() + "\"*");
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themes == null || themes.isEmpty()) {
                    listener.onResult(new ArrayList<>());
                    return;
                }

                listener.onResult(themes);
            });
        });
    }

    /**
     * Returns the commonly used tags and all theme names. Each row of getTags is a JSON array
     * string; these are flattened, the NEW, PROMO and RECOM markers dropped, and only tags
     * appearing more than twice kept. If tags or names are missing it syncs first and repeats the
     * count.
     */
    @Override
    public void loadTags(final Context context, final ITagsLoadListener listener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<String> tags = ThemesDatabase.getInstance(context).themesDao().getTags();
            final List<String> themeNames = ThemesDatabase.getInstance(context).themesDao().getThemeNames();

            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                // After a sync only the tags are re-checked; themeNames is passed on as queried,
                // possibly empty.
                if (tags == null || tags.isEmpty() || themeNames == null || themeNames.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void onError(String error, List<ThemeEntity> installed) {
                            listener.onResult(new ArrayList<>(), new ArrayList<>());
                        }

                        @Override
                        public void setResult(AppModel appModel, ArrayList<CatItem> list, boolean cancel) {
                            // setResult arrives on the main thread, so the database reads and
                            // counting are moved to the IO executor.
                            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                                final List<String> tags = ThemesDatabase.getInstance(context).themesDao().getTags();
                                final List<String> themeNames = ThemesDatabase.getInstance(context).themesDao().getThemeNames();
                                if (tags == null || tags.isEmpty()) {
                                    AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResult(new ArrayList<>(), new ArrayList<>()));
                                    return;
                                }

                                List<String> finTags = new ArrayList<>();
                                for (String tag : tags) {
                                    try {
                                        finTags.addAll(json2List(tag));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The set removes duplicates for the loop, while frequency still
                                // counts over the full list. Example: DARK in three rows counts 3
                                // and is kept, LIGHT in two rows counts 2 and is dropped.
                                Set<String> tagSet = new HashSet<>(finTags);
                                tagSet.remove("NEW");
                                tagSet.remove("PROMO");
                                tagSet.remove("RECOM");

                                Map<String, Integer> tagsMap = new HashMap<>();

                                // keep only tags used more than twice
                                for (String s : tagSet) {
                                    int frequency = Collections.frequency(finTags, s);
                                    if (frequency > 2) {
                                        tagsMap.put(s, frequency);
                                    }
                                }
                                // Tags come from the map's key set, so their order is not defined.
                                AppExecutors.INSTANCE.executeOnMainThread(() -> listener.onResult(new ArrayList<>(tagsMap.keySet()), themeNames));
                            });
                        }
                    });
                    return;
                }

                // Rows that are not valid JSON arrays are skipped silently.
                List<String> finTags = new ArrayList<>();
                for (String tag : tags) {
                    try {
                        finTags.addAll(json2List(tag));
                    } catch (JSONException ignored) {
                    }
                }

                Set<String> tagSet = new HashSet<>(finTags);

                tagSet.remove("NEW");
                tagSet.remove("PROMO");
                tagSet.remove("RECOM");

                Map<String, Integer> tagsMap = new HashMap<>();

                // keep only tags used more than twice
                for (String s : tagSet) {
                    // Collections.frequency scans the whole list for each distinct tag, so the
                    // cost grows with distinct tags times total tag entries.
                    int frequency = Collections.frequency(finTags, s);
                    if (frequency > 2) {
                        tagsMap.put(s, frequency);
                    }
                }
                listener.onResult(new ArrayList<>(tagsMap.keySet()), themeNames);
            });
        });
    }

    /**
     * Searches theme names; if nothing matches it runs a sync and searches once more, reporting an
     * empty list on error or on a second miss.
     */
    @Override
    public void searchThemeByName(final Context context, String name, final IThemesLoadListener listener) {
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().searchThemeByName(name);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themes == null || themes.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void onError(String error, List<ThemeEntity> installed) {
                            listener.onResult(new ArrayList<>());
                        }

                        @Override
                        public void setResult(AppModel appModel, ArrayList<CatItem> list, boolean cancel) {
                            // This second query runs on the main thread, where onResultThemes
                            // delivers setResult, not on the IO executor.
                            List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().searchThemeByName(name);
                            if (themes == null || themes.isEmpty()) {
                                listener.onResult(new ArrayList<>());
                                return;
                            }
                            listener.onResult(themes);

                        }
                    });
                    return;
                }
                listener.onResult(themes);
            });
        });
    }

    /**
     * Searches with two patterns built from the tag: the quoted form *"tag"* and the wildcard form
     * %tag%, e.g. dark gives *"dark"* and %dark%. Unlike loadThemesOfTag the tag is not
     * upper-cased. An empty result triggers one sync and a repeat query.
     */
    @Override
    public void searchTheme(final Context context, String tag, final IThemesLoadListener listener) {

        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            final List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().searchTheme("*\"" + tag + "\"*", "%" + tag + "%");
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (themes == null || themes.isEmpty()) {
                    loadThemes(context, new IThemeSyncListener() {
                        @Override
                        public void onError(String error, List<ThemeEntity> installed) {
                            listener.onResult(new ArrayList<>());
                        }

                        @Override
                        public void setResult(AppModel appModel, ArrayList<CatItem> list, boolean cancel) {
                            // Like the name search, this repeat query runs on the main thread
                            // where setResult is delivered.
                            List<ThemeEntity> themes = ThemesDatabase.getInstance(context).themesDao().searchTheme("*\"" + tag + "\"*", "%" + tag + "%");
                            if (themes == null || themes.isEmpty()) {
                                listener.onResult(new ArrayList<>());
                                return;
                            }
                            listener.onResult(themes);

                        }
                    });
                    return;
                }

                listener.onResult(themes);
            });
        });
    }
}
