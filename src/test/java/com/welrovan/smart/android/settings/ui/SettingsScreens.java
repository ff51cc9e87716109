package com.welrovan.smart.android.settings.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Opens the settings screen as the app does, optionally on one row (EXTRA_ID). */
final class SettingsScreens {

    static ActivityController<SettingsActivity> open(int rowId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // 0 means no row, so EXTRA_ID is left out and the list shows alone.
        if (rowId != 0) {
            intent.putExtra(SettingsActivity.EXTRA_ID, rowId);
        }
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // Idling makes the fragments and dialogs posted during setup exist before the caller
        // looks.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks item which of the dialog on top, once it shows. */
    static AlertDialog choose(int which) {
        // Idling first makes a dialog posted by the previous click exist; idling again lets the
        // item's effects run.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        idle();
        return dialog;
    }
}
