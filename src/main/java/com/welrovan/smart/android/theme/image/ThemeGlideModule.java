/*
 * Registers a model loader with Glide so that ThemeAssetUri models load as InputStreams through a
 * factory built from the given context. applyOptions leaves Glide's defaults unchanged.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Lets Glide load ThemeAssetUri models (named in the manifest as a "GlideModule" meta-data).
 */
public class ThemeGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend places this loader ahead of any loaders already registered for the same model
        // and data types.
        registry.prepend(ThemeAssetUri.class, InputStream.class, new ThemeAssetModelLoaderFactory(context));
    }
}
