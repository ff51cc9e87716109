/*
 * Static logging wrappers that write to logcat. When LauncherApplication.LAUNCHER_SEND_STATS is on
 * and its Firebase Analytics instance exists, they also send the message as an analytics event. e,
 * i and v go through logStack with a type code. d writes to logcat only. The four-argument e sends
 * an EXCEPTION event and writes nothing to logcat.
 */
package com.welrovan.smart.android.utils;

import android.os.Bundle;

import com.welrovan.smart.android.LauncherApplication;

public class Log {

    /**
     * These codes only select the event name in logStack.
     */
    private static final int TYPE_INFO = 1;
    private static final int TYPE_DEBUG = 7;
    private static final int TYPE_ERROR = 2;
    private static final int TYPE_SUCCESS = 3;

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TAG = "tag";
    private static final String KEY_SCREEN = "screen";

    public static void e(String screen, String tag, String msg) {
        // Sends the analytics event before the logcat write; the event is named ERROR and carries
        // the screen, tag and message parameters.
        logStack(screen, tag, msg, TYPE_ERROR);
        android.util.Log.e(tag, msg);
    }

    public static void i(String screen, String tag, String msg) {
        logStack(screen, tag, msg, TYPE_INFO);
        android.util.Log.i(tag, msg);
    }

    public static void v(String screen, String tag, String msg) {
        // Reported under the SUCCESS event name, because TYPE_SUCCESS falls to logStack's default.
        logStack(screen, tag, msg, TYPE_SUCCESS);
        android.util.Log.v(tag, msg);
    }

    public static void d(String screen, String tag, String msg) {
        // Debug messages stay local, with no analytics event.
        android.util.Log.d(tag, msg);
    }

    private static void logStack(String screen, String tag, String msg, int type) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
                // Any type not matched below, including TYPE_SUCCESS, keeps this SUCCESS name.
                String EVENT = "SUCCESS";
                if (type == TYPE_INFO) {
                    EVENT = "INFO";
                } else if (type == TYPE_DEBUG) {
                    EVENT = "DEBUG";
                } else if (type == TYPE_ERROR) {
                    EVENT = "ERROR";
                }
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SCREEN, screen);
                bundle.putString(KEY_TAG, tag);
                bundle.putString(KEY_MESSAGE, msg);
                LauncherApplication.mFirebaseAnalytics.logEvent(EVENT, bundle);
            }
        }
    }

    public static void e(String TAG, String userMessage, String devMessage, Exception ex) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
                String EVENT = "EXCEPTION";
                Bundle bundle = new Bundle();
                bundle.putString(KEY_TAG, TAG);
                bundle.putString(KEY_MESSAGE, userMessage);
                // The exception message is added under the key "long" only when both the exception
                // and its message are non-null.
                if (ex != null) {
                    if (ex.getMessage() != null) {
                        bundle.putString("long", ex.getMessage());
                    }
                }
                LauncherApplication.mFirebaseAnalytics.logEvent(EVENT, bundle);
            }
        }
    }

    public static void sendCrash(String message) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
            }
        }
    }

    public static void w(String tag, String message, String long_message) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
            }
        }
    }

    public static void w(String TAG, String userMessage, String devMessage, Exception ex) {
        if (LauncherApplication.LAUNCHER_SEND_STATS) {
            if (LauncherApplication.mFirebaseAnalytics != null) {
            }
        }
    }
}
