/*
 * Opens image assets packaged inside another installed application so Glide can decode them; the
 * model URI's host names the package and its query names the asset path. Glide calls loadData with
 * a callback, then calls cleanup once the data is consumed, which closes the stream kept in the
 * field. cancel only sets a flag, and that flag is checked when loading starts. The second
 * loadData overload performs the same lookup but returns the stream directly, or null, without
 * storing it.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThemeAssetFetcher implements DataFetcher<InputStream> {
    /**
     * This flag is read only at the start of the callback loadData, so a cancel after that point
     * does not stop a load in progress.
     */
    boolean isCancelled = false;
    private final ThemeAssetUri model;
    private PackageManager manager;
    private InputStream stream;

    ThemeAssetFetcher(Context context, ThemeAssetUri modelUri) {
        model = modelUri;
        manager = context.getPackageManager();
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        if (isCancelled) {
            callback.onLoadFailed(new IllegalStateException("Already cancelled"));
            return;
        }
        String pkg = model.getUri().getHost();
        try {
            Resources resources = manager.getResourcesForApplication(pkg);
            String name = model.getUri().getQuery();

            // For a query of wallpaper, the lookup tries wallpaper, then wallpaper.webp, then
            // wallpaper.jpg. Only preview/cover gets a further fallback to image/cover.webp.
            try {
                stream = resources.getAssets().open(name);
            } catch (FileNotFoundException noExactName) {
                try {
                    stream = resources.getAssets().open(name + ".webp");
                } catch (FileNotFoundException noWebp) {
                    try {
                        stream = resources.getAssets().open(name + ".jpg");
                    } catch (FileNotFoundException noJpg) {
                        if (name.equals("preview/cover")) {
                            try {
                                stream = resources.getAssets().open("image/cover.webp");
                            } catch (Exception ignore) {

                            }
                        }
                    }
                }
            }

            // stream stays null only when every candidate failed, and that is reported as a load
            // failure rather than passed on as data.
            if (stream != null) {
                callback.onDataReady(stream);
            } else {
                callback.onLoadFailed(new IllegalArgumentException("Wrong File"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Unlike the callback version, this ignores the cancel flag and leaves the returned stream
     * unrecorded, so cleanup will not close it and the caller must.
     */
    public InputStream loadData(Priority priority) throws Exception {
        String pkg = model.getUri().getHost();

        try {
            Resources resources = manager.getResourcesForApplication(pkg);
            String name = model.getUri().getQuery();

            try {
                return resources.getAssets().open(name);
            } catch (FileNotFoundException noExactName) {

                try {
                    return resources.getAssets().open(name + ".webp");
                } catch (FileNotFoundException noWebp) {
                    try {
                        return resources.getAssets().open(name + ".jpg");
                    } catch (FileNotFoundException noJpg) {
                        if (name.equals("preview/cover")) {
                            try {
                                return resources.getAssets().open("image/cover.webp");
                            } catch (Exception exception) {
                                return null;
                            }
                        }
                        return null;
                    }
                }
            }
        } catch (Exception exception) {

            exception.printStackTrace();
            return null;
        }
    }
}
