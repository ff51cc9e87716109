/*
 * Hosts the lock screen. A ScreenLockImpl is built on create or first start and is driven by
 * onStartCommand and by four in-app broadcast actions: show, hide, screen on and screen off. The
 * ILockerService callback gives the lock the application context and lets it stop this service on
 * unlock. onDestroy stops the lock, unregisters the receiver and resets the static isStarted flag.
 * SHOW acts only while isStarted is false, and HIDE only while it is true.
 */
package com.welrovan.smart.android.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.akexorcist.localizationactivity.ui.LocalizationService;
import com.welrovan.smart.android.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.screenlock.locker.ScreenLockImpl;

public class LockService extends LocalizationService {
    /**
     * Static, so it outlives a single service instance; onDestroy resets it to false, and the SHOW
     * and HIDE handlers read it to decide whether to act.
     */
    public static boolean isStarted = false;
    private static BroadcastReceiver mBroadcastReceiver;
    private ScreenLock mScreenLock;

    /**
     * onUnlock calls stopSelf, which leads to onDestroy tearing down the lock and the receiver.
     */
    private final ILockerService mLockerService = new ILockerService() {
        public void onUnlock() {
            LockService.this.stopSelf();
        }

        public Context getContext() {
            return LockService.this.getApplicationContext();
        }
    };

    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here so that broadcasts arriving before the first onStartCommand already have a
        // lock to act on.
        this.mScreenLock = new ScreenLockImpl(this.mLockerService);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.HIDE");
        intentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.SHOW");
        intentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON");
        intentFilter.addAction("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Once onDestroy has nulled mScreenLock, any broadcast still delivered is ignored
                // here.
                if (LockService.this.mScreenLock != null) {
                    String action = intent.getAction();
                    if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SHOW")) {
                        if (!isStarted) {
                            LockService.this.mScreenLock.show();
                        }
                    } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.HIDE")) {
                        if (isStarted) {
                            LockService.this.mScreenLock.hide();
                        }
                    } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON")) {
                        if (LockService.this.mScreenLock != null) {
                            LockService.this.mScreenLock.onScreenOn();
                        }
                    } else if (action.equals("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF")) {
                        if (LockService.this.mScreenLock != null) {
                            mScreenLock.onScreenOff();
                        } else {
                            mScreenLock = new ScreenLockImpl(mLockerService);
                            mScreenLock.onStart(intent);
                        }
                    }
                }
            }
        };
        this.mBroadcastReceiver = receiver;
        // Registered here and unregistered in onDestroy; only this app may send these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // mScreenLock is normally set in onCreate; this check rebuilds it if it has been cleared.
        if (this.mScreenLock == null) {
            this.mScreenLock = new ScreenLockImpl(this.mLockerService);
        }
        this.mScreenLock.onStart(intent);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent, which is passed straight to onStart.
        return START_STICKY;
    }

    public void onDestroy() {
        isStarted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // stopForeground(true) also removes any notification the service posted while it was
            // in the foreground.
            stopForeground(true);
        }
        if (this.mScreenLock != null) {
            // The lock is stopped and nulled before the receiver is unregistered, so a broadcast
            // landing in between finds null and does nothing.
            this.mScreenLock.onStop(false);
            this.mScreenLock = null;
        }
        if (this.mBroadcastReceiver != null) {
            unregisterReceiver(this.mBroadcastReceiver);
        }
        super.onDestroy();
    }


    /**
     * Callback handed to ScreenLockImpl: getContext supplies the application context, and onUnlock
     * ends this service.
     */
    public interface ILockerService {
        Context getContext();

        void onUnlock();
    }
}
