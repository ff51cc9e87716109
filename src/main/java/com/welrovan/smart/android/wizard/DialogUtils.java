/*
 * Shows three dialogs on the launcher, each with Continue and Not now buttons. Continue opens the
 * system home-app settings, opens the notification-listener settings, or applies the theme package
 * through ThemeUtils, depending on the dialog. Not now just closes the dialog, except in the theme
 * dialog, where it starts WelcomeWizard's theme-view animation.
 */
package com.welrovan.smart.android.wizard;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

/**
 * The home screen's prompts: set as default home, allow notification access, apply a theme.
 */
public class DialogUtils {

    /**
     * Public, unlike the other two dialogs, which only this package can call.
     */
    public static void showDefaultDialog(Launcher launcher) {
        new AlertDialog.Builder(launcher)
                .setTitle(R.string.setting_title_home)
                .setMessage(R.string.dialog_setdefault_message)
                .setPositiveButton(R.string.btn_continue, (d, w) ->
                        launcher.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS)))
                .setNegativeButton(R.string.btn_not_now, null)
                .show();
    }

    static void showNotificationDialog(Launcher launcher) {
        new AlertDialog.Builder(launcher)
                .setMessage(R.string.dialog_notification_message)
                .setPositiveButton(R.string.btn_continue, (d, w) ->
                        launcher.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)))
                .setNegativeButton(R.string.btn_not_now, null)
                .show();
    }

    /**
     * name becomes the dialog title. pkg is used only when Continue is pressed, as the package
     * that ThemeUtils.applyTheme receives.
     */
    static void showThemeDialog(Launcher launcher, String name, String pkg) {
        new AlertDialog.Builder(launcher)
                .setTitle(name)
                .setMessage(R.string.dialog_theme_message)
                .setPositiveButton(R.string.btn_continue, (d, w) -> ThemeUtils.applyTheme(launcher, pkg))
                // Not now leaves a shine on the themes icon (cleared by WelcomeWizard.resetState).
                .setNegativeButton(R.string.btn_not_now, (d, w) -> WelcomeWizard.animateThemeView(launcher))
                .show();
    }
}
