/*
 * Connects theme asset URIs to the fetcher by giving each request a fresh ThemeAssetFetcher. The
 * cache key wraps the model itself, so cached results are matched through the model's equals and
 * hashCode. The requested size and options are not used.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public final class ThemeAssetModelLoader implements ModelLoader<ThemeAssetUri, InputStream> {
    private Context context;

    ThemeAssetModelLoader(Context context) {
        this.context = context;
    }


    @Override
    public LoadData<InputStream> buildLoadData(ThemeAssetUri model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model), new ThemeAssetFetcher(context, model));
    }

    @Override
    public boolean handles(ThemeAssetUri url) {
        return true;
    }

}
