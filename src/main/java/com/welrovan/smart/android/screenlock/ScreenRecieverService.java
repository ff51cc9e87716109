/*
 * Keeps a foreground service running that turns off the system keyguard so the app can show its
 * own lock screen. onCreate posts an ongoing notification, disables the keyguard, schedules a
 * periodic reset job, listens for call state changes and registers a receiver for screen and lock
 * toggle broadcasts. When the screen turns off, no call is active and locking is enabled, it makes
 * sure LockService runs and may relay an in-app screen-off broadcast. A ringing call sends a hide
 * broadcast, and the next idle state sends a show broadcast. The static startService entry point
 * starts the service only when it is not already running, and onDestroy undoes the receiver,
 * listener, notification and keyguard setup.
 */
package com.welrovan.smart.android.screenlock;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.akexorcist.localizationactivity.ui.LocalizationService;
import com.welrovan.smart.android.R;

import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_HIDE_LOCK;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_LOCK_DISABLED;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_LOCK_ENABLED;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_SCREEN_OFF;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_SCREEN_ON;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_SHOW_LOCK;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.KEYGAURD_NAME;

public class ScreenRecieverService extends LocalizationService {

    /**
     * Gates screen-off handling; the disable broadcast sets it false and also stops the service,
     * and the enable broadcast sets it true.
     */
    private boolean enabled = true;
    /**
     * Set only when the device brand does not contain "Amazon" and null otherwise, which is why
     * onDestroy checks it before re-enabling the keyguard.
     */
    private KeyguardManager.KeyguardLock mLock;

    /**
     * Static, so it belongs to the class rather than one instance; onDestroy unregisters it and
     * then clears it so a later destroy does not unregister it a second time.
     */
    private static BroadcastReceiver mBroadcastReceiver;
    /**
     * Static lock shared by all PhoneListener callbacks, so call state changes update isOnCall one
     * at a time.
     */
    private static final Object mObject = new Object();
    /**
     * Binder returned by onBind; startService binds through it so the service gets created before
     * it is started.
     */
    private final IServiceInterface.Stub binder = new IServiceInterface.Stub() {
        public ScreenRecieverService getService() { return ScreenRecieverService.this; } };


    private TelephonyManager mTelephoneManager;
    /**
     * Kept as a field because onDestroy must pass this same instance with LISTEN_NONE to stop the
     * updates.
     */
    private PhoneListener mCallStateListener;
    /**
     * True from a ringing call until the next idle state; an off-hook state leaves it unchanged.
     */
    private boolean isOnCall = false;

    @Override
    public void onCreate() {

        // On Android P and later WebView is disabled for this process, which has to happen before
        // any WebView is created in it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.disableWebView();
        }
        super.onCreate();
        // Runs before the other setup so the service enters the foreground soon after
        // startForegroundService.
        showNotification();

        if (!Build.BRAND.contains("Amazon")) {
            KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            mLock = keyguardManager.newKeyguardLock(KEYGAURD_NAME);
            mLock.disableKeyguard();
            enabled = true;
        }

        mTelephoneManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        mCallStateListener = new PhoneListener();
        mTelephoneManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_LOCK_DISABLED);
        filter.addAction(ACTION_LOCK_ENABLED);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The enable action is matched with endsWith and the disable action with contains;
                // only the four actions in the filter reach this method.
                if (action.endsWith(ACTION_LOCK_ENABLED)) {
                    enabled = true;
                } else if (action.contains(ACTION_LOCK_DISABLED)) {
                    enabled = false;
                    ScreenRecieverService.this.stopSelf();
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen-on is relayed as the app's own ACTION_SCREEN_ON, limited to this
                    // package so other apps do not receive it.
                    Intent homeIntent = new Intent(ACTION_SCREEN_ON).setPackage(context.getPackageName());
                    sendBroadcast(homeIntent);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    // While locking is disabled, screen-off events are ignored and no lock is
                    // started.
                    if (!enabled) {return;}
                    onScreenOff(context);
                }
            }
        };
        schedule();
        // From Tiramisu on, the receiver is registered as not exported, so it gets system
        // broadcasts and those from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }
    }

    private void onScreenOff(Context context) {
        // The phone counts as idle only when no ringing call has been seen since the last idle
        // state and the telephony service does not report off-hook.
        final boolean phoneIdle = !isOnCall && mTelephoneManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK;
        if (phoneIdle) {
            // checkAndStartService returns true only when LockService was already running; when it
            // had to start it, the result is false and no screen-off broadcast is sent here.
            final boolean started=checkAndStartService(this, LockService.class);
            if (started) {
                Intent homeIntent = new Intent(ACTION_SCREEN_OFF).setPackage(context.getPackageName());
                sendBroadcast(homeIntent);
            }
        }
    }

    /**
     * Posts the ongoing notification and enters the foreground on Android O and later; below O it
     * does nothing.
     */
    private void showNotification() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "lock";
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Reuses the "lock" channel when it already exists, so repeated calls from
            // onStartCommand do not recreate it.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if(notificationChannel==null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, "Lock Screen", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification.Builder notificationBuilder = new Notification.Builder(this, notificationChannel.getId());
            notificationBuilder.setContentTitle("CMM Launcher");
            notificationBuilder.setContentText("Lock Screen is Running");
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_menu_lock);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_home));
            // If startForeground throws, the service stops itself instead of staying in the
            // background.
            try {
                startForeground(122, notificationBuilder.build());
            }catch (Exception e) {
                ScreenRecieverService.this.stopSelf();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, and each start
        // command repeats showNotification so every start is backed by the foreground
        // notification.
        super.onStartCommand(intent, flags, startId);
        showNotification();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // Stops call state callbacks for the listener instance registered in onCreate.
        mTelephoneManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        // Passing true also removes the ongoing notification.
        stopForeground(true);

        // Restores the system keyguard only when onCreate disabled it.
        if (mLock != null) {
            mLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    /**
     * Returns true when a running service with the class's name is found and starts nothing in
     * that case; otherwise it starts the service and returns false. Any exception is printed and
     * also yields false. For example, if LockService is not running, startService is called and
     * false comes back.
     */
    static boolean checkAndStartService(Context context, Class<?> service) {
        try {
            final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
            context.startService(new Intent(context, service));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards each call state change to onCall while holding the shared lock.
     */
    class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            synchronized (mObject) {
                onCall(state);
            }
        }
    }

    /**
     * States other than idle and ringing, such as off-hook, change nothing. Example: ringing sets
     * isOnCall and sends ACTION_HIDE_LOCK, off-hook keeps it true, and the final idle sends
     * ACTION_SHOW_LOCK and clears it; an idle with no earlier ringing sends nothing.
     */
    private void onCall(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (isOnCall) {
                    sendBroadcast(new Intent(ACTION_SHOW_LOCK).setPackage(getPackageName()));
                }
                isOnCall = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                isOnCall = true;
                sendBroadcast(new Intent(ACTION_HIDE_LOCK).setPackage(getPackageName()));
                break;
        }
    }

    /**
     * Returns at once when a service with this class name is already running. Otherwise it binds
     * with BIND_AUTO_CREATE, which creates the service; onServiceConnected then starts it (as a
     * foreground service on O and later) and unbinds, so the service keeps running as a started
     * service. If bindService throws a RuntimeException, the service is started directly; other
     * exceptions are printed.
     */
    public static void startService(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (ScreenRecieverService.class.getName().equals(info.service.getClassName())) {
                    return;
                }
            }

            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    IServiceInterface.Stub.asInterface(binder);
                    Intent homeIntent = new Intent(context, ScreenRecieverService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(homeIntent);
                    } else {
                        context.startService(homeIntent);
                    }
                    // Unbinding after the start call leaves the service running, since it has now
                    // been started.
                    context.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.w("TAG", "Service is disconnected..");
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    Log.w("TAG", "Binding has dead.");
                }

                @Override
                public void onNullBinding(ComponentName name) {
                    Log.w("TAG", "Bind was null.");
                }
            };
            try {
                context.bindService(new Intent(context, ScreenRecieverService.class), conn, Context.BIND_AUTO_CREATE);
            } catch (RuntimeException e) {
                Intent homeIntent = new Intent(context, ScreenRecieverService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(homeIntent);
                } else {
                    context.startService(homeIntent);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and later, schedules LockResetSchedulerService as a persisted periodic job with
     * id 1; a job with the same id replaces the earlier one, so calling this on every onCreate
     * does not stack jobs.
     */
    public void schedule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(getApplication(), LockResetSchedulerService.class));
            // 1800000 ms is 30 minutes; on N and later this is replaced by the platform's minimum
            // period and flex.
            builder.setPeriodic(1800000L);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            }
            // Charging, network and idle constraints are all off, so the job can run in any device
            // state.
            builder.setRequiresCharging(false);
            // A persisted job survives reboots.
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresDeviceIdle(false);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling failures are printed and not rethrown, so service creation continues.
            try {
                jobScheduler.schedule(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
