package com.welrovan.smart.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"): starts the stand-in servers, launches the app's
 * MAIN/LAUNCHER activity as Android does from its icon, plays the host's part (system permission
 * prompts and settings screens answered yes) and writes a PNG of each screen to target/screens/.
 * Not part of the test suite: run it with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Relative to the working directory, which is the module directory under Maven.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        StandIns.start();
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent icon = icon(app);
        // Without an activity for these actions, the splash's requests to open the special-access
        // screens would resolve to nothing.
        installSettingsApp(app);
        // The icon opens the home screen, which hands the first launch to the splash.
        Activity home = launch(app, icon);
        // The home screen finished in onCreate and left the splash as its next started activity.
        Activity splash = launch(app, shadowOf(home).getNextStartedActivity());
        StandIns.settle();
        shot(splash.getWindow().getDecorView(), "1-splash");

        ((CheckBox) splash.findViewById(R.id.cb_agr)).setChecked(true);
        splash.findViewById(R.id.btn_launch).performClick();
        // With the agreement ticked, this tap shows the permission layout.
        shot(splash.getWindow().getDecorView(), "2-permissions");

        splash.findViewById(R.id.btn_permission_read).performClick();
        idle();
        Dialog readMore = ShadowDialog.getLatestDialog();
        shot(readMore.getWindow().getDecorView(), "3-read-more");
        readMore.dismiss();

        // The user asks for the permissions; the host's prompts and settings screens say yes.
        splash.findViewById(R.id.btn_launch).performClick();
        ShadowActivity host = shadowOf(splash);
        ShadowActivity.IntentForResult shown;
        // Answers every for-result start in order. A permission request is granted and reported
        // with new int[n], which is all zeros, the value of PERMISSION_GRANTED.
        while ((shown = host.getNextStartedActivityForResult()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(shown.intent.getAction())) {
                ShadowActivity.PermissionsRequest request = host.getLastRequestedPermission();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            } else {
                // The overlay flag is set before the result is delivered, so the result handler
                // already sees the access as granted.
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(shown.intent.getAction())) {
                    ShadowSettings.setCanDrawOverlays(true);
                }
                host.receiveResult(shown.intent, Activity.RESULT_OK, null);
            }
        }
        // Every for-result start also appears on the plain started list. That list is drained so
        // the loop below sees only what this last launch starts.
        while (host.getNextStartedActivity() != null) {
            // The prompts and settings screens above, already answered.
        }

        splash.findViewById(R.id.btn_launch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = host.getNextStartedActivity();
        // Follows the chain of started activities until one starts nothing. Each screen is saved
        // as 4-<class name>.
        while (next != null) {
            Activity activity = launch(app, next);
            String name = activity.getClass().getSimpleName();
            shot(activity.getWindow().getDecorView(), "4-" + name);
            next = shadowOf(activity).getNextStartedActivity();
        }

        // Once the first launch is done, the icon opens the home screen directly.
        Activity again = launch(app, icon);
        shot(again.getWindow().getDecorView(), "5-again-" + again.getClass().getSimpleName());
    }

    /** The device's settings app, which opens the special-access screens. */
    private static void installSettingsApp(Application app) {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        filter.addAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        filter.addAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a data scheme in the filter, an intent matches only if it carries a package: URI.
        filter.addDataScheme("package");
        packages.addIntentFilterForActivity(settings, filter);
    }

    /** What the app's icon sends; also used by SplashActivityTest and HomeScreenTest. */
    static Intent icon(Application app) {
        // setPackage limits resolution to this app's own launcher activity.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    /** Starts what the intent resolves to, as Android does; also used by SplashActivityTest. */
    static Activity launch(Application app, Intent intent) throws Exception {
        // The intent must resolve: a null ResolveInfo fails here.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate goes no further, as on Android.
        if (!controller.get().isFinishing()) {
            // No saved state, as on a fresh start.
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(View view, String name) throws Exception {
        // Lets pending layout passes and animations run before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.jumpDrawablesToCurrentState();
        // createBitmap rejects a zero width or height. A view that was never laid out gives a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }
}
