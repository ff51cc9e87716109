/*
 * Glide calls build when a request needs a loader for theme asset URIs. Each loader built receives
 * the Context passed in here, and the fetchers use it to reach the PackageManager. teardown
 * releases nothing, since no shared resources are held.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class ThemeAssetModelLoaderFactory implements ModelLoaderFactory<ThemeAssetUri, InputStream> {
    private Context context;

    public ThemeAssetModelLoaderFactory(Context context) {
        this.context = context;
    }
    @Override
    public ModelLoader<ThemeAssetUri, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new ThemeAssetModelLoader(context);
    }

    @Override
    public void teardown() {

    }
}
