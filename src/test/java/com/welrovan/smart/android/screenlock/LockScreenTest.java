/*
 * Checks the lock overlay that LockService adds to the window manager, counting it through the
 * shadow window manager's list of views. A screen-off broadcast makes ScreenRecieverService start
 * LockService. Call state then hides the overlay and shows it again, and unlocking removes it and
 * stops the service. NLService feeds posted notifications into the overlay's list once
 * notifications are enabled and the listener has access. Many of these steps run on the main
 * looper, so tests idle it before asserting.
 */
package com.welrovan.smart.android.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.screenlock.locker.ActionConsts;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.settings.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The phone-state permission is granted before any service is built, because the receiver
        // reacts to call-state changes from TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Lists every view currently added to the window manager; the tests expect only the lock
     * overlay there, so the list size is the lock count.
     */
    private List<View> lockViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, so posted broadcasts and listener callbacks
        // complete before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsTheLockUntilUnlockedAndCallsHideIt() {
        ScreenRecieverService receiver = Robolectric.buildService(ScreenRecieverService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the started service must add exactly
        // one overlay and set isStarted.
        LockService lock = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1).get();
        assertEquals(1, lockViews().size());
        assertTrue(LockService.isStarted);

        TelephonyManager phone = (TelephonyManager) receiver.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call removes the overlay, and returning to idle puts it back, each only after
        // the looper has run.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(0, lockViews().size());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(1, lockViews().size());

        // The unlock button removes the overlay and makes the service stop itself.
        lockViews().get(0).findViewById(R.id.lock_unlock).performClick();
        assertEquals(0, lockViews().size());
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void lockCommandsAreTakenFromThisAppOnlyAndAStoppedReceiverNoLongerHidesTheLock() {
        // Each registered receiver whose filter includes the hide-lock action must have the
        // RECEIVER_NOT_EXPORTED flag set.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(ActionConsts.ACTION_HIDE_LOCK)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        ServiceController<ScreenRecieverService> receiver = Robolectric.buildService(ScreenRecieverService.class).create();
        TelephonyManager phone = (TelephonyManager) receiver.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Once the receiver is destroyed, a ringing call must leave the single overlay in place,
        // showing its call-state handling has ended with it.
        receiver.destroy();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(1, lockViews().size());
    }

    /** Notifications on the lock turned on, and this app's listener given notification access. */
    private NLService listenerWithAccess() {
        LockSetting.get().setNotificationEnabled(true);
        // Access comes from the listener's flattened component name in the
        // enabled_notification_listeners secure setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        return Robolectric.buildService(NLService.class).create().get();
    }

    /** The notification as this app posts it, under id 7. */
    private StatusBarNotification posted(Notification n) {
        return new StatusBarNotification(app.getPackageName(), app.getPackageName(), 7, null,
                Process.myUid(), 0, n, Process.myUserHandle(), null, 0L);
    }

    @Test
    public void postedNotificationsShowOnTheLockAndCanBeDismissed() {
        NLService listener = listenerWithAccess();
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        ViewGroup list = lockViews().get(0).findViewById(R.id.lock_notifications);

        Notification n = new Notification.Builder(app, "chat").setContentTitle("Hello")
                .setSmallIcon(R.drawable.ic_menu_lock).build();
        StatusBarNotification sbn = posted(n);
        listener.onNotificationPosted(sbn);
        idle();
        // One posted notification gives one row titled with its content title, and removing it
        // empties the list again.
        assertEquals(1, list.getChildCount());
        assertEquals("Hello", ((TextView) list.findViewById(R.id.nt_title)).getText().toString());
        listener.onNotificationRemoved(sbn);
        idle();
        assertEquals(0, list.getChildCount());

        // The shadow's active list must hold the notification so that the dismiss click can be
        // seen as the count dropping from one to zero.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        idle();
        assertEquals(1, listener.getActiveNotifications().length);
        list.findViewById(R.id.nt_dismiss).performClick();
        idle();
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void tappingANotificationOnTheLockUnlocksAndOpensIt() {
        NLService listener = listenerWithAccess();
        LockService lock = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
        Intent open = new Intent(app, SettingsActivity.class);
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Hello").setSmallIcon(R.drawable.ic_menu_lock)
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build();
        listener.onNotificationPosted(posted(n));
        idle();
        ViewGroup list = lockViews().get(0).findViewById(R.id.lock_notifications);
        // Tapping the row sends its content intent, which starts SettingsActivity, and also
        // unlocks: the overlay goes and the service stops itself.
        list.getChildAt(0).performClick();
        assertEquals(open.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(0, lockViews().size());
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void passcodeModeUnlocksOnlyWithThePasscode() {
        // In passcode mode the typed text is compared with the recovery passcode; a wrong code
        // keeps the overlay, and the right one removes it.
        LockSetting.get().setLockMode(LockSetting.MODE_PASSCODE);
        AppSettings.get().setRecoveryPasscode("1234");
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        View lock = lockViews().get(0);
        ((EditText) lock.findViewById(R.id.lock_passcode)).setText("0000");
        lock.findViewById(R.id.lock_unlock).performClick();
        assertEquals(1, lockViews().size());
        ((EditText) lock.findViewById(R.id.lock_passcode)).setText("1234");
        lock.findViewById(R.id.lock_unlock).performClick();
        assertEquals(0, lockViews().size());
    }
}
