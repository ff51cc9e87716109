/*
 * Robolectric tests that drive SplashActivity as a user would: ticking the agreement, tapping
 * Launch, granting permissions, opening the permission read-more dialog and tapping the privacy
 * link. Each test then checks which activity starts next and what ends up in AppSettings and
 * ThemeUtils. setUp starts the local servers before any activity is built. startSplash waits for
 * the app's background queue and main looper, so assertions see the views after their loads
 * finish. Two tests go through StartApp.icon and StartApp.launch to check that the app icon routes
 * to the splash only while the first launch is pending.
 */
package com.welrovan.smart.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.widget.ExpandableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    /**
     * Runs before every test. The server start is skipped after its first call in the JVM, so app
     * is the only per-test state set here.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. settle then drains the
     * background executor and idles the main looper, so work the splash begins on load has landed
     * before the caller looks at its views.
     */
    private SplashActivity startSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIns.settle();
        return splash;
    }

    /**
     * Grants the five runtime permissions plus any extras passed in; an empty more adds nothing.
     * Drawing over other apps is a special access that grantPermissions does not cover, so it is
     * switched on separately through ShadowSettings.
     */
    private void grantAll(String... more) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app).grantPermissions(more);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Ticks the agreement, taps Launch and lets the closing animation run out. */
    private Intent agreeAndLaunch(SplashActivity splash) {
        ((CheckBox) splash.findViewById(R.id.cb_agr)).setChecked(true);
        splash.findViewById(R.id.btn_launch).performClick();
        // Advancing the paused main looper's clock by three seconds lets the delayed start of the
        // next activity happen. Without it, getNextStartedActivity would see nothing yet and
        // return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchNeedsAgreementThenConsentAndPermissionsBeforeTheLauncher() throws Exception {
        SplashActivity splash = startSplash();
        View launch = splash.findViewById(R.id.btn_launch);
        View permissions = splash.findViewById(R.id.permission_layout);

        // Without the agreement ticked, Launch only shows a toast and the permission panel stays
        // hidden.
        launch.performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, permissions.getVisibility());

        // Cleared here so that a true value at the assertion below can only come from the
        // consented tap that follows.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "mobileAdsInitialized", false);
        ((CheckBox) splash.findViewById(R.id.cb_agr)).setChecked(true);
        // With the agreement ticked, a tap while permissions are still missing opens the
        // permission panel instead of leaving.
        launch.performClick();
        assertEquals(View.VISIBLE, permissions.getVisibility());
        assertTrue("consent starts the ad SDKs", LauncherApplication.SHOW_ADMOB());

        grantAll();
        // Once every permission is held, the same tap skips the panel and plays the closing
        // animation before starting the home screen.
        Intent home = agreeAndLaunch(splash);
        AnimationDrawable closing = (AnimationDrawable) ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable();
        // Frame count of the closing animation drawable left on the splash image after the tap.
        assertEquals(67, closing.getNumberOfFrames());
        // Resolving through the package manager checks where Android would actually send the
        // intent, however the intent names its target.
        ResolveInfo target = app.getPackageManager().resolveActivity(home, 0);
        assertEquals(Launcher.class.getName(), target.activityInfo.name);
        assertFalse(AppSettings.get().isAppFirstLaunch());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchWithAQueuedThemeEndsOnTheHomeWithTheThemeAndTheIconKeepsIt() throws Exception {
        String theme = "com.example.theme.blue";
        Intent apply;
        // The queue file is read only below API 30.
        int sdk = Build.VERSION.SDK_INT;
        // Restored in the finally block so the changed SDK level cannot leak into later tests that
        // read the same static field.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            grantAll(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The queue file is JSON with a queue_package key, placed on external storage where
            // the splash reads it; the storage grant above lets the splash read it.
            File dir = new File(Environment.getExternalStorageDirectory(), ".cmm_launcher");
            dir.mkdirs();
            try (FileWriter out = new FileWriter(new File(dir, ".theme"))) {
                out.write("{\"queue_package\":\"" + theme + "\"}");
            }
            // The splash is built inside the try so it reads the file while SDK_INT still reports
            // API 29.
            apply = agreeAndLaunch(startSplash());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ApplyThemeActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(theme, apply.getStringExtra("package"));

        // Building the activity applies the queued theme: the icon pack setting and the theme
        // package both become the queued package.
        ApplyThemeActivity activity = Robolectric.buildActivity(ApplyThemeActivity.class, apply).setup().get();
        assertEquals(theme, AppSettings.get().getIconPack());
        assertEquals(theme, ThemeUtils.get().getThemePackage(app));
        // StartApp.launch stops after onCreate when an activity finishes there, so a home that
        // stays open no longer sends the user back to the splash.
        Launcher home = (Launcher) StartApp.launch(app, shadowOf(activity).getNextStartedActivity());
        assertFalse(home.isFinishing());
        assertFalse(AppSettings.get().isAppFirstLaunch());

        // A later icon tap must leave the applied icon pack unchanged.
        Intent icon = StartApp.icon(app);
        assertFalse(StartApp.launch(app, icon).isFinishing());
        assertEquals(theme, AppSettings.get().getIconPack());
    }

    @Test
    public void readMoreListsThePermissionSectionsAndExpandsOneOnATap() throws Exception {
        SplashActivity splash = startSplash();
        splash.findViewById(R.id.btn_permission_read).performClick();
        // Idling lets the dialog show before ShadowDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableLayout sections = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.el);
        // Parent and child row per section; storage is left out from API 33 on.
        assertEquals(12, sections.getChildCount());
        assertEquals(app.getString(R.string.permission_title_location),
                ((TextView) sections.getChildAt(2).findViewById(R.id.tvParent)).getText().toString());
        assertEquals(View.GONE, sections.getChildAt(3).getVisibility());
        // Tapping a parent row makes the child row right after it visible.
        sections.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, sections.getChildAt(3).getVisibility());
    }

    @Test
    public void savedLanguageIsAppliedToTheActivityResources() throws Exception {
        // Stored before the activity is built, so that creating it applies the saved locale to its
        // resources.
        LanguageSetting.setLanguage(app, new Locale("hi"));
        SplashActivity splash = startSplash();
        assertEquals("hi", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void iconRunsTheSplashOnTheFirstLaunchOnlyAndKeepsTheAppliedTheme() throws Exception {
        Intent icon = StartApp.icon(app);
        Launcher first = (Launcher) StartApp.launch(app, icon);
        // While the first launch is pending, the launcher finishes in onCreate and hands over to
        // the splash.
        assertTrue(first.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        grantAll();
        agreeAndLaunch(startSplash());

        // Set between the two launches to check that the second launch leaves the icon pack as it
        // is.
        AppSettings.get().setIconPack("com.example.theme.blue");
        Launcher second = (Launcher) StartApp.launch(app, icon);
        // Lets the home screen's background loads finish before its state is checked.
        StandIns.settle();
        assertFalse(second.isFinishing());
        assertEquals("com.example.theme.blue", AppSettings.get().getIconPack());
    }

    /**
     * Native graphics give the TextView a real text layout, which getLayout and the offset and
     * line measurements below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnTheAgreementsPrivacyPolicyOpensThatPage() throws Exception {
        SplashActivity splash = startSplash();
        TextView agreement = splash.findViewById(R.id.textview_agreement);
        Spanned text = (Spanned) agreement.getText();
        URLSpan privacy = text.getSpans(0, text.length(), URLSpan.class)[0];
        Layout layout = agreement.getLayout();
        // One character past the span start lands inside the link rather than on its edge.
        int offset = text.getSpanStart(privacy) + 1;
        int line = layout.getLineForOffset(offset);
        // Padding is added because layout coordinates start inside the padding, while touch
        // coordinates start at the view's edge. y is the middle of the link's line.
        float x = agreement.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = agreement.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down and an up at the same point, fifty milliseconds apart, which the view's link
        // handling treats as a tap on the span.
        agreement.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        agreement.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent page = shadowOf(splash).getNextStartedActivity();
        // The privacy link opens as a plain VIEW intent on its URL.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://launcher.example/privacy-policy/", page.getDataString());
    }
}
