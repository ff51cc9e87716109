/*
 * Listens to posted and removed status-bar notifications and mirrors them for the lock screen.
 * Each posted notification that isBlack does not reject and that is not PRIORITY_MIN becomes an
 * NTBean cached in the static _notifications map under its key, and an ADD local broadcast carries
 * that key. Removals drop the key and send REMOVED with id, package and key. A local-broadcast
 * receiver handles CLEAR, CLEAR_ALL and SHOW_ALL, cancelling one or every notification or sending
 * UPDATE and rebuilding the cache from the active list. onBind gives the system its listener
 * binder and other callers a ServiceBinder.
 */
package com.welrovan.smart.android.screenlock;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.screenlock.locker.NotificationViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class NLService extends NotificationListenerService {
    /**
     * Extra names used on the ADD and REMOVED broadcasts; the CLEAR handler reads the same three
     * names as literal strings.
     */
    public static final String EVENT_ID = "notification_ID";
    public static final String EVENT_KEY = "notification_KEY";
    public static final String EVENT_PACKAGE = "notification_package";
    /**
     * Assigned in onCreate and unregistered from LocalBroadcastManager in onDestroy.
     */
    private static BroadcastReceiver mReceiver;

    /**
     * Keyed by notification key from LOLLIPOP on, otherwise by tag; onPosted fills it, SHOW_ALL
     * empties it before refilling, and onNotificationRemoved deletes entries. It is public and
     * static, so it can be read without a reference to the service.
     */
    public static final HashMap<String, NotificationViewController.NTBean> _notifications = new HashMap();
    public static ArrayList<String> blacklistPackage = new ArrayList();
    private PackageManager packageManager;
    /**
     * Returned from onBind for any intent whose action is not the listener-service action.
     */
    private final IBinder binder = new ServiceBinder();

    /**
     * Lets a client bound from this process get the service instance directly.
     */
    public class ServiceBinder extends Binder {
        public NLService getService() {
            return NLService.this;
        }
    }

    public void onCreate() {
        super.onCreate();
        this.packageManager = getPackageManager();
        this.mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Null actions are ignored; the branches test CLEAR_ALL first, then CLEAR, then
                // SHOW_ALL.
                if (action != null) {
                    if (!action.equals("com.welrovan.smart.android.NLService.CLEAR_ALL")) {
                        if (action.equals("com.welrovan.smart.android.NLService.CLEAR")) {
                            String key = intent.getStringExtra("notification_KEY");
                            int id = intent.getIntExtra("notification_ID", 0);
                            String pkg = intent.getStringExtra("notification_package");
                            // Before LOLLIPOP, cancellation goes by package, tag and id, and the
                            // key extra is passed as the tag because onPosted stores the tag as
                            // the key there; a missing id extra defaults to 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                NLService.this.doRemove(key);
                            } else {
                                NLService.this.doRemove(pkg, key, id);
                            }
                        } else if (action.equals("com.welrovan.smart.android.NLService.SHOW_ALL")) {
                            // UPDATE is queued before the cache is cleared, so receivers get it
                            // ahead of the ADD broadcasts that onPosted sends for each active
                            // notification.
                            Intent update = new Intent("com.welrovan.smart.android.NLService.UPDATE");
                            update.setPackage(NLService.this.getPackageName());
                            LocalBroadcastManager.getInstance(NLService.this.getApplicationContext()).sendBroadcast(update);
                            NLService._notifications.clear();
                            // If reading the active list throws, the exception is dropped and the
                            // cache stays empty, or holds only the entries added before the
                            // failure.
                            try {
                                StatusBarNotification[] activeNotifications = NLService.this.getActiveNotifications();
                                if (activeNotifications != null) {
                                    for (StatusBarNotification sbn : activeNotifications) {
                                        if (!isBlack(sbn)) {
                                            NLService.this.onPosted(sbn);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A SecurityException from cancelAllNotifications is ignored, and
                        // CLEAR_ALL then has no effect.
                        try {
                            NLService.this.cancelAllNotifications();
                        } catch (SecurityException e) {
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovan.smart.android.NLService.CLEAR");
        intentFilter.addAction("com.welrovan.smart.android.NLService.SHOW_ALL");
        intentFilter.addAction("com.welrovan.smart.android.NLService.CLEAR_ALL");
        // Registered with LocalBroadcastManager, so only broadcasts sent within this process
        // through the same manager reach it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.mReceiver, intentFilter);
    }

    /**
     * Rejects a null notification on KITKAT and later, and notifications from the android or
     * com.android.systemui packages whose title contains "CMM Launcher"; everything else passes,
     * including any case where reading the title throws, and every call below KITKAT returns
     * false, even for null.
     */
    static boolean isBlack(StatusBarNotification n) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (n == null) {
            return true;
        }
        try {
            if (n.getPackageName().equals("android") || n.getPackageName().equals("com.android.systemui")) {
                // Objects.toString maps a missing title to null, which then skips the text check.
                String title = Objects.toString(n.getNotification().extras.getCharSequence("android.title"), null);
                if (title != null && title.contains("CMM Launcher")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.mReceiver);
    }

    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!isBlack(sbn)) {
            onPosted(sbn);
        }
    }

    public IBinder onBind(Intent intent) {
        // The system binds with the listener action and must receive the
        // NotificationListenerService binder for callbacks to arrive; any other action gets the
        // local ServiceBinder.
        if ("android.service.notification.NotificationListenerService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return this.binder;
    }

    private void onPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        // Notifications at PRIORITY_MIN are neither cached nor broadcast.
        if (notification.priority != Notification.PRIORITY_MIN) {
            Intent intent = new Intent("com.welrovan.smart.android.NLService.ADD");
            NotificationViewController.NTBean bean = new NotificationViewController.NTBean();
            // bean.title is left untouched when the notification has no title.
            String title = Objects.toString(sbn.getNotification().extras.getCharSequence("android.title"), null);
            if (title != null) {
                bean.title = title;
            }
            // appName returns an empty string when the package is not installed.
            bean.appName = appName(sbn.getPackageName());
            bean.packageName = sbn.getPackageName();
            bean.viewSmall = getContentView(getApplicationContext(), notification);
            bean.hasLarge = hasBigContentView(getApplicationContext(), notification);
            bean.cancelable = sbn.isClearable();
            // This key ties together the cache entry, the ADD extra and later REMOVED and CLEAR
            // messages; onNotificationRemoved derives it the same way.
            bean.mKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();
            bean.mId = sbn.getId();
            bean.pIntent = notification.contentIntent;
            intent.putExtra(EVENT_KEY, bean.mKey);
            // A repost with the same key replaces the previous bean instead of adding a second
            // entry.
            _notifications.put(bean.mKey, bean);
            intent.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    private String appName(String pkg) {
        try {
            return this.packageManager.getApplicationLabel(this.packageManager.getApplicationInfo(pkg, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when a big content view is stored on the notification; from N on, it also asks the
     * recovered builder whether it would create one, and below N, with no stored view, it returns
     * false.
     */
    private static boolean hasBigContentView(Context context, Notification n) {
        if (n.bigContentView != null) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Notification.Builder.recoverBuilder(context, n).createBigContentView() != null) {
                    return true;
                }
                return false;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the stored contentView; from N on, the view is otherwise recreated from the
     * recovered builder, and null is returned below N with no stored view, or when rebuilding
     * throws.
     */
    private static RemoteViews getContentView(Context context, Notification n) {
        try {
            if (n.contentView != null) {
                return n.contentView;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Notification.Builder.recoverBuilder(context, n).createContentView();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        // Derived exactly as in onPosted so that it matches the cached entry's key.
        String key = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? sbn.getKey() : sbn.getTag();
        Intent intent = new Intent("com.welrovan.smart.android.NLService.REMOVED");
        intent.putExtra(EVENT_ID, sbn.getId());
        intent.putExtra(EVENT_PACKAGE, sbn.getPackageName());
        intent.putExtra(EVENT_KEY, key);
        intent.setPackage(getPackageName());
        try {
            // Lookup or removal errors are swallowed, so the REMOVED broadcast goes out even when
            // the key was never cached.
            if (_notifications.containsKey(key)) {
                _notifications.remove(key);
            }
        } catch (Exception e) {
        }
        // Sent for every removal, including PRIORITY_MIN and rejected notifications that never
        // produced an ADD.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The pre-LOLLIPOP cancel path; a SecurityException is printed and ignored, leaving the
     * notification in place.
     */
    public void doRemove(String pkg, String key, int id) {
        try {
            cancelNotification(pkg, key, id);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first attempt returns the marshalled length. The fallbacks return the raw parcel size,
     * then the parcel position, and finally 10 if every attempt throws.
     */
    public int getBundleSizeInBytes(Bundle bundle) {
        // Each attempt writes the bundle into a fresh Parcel with writeValue, which puts a type
        // tag before the bundle data, so the count includes that tag.
        try {
            Parcel p = Parcel.obtain();
            p.writeValue(bundle);
            int bundleSizeInBytes = p.marshall().length;
            p.recycle();
            return bundleSizeInBytes;
        } catch (Exception ex) {
            try {
                Parcel p = Parcel.obtain();
                p.writeValue(bundle);
                int bundleSizeInBytes = p.dataSize();
                p.recycle();
                return bundleSizeInBytes;
            } catch (Exception ex2) {
                try {
                    Parcel p = Parcel.obtain();
                    p.writeValue(bundle);
                    int bundleSizeInBytes = p.dataPosition();
                    p.recycle();
                    return bundleSizeInBytes;
                } catch (Exception ex3) {
                    return 10;
                }
            }
        }
    }

    /**
     * The key-based cancel used from LOLLIPOP on by the CLEAR handler; a SecurityException is
     * printed and ignored.
     */
    public void doRemove(String key) {
        try {
            cancelNotification(key);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void startService(Context ctx) {
        // Hands the start to ScreenRecieverService.checkAndStartService, passing this class as the
        // service to launch.
        ScreenRecieverService.checkAndStartService(ctx, NLService.class);
    }
}
