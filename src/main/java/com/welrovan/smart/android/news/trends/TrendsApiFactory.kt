/*
 * Looks up a country code from an IP-lookup endpoint and caches it in shared preferences. It then
 * uses that code to fetch a list of trending titles and caches the raw feed for twelve hours.
 * loadTrends is the entry point: it resets the shared retryCount and calls loadTrend. When no
 * country is stored, loadTrend calls loadCountry and re-enters itself on success, giving up after
 * three passes. Network reads run through AppExecutors on an IO thread, and their results reach
 * the callbacks through AppExecutors' main-thread executor or the main-looper handler.
 */
package com.welrovan.smart.android.news.trends

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welrovan.smart.android.theme.api.RequestServiceImpl
import com.welrovan.smart.android.theme.api.AppExecutors
import java.net.URL
import java.util.Locale
import org.json.JSONObject

object TrendsApiFactory {

    /**
     * Main-looper handler, used to deliver results from the cached-feed path.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Counts loadTrend passes since the last loadTrends call; it lives on the singleton, so
     * overlapping requests share it.
     */
    var retryCount = 0

    fun loadCountry(mContext: Context, callback: ApiCallback) {
        // Without a network, failure is reported at once on the calling thread.
        if (!RequestServiceImpl.isNetworkAvailable(mContext)) {
            callback.onDone(false)
            return
        }
        // if loaded already then ignore the call.
        val countryCode = mContext.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getString("countryCode", "")
        // Once a non-empty code is stored, the lookup is skipped and success is reported directly.
        if (countryCode != null && countryCode.length > 0) {
            callback.onDone(true)
            return
        }
        AppExecutors.executeOnIoThread {
            try {
                val data = loadJSON()
                if (data == null) {
                    AppExecutors.executeOnMainThread {
                        callback.onDone(false)
                    }
                    return@executeOnIoThread
                }
                val mAppCountry =
                    if (data.has("city")) data.getJSONObject("country").optString("iso_code", "") else data.optString("countrycode", "") ?: ""
                val isLoaded = mAppCountry.length > 0
                // Uppercasing with Locale.ROOT makes "in" and "IN" both set isIndia.
                val isIndia = mAppCountry.toUpperCase(Locale.ROOT) == "IN"
                if (isLoaded) {
                    // commit writes synchronously, so the code is stored before onDone(true) is
                    // posted, and a re-entering loadTrend can read it.
                    mContext.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putBoolean("isIndia", isIndia).putString("countryCode", mAppCountry)
                        .commit()
                    if (data.has("city")) {
                        mContext.getSharedPreferences("GameZop", Context.MODE_PRIVATE).edit().putString("ip_data", data.toString()).commit()
                    }
                    AppExecutors.executeOnMainThread {
                        callback.onDone(true)
                    }
                } else {
                    AppExecutors.executeOnMainThread {
                        callback.onDone(false)
                    }
                }
            } catch (e: Exception) {
                // Any exception, including a "city" response with no country object, ends as
                // onDone(false).
                AppExecutors.executeOnMainThread {
                    callback.onDone(false)
                }
            }

        }
    }

    private fun loadJSON(): JSONObject? {
        val data = try {
            // readText blocks, so this must run off the main thread; the endpoint comes from a
            // system property with a built-in default.
            val jsonText = URL(System.getProperty("ip.location.url", "http://203.0.113.10:5000/api/ip")).readText()
            // A blank body switches to the fallback endpoint. A non-JSON body makes the JSONObject
            // constructor throw, and the catch below also tries the fallback.
            if (jsonText.isBlank()) {
                JSONObject(URL(System.getProperty("ip.location.fallback.url", "http://203.0.113.20/ip/ip2locationf1.php")).readText())
            } else {
                JSONObject(jsonText)
            }
        } catch (e: Exception) {
            try {
                JSONObject(URL(System.getProperty("ip.location.fallback.url", "http://203.0.113.20/ip/ip2locationf1.php")).readText())
            } catch (e: Exception) {
                // When both endpoints fail, the result is null, which loadCountry reports as
                // failure.
                null
            }
        }
        return data
    }

    fun loadTrends(mContext: Context, callback: TrendsCallback) {
        // Gives each public request a fresh budget of three loadTrend passes.
        retryCount = 0
        loadTrend(mContext, callback)
    }

    private fun loadTrend(mContext: Context, callback: TrendsCallback) {
        // The count is incremented before the checks, so the fourth pass reports "No Country".
        retryCount++
        if (!RequestServiceImpl.isNetworkAvailable(mContext)) {
            callback.onError("No Internet")
        } else if (retryCount > 3) {
            callback.onError("No Country")
        } else {
            val countryCode = mContext.getSharedPreferences("GameZop", Context.MODE_PRIVATE).getString("countryCode", "")
            // After a successful lookup the code is stored, so the re-entered pass goes on to the
            // feed.
            if (countryCode.isNullOrBlank()) {
                loadCountry(mContext, object : ApiCallback {
                    override fun onDone(success: Boolean) {
                        if (success) {
                            loadTrend(mContext, callback)
                        } else {
                            callback.onError("No Country")
                        }
                    }
                })
                return
            }

            val prefs = mContext.getSharedPreferences("Trends", Context.MODE_PRIVATE)
            // check agianst lastime call
            val lastime = prefs.getLong("last_request", 0)
            // 43200000 ms is 12 hours. A failed fetch backdates the stamp by 36000000 ms (10
            // hours), which leaves the cache window open for about 2 more hours.
            if (System.currentTimeMillis() - lastime < 43200000) {
                // get saved data
                val feed = prefs.getString("feed", null)
                // Without a cached feed, the code falls through to a network fetch even inside the
                // window.
                if (!feed.isNullOrBlank()) {
                    // Parsing runs on the calling thread; only the callbacks are posted to the
                    // main looper.
                    parseCallback(feed!!) { trends ->
                        if (trends.isNotEmpty()) {
                            handler.post {
                                callback.onSuccess(trends)
                            }
                        } else {
                            // An empty cached list zeroes the timestamp, so the next call fetches
                            // again.
                            prefs.edit().putLong("last_request", 0).commit()
                            handler.post {
                                callback.onError("Error occurred")
                            }
                        }
                    }
                    return
                }
            }
            // get data from remote server
            prefs.edit().putLong("last_request", System.currentTimeMillis()).apply()
            AppExecutors.executeOnIoThread {
                try {
                    // The stored code is uppercased and appended to the query.
                    val url = System.getProperty("trends.url", "http://203.0.113.20/api/trends.php?c=") + countryCode.uppercase()
                    val resp = URL(url).readText()
                    try {
                        val res = JSONObject(resp)
                        // A missing code defaults to 404, so only an explicit 200 counts as
                        // success.
                        val code = res.optInt("code", 404)
                        if (code == 200) {
                            val parentObj = res.getJSONObject("feed")
                            if (parentObj != null) {
                                // The raw feed is cached before it is parsed, so the cache path
                                // later reads whatever was stored, even if it yields no titles.
                                prefs.edit().putString("feed", parentObj.toString()).commit()
                                parseCallback(parentObj.toString()) { trends ->
                                    if (trends.isNotEmpty()) {
                                        AppExecutors.executeOnMainThread {
                                            callback.onSuccess(trends)
                                        }
                                    } else {
                                        // backdate the last request so the cache expires sooner
                                        prefs.edit()
                                            .putLong("last_request", System.currentTimeMillis() - 36000000)
                                            .commit()
                                        AppExecutors.executeOnMainThread {
                                            callback.onError("Error occurred")
                                        }
                                    }
                                }
                                // The success path ends here; every other outcome falls through to
                                // the backdate-and-error block.
                                return@executeOnIoThread
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Reached on a non-200 code or on a JSON error swallowed by the empty catch
                    // above.
                    prefs.edit()
                        .putLong("last_request", System.currentTimeMillis() - 36000000)
                        .commit()
                    AppExecutors.executeOnMainThread {
                        callback.onError("Error occurred")
                    }
                } catch (e: Exception) {
                    // The outer catch handles failures of the network read itself.
                    prefs.edit()
                        .putLong("last_request", System.currentTimeMillis() - 36000000)
                        .commit()
                    AppExecutors.executeOnMainThread {
                        callback.onError("Error occurred")
                    }
                }
            }
        }
    }

    /**
     * Collects the "title" of each object in the feed's "item" array and passes the list to onDone
     * synchronously on the current thread.
     */
    private fun parseCallback(feed: String, onDone: (trends: MutableList<String>) -> Unit) {
        val trends = mutableListOf<String>()
        try {
            val feedObj = JSONObject(feed)
            val trendsArray = feedObj.getJSONArray("item")
            val len = trendsArray.length()
            for (indx in 0 until len) {
                val trend = trendsArray.getJSONObject(indx).getString("title")
                trends.add(trend)
            }
            onDone.invoke(trends)
        } catch (e: Exception) {
            e.printStackTrace()
            // On a parse error, onDone still receives the titles gathered so far. For example, if
            // the third item lacks a title, the list holds the first two; if "item" is missing,
            // the list is empty.
            onDone.invoke(trends)
        }
    }
}
