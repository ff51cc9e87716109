package com.welrovan.smart.android.lock;

/**
 * Device admin of the app (policy res/xml/device_admin: force-lock), used by the lock-screen
 * gesture action.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
