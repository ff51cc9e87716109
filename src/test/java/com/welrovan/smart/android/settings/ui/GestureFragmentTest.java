/*
 * Opens the gesture settings screen through SettingsScreens, picks actions from the choice dialog
 * and checks both the value stored in AppSettings and the row's summary text. The lock action at
 * index 1 needs device admin. Without admin, choosing it shows a dialog and launches the add-admin
 * request, and the old value stays until the result comes back with the admin active.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {

    /** The row's summary: the second text of its second child. */
    private static String summary(Activity activity, int rowId) {
        // Relies on the row's layout order: its second child is a group whose second text view
        // holds the summary. Reordering the row's layout breaks this lookup.
        ViewGroup texts = (ViewGroup) ((ViewGroup) activity.findViewById(rowId)).getChildAt(1);
        return ((TextView) texts.getChildAt(1)).getText().toString();
    }

    @Test
    public void chosenActionIsStoredAndShownAndLockNeedsAdmin() {
        SettingsActivity activity = SettingsScreens.open(R.id.lin_gesture).get();
        String[] actions = activity.getResources().getStringArray(R.array.action_gestures);

        activity.findViewById(R.id.lin_gesture_double_tap).performClick();
        // The chosen index is stored as is: picking entry 2 of action_gestures stores 2 and shows
        // actions[2] as the summary.
        SettingsScreens.choose(2);
        assertEquals(2, AppSettings.get().getGestureDoubleTap());
        assertEquals(actions[2], summary(activity, R.id.lin_gesture_double_tap));

        // Lock without device admin: asks for admin and leaves the action unset.
        activity.findViewById(R.id.lin_gesture_pinch).performClick();
        SettingsScreens.choose(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pref_dm_alert_title), shadowOf(ask).getTitle().toString());
        // Confirming the dialog launches the add-admin request for a result. Idling first lets
        // that start complete before the test reads it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsScreens.idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        // While admin is pending, the pinch setting stays 0, and its summary shows the first array
        // entry.
        assertEquals(0, AppSettings.get().getGesturePinch());
        assertEquals(actions[0], summary(activity, R.id.lin_gesture_pinch));

        // Once admin is granted the pending row gets the lock action.
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(new ComponentName(activity, DeviceAdminReceiver.class));
        // The OK result for the same request arrives with the admin now active, so the pending
        // pinch row takes action 1 and shows the lock label.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, AppSettings.get().getGesturePinch());
        assertEquals(activity.getString(R.string.gesture_action_lock), summary(activity, R.id.lin_gesture_pinch));
    }
}
