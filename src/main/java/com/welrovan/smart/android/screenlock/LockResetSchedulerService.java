/*
 * A job that restarts the lock-screen services from the stored LockSetting. When the job starts,
 * it launches NLService if the lock screen and notifications are enabled and
 * NotificationViewController.isEnabled is true, and it launches ScreenRecieverService whenever the
 * lock screen is enabled. onStopJob and onTaskRemoved restart only ScreenRecieverService, under
 * the same lock-screen check.
 */
package com.welrovan.smart.android.screenlock;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.LockSetting;

public class LockResetSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        try {
            LockSetting.
                    init(getApplicationContext());
            if (LockSetting.get().isLockScreenEnable()
                    && LockSetting.get().isNotificationEnabled()
                    && NotificationViewController.isEnabled(getApplicationContext())) {
                NLService.startService(getApplicationContext());
            }
            if (LockSetting.get().isLockScreenEnable()) {
                ScreenRecieverService.startService(getApplicationContext());
            }
        } catch (Exception ex) {
            // Any exception is printed and swallowed, and the job still reports itself finished.
            ex.printStackTrace();
        }
        // Returning false tells the scheduler the work is already done, since the services are
        // started synchronously above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        try {
            LockSetting.
                    init(getApplicationContext());
            if (LockSetting.get().isLockScreenEnable()) {
                ScreenRecieverService.startService(getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // false here means the job is not rescheduled after being stopped.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LockSetting.init(getApplicationContext());
        if (LockSetting.get().isLockScreenEnable()) {
            // Unlike the job callbacks, this path has no try/catch, so a failure while starting
            // the service propagates.
            ScreenRecieverService.startService(getApplicationContext());
        }
    }
}
