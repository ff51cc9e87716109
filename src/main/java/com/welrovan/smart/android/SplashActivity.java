/*
 * Runs the launcher's first screen: it plays a logo frame animation, requires the agreement box,
 * collects consent, then walks the user through storage, overlay and write-settings permissions.
 * The queued package read in onCreate decides where the screen goes next. With a package,
 * openActivity hands it to ApplyThemeActivity; without one, the icon pack falls back to this app
 * and the home launcher opens. start() is the single funnel reached from the launch button, the
 * skip button, the storage dialog, onResume and the permission callbacks. Its starting flag lets
 * it run once and blocks back presses afterwards.
 */
package com.welrovan.smart.android;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.backup.Crash;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.utils.ConsentHelper;
import com.welrovan.smart.android.utils.PermisssionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends LocalizationActivity implements PermisssionUtils.IOnPermissionActivity {

    private AnimationDrawable revAnimation;
    private ImageView imageLogo;
    private CheckBox checkBoxAgreement;
    private View permissionLayout;
    private Button btnSkip, btnLaunch;
    /**
     * Queued package from ProUtils; null or empty means no theme is waiting, which makes
     * openActivity go to launch() instead.
     */
    String packageName;
    /**
     * Set when the storage dialog issues a request, so onResume can continue the flow once the
     * user returns from the system prompt.
     */
    private boolean permissionRequested = false;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    public void requestPermission() {
        // When no ask is needed, this returns without showing the dialog or calling start().
        if (!PermisssionUtils.shouldAskPermission()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_dialog_title) + " " +getString(R.string.permission_title_storage))
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    // A true result means a request is pending, so the flag hands continuation to
                    // onResume or onRequestPermissionsResult; a false result starts right away.
                    if (PermisssionUtils.onWallpaperPermission(this)) {
                        permissionRequested = true;
                        return;
                    }
                    start();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only below Android 13 is WRITE_EXTERNAL_STORAGE checked here. The flag is cleared before
        // the check, so a denial does not re-trigger start() on every later resume.
        if (permissionRequested && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionRequested = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // With no queued package, the icon pack defaults to this app's own package and themes are
        // initialised; start() repeats the same check before leaving.
        ProUtils.INSTANCE.getQueuePackage(getApplicationContext(), s -> {
            packageName = s;
            if (packageName == null || packageName.isEmpty()) {
                AppSettings.get().setIconPack(getPackageName());
                ThemeHelper.init(getApplicationContext());
            }
            return null;
        });

        Crash.checkCountry(getApplicationContext());

        imageLogo = findViewById(R.id.splash_image);
        checkBoxAgreement = findViewById(R.id.cb_agr);
        permissionLayout = findViewById(R.id.permission_layout);
        // Hidden until postConsent finds permissions missing on the first tap of the launch
        // button.
        permissionLayout.setVisibility(View.GONE);
        btnLaunch = (Button) findViewById(R.id.btn_launch);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        TextView agreementTextView = findViewById(R.id.textview_agreement);
        agreementTextView.setLinksClickable(true);
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn_permission_read).setOnClickListener(v -> PermisssionUtils.showReadMoreDialog(this));

        // Invisible rather than gone, so it keeps its layout space until postConsent reveals it.
        btnSkip.setVisibility(View.INVISIBLE);
        btnSkip.setOnClickListener(v -> {
            // From Android 13 storage is not requested at all; on 6 to 12 a missing write
            // permission routes through the dialog, and older versions start directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                start();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermisssionUtils.hasPermission(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission();
                    return;
                }
            }
            start();
        });
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(true);
        Resources res = getResources();
        // 67 frames of 35 ms each give about 2345 ms per run when every frame resolves, which fits
        // inside the 2500 ms delay in start().
        int animationStop = 67;
        for (int i = 1; i <= animationStop; i++) {
            String logoName = "animation_logo_" + String.format("%d", i);
            int resId = res.getIdentifier(logoName, "drawable", getPackageName());
            if (resId == 0) {
                // Falls back to the same drawable name in packageName's package; frames found in
                // neither are skipped, so the animation holds only the resolved frames.
                resId = res.getIdentifier(packageName + ":drawable/" + logoName, null, null);
            }
            if (resId != 0) {
                animation.addFrame(res.getDrawable(resId), 35);
            }
        }

        revAnimation = new AnimationDrawable();
        revAnimation.setOneShot(true);
        // Same frames in descending order, kept in a field so start() can play the logo backwards
        // on exit.
        for (int i = animationStop; i >= 1; i--) {
            String logoName = "animation_logo_" + String.format("%d", i);
            int resId = res.getIdentifier(logoName, "drawable", getPackageName());
            if (resId == 0) {
                resId = res.getIdentifier(packageName + ":drawable/" + logoName, null, null);
            }
            if (resId != 0) {
                revAnimation.addFrame(res.getDrawable(resId), 35);
            }
        }
        imageLogo.setImageDrawable(animation);

        // start the animation
        imageLogo.post(animation::start);
    }

    /**
     * Set on the first start() call and not reset in this class; it swallows back presses and
     * repeated start() calls during the exit animation.
     */
    private boolean starting = false;

    @Override
    public void onBackPressed() {
        if (starting) {
            return;
        }
        super.onBackPressed();
    }

    public void openActivity(String pack) {
        // The splash's steps are done either way; with no queued package the home launcher opens
        // directly.
        AppSettings.get().setAppFirstLaunch(false);
        if (pack == null || pack.isEmpty()) {
            launch();
            return;
        }

        // The chosen package travels to ApplyThemeActivity as the "package" extra, and this screen
        // finishes so back cannot return to it.
        Intent intentMain = new Intent(this, ApplyThemeActivity.class).
                putExtra("package", pack);
        startActivity(intentMain);
        finish();
    }

    public void onLaunch(View v) {
        if (!checkBoxAgreement.isChecked()) {
            Toast.makeText(this, "To use CMM Launcher, you must read and agree our Privacy Policy & TOS", Toast.LENGTH_SHORT).show();
            return;
        }

        // postConsent runs from the consent callback whatever the result holds.
        ConsentHelper.initConsentForm(this, result -> postConsent());
    }

    private void postConsent() {
        // Two-stage button: the first tap with missing permissions reveals the permission layout
        // and skip button and relabels launch as continue; the next tap issues the request.
        if (!hasPermissions()) {
            if (permissionLayout.getVisibility() == View.GONE) {
                permissionLayout.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
                btnLaunch.setText(R.string.btn_continue);
            } else {
                requestPermisssion();
            }
            return;
        }

        start();
    }

    public void start() {
        if (starting) {
            return;
        }
        starting = true;
        // Fades the launch button over 300 ms while the reversed logo plays, then openActivity
        // runs 2500 ms later on the main thread.
        btnLaunch.animate().alpha(0).setDuration(300).start();
        imageLogo.setImageDrawable(revAnimation);
        imageLogo.post(() -> {
            revAnimation.start();
            if (packageName == null || packageName.isEmpty()) {
                AppSettings.get().setIconPack(getPackageName());
                ThemeHelper.init(getApplicationContext());
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> openActivity(packageName), 2500);
        });
    }

    private void launch() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TASK together with NEW_TASK replaces the current task, so the splash is not left
        // beneath the home screen.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mainIntent.setPackage(this.getPackageName());
            // Restricting the HOME intent to this package resolves to this app's own home
            // activity; if that throws, the Launcher class is targeted explicitly. finally closes
            // the splash on both paths.
            startActivity(mainIntent);
        } catch (Exception ignored) {
            ComponentName defaultLauncher = new ComponentName(this.getApplicationContext(), com.welrovan.smart.android.Launcher.class);
            mainIntent.setComponent(defaultLauncher);
            startActivity(mainIntent);
        } finally {
            finish();
        }
    }

    @Override
    public void requestPermisssion() {
        // Issues the combined request only while permissions are still off; a true result replays
        // the skip button's path.
        if (!PermisssionUtils.hasAllPermissionEnabled(this)) {
            if (PermisssionUtils.onApplyAllPermissionRequest(this)) {
                btnSkip.performClick();
            }
        }
    }

    @Override
    public boolean hasPermissions() {
        return PermisssionUtils.hasAllPermission(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!PermisssionUtils.hasAllPermission(this)) {
            // A request code below the overlay constant may reopen the overlay screen, while a
            // result coming back with that code or higher moves on to the write-settings check,
            // which follows the same rule with its own constant.
            if (!PermisssionUtils.canDraw(this) && requestCode < REQUEST_CODE_PERMISSIONS_OVERLAY) {
                PermisssionUtils.startOverdraw(this);
            } else if (!PermisssionUtils.canWrite(this) && requestCode < REQUEST_CODE_PERMISSIONS_WRITE) {
                PermisssionUtils.startWrite(this);
            } else {
                hasPermissions();
            }
        }

        // Once everything is granted, the button label returns from continue to the splash text.
        if (PermisssionUtils.hasAllPermission(this)) {
            btnLaunch.setText(R.string.btn_splash);
        }
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // Returns false for every request.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The shared handler sees the result first, before the branches below decide what to open
        // next.
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // storage permission request issued from the wallpaper dialog
        if (REQUEST_CODE_PERMISSIONS_WALL == requestCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                permissionRequested = false;
                start();
            }
            return;
        }

        // Otherwise the missing grants are chased one at a time in order: overlay, then write
        // settings, then an alert covering the rest.
        if (PermisssionUtils.hasAllPermissionEnabled(this)) {
            PermisssionUtils.onApplyAllPermissionRequest(this);
        } else {
            if (!PermisssionUtils.hasAllPermission(this)) {
                if (!PermisssionUtils.canDraw(this)) {
                    PermisssionUtils.startOverdraw(this);
                } else if (!PermisssionUtils.canWrite(this)) {
                    PermisssionUtils.startWrite(this);
                } else if (!hasPermissions()) {
                    PermisssionUtils.showAlertForAllOther(this);
                }
            }
        }

        if (PermisssionUtils.hasAllPermission(this)) {
            btnLaunch.setText(R.string.btn_splash);
        }
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for every request.
        return false;
    }
}
