/*
 * Caches Typeface objects loaded from app assets, keyed by asset path, so each font file is read
 * once until clear() empties the shared static map.
 */
package com.welrovan.smart.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {
    private static final SimpleArrayMap<String, Typeface> cache;

    static {
        cache = new SimpleArrayMap<>();
    }

    public static Typeface get(Context c, String assetPath) {
        try {
            // Locking the map makes the check and the create a single step; a failed load returns
            // null and caches nothing, so the next call retries.
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                    return t;
                }
                return cache.get(assetPath);
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    public static void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
