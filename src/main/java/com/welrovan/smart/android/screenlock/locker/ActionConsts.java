/*
 * Holds the string constants shared by the lock screen parts: broadcast action names for
 * notification list changes, lock enable and disable, search loading, and the lock screen's screen
 * and visibility events, plus the keyguard lock tag.
 */
package com.welrovan.smart.android.screenlock.locker;

public interface ActionConsts {

    String ACTION_NOTIFICATION_SHOW_ALL = "com.welrovan.smart.android.NLService.SHOW_ALL";
    String ACTION_NOTIFICATION_CLEAR = "com.welrovan.smart.android.NLService.CLEAR";
    String ACTION_NOTIFICATION_CLEAR_ALL = "com.welrovan.smart.android.NLService.CLEAR_ALL";
    String ACTION_NOTIFICATION_REMOVED = "com.welrovan.smart.android.NLService.REMOVED";
    String ACTION_NOTIFICATION_UPDATE = "com.welrovan.smart.android.NLService.UPDATE";
    String ACTION_NOTIFICATION_ADD = "com.welrovan.smart.android.NLService.ADD";

    /**
     * Tag passed to KeyguardManager.newKeyguardLock by ScreenRecieverService.
     */
    String KEYGAURD_NAME = "GESTURE_LOCK_KEYGAURD";

    /**
     * Received by ScreenRecieverService; the disable action also stops that service.
     */
    String ACTION_LOCK_ENABLED = "com.welrovan.smart.android.ScreenRecieverService.ENABLE";
    String ACTION_LOCK_DISABLED = "com.welrovan.smart.android.ScreenRecieverService.DISABLE";
    String LOAD_OVER = "com.welrovan.smart.android.search.LOAD_OVER";
    String FULL_LOAD_OVER = "com.welrovan.smart.android.search.FULL_LOAD_OVER";
    String START_LOAD = "com.welrovan.smart.android.search.START_LOAD";

    /**
     * ScreenRecieverService sends these within the app's own package: SCREEN_OFF and SCREEN_ON
     * after screen changes, HIDE when a call rings and SHOW when the call ends.
     */
    String ACTION_SCREEN_OFF = "com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF";
    String ACTION_SCREEN_ON = "com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON";
    String ACTION_HIDE_LOCK = "com.welrovan.smart.android.screenlock.lockerService.HIDE";
    String ACTION_SHOW_LOCK = "com.welrovan.smart.android.screenlock.lockerService.SHOW";
    String ACTION_PREVIEW_LOCK = "com.welrovan.smart.android.screenlock.lockerService.PREVIEW";
}
