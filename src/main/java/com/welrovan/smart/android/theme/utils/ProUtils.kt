/*
 * Keeps a lock-guarded cache of installed theme packages with their last-update times and turns it
 * into a list of theme entries. getInstalledThemesInBackground rebuilds the cache from packages
 * that answer the apply-theme intent plus stored themes that are still installed, then builds,
 * sorts and reverses the entries. getQueuePackage and getInstalledThemes run their scans on the
 * single disk thread and hand the result back on the main thread. isInstalled, getTime and
 * getPackages only read the cache, so they find nothing until a scan has run.
 */
package com.welrovan.smart.android.theme.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.welrovan.smart.android.theme.api.AppExecutors
import com.welrovan.smart.android.theme.api.db.ThemeEntity
import com.welrovan.smart.android.theme.api.db.ThemesDatabase
import java.util.ArrayList
import java.util.Collections

object ProUtils {
    private val lock = Any()
    private val packInfos = ArrayList<PackInfo>()
    /**
     * Keeps only premium entries, in their original order.
     */
    fun filter(themePro: List<ThemeEntity>): List<ThemeEntity> {
        val result = themePro.filter { it.isPremium }
        return result
    }


    /**
     * The background step may call null back when no package qualifies.
     */
    fun getQueuePackage(c: Context, onTheme: (String?) -> Unit) {
        AppExecutors.executeOnIoThread(Runnable {
            val t = getQueuePackageInBackground(c)
            AppExecutors.executeOnMainThread(Runnable {
                onTheme.invoke(t)
            })
        })
    }

    private fun getQueuePackageInBackground(c: Context): String? {
        var current: String? = null
        var lastTime = 0L
        // A non-null result from getQueuePackageCompat is returned at once, and no scan runs.
        ThemeUtils.get().getQueuePackageCompat(c)?.let { return it }

        // A scan runs only when the cache is empty. The second check returns null when that scan
        // also found nothing.
        if (packInfos.isEmpty()) {
            getInstalledThemesInBackground(c)
        }
        if (packInfos.isEmpty()) {
            return null
        }
        // only packages updated within the last 15 minutes are considered
        val currenttime = System.currentTimeMillis() - 1000L * 60 * 15
        // The newest qualifying package wins. The comparison is strict, so on equal times the one
        // listed first is kept.
        for (p in packInfos) {
            if (p.time >= currenttime) {
                if (lastTime < p.time) {
                    if (p.pack != "com.welrovan.smart.android") {
                        lastTime = p.time
                        current = p.pack
                    }
                }

            }
        }
        return current
    }

    /**
     * time holds the package's lastUpdateTime in milliseconds.
     */
    data class PackInfo(val pack: String, val time: Long)


    fun isInstalled(pack: String): Boolean {
        synchronized(lock) {
            return try {
                packInfos.find { it.pack == pack } != null
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * A package missing from the cache gets the current time. The fallback after find also covers
     * an entry dropped between the two locked sections.
     */
    fun getTime(pack: String): Long {
        return if (isInstalled(pack)) {
            synchronized(lock) {
                val p = packInfos.find { it.pack == pack }
                p?.time ?: System.currentTimeMillis()
            }
        } else {
            System.currentTimeMillis()
        }
    }

    /**
     * Returns a new list, so later rescans do not change it.
     */
    fun getPackages(): List<String> {
        synchronized(lock) {
            return packInfos.map { it.pack }
        }
    }


    fun getInstalledThemes(
        context: Context,
        readable: ThemeUtils.ThemesReaders
    ) {

        AppExecutors.executeOnIoThread(Runnable {
            val t = getInstalledThemesInBackground(context)
            AppExecutors.executeOnMainThread(Runnable {
                readable.onThemes(t)
            })
        })
    }

    /**
     * The cache is cleared first, so an exception part-way through leaves it partly filled. Any
     * exception ends in the list built so far.
     */
    fun getInstalledThemesInBackground(context: Context): List<ThemeEntity> {
        val list = ArrayList<ThemeEntity>()
        try {
            synchronized(lock) {
                packInfos.clear()
                val pm = context.packageManager
                try {
                    val intent = Intent("com.welrovan.smart.android.intent.action.APPLY_THEME")
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // If this query fails, the exception is swallowed and the database pass still
                    // runs.
                    val info = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
                    if (info.isNotEmpty()) {
                        for (theme in info) {
                            if (theme.activityInfo.packageName != "com.welrovan.smart.android" && theme.activityInfo.packageName != context.packageName) {
                                // A package gone since the query is skipped; the others are still listed.
                                runCatching { packInfos.add(PackInfo(theme.activityInfo.packageName, pm.getPackageInfo(theme.activityInfo.packageName, 0).lastUpdateTime)) }

                            }
                        }
                    }
                } catch (e: Exception) {

                }
                // A stored theme is added only when it is not already cached and is still
                // installed.
                for (theme in ThemesDatabase.getInstance(context).themesDao().getAllThemes()) {
                    if (packInfos.find { it.pack == theme.packageName } != null) {
                        continue
                    }
                    if (!ThemeUtils.get().isInstalledPackage(context, theme.packageName)) {
                        continue
                    }
                    runCatching { packInfos.add(PackInfo(theme.packageName, pm.getPackageInfo(theme.packageName, 0).lastUpdateTime)) }
                }

            }
            // This runs after the lock is released. It reads the package the sort comparator is
            // given.
            val themePackage = ThemeUtils.get().getThemePackage(context)
            for (info in packInfos) {

                if (info.pack == "com.welrovan.smart.android" || info.pack == context.packageName || info.pack == "com.welrovan.smart.android.beta") {
                    continue
                }
                // Packages for which getExternalCMMTheme returns null are left out.
                val theme = LocalThemeManager.getExternalCMMTheme(context, info.pack, info.time)
                theme?.let { list.add(it) }
            }

            try {
                // If sorting fails, the list keeps the cache order.
                Collections.sort(
                    list,
                    LocalThemeManager.sortLocalThemes(themePackage, context.packageName)
                )
            } catch (e: Exception) {
            }
            // The app's own theme is appended after sorting. The reverse then puts it first and
            // flips the sorted order of the rest.
            LocalThemeManager.getMyTheme(context)?.let { list.add(it) }
            list.reverse()

        } catch (e: Exception) {

        }

        return list
    }


}
