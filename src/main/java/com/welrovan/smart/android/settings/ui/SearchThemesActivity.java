/*
 * Adds rewarded-video ads to the search themes screen, using AdMob or IronSource and reporting the
 * result through RewardAdCallback.onComplete(boolean). setupRecyclerView starts IronSource and
 * installs its listener, and startWatch is the entry point for each request. When
 * LauncherApplication.SHOW_ADMOB() is false, startWatch only shows or loads IronSource video.
 * Otherwise it shows a loaded AdMob ad, or calls loadRewardVideo, whose onAdLoaded calls
 * startWatch again. The AdMob state lives in mRewardedAd, hasRewardVideoLoaded and rewardEarned,
 * and the IronSource state in mISCallback and isHasISRewardedVideo.
 */
package com.welrovan.smart.android.settings.ui;

import android.util.Log;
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
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

public class SearchThemesActivity extends SearchThemeActivity {
    private RewardedAd mRewardedAd;
    /**
     * loadingRewarded stops a second AdMob load from starting while one is in progress.
     */
    private boolean loadingRewarded = false;
    private boolean hasRewardVideoLoaded = false;
    private boolean rewardEarned = false;

    /**
     * On the first AdMob-mode request with no loaded ad, an AdMob load starts even if IronSource
     * already has a video. Later requests show the IronSource video when one is available.
     */
    private boolean isFirstTimeReward = true;
    /**
     * Set by the IronSource reward event and reported when that ad closes. It is cleared before
     * each IronSource attempt.
     */
    private boolean isHasISRewardedVideo = false;

    private ThemesCollectionActivity.RewardAdCallback mISCallback;
    @Override
    protected void cancelRewardCallback() {
        // With no callback stored, later IronSource close or failure events are not reported to
        // anyone.
        mISCallback = null;
    }

    /**
     * Both the flag and the ad object are needed, because the reward listener clears the flag before
     * dismissal clears the ad.
     */
    public boolean isRewardVideoLoaded() {
        return hasRewardVideoLoaded && mRewardedAd != null;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // IronSource is started for rewarded video before initRewardListener installs its
        // listener.
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
        initRewardListener();
    }

    protected void loadRewardVideo(ThemesCollectionActivity.RewardAdCallback callback) {
        // The request is dropped while a load is running or an ad is ready. It is also dropped
        // when ads are off or there is no network, and in these cases the callback is not called
        // here.
        if (!loadingRewarded && !isRewardVideoLoaded()) {
            if(LauncherApplication.LAUNCHER_SHOW_ADS() && RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
                loadingRewarded = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(this, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        mRewardedAd = null;
                        hasRewardVideoLoaded = false;
                        loadingRewarded = false;
                        callback.onComplete(false);
                        Toast.makeText(SearchThemesActivity.this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        hasRewardVideoLoaded = true;
                        loadingRewarded = false;
                        // After loading, startWatch runs again with the same callback; in AdMob
                        // mode it now finds mRewardedAd set and shows the ad.
                        startWatch(callback);
                    }
                });
            }
        }
    }

    @Override
    protected void startWatch(ThemesCollectionActivity.RewardAdCallback callback) {
        // Clearing the stored IronSource callback first stops a late event from an earlier ad from
        // answering this request.
        mISCallback = null;
        if(!LauncherApplication.SHOW_ADMOB()) {
            isHasISRewardedVideo = false;
            if (IronSource.isRewardedVideoAvailable()) {
                mISCallback = callback;
                IronSource.showRewardedVideo("PremiumTheme");
            } else {
                IronSource.loadRewardedVideo();
                callback.onComplete(false);
                Toast.makeText(this, "Ad not loaded yet", Toast.LENGTH_SHORT).show();
            }
        }else {
            if (mRewardedAd != null) {
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The result is the flag set by the show listener, so closing before the
                        // reward reports false.
                        callback.onComplete(rewardEarned);
                        hasRewardVideoLoaded = false;
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // The flag and the dead ad are cleared, so the next request loads a new ad.
                        callback.onComplete(false);
                        hasRewardVideoLoaded = false;
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
                // Reset before showing, so a reward from an earlier ad cannot count for this one.
                rewardEarned = false;
                mRewardedAd.show(this, rewardItem -> {
                    hasRewardVideoLoaded = false;
                    rewardEarned = true;
                });
            } else {
                rewardEarned = false;
                hasRewardVideoLoaded = false;
                if (RequestServiceImpl.isNetworkAvailable(getApplicationContext())) {
                    isHasISRewardedVideo = false;
                    if( IronSource.isRewardedVideoAvailable()
                            && !isFirstTimeReward){
                        mISCallback = callback;
                        IronSource.showRewardedVideo("PremiumTheme");
                    }else {
                        // Both networks start loading. The AdMob load ends in onAdLoaded, which
                        // calls startWatch again and shows the ad, and the IronSource video is
                        // kept for a later request.
                        isFirstTimeReward = false;
                        loadRewardVideo(callback);
                        IronSource.loadRewardedVideo();
                    }
                } else {
                    // With no network, only a toast is shown and the callback is not called.
                    Toast.makeText(this, com.welrovan.smart.android.R.string.no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    private void initRewardListener(){
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.e("ISADS","onAdAvailable");
            }

            @Override
            public void onAdUnavailable() {
                Log.e("ISADS","onAdUnavailable");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                Log.e("ISADS","onAdOpened");
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                // IronSource callbacks may arrive off the main thread, so the result is posted to the
                // UI thread, where the callback is checked as the task runs.
                runOnUiThread(() -> {
                    if (mISCallback != null) mISCallback.onComplete(false);
                });
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // A reward counts only while a request is waiting on IronSource.
                if(mISCallback!=null){
                    isHasISRewardedVideo = true;
                }
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log.e("ISADS","onAdClosed");
                // The reward flag is reported here, so a close without onAdRewarded gives false.
                runOnUiThread(() -> {
                    if (mISCallback != null) mISCallback.onComplete(isHasISRewardedVideo);
                });
            }
        });
    }
}
