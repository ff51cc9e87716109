package com.welrovan.smart.android.screenlock.locker;

import android.content.Intent;

/**
 * The lock view driven by LockService.
 */
public interface ScreenLock {
    void onStart(Intent intent);

    void show();

    void hide();

    void onScreenOn();

    void onScreenOff();

    void onStop(boolean unlocked);
}
