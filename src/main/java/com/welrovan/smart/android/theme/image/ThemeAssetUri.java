package com.welrovan.smart.android.theme.image;

import android.net.Uri;

import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * Glide model for an asset of an installed theme package:
 * cmm_theme_resource://&lt;package&gt;?&lt;asset path&gt;. It is also Glide's cache key.
 */
public class ThemeAssetUri {
    private final Uri uri;

    public ThemeAssetUri(String pkg, String assetPath) {
        // The package is the authority and the asset path the query, so equal inputs give equal
        // URIs.
        uri = new Uri.Builder().scheme(ThemeUtils.CMM_SCHEME).authority(pkg).query(assetPath).build();
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode use the URI alone, so two instances for the same package and path
        // share one Glide cache entry.
        return o instanceof ThemeAssetUri && uri.equals(((ThemeAssetUri) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
