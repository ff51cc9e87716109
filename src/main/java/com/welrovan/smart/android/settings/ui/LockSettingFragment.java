/*
 * Shows and edits the lock-screen settings kept in LockSetting. onViewCreated wires click
 * listeners that write the preferences, and onResume reloads the switches and the mode radio from
 * the stored values, so the screen matches what is saved after returning from another screen.
 * Choosing passcode or pattern opens the setup activity for a result, and the mode is stored only
 * when that activity reports RESULT_OK.
 */
package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.lock.PasscodeActivity;
import com.welrovan.smart.android.lock.PatternActivity;
import com.welrovan.smart.android.screenlock.NLService;
import com.welrovan.smart.android.screenlock.ScreenRecieverService;
import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.LockSetting;
import com.welrovan.smart.android.utils.PermisssionUtils;

import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_LOCK_DISABLED;
import static com.welrovan.smart.android.screenlock.locker.ActionConsts.ACTION_LOCK_ENABLED;

/**
 * Lock-screen settings: lock screen on/off, its notifications (notification access) and the lock
 * mode with its passcode or pattern.
 */
public class LockSettingFragment extends Fragment {
    private Switch mEnable;
    private Switch mNotification;
    private RadioGroup mMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEnable = view.findViewById(R.id.sw_lock_enable);
        mNotification = view.findViewById(R.id.sw_lock_notification);
        mMode = view.findViewById(R.id.rg_lock_mode);
        // These are click listeners rather than checked-change listeners, so the setChecked calls
        // in onResume update the views without writing anything back.
        mEnable.setOnClickListener(v -> setLockEnabled(mEnable.isChecked()));
        mNotification.setOnClickListener(v -> {
            // The preference is saved before access is checked. If notification access is missing,
            // the user is sent to the system listener settings, and onResume shows the switch on
            // only once both are true.
            LockSetting.get().setNotificationEnabled(mNotification.isChecked());
            if (mNotification.isChecked()) {
                if (NotificationViewController.isEnabled(requireContext())) {
                    NLService.startService(requireContext());
                } else {
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            }
        });
        view.findViewById(R.id.rb_lock_none).setOnClickListener(v -> LockSetting.get().setLockMode(LockSetting.MODE_NONE));
        // The request code is the mode itself (MODE_PASSCODE 1, MODE_PATTERN 2). The radio shows
        // the new choice at once, but if setup is cancelled, onResume checks the stored mode
        // again.
        view.findViewById(R.id.rb_lock_passcode).setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), PasscodeActivity.class).putExtra(PasscodeActivity.EXTRA_SET, true),
                LockSetting.MODE_PASSCODE));
        view.findViewById(R.id.rb_lock_pattern).setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), PatternActivity.class).putExtra(PasscodeActivity.EXTRA_SET, true),
                LockSetting.MODE_PATTERN));
    }

    @Override
    public void onResume() {
        super.onResume();
        LockSetting setting = LockSetting.get();
        mEnable.setChecked(setting.isLockScreenEnable());
        mNotification.setChecked(setting.isNotificationEnabled() && NotificationViewController.isEnabled(requireContext()));
        int mode = setting.getLockMode();
        // Any stored value other than 1 or 2 shows as none.
        mMode.check(mode == LockSetting.MODE_PASSCODE ? R.id.rb_lock_passcode
                : mode == LockSetting.MODE_PATTERN ? R.id.rb_lock_pattern : R.id.rb_lock_none);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // requestCode is 1 or 2 here, so a completed passcode setup stores MODE_PASSCODE and a
            // pattern setup stores MODE_PATTERN; other result codes keep the old mode.
            LockSetting.get().setLockMode(requestCode);
        }
    }

    private void setLockEnabled(boolean enable) {
        Context context = requireContext();
        // Enabling without the permission canDrawLock checks reverts the switch and shows the
        // alert, leaving the stored flag unchanged.
        if (enable && !PermisssionUtils.canDrawLock(context)) {
            mEnable.setChecked(false);
            PermisssionUtils.showAlertForLockScreen(requireActivity());
            return;
        }
        LockSetting.get().setLockScreenEnable(enable);
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(enable ? ACTION_LOCK_ENABLED : ACTION_LOCK_DISABLED).setPackage(context.getPackageName()));
        if (enable) {
            ScreenRecieverService.startService(context);
        }
    }
}
