/*
 * Drives the passcode and pattern screens under Robolectric by typing into their views and
 * dispatching touches. It reads each outcome from whether the activity is finishing, its result
 * code or the message view. The passcode test sets a code through an EXTRA_SET instance and then
 * checks it in a second, plain instance, so the code the setter stores must be readable by the
 * verifier within the same test. The pattern test seeds the recovery pattern through AppSettings
 * before the activity is built.
 */
package com.welrovan.smart.android.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    /**
     * Sets the input text and then clicks OK, the same two steps a user takes, so each call is one
     * complete submission.
     */
    private static void enter(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.passcode_input)).setText(code);
        activity.findViewById(R.id.passcode_ok).performClick();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.passcode_message)).getText().toString();
    }

    @Test
    public void setPasscodeThenOnlyTheRightOneVerifies() {
        Intent set = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class)
                .putExtra(PasscodeActivity.EXTRA_SET, true);
        Activity setter = Robolectric.buildActivity(PasscodeActivity.class, set).setup().get();
        // A two-digit code is refused with the too-short message, and the screen keeps waiting for
        // input.
        enter(setter, "12");
        assertEquals(setter.getString(R.string.lock_too_short), message(setter));
        enter(setter, "1234");
        // A confirmation that differs from the first entry (1234 then 1235) leaves the screen
        // open, and the test then repeats a matching pair to finish.
        enter(setter, "1235");
        assertFalse(setter.isFinishing());
        enter(setter, "1234");
        enter(setter, "1234");
        assertTrue(setter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setter).getResultCode());

        // Built without EXTRA_SET, so this instance checks the entered code against the one the
        // setter just stored; a wrong code shows the wrong-code message.
        Activity verifier = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        enter(verifier, "4321");
        assertFalse(verifier.isFinishing());
        assertEquals(verifier.getString(R.string.lock_wrong), message(verifier));
        enter(verifier, "1234");
        assertTrue(verifier.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verifier).getResultCode());
    }

    /**
     * Sends a DOWN at the first cell, a MOVE for each later cell and an UP that repeats the last
     * cell, so cells.length + 1 events in all. Each point is the centre of a cell in a 3x3 grid
     * numbered row by row from 0: cell 5 is column 5 % 3 = 2, row 5 / 3 = 1. The view must already
     * have a non-zero size, or every point collapses to the origin.
     */
    private static void draw(PatternView view, int... cells) {
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, (cell % 3 + .5f) * w, (cell / 3 + .5f) * h, 0));
        }
    }

    @Test
    public void patternIsReadFromTheDotsTouched() {
        // The stored pattern is compared with the sequence of touched cells: 0, 1, 2, 4 must leave
        // the activity open, and 0, 1, 2, 5 must set RESULT_OK.
        AppSettings.get().setRecoveryPattern("0125");
        Activity activity = Robolectric.buildActivity(PatternActivity.class).setup().get();
        PatternView pattern = activity.findViewById(R.id.passcode_pattern);
        draw(pattern, 0, 1, 2, 4);
        assertFalse(activity.isFinishing());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
