package com.welrovan.smart.android.theme.api;

import android.content.Context;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme catalog: sync from the catalog server into the local database, and the queries the theme
 * store and search screens run on it. Results are delivered on the main thread.
 */
public interface RequestService {

    /**
     * Themes of one store tab: 0 all, 1 promoted, 2 pro, any other value installed.
     */
    void loadTheme(Context context, int flag, IThemesLoadListener listener);

    /**
     * Syncs the catalog and hands back the launcher model and categories, or the installed themes
     * on error.
     */
    void loadThemes(Context context, IThemeSyncListener listener);

    /**
     * Syncs only when the database holds no theme yet.
     */
    void loadThemes(Context context, IOnResponseListener listener);

    void loadThemesOfTag(Context context, String tag, IThemesLoadListener listener);

    void loadTags(Context context, ITagsLoadListener listener);

    void searchThemeByName(Context context, String name, IThemesLoadListener listener);

    void searchTheme(Context context, String tag, IThemesLoadListener listener);

    interface IOnResponseListener {
        void onLoadingFinish(boolean isSuccess);
    }

    interface IThemesLoadListener {
        void onResult(List<ThemeEntity> themes);
    }

    interface ITagsLoadListener {
        void onResult(List<String> tags, List<String> themeNames);
    }

    /**
     * Called instead of setResult when the sync fails. installed holds the themes already on the
     * device, so the screen still has something to show.
     */
    interface IThemeSyncListener {
        void onError(String error, List<ThemeEntity> installed);

        void setResult(AppModel appModel, ArrayList<CatItem> list, boolean cancel);
    }
}
