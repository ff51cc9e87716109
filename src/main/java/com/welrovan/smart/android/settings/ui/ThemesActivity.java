package com.welrovan.smart.android.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.utils.AppOpenManager2;
import com.welrovan.smart.android.utils.Log;

/**
 * The theme store: the four theme pages, search with rewarded ads, and pro themes unlocked by a
 * rewarded video (AdMob when it serves, else IronSource). Opened from the settings, the themes
 * strip and the promo notification, whose "THEME" is opened at once.
 */
public class ThemesActivity extends ThemesCollectionActivity implements AppOpenManager2.OnAdDismissListener {
    private RewardAdCallback rewardCallback;
    private boolean rewardEarned;
    private LevelPlayRewardedVideoListener rewardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
        ((LauncherApplication) getApplication()).showOpenAd(this);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        // One listener lives for the activity's whole life, so onResume can reinstall the same
        // object.
        rewardListener = new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
            }

            @Override
            public void onAdUnavailable() {
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                // runOnUiThread keeps report, and the dialog callback it runs, on the main thread
                // whichever thread the SDK calls from.
                runOnUiThread(() -> report(false));
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // Only records the reward. The result goes out on close, with whatever
                // rewardEarned holds by then.
                rewardEarned = true;
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                runOnUiThread(() -> report(rewardEarned));
            }
        };
        // The promo notification sends the theme with "FROM"; it opens through the same gate as a
        // tap in the list.
        if (savedInstanceState == null && getIntent().hasExtra("THEME")) {
            // Only runs on the first creation, so a recreated activity does not open the theme a
            // second time.
            Log.i("ThemesActivity", "onCreate", "FROM:" + getIntent().getStringExtra("FROM"));
            ThemeEntity theme = ThemeEntity.fromString(getIntent().getStringExtra("THEME"));
            // A null from fromString is ignored, and the store opens as usual.
            if (theme != null) {
                openThemeDetail(theme);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK holds one listener and search sets its own: the store's takes it back here.
        IronSource.setLevelPlayRewardedVideoListener(rewardListener);
    }

    @Override
    public Intent getSearchIntent() {
        return new Intent(this, SearchThemesActivity.class);
    }

    @Override
    protected void cancelRewardCallback() {
        // report drops any result that arrives after this, such as a video closing after its
        // dialog was cancelled.
        rewardCallback = null;
    }

    @Override
    protected void startWatch(RewardAdCallback callback) {
        rewardCallback = callback;
        // Reset for each attempt so a reward from an earlier video does not count.
        rewardEarned = false;
        if (LauncherApplication.SHOW_ADMOB()) {
            // A fresh ad is loaded on every attempt; nothing is kept between attempts.
            RewardedAd.load(this, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    noAd();
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Reports whatever rewardEarned holds at dismissal; with no reward the
                            // dialog gets false.
                            report(rewardEarned);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            noAd();
                        }
                    });
                    // The reward listener only sets the flag. The dialog hears the result on
                    // dismissal.
                    rewardedAd.show(ThemesActivity.this, rewardItem -> rewardEarned = true);
                }
            });
        } else if (IronSource.isRewardedVideoAvailable()) {
            // The result comes back through rewardListener's onAdClosed or onAdShowFailed.
            IronSource.showRewardedVideo("PremiumTheme");
        } else {
            // Loads one for the next try; this one ends unrewarded.
            IronSource.loadRewardedVideo();
            noAd();
        }
    }

    private void noAd() {
        Toast.makeText(this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
        report(false);
    }

    /** Hands the result to the waiting dialog once; a cancelled dialog gets nothing. */
    private void report(boolean rewarded) {
        RewardAdCallback callback = rewardCallback;
        // Cleared before the call, so a second signal for the same attempt reaches no one and the
        // dialog hears once.
        rewardCallback = null;
        if (callback != null) {
            callback.onComplete(rewarded);
        }
    }

    // ---- App-open ad: LauncherApplication's AppOpenManager2 paces it ----
    @Override
    public void onAdDismissed() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void adShowed(boolean isShown) {
    }
}
