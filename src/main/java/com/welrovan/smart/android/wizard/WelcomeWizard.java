/*
 * Decides which prompt the launcher shows after it finishes loading: a default-home dialog, a
 * lock-screen notification dialog, or a theme dialog, at most one per call. Each prompt is
 * throttled by launch counters and timestamps kept in the "_welcome" SharedPreferences. The same
 * code posts or cancels a reminder notification and creates its channel. A static flag links
 * animateThemeView, which adds a shine effect to the theme icon, with resetState, which removes
 * it.
 */
package com.welrovan.smart.android.wizard;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.BubbleTextView;
import com.welrovan.smart.android.IconCache;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.ShortcutInfo;
import com.welrovan.smart.android.Workspace;
import com.welrovan.smart.android.blur.ShineDrawable;
import com.welrovan.smart.android.config.HomeUtils;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.settings.ui.SettingsActivity;
import com.welrovan.smart.android.theme.api.RequestService;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.List;

/**
 * Holds only static helpers, and the one piece of shared state is the animating flag, which lives
 * for the whole process.
 */
public class WelcomeWizard {

    /**
     * Set once the shine drawable is installed and cleared only after the icon is restored, so
     * resetState does nothing unless an animation was started.
     */
    private static boolean animating = false;

    /**
     * Returns the existing channel unless the user set it to IMPORTANCE_NONE, in which case it
     * deletes the channel and returns null so the caller builds a new one; it also returns null
     * when the channel is missing, below Android 8, or on any exception.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private static NotificationChannel removeOld(NotificationManager manager, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = manager.getNotificationChannel(type);
                if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    // The channel has been disabled; drop it so it can be recreated
                    manager.deleteNotificationChannel(type);
                    return null;
                }
                return notificationChannel;
            } else {
                return null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * remove older type channel
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private static void removeOnly(NotificationManager manager, String chId) {
        // Exceptions are swallowed so a failed lookup or delete never stops the new channel from
        // being created.
        try {
            if (manager.getNotificationChannel(chId) != null)
                manager.deleteNotificationChannel(chId);
        } catch (Exception ignored) {
        }
    }

    /**
     * @return the channel id, creating the channel on Android 8+ if needed
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String getNotificationChannelId(Context context, String channelId, String channelName) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // endsWith is called on the literal, so it matches when channelId is a suffix of
            // "theme_notification_1", including the full id. Matching deletes the old
            // "theme_notification" channel left from an earlier id.
            if ("theme_notification_1".endsWith(channelId)) {
                removeOnly(manager, "theme_notification");
            } else if ("set_default_channel_1".endsWith(channelId)) {
                removeOnly(manager, "set_default_channel");
            }

            // Example: if "set_default_channel_1" exists but is blocked, removeOld deletes it and
            // returns null, so a fresh IMPORTANCE_DEFAULT channel is created here.
            NotificationChannel notificationChannel = removeOld(manager, channelId);
            if (notificationChannel == null) {
                // Create a new channel
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                // Passing null for sound and attributes makes the channel's notifications silent.
                notificationChannel.setSound(null, null);
                notificationChannel.setBypassDnd(false);
                manager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception ignored) {
        }
        // The id is returned even when creating the channel threw, so callers always get it back.
        return channelId;
    }

    /**
     * Once the launcher is the default home, the badge is set to 0 and notification 234 is
     * cancelled. Otherwise the badge is set and the reminder is posted under that same id.
     */
    public static void showNotification(Launcher launcher) {
        if (HomeUtils.isDefaultSet(launcher)) {
            ThemeUtils.get().setLocalBadge(launcher, SettingsActivity.class, 0);
            NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(234);
            return;
        }
        try {
            ThemeUtils.get().setLocalBadge(launcher, SettingsActivity.class, -2);

            NotificationCompat.Builder builder;
            // Below Android 8 the builder is created without a channel id, because channels do not
            // exist there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String notificationChannelId = getNotificationChannelId(launcher, "set_default_channel_1", "Set Default Reminder");
                builder = new NotificationCompat.Builder(launcher, notificationChannelId);
            } else {
                builder = new NotificationCompat.Builder(launcher);
            }
            builder.setContentText(launcher.getString(R.string.dialog_setdefault_message));
            builder.setContentTitle(launcher.getString(R.string.setting_title_home));
            builder.setSmallIcon(R.drawable.ic_launcher_home);
            Intent intent = new Intent(launcher, Launcher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Tapping the notification brings the existing Launcher activity to the front with
            // setDefault=1. Request code 3 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot
            // instead of adding more.
            intent.putExtra("setDefault", 1);
            PendingIntent pendingIntent;
            // Android 12 and later require an explicit mutability flag when a PendingIntent is
            // created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(launcher, 3, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(launcher, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            NotificationManager notificationManager =
                    (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id means a repeat call replaces the notification instead of stacking, and
            // it lets the early-return branch cancel it.
            notificationManager.notify(234, notification);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when it has shown a dialog. Priority runs: default-home dialog, then
     * notification dialog, then theme dialog.
     */
    public static boolean onLoadComplete(Launcher launcher) {
        final SharedPreferences pref = launcher.getSharedPreferences("_welcome", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        // These values are read before the writes below, so they describe earlier launches; on the
        // very first launch launchCount is 0.
        long launchCount = pref.getLong("launch_count", 0);
        long lastLaunchTime = pref.getLong("last_launch_time", 0);
        long lastDefaultDialog = pref.getLong("last_theme_time", 0);
        // The 15-minute check below measures from this load's predecessor.
        editor.putLong("last_launch_time", System.currentTimeMillis());
        editor.putLong("launch_count", launchCount + 1);
        Log.e("Launch", "count:" + launchCount);

        // Themes are fetched at most once per 24 hours and only with a network. The timestamp is
        // written only in that case, so offline launches try again next time.
        if ((System.currentTimeMillis() - lastDefaultDialog) > (24 * 60 * 60 * 1000)) {
            if (RequestServiceImpl.isNetworkAvailable(launcher)) {
                editor.putLong("last_theme_time", System.currentTimeMillis());
                loadTheme(launcher);
            }
        }
        // Committed before any branch can return, so the counters and timestamps are saved
        // whichever prompt, if any, is shown.
        editor.apply();

        // Example: on the second launch launchCount is 1; if the launcher is not default and the
        // previous launch was 20 minutes ago, 20 > 15 and the dialog is shown. The first launch
        // never shows it.
        if (launchCount > 0 && !HomeUtils.isDefaultSet(launcher) && (System.currentTimeMillis() - lastLaunchTime) > (15 * 60 * 1000)) {
            DialogUtils.showDefaultDialog(launcher);
            return true;
        } else {
            // The first two calls that reach here only increment this counter. From the third on
            // it stays at 2 and the reminders below are checked.
            long miniCount = pref.getLong("anim_launch_count", 0);
            if (miniCount == 0 || miniCount == 1) {
                editor.putLong("anim_launch_count", miniCount + 1).apply();
            } else {
                //check notification enable
                long lastLockDialogShownTime = pref.getLong("last_notification_time", 0);
                // The 18-hour throttle restarts only when the dialog is actually shown.
                if ((System.currentTimeMillis() - lastLockDialogShownTime) > (18 * 60 * 60 * 1000)) {
                    // Shown only when the lock screen is enabled but the notification listener is
                    // not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && LockSetting.get().isLockScreenEnable() && !NotificationViewController.isEnabled(launcher)) {
                        DialogUtils.showNotificationDialog(launcher);
                        editor.putLong("last_notification_time", System.currentTimeMillis()).apply();
                        return true;
                    }
                }

                //show theme valid
                lastDefaultDialog = pref.getLong("last_theme_time", 0);
                long lastThemeChanged = AppSettings.get().getLastThemeChange();
                // Requires that the theme has not changed for 12 hours and that there was no theme
                // fetch or theme dialog in the last 24 hours.
                if ((System.currentTimeMillis() - lastThemeChanged) > (12 * 60 * 60 * 1000)) {
                    if ((System.currentTimeMillis() - lastDefaultDialog) > (24 * 60 * 60 * 1000)) {
                        if (hasShownThemeDialog(launcher)) {
                            editor.putLong("last_theme_time", System.currentTimeMillis()).apply();
                            return true;
                        }
                    }
                }
            }
            // Reached only when no dialog was shown. From the third launch on, cleanHome runs
            // while the launcher is still not default.
            if (launchCount > 1 && !HomeUtils.isDefaultSet(launcher)) {
                HomeUtils.cleanHome(launcher);
            }
        }
        return false;
    }

    /**
     * Acts only while the current theme is the launcher's own package. It returns true only when a
     * dialog was shown.
     */
    private static boolean hasShownThemeDialog(Launcher launcher) {
        String lastTheme = ThemeUtils.get().getThemePackage(launcher);
        if (lastTheme != null && lastTheme.equals(launcher.getPackageName())) {
            List<String> packages = ProUtils.INSTANCE.getPackages();
            ThemeEntity entity = null;
            // Takes the first package that is neither the launcher itself nor its ".beta" variant,
            // and the break stops the search there. If no such package exists, entity stays null
            // and no dialog is shown.
            for (String themePackage : packages) {
                if (!themePackage.equals(launcher.getPackageName()) &&
                        !themePackage.equalsIgnoreCase(launcher.getPackageName() + ".beta")) {
                    entity = LocalThemeManager.getExternalCMMTheme(launcher.getApplicationContext(),
                            themePackage, ProUtils.INSTANCE.getTime(themePackage));
                    break;
                }
            }
            // Only a theme whose package starts with this prefix is offered.
            if (entity != null && entity.getPackageName().startsWith("com.welrovan.smart")) {
                DialogUtils.showThemeDialog(launcher, entity.getName(), entity.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the workspace is missing or the theme view is not a BubbleTextView, and
     * animating is then left unchanged.
     */
    static void animateThemeView(final Launcher launcher) {
        if (launcher.getWorkspace() == null) return;
        View view = launcher.getWorkspace().getThemeView();
        if (view instanceof BubbleTextView) {
            BubbleTextView btv = ((BubbleTextView) view);
            // Index 1 of the compound drawables is the top drawable, where the icon sits; it is
            // wrapped and put back in the same position.
            Drawable drawable = btv.getCompoundDrawables()[1];
            ShineDrawable sd = new ShineDrawable(drawable,
                    ContextCompat.getDrawable(launcher, R.drawable.shine));
            btv.setCompoundDrawablesWithIntrinsicBounds(null, sd, null, null);
            sd.setIndeterminate(true);
            animating = true;
        }
    }

    /**
     * Restores the icon from the ShortcutInfo stored as the view's tag. If the theme view is
     * missing or has another type, animating stays true, so a later call can still reset it.
     */
    public static void resetState(Workspace workspace, IconCache iconCache) {
        if (!animating) return;
        View cell = workspace.getThemeView();
        if (cell != null) {
            if (cell instanceof BubbleTextView) {
                BubbleTextView v = (BubbleTextView) cell;
                v.applyFromShortcutInfo((ShortcutInfo) v.getTag(), iconCache);
                animating = false;
            }
        }
    }

    /**
     * The listener ignores the result, and last_theme_time has already been written before this
     * request, so a failed fetch still waits a full 24 hours.
     */
    private static void loadTheme(Launcher launcher) {
        RequestServiceImpl.get().loadThemes(launcher, new RequestService.IOnResponseListener() {
            @Override
            public void onLoadingFinish(boolean isSuccess) {

            }
        });
    }

    /**
     * Only records a timestamp: the first call stores the current time, and later calls replace it
     * once it is more than 5 days old. The key string must stay identical in every read and write.
     */
    public static void checkNewTheme(Context context) {
        final SharedPreferences pref = context.getSharedPreferences("_theme_reminder", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        long timeEx = pref.getLong("lastNotifcationTime", 0);
        long current = System.currentTimeMillis();
        if (timeEx == 0) {
            editor.putLong("lastNotifcationTime", current).apply();
        } else if ((current - timeEx) > (43200000 * 10)) { // 5 days
            editor.putLong("lastNotifcationTime", current).apply();
        }
    }
}
