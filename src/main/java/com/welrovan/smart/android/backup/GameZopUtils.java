/*
 * Fetches a banner feed, caches it in the "GameZop" preferences and fills an icon view and a large
 * view with banners that match the device language. loadJSON picks the path: offline it rebuilds
 * the list from the cached "json" string, on API 22 and up it fetches through Retrofit, and below
 * that it fetches with HttpURLConnection on a thread of its own. Each path that gets a banner
 * array hands it to parseBanner, which refills the shared bannerList. loadBanners then reads that
 * list, so it shows the bundled drawables until a fetch or a cache load has filled it.
 */
package com.welrovan.smart.android.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GameZopUtils {
    /**
     * Shared by the UI thread and the network threads; parseBanner (which clears and refills it)
     * and loadBanners hold the class lock, so a reader never sees it part-built.
     */
    private static final List<Banner> bannerList = new ArrayList<>();
    /**
     * Set true just before a network fetch starts and cleared on every way one ends: parsed
     * response, unsuccessful response, failure callback, caught exception, and the end of the
     * legacy thread; the offline path leaves it false.
     */
    public static boolean isRunning = false;

    public enum LANG {
        EN, EN_IN, HI, OT, ALL, ID
    }

    public enum TYPE {
        STATIC, GIF
    }

    /**
     * SMALL banners are parsed and kept, but loadBanners fills only ICON and LARGE views.
     */
    public enum SIZE {
        LARGE, SMALL, ICON
    }

    /**
     * Decided only by the "isIndia" flag in the "GameZop" preferences, which reads false when
     * unset, so only EN_IN or EN comes back.
     */
    private static LANG getLanguage(Context context) {
        if (GameZopUtils.isIndian(context)) {
            return LANG.EN_IN;
        }

        return LANG.EN;
    }

    /**
     * Must run on the UI thread, since it sets images on both views directly and starts Glide
     * loads into them; the context comes from the icon view alone.
     */
    public static synchronized void loadBanners(ImageView iconImageView, ImageView largeImageView) {
        Context context = iconImageView.getContext().getApplicationContext();
        if (context == null) {
            return;
        }

        LANG language = getLanguage(context);
        if (language == LANG.HI && new Random().nextBoolean()) {
            language = LANG.EN_IN;
        }
        // An icon banner sets bit 1 and a large banner bit 2; 3 means both views are filled
        int highScore = 0;

        // Shuffling the shared list in place makes the chosen banners random on each call, and the
        // new order stays in the list for the next call.
        if (bannerList.size() > 0) {
            Collections.shuffle(bannerList);
            for (Banner banner : bannerList) {
                // Only an exact enum match counts, so on a device flagged as India a feed entry
                // with lang "en" (EN) or "hi" (HI) is skipped and only EN_IN entries are shown.
                if (banner.lang == language) {
                    // A blank url neither sets a bit nor replaces the image in a view.
                    if (banner.size == SIZE.ICON && !banner.url.isEmpty()) {
                        highScore |= 1;
                        loadImage(iconImageView, banner.type, banner.url, R.drawable.fab_games_icon);
                        // A score of 3 is reached once one icon (1) and one large banner (2) have
                        // been picked; until then a later banner of the same size can still
                        // replace an image already set.
                        if (highScore == 3) {
                            return;
                        }
                    } else if (banner.size == SIZE.LARGE && !banner.url.isEmpty()) {
                        highScore |= 2;
                        loadImage(largeImageView, banner.type, banner.url, R.drawable.banner_large);
                        if (highScore == 3) {
                            return;
                        }
                    }
                }
            }
        }

        // Views that got no banner get the bundled drawable. A score of 2 means only the large
        // view was filled.
        if (highScore == 0) {
            iconImageView.setImageResource(R.drawable.fab_games_icon);
            largeImageView.setImageResource(R.drawable.banner_large);
        } else if (highScore == 1) {
            largeImageView.setImageResource(R.drawable.banner_large);
        } else {
            iconImageView.setImageResource(R.drawable.fab_games_icon);
        }
    }

    /**
     * asGif is used for GIF banners so Glide decodes them as animations, while other types get
     * default decoding. The fallback drawable is what Glide shows for a null model, and into()
     * binds the request to the view, clearing any earlier load into that view.
     */
    private static void loadImage(ImageView imageView, TYPE type, String url, int defaultImage) {
        if (type == TYPE.GIF)
            Glide.with(imageView)
                    .asGif()
                    .load(url)
                    .apply(new RequestOptions()
                            .fallback(defaultImage))
                    .into(imageView);
        else
            Glide.with(imageView)
                    .load(url)
                    .apply(new RequestOptions()
                            .fallback(defaultImage))
                    .into(imageView);
    }

    /**
     * Clears first so the list holds only the latest array. An entry that is not an object, or
     * lacks url, lang, type or size, throws in getJSONObject or the Banner constructor and is
     * skipped on its own: three entries where the second has no "size" leave two banners. An empty
     * array empties the list, so loadBanners falls back to the bundled drawables.
     */
    private static synchronized void parseBanner(JSONArray banners) {
        try {
            bannerList.clear();
            int len = banners.length();
            for (int i = 0; i < len; i++) {
                try {
                    Banner banner = new Banner(banners.getJSONObject(i));
                    bannerList.add(banner);
                } catch (JSONException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the last feed saved under "json". With nothing cached, the default "{}" has no
     * "gamezop" object, so getJSONObject throws to the caller. "banners" is read before "enable"
     * is checked, so a cache without that array throws even when banners are disabled, and a
     * disabled cache leaves bannerList as it was.
     */
    private static void loadLocalJSON(Context context) throws Exception {
        SharedPreferences sharedPreferences = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
        JSONObject root = new JSONObject(sharedPreferences.getString("json", "{}"));
        if (root.optBoolean("enable_game", true)) {
            root = root.getJSONObject("gamezop");
            boolean enable = root.getBoolean("enable");
            String url = root.optString("url", "");
            sharedPreferences.edit()
                    .putString("url", url)
                    .apply();
            JSONArray banners = root.getJSONArray("banners");
            if (enable) {
                parseBanner(banners);
            }
        }
    }

    /**
     * Offline it loads the cache before returning; online it only starts the fetch and returns,
     * and the results reach bannerList and the preferences later.
     */
    static void loadJSON(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
            long lastChecked = sharedPreferences.getLong("bannerLastCheckTime", 0);
            boolean offline = !RequestServiceImpl.isNetworkAvailable(context);
            if (offline) {
                loadLocalJSON(context);
                isRunning = false;
                return;
            }
            isRunning = true;

            // API levels below 22 use the HttpURLConnection path on a new thread instead of OkHttp
            // and Retrofit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                loadBannerLegacy(context);
                return;
            }

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("banners.url", "https://www.banner-feed.example/"))
                    .client(okHttpClient)
                    .build();
            Crash.API api = retrofit.create(Crash.API.class);

            // enqueue runs the request on OkHttp's dispatcher threads; on Android, Retrofit
            // delivers onResponse and onFailure on the main thread.
            api.loadBanner().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // An unsuccessful status stores nothing and keeps the current list;
                        // isRunning is still cleared below.
                        if (response.isSuccessful()) {
                            String json = response.body().string();

                            JSONObject root;
                            try {
                                root = new JSONObject(json);
                                boolean enableGame = root.optBoolean("enable_game", true);
                                if (enableGame) {
                                    // A missing "gamezop", "enable" or "banners" throws here,
                                    // before anything is saved, so the old cache and list stay as
                                    // they were.
                                    JSONObject newRoot = root.getJSONObject("gamezop");
                                    boolean enable = newRoot.getBoolean("enable");
                                    String url = newRoot.optString("url", "");
                                    JSONArray banners = newRoot.getJSONArray("banners");
                                    // The whole root is saved as "json" so loadLocalJSON can
                                    // rebuild the same state offline.
                                    sharedPreferences.edit()
                                            .putBoolean("enable", enable)
                                            .putLong("bannerLastCheckTime", System.currentTimeMillis())
                                            .putString("banners", banners.toString())
                                            .putString("json", root.toString())
                                            .putString("url", url)
                                            .apply();
                                    // Unlike loadLocalJSON, this path parses the banners whatever
                                    // "enable" says.
                                    parseBanner(banners);
                                } else {
                                    // When the feed disables games, the banners go: the cache, the
                                    // list, and "json" too, so loadLocalJSON reads no old copy.
                                    sharedPreferences.edit()
                                            .putBoolean("enable", false)
                                            .putLong("bannerLastCheckTime", System.currentTimeMillis())
                                            .putString("banners", "[]")
                                            .putString("json", root.toString())
                                            .apply();
                                    parseBanner(new JSONArray());
                                }

                                // Runs for enabled and disabled feeds alike and stores the feed's
                                // "apis" string, empty when absent, in the "_weather" preferences;
                                // a feed that failed to parse never gets here.
                                context.getSharedPreferences("_weather", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("APIS_VALUE", root.optString("apis", ""))
                                        .apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after every response, parsed or not, since every exception is caught
                    // above.
                    isRunning = false;
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    isRunning = false;
                }
            });
        } catch (Exception ignored) {
            // Catches failures in the part that runs before returning, including a loadLocalJSON
            // that throws offline, so the flag is cleared.
            isRunning = false;
        }
    }

    private static boolean isIndian(Context context) {
        SharedPreferences gamezopPref = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
        return gamezopPref.getBoolean("isIndia", false);
    }

    private static boolean isHindi(Context context) {
        final String[] HINDI_REGION = {"DL", "MP", "UP", "BR", "OR", "HR", "PB", "RJ", "UK", "CH", "CG", "GJ"};
        try {
            String userData = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getString("userData", "{}");
            String region_code = new JSONObject(userData).getString("region_code");
            return Arrays.asList(HINDI_REGION).contains(region_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does the same parse and save as the Retrofit path, but stores no "apis" value and saves
     * "url" only when games are enabled. A status of 400 or more makes getInputStream throw, which
     * the outer catch logs.
     */
    private static void loadBannerLegacy(Context context) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(System.getProperty("banners.url", "https://www.banner-feed.example/") + "/banners/banner_v4.json");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream inputStream = conn.getInputStream();

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, Charset.forName("UTF-8")));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line endings, so a newline is put back after each line;
                        // the JSON parser treats it as whitespace.
                        sb.append(line).append("\n");
                    }
                    String json = sb.toString();

                    JSONObject root = new JSONObject(json);
                    boolean enableGame = root.optBoolean("enable_game", true);
                    if (enableGame) {
                        JSONObject newRoot = root.getJSONObject("gamezop");
                        boolean enable = newRoot.getBoolean("enable");
                        String gamesUrl = newRoot.optString("url", "");
                        JSONArray banners = newRoot.getJSONArray("banners");
                        SharedPreferences sharedPreferences = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
                        sharedPreferences.edit()
                                .putBoolean("enable", enable)
                                .putString("url", gamesUrl)
                                .putLong("bannerLastCheckTime", System.currentTimeMillis())
                                .putString("banners", banners.toString())
                                .putString("json", root.toString())
                                .apply();
                        parseBanner(banners);
                    } else {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
                        sharedPreferences.edit()
                                .putBoolean("enable", false)
                                .putLong("bannerLastCheckTime", System.currentTimeMillis())
                                .putString("banners", "[]")
                                .putString("json", root.toString())
                                .apply();
                        parseBanner(new JSONArray());
                    }
                } finally {
                    // Runs even when parsing throws; the outer finally then disconnects.
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also releases the error stream of a response that is not 200.
                if (conn != null) conn.disconnect();
            }
            // Comes after both finally blocks, so the flag clears on success and after every
            // caught failure.
            isRunning = false;
        }).start();
    }

    /**
     * One feed entry reduced to the four values loadBanners filters and loads by.
     */
    private static class Banner {
        LANG lang;
        TYPE type;
        SIZE size;
        String url;

        private Banner(JSONObject banner) throws JSONException {
            url = banner.getString("url");
            String lang = banner.getString("lang");
            String type = banner.getString("type");
            // Case is ignored: "en" maps to EN, "hi" to HI, and any other value, such as "id",
            // becomes EN_IN.
            this.lang = lang.equalsIgnoreCase("en") ? LANG.EN : (lang.equalsIgnoreCase("hi") ? LANG.HI : LANG.EN_IN);
            // Only "gif", in any case, loads as an animation; every other value, unknown ones
            // included, loads as a static image.
            this.type = type.equalsIgnoreCase("gif") ? TYPE.GIF : TYPE.STATIC;
            // Size matching is case-sensitive: only "small" and "icon" map to SMALL and ICON, and
            // anything else, even "Icon", becomes LARGE.
            this.size = banner.getString("size").equals("small") ? SIZE.SMALL : banner.getString("size").equals("icon") ? SIZE.ICON : SIZE.LARGE;
        }

        @Override
        public String toString() {
            return "{size:" + size.name() + " type:" + type.name() + " lang:" + lang.name() + "}";
        }
    }
}
