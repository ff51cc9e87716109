package com.welrovan.smart.android.settings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.welrovan.smart.android.lock.DeviceAdminReceiver;

/**
 * Device administration for the lock-screen gesture action.
 */
public class LauncherAction {

    /** Whether this app is an active device admin, as the lock action needs. */
    public static boolean isDeviceAdminEnabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing policy service counts as not enabled.
        return dpm != null && dpm.isAdminActive(new ComponentName(context, DeviceAdminReceiver.class));
    }

    /** Gives up device admin; true when it was removed. */
    public static boolean setDeviceAdminDeactivated(Context context) {
        // Any exception, including a null policy service, gives false instead of propagating. True
        // only means the removal call returned.
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.removeActiveAdmin(new ComponentName(context, DeviceAdminReceiver.class));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
