package com.welrovan.smart.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.provider.DatabaseHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * Applies the theme package given in the "package" extra (icon pack, theme helper and the current
 * theme the theme provider serves), then goes home.
 */
public class ApplyThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pack = getIntent().getStringExtra("package");
        // A missing or empty extra changes nothing, but the home screen still opens.
        if (pack != null && !pack.isEmpty()) {
            AppSettings.get().setIconPack(pack);
            AppSettings.get().setLastThemeChange(System.currentTimeMillis());
            ThemeHelper.init(getApplicationContext());
            DatabaseHandler.getInstance(this).setCurrentPackage(pack);
            // The queued package is applied now, so the next start does not apply it again.
            ThemeUtils.get().addToQueueData(this, "");
        }
        // Clearing the task makes the home screen start anew, so its onCreate loads the new
        // theme's wallpaper.
        startActivity(new Intent(this, Launcher.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
