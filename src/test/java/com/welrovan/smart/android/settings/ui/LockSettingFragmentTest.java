/*
 * Robolectric tests of LockSettingFragment, each hosted in a bare FragmentActivity rather than a
 * settings screen. With the phone-state and camera permissions and overlay drawing granted, the
 * enable switch stores the lock as on and starts ScreenRecieverService. The test builds that
 * service from the captured intent to check its foreground notification and scheduled job, and a
 * second click stops it. Without those grants the switch stays off, and with only the phone
 * permission missing a dialog leads to the app's details settings. The last test checks the
 * PendingIntent of the overlay reminder notification.
 */
package com.welrovan.smart.android.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermisssionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LockSettingFragmentTest {

    @Test
    public void switchStartsTheLockServiceAndStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Only these two runtime permissions are granted; together with the overlay flag below
        // they are enough for the switch to take effect.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LockSettingFragment()).commitNow();

        activity.findViewById(R.id.sw_lock_enable).performClick();
        // Runs work the click posted to the main thread before the stored setting and the started
        // service are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockSetting.get().isLockScreenEnable());
        // Robolectric records the started service's intent but does not run the service, so the
        // test creates it from that intent below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecieverService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, running the service's start command
        // as the system would.
        ScreenRecieverService service = Robolectric.buildService(ScreenRecieverService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(122, shadowOf(service).getLastForegroundNotificationId());
        // The start command also leaves job 1 pending with the JobScheduler.
        assertNotNull(shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1));

        activity.findViewById(R.id.sw_lock_enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click turns the switch off, and the same service instance asks to stop
        // itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutTheLockPermissionsTheLockStaysOff() {
        // Nothing is granted in this test, neither runtime permissions nor overlay drawing.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LockSettingFragment()).commitNow();
        Switch enable = activity.findViewById(R.id.sw_lock_enable);
        enable.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(enable.isChecked());
        assertFalse(LockSetting.get().isLockScreenEnable());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aRefusedPhonePermissionIsOfferedInTheAppSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission listed here is granted except READ_PHONE_STATE, so that one alone is
        // missing when the switch is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        // Called for the phone permission before the fragment exists, which sets up the refused
        // case this test checks: the click shows a dialog whose positive button opens the app's
        // details settings.
        PermisssionUtils.firstTimeAskingPermission(app, new String[]{Manifest.permission.READ_PHONE_STATE});
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LockSettingFragment()).commitNow();
        activity.findViewById(R.id.sw_lock_enable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void overlayReminderOpensTheOverlayScreenThroughAnImmutableIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent overlay = PermisssionUtils.getOverayIntentMarshMallow(app);
        // Registers an activity for the overlay intent so the package manager resolves it as it
        // would on a device.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(overlay, new ResolveInfo());
        PermisssionUtils.showAlertNotificationDrawPermission(app);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(237);
        // Reading the PendingIntent and its saved Intent shows what a tap on the notification
        // would open.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(n.contentIntent).getSavedIntent().getAction());
    }
}
