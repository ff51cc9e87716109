/*
 * Settings screen that maps each gesture row to an action index stored in AppSettings and keeps
 * each row's summary text in step with that index. onViewCreated loads the action labels, reads
 * every row's saved index through getAction and routes row clicks to a single-choice dialog, whose
 * pick is written back through setAction and shown through setSummary. Index 1 is the lock action.
 * Picking it without device-admin rights opens a permission prompt and remembers the row in
 * mPendingLayout; onActivityResult applies index 1 to that row once admin is granted under request
 * code 12. Turning the admin switch off resets the remembered lock row to index 0 when
 * deactivation succeeds.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.settings.LauncherAction;
import com.welrovan.smart.android.wizard.CustomToast;

public class GestureFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Labels for the dialog and the summaries, indexed by action value; entry 1 is swapped between
     * two string resources depending on whether device admin is enabled.
     */
    private String[] shortcuts;
    /**
     * Row holding the admin switch; it is hidden while admin is not enabled and shown again after
     * the permission result.
     */
    private View deviceAdmin;
    /**
     * Row whose saved action was 1 when the view was built (the last such row if several match),
     * or the row given action 1 after permission was granted.
     */
    private LinearLayout mLockLayout;
    /**
     * Row waiting for the admin permission result; it is set only after the permission request has
     * been started.
     */
    private LinearLayout mPendingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shortcuts = getResources().getStringArray(R.array.action_gestures);
        deviceAdmin = view.findViewById(R.id.lin_gesture_dm);
        // Without admin rights, entry 1 takes the alternate label and the switch row is hidden, so
        // the switch cannot be reached until permission is granted.
        if (!LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
            deviceAdmin.setVisibility(View.GONE);
        }
        final View overlay=view.findViewById(R.id.gesture_overlay);
        view.findViewById(R.id.lin_gesture_feedback).setOnClickListener(this);
        Switch swFeedback = (Switch) view.findViewById(R.id.sw_gesture_feedback);
        // The listener is cleared before setChecked so that restoring the saved value does not
        // write it back to settings.
        swFeedback.setOnCheckedChangeListener(null);

        final boolean feedback = AppSettings.get().isGestureFeedback();
        swFeedback.setChecked(feedback);
        // The overlay is visible only while feedback is off, and the listener below keeps it that
        // way.
        overlay.setVisibility(feedback?View.GONE:View.VISIBLE);
        swFeedback.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().setGestureFeedback(isChecked);
            overlay.setVisibility(isChecked?View.GONE:View.VISIBLE);
        });

        final Switch swLock = (Switch) view.findViewById(R.id.sw_gesture_dm);
        swLock.setOnCheckedChangeListener(null);
        // Only the off transition is handled; the switch is turned on by onActivityResult, and
        // that call falls through here without effect.
        swLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                // The row is hidden and entry 1 relabeled only when deactivation reports success.
                if (LauncherAction.setDeviceAdminDeactivated(getActivity())) {
                    deviceAdmin.setVisibility(View.GONE);
                    shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
                    if (mLockLayout != null) {
                       // The remembered lock row falls back to action 0, both in settings and in
                       // its summary.
                       setAction(mLockLayout.getId(), 0);
                       setSummary(mLockLayout, 0);
                    }
                }
            }
        });
        final LinearLayout mGesList = (LinearLayout) view.findViewById(R.id.lin_gesture_items);
        // Only direct LinearLayout children count as gesture rows; each one shows its saved action
        // and becomes clickable.
        for (int index = 0; index < mGesList.getChildCount(); index++) {
            View nextChild = mGesList.getChildAt(index);
            if (nextChild instanceof LinearLayout) {
                int action = getAction(nextChild.getId());
                if (action == 1)
                    mLockLayout = (LinearLayout) nextChild;
                setSummary((LinearLayout) nextChild, action);
                nextChild.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.setting_title_gestures);
    }

    @Override
    public void onClick(View v) {
        // Clicking the feedback row toggles its switch, which runs that switch's listener; any
        // other LinearLayout that reaches this method is treated as a gesture row.
        if (v.getId() == R.id.lin_gesture_feedback) {
            Switch mToggle = (Switch) v.findViewById(R.id.sw_gesture_feedback);
            mToggle.toggle();
            return;
        }
        if (v.getId() == R.id.lin_gesture_dm) {
            Switch mToggle = (Switch) v.findViewById(R.id.sw_gesture_dm);
            mToggle.toggle();
            return;
        }
        if (v instanceof LinearLayout) {
            final LinearLayout layout = (LinearLayout) v;
            final int selectedAction = getAction(v.getId());
            showActionDialog(layout, selectedAction);
        }
    }

    /**
     * Shows a dialog box to select the user desired action
     * @param layout        The gesture row being edited
     * @param selectedItem  The current selected item
     */
    private void showActionDialog(final LinearLayout layout, int selectedItem) {
        // Cleared so that a row from an earlier, abandoned permission request is not assigned when
        // a later result arrives.
        mPendingLayout = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_gesture_action)
                .setSingleChoiceItems(shortcuts, selectedItem, (dialog, which) -> {
                    // Example: picking index 1 without admin rights shows the permission alert and
                    // leaves the saved action unchanged; picking index 3 saves 3 and updates the
                    // summary at once.
                    if (which == 1 && !LauncherAction.isDeviceAdminEnabled(getActivity())) {
                        // We don't have permission for lock-screen, request it.
                        showDMAlert(layout);
                    } else {
                        // We have permission or not needed for this action, we're good.
                        setAction(layout.getId(), which);
                        setSummary(layout, which);
                    }
                    // The choice dialog closes in both branches; the permission alert is a
                    // separate dialog.
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * We need to request device administration access for lock-screen action.
     */
    private void showDMAlert(final LinearLayout layout){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dm_alert_title)
                .setMessage(getActivity().getString(R.string.pref_dm_alert_message))
                .setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {
                    // ACTION_ADD_DEVICE_ADMIN asks the system to activate DeviceAdminReceiver, and
                    // the outcome comes back to onActivityResult under request code 12. If any
                    // step here throws, the row is not remembered and no action is applied later.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getActivity().getString(R.string.pref_dm_explanation));
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(getActivity(), DeviceAdminReceiver.class));
                            startActivityForResult(intent, 12);
                            new CustomToast.Builder(getActivity()).setMessage(R.string.toast_device_admin_required)
                                    .center()
                                    .show();
                            //Keep the layout which the user wants to change
                            mPendingLayout = layout;
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // We've got permission, apply the lock action to the pending gesture row.
        if (requestCode == 12 && LauncherAction.isDeviceAdminEnabled(getActivity())) {
            // resultCode is not consulted; the current admin state decides. The lock label is
            // restored, the switch row is shown and its switch is checked, which its listener
            // ignores.
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock);
            deviceAdmin.setVisibility(View.VISIBLE);
            ((Switch) deviceAdmin.findViewById(R.id.sw_gesture_dm)).setChecked(true);
            // With no pending row, only the label and the switch are updated.
            if (null != mPendingLayout) {
                setAction(mPendingLayout.getId(), 1);
                setSummary(mPendingLayout, 1);
                mLockLayout = mPendingLayout;
            }
        }
    }

    /**
     * The summary TextView is the second child of the row's second child, and that second child
     * must be a LinearLayout. A layout that does not match, or an index outside shortcuts, is
     * caught and logged. Example: index 1 shows shortcuts[1].
     */
    public void setSummary(LinearLayout view, int index) {
        try {
            TextView txtVal = (TextView) ((LinearLayout) view.getChildAt(1)).getChildAt(1);
            txtVal.setText(shortcuts[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a row id to its settings setter; ids not listed are ignored.
     */
    public static void setAction(int id, int value) {
        final AppSettings settings = AppSettings.get();
        switch (id) {
            case R.id.lin_gesture_double_tap:
                settings.setGestureDoubleTap(value);
                break;

            case R.id.lin_gesture_pinch:
                settings.setGesturePinch(value);
                break;

            case R.id.lin_gesture_unpinch:
                settings.setGestureUnpinch(value);
                break;

            case R.id.lin_gesture_up:
                settings.setGestureSwipeUp(value);
                break;

            case R.id.lin_gesture_down:
                settings.setGestureSwipeDown(value);
                break;

            case R.id.lin_gesture_up2:
                settings.setGestureSwipeUp2(value);
                break;

            case R.id.lin_gesture_down2:
                settings.setGestureSwipeDown2(value);
                break;
        }
    }

    /**
     * Reads the saved action for a row id; unknown ids give 0, the same as the first dialog entry.
     */
    public static int getAction(int id) {
        final AppSettings settings = AppSettings.get();
        int value = 0;
        switch (id) {
            case R.id.lin_gesture_double_tap:
                value = settings.getGestureDoubleTap();
                break;

            case R.id.lin_gesture_pinch:
                value = settings.getGesturePinch();
                break;

            case R.id.lin_gesture_unpinch:
                value = settings.getGestureUnpinch();
                break;

            case R.id.lin_gesture_up:
                value = settings.getGestureSwipeUp();
                break;

            case R.id.lin_gesture_down:
                value = settings.getGestureSwipeDown();
                break;

            case R.id.lin_gesture_up2:
                value = settings.getGestureSwipeUp2();
                break;

            case R.id.lin_gesture_down2:
                value = settings.getGestureSwipeDown2();
                break;
        }
        return value;
    }
}
