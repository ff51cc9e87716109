/*
 * Reuses PasscodeActivity's flow with the recovery pattern as the secret, so a pattern needs at
 * least four dots.
 */
package com.welrovan.smart.android.lock;

import android.view.View;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * PasscodeActivity's flow for the recovery pattern, drawn on a PatternView.
 */
public class PatternActivity extends PasscodeActivity {

    @Override
    protected void initInput() {
        // These are set here because onCreate calls initInput before reading the texts. The text
        // field and OK button are hidden, and each finished pattern goes to onCode.
        mSetText = R.string.lock_set_pattern;
        mEnterText = R.string.lock_enter_pattern;
        findViewById(R.id.passcode_input).setVisibility(View.GONE);
        findViewById(R.id.passcode_ok).setVisibility(View.GONE);
        PatternView pattern = findViewById(R.id.passcode_pattern);
        pattern.setVisibility(View.VISIBLE);
        pattern.setOnPatternListener(this::onCode);
    }

    @Override
    protected String getSaved() {
        return AppSettings.get().getRecoveryPattern();
    }

    @Override
    protected void save(String code) {
        AppSettings.get().setRecoveryPattern(code);
    }
}
