package com.welrovan.smart.android.theme;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * Detail screen started explicitly when no activity answers the APPLY_THEME action; takes the
 * same extras ("theme_package" or "THEME", else the app's own theme) and shows no ads.
 */
public class FallbackThemeDetailActivity extends BaseThemeDetailActivity {

    @Override
    protected void getThemeModel(ThemeUtils.ThemeReader reader) {
        // "theme_package" takes precedence: when present, the theme is looked up by package and
        // "THEME" is never read.
        String pkg = getIntent().getStringExtra("theme_package");
        if (pkg != null) {
            ThemeUtils.get().getThemeByPackage(getApplicationContext(), pkg, reader);
            return;
        }
        String json = getIntent().getStringExtra("THEME");
        // Only a missing "THEME" extra falls back to the app's own theme. Text that fromString
        // rejects reaches the reader as null.
        reader.onTheme(json != null ? ThemeEntity.fromString(json) : LocalThemeManager.getMyTheme(getApplicationContext()));
    }

    @Override
    protected void onLoaded(AppModel inst) {
    }

    @Override
    protected void finishOnDelete() {
        finish();
    }
}
