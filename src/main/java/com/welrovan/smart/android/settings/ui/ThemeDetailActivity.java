/*
 * Shows the theme detail screen from the base class and fills the ad_parent container with a
 * banner once the base class reports the theme loaded. getThemeModel resolves the theme from
 * intent extras in a fixed order and hands the result to the reader. Banner loading tries InMobi
 * first when its SDK is initialized; if the SDK is not ready or the load fails, it falls back to
 * an Appnext banner on Lollipop and later. Each live banner is held in a field so that failure
 * callbacks and onDestroy can destroy it.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class ThemeDetailActivity extends BaseThemeDetailActivity {

    /**
     * Each banner field holds the live banner of its kind and is set to null after it is destroyed
     * by a failure callback; onDestroy nulls appNextBanner after destroying it.
     */
    private InMobiBanner bannerAd;
    private BannerView appNextBanner;
    private FrameLayout adParent;

    @Override
    protected void finishOnDelete() {
        finish();
    }

    @Override
    protected void onLoaded(AppModel app) {
        // Every load notification reloads the banner; loadBanner first empties the container, so
        // repeated calls do not stack banners.
        loadBanner();
    }

    @Override
    protected void getThemeModel(ThemeUtils.ThemeReader reader) {
        try {
            // Precedence is the theme_package extra, then a serialized THEME extra, then the
            // locally stored theme.
            if (getIntent().hasExtra("theme_package")) {
                ThemeUtils.get().getThemeByPackage(getApplicationContext(), getIntent().getStringExtra("theme_package"), reader);
            } else {
                ThemeEntity themeModel = getIntent().hasExtra("THEME") ? ThemeEntity.fromString(getIntent().getStringExtra("THEME")) : LocalThemeManager.getMyTheme(getApplicationContext());
                reader.onTheme(themeModel);
            }
        } catch (Exception e) {
            // Any exception, including a failed parse of the THEME string, is reported as
            // onTheme(null), so readers must handle a null theme.
            reader.onTheme(null);
        }

    }

    private void loadBanner() {
        adParent = findViewById(R.id.ad_parent);
        // The container is cleared even when ads are disabled, so no old banner stays visible.
        adParent.removeAllViews();
        if (!LauncherApplication.LAUNCHER_SHOW_ADS())
            return;
        loadInMobiBanner();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (appNextBanner != null) {
            appNextBanner.destroy();
        }
        appNextBanner = null;
        super.onDestroy();
    }

    private void loadInMobiBanner() {
        // Without an initialized InMobi SDK, InMobi is skipped entirely.
        if (!InMobiSdk.isSDKInitialized()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                loadAppNextBanner();
            return;
        }
        adParent.removeAllViews();

        //Now you are ready to create a Banner Ad
        bannerAd = new InMobiBanner(this, BuildConfig.PLACEMENT_ID_BANNER);
        bannerAd.setListener(new BannerAdEventListener() {
            @Override
            public void onAdLoadFailed(final InMobiBanner inMobiBanner, final InMobiAdRequestStatus requestStatus) {
                super.onAdLoadFailed(inMobiBanner, requestStatus);
                // View changes and the fallback are posted with runOnUiThread, because views must
                // be changed on the main thread.
                runOnUiThread(() -> {
                    adParent.removeAllViews();
                    if (bannerAd != null) {
                        bannerAd.destroy();
                    }
                    bannerAd = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        loadAppNextBanner();
                });
            }
        });


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The scale factor is the screen width divided by 320, so the banner fills the screen
        // width and keeps a 320:50 ratio. On a 1080 px screen the factor is 3.375, the width is
        // 1080 and the height is (int) 168.75, which is 168.
        float density = outMetrics.widthPixels / 320f;
        int width = (int) (320 * density);
        int height = (int) (50 * density);

        bannerAd.setBannerSize(width, height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        adParent.addView(bannerAd, params);

        bannerAd.load();
    }

    private void loadAppNextBanner() {
        adParent.removeAllViews();
        appNextBanner = new BannerView(this);
        appNextBanner.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
        appNextBanner.setBannerSize(BannerSize.BANNER);
        appNextBanner.setBannerListener(new BannerListener() {
            @Override
            public void onError(AppnextError appnextError) {
                super.onError(appnextError);
                // No further fallback follows an Appnext error, so the container is left empty.
                runOnUiThread(() -> {
                    if (appNextBanner != null)
                        appNextBanner.destroy();
                    appNextBanner = null;
                    adParent.removeAllViews();
                });
            }

            @Override
            public void onAdLoaded(String s, AppnextAdCreativeType appnextAdCreativeType) {
                super.onAdLoaded(s, appnextAdCreativeType);
            }
        });
        // The banner wraps its content and is centered horizontally in the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        adParent.addView(appNextBanner, layoutParams);
        BannerAdRequest bannerAdRequest = new BannerAdRequest();
        appNextBanner.loadAd(bannerAdRequest);
    }

}
