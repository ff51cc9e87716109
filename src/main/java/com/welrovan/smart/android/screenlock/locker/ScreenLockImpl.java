/*
 * Puts the lock view on screen as a full-screen overlay window and removes it on unlock.
 * createView inflates the view once, reading the lock mode and secret at that time. show and hide
 * attach and detach it, guarded by mShown and mirrored in LockService.isStarted. The unlock
 * button, the pattern and notification taps all end in tryUnlock.
 */
package com.welrovan.smart.android.screenlock.locker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.PatternView;
import com.welrovan.smart.android.screenlock.LockService;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LockSetting;

/**
 * The lock view, a full-screen window over other apps with the time, the date and the mirrored
 * notifications. It unlocks on the unlock button, or with the passcode / pattern of the lock mode
 * when one is set, and then ends LockService through onUnlock().
 */
public class ScreenLockImpl implements ScreenLock {
    private final LockService.ILockerService mService;
    private final Context mContext;
    private final WindowManager mWindowManager;
    private View mView;
    private EditText mPasscode;
    /**
     * Stays empty unless passcode mode, or pattern mode with a saved pattern, sets it; while
     * empty, tryUnlock passes with an empty passcode field.
     */
    private String mSecret = "";
    private NotificationViewController mNotifications;
    private boolean mShown;
    /**
     * Content intent of a tapped notification, waiting for a correct unlock; dropped on screen
     * off.
     */
    private PendingIntent mOpen;

    public ScreenLockImpl(LockService.ILockerService service) {
        mService = service;
        mContext = service.getContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onStart(Intent intent) {
        show();
    }

    @Override
    public void show() {
        if (mShown) {
            return;
        }
        // The view is made only once, so the mode and secret read in createView hold for this
        // instance's life.
        if (mView == null) {
            mView = createView();
        }
        // From Android O an app can only add TYPE_APPLICATION_OVERLAY windows; earlier releases
        // get TYPE_SYSTEM_ERROR.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        try {
            mWindowManager.addView(mView, params);
        } catch (RuntimeException e) {
            // No overlay permission: nothing can be shown.
            e.printStackTrace();
            // The failure is handled like an unlock, and mShown stays false so a later show tries
            // again.
            mService.onUnlock();
            return;
        }
        mShown = true;
        LockService.isStarted = true;
    }

    @Override
    public void hide() {
        if (mShown) {
            mWindowManager.removeView(mView);
            mShown = false;
        }
        LockService.isStarted = false;
    }

    @Override
    public void onScreenOn() {
        if (mNotifications != null) {
            mNotifications.refresh();
        }
    }

    @Override
    public void onScreenOff() {
        // Turning the screen off clears typed text and any pending notification, then reattaches
        // the view; show returns at once if it is already attached.
        if (mPasscode != null) {
            mPasscode.setText("");
        }
        mOpen = null;
        show();
    }

    @Override
    public void onStop(boolean unlocked) {
        hide();
        if (mNotifications != null) {
            mNotifications.destroy();
            mNotifications = null;
        }
    }

    private View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lock_screen, null);
        mPasscode = view.findViewById(R.id.lock_passcode);
        // Pattern mode with a saved pattern shows the PatternView and hides the unlock button, so
        // only the pattern unlocks. Passcode mode shows the field only while a passcode is saved.
        int mode = LockSetting.get().getLockMode();
        if (mode == LockSetting.MODE_PASSCODE) {
            mSecret = AppSettings.get().getRecoveryPasscode();
            mPasscode.setVisibility(mSecret.isEmpty() ? View.GONE : View.VISIBLE);
        } else if (mode == LockSetting.MODE_PATTERN && !AppSettings.get().getRecoveryPattern().isEmpty()) {
            mSecret = AppSettings.get().getRecoveryPattern();
            PatternView pattern = view.findViewById(R.id.lock_pattern);
            pattern.setVisibility(View.VISIBLE);
            pattern.setOnPatternListener(this::tryUnlock);
            view.findViewById(R.id.lock_unlock).setVisibility(View.GONE);
        }
        view.findViewById(R.id.lock_unlock).setOnClickListener(v -> tryUnlock(mPasscode.getText().toString()));
        // Notifications are mirrored only when the lock setting allows it and the app holds
        // notification access.
        if (LockSetting.get().isNotificationEnabled() && NotificationViewController.isEnabled(mContext)) {
            mNotifications = new NotificationViewController(mContext, view.findViewById(R.id.lock_notifications),
                    view.findViewById(R.id.lock_clear_all), intent -> {
                        // A tapped notification opens once the lock is unlocked.
                        mOpen = intent;
                        tryUnlock(mPasscode.getText().toString());
                    });
        }
        return view;
    }

    private void tryUnlock(String code) {
        // A wrong try keeps mOpen, so the tapped notification still opens after a later correct
        // entry.
        if (!code.equals(mSecret)) {
            mPasscode.setText("");
            ((TextView) mView.findViewById(R.id.lock_message)).setText(R.string.lock_wrong);
            return;
        }
        // The window goes before the intent is sent, so the opened app is not left under the
        // overlay.
        hide();
        if (mOpen != null) {
            try {
                mOpen.send();
            } catch (PendingIntent.CanceledException e) {
                // The app withdrew it: nothing to open.
            }
        }
        mService.onUnlock();
    }
}
