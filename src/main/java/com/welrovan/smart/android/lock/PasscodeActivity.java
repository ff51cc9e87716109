/*
 * Runs one screen that either checks an entry against the saved secret or sets a new one.
 * initInput wires the entry control to onCode, while getSaved and save read and write the secret.
 * Subclasses override these three and the two text ids to reuse the flow.
 */
package com.welrovan.smart.android.lock;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Verifies the recovery passcode (RESULT_OK when right), or with EXTRA_SET (or while none is
 * saved) sets it: entered twice, at least 4 long.
 */
public class PasscodeActivity extends LocalizationActivity {
    public static final String EXTRA_SET = "set";

    private boolean mSetting;
    /**
     * The first entry while setting, kept until the confirmation matches or differs.
     */
    private String mFirst;
    private TextView mMessage;
    protected int mSetText = R.string.lock_set_passcode;
    protected int mEnterText = R.string.lock_enter_passcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        mMessage = findViewById(R.id.passcode_message);
        // initInput runs before the message is set, so a subclass can change mSetText and
        // mEnterText in it.
        initInput();
        mSetting = getIntent().getBooleanExtra(EXTRA_SET, false) || getSaved().isEmpty();
        mMessage.setText(mSetting ? mSetText : mEnterText);
    }

    protected void initInput() {
        final EditText input = findViewById(R.id.passcode_input);
        findViewById(R.id.passcode_ok).setOnClickListener(v -> {
            onCode(input.getText().toString());
            input.setText("");
        });
    }

    protected String getSaved() {
        return AppSettings.get().getRecoveryPasscode();
    }

    protected void save(String code) {
        AppSettings.get().setRecoveryPasscode(code);
    }

    protected void onCode(String code) {
        if (mSetting) {
            // A short entry is refused without touching mFirst, so it counts as neither the first
            // nor the second entry.
            if (code.length() < 4) {
                mMessage.setText(R.string.lock_too_short);
                return;
            }
            if (mFirst == null) {
                mFirst = code;
                mMessage.setText(R.string.lock_confirm);
                return;
            }
            if (!mFirst.equals(code)) {
                // A mismatch drops the first entry, so the user starts over with two new entries.
                mFirst = null;
                mMessage.setText(R.string.lock_mismatch);
                return;
            }
            save(code);
        } else if (!code.equals(getSaved())) {
            mMessage.setText(R.string.lock_wrong);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }
}
