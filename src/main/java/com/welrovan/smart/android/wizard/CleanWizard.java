/*
 * Tracks memory-clean runs and rating answers in shared preferences, and decides when a rating
 * prompt may appear. After a clean, it shows a ripple and toast, or a fading result panel on the
 * launcher. The panel holds either a rating view or a native ad, from Appnext or InMobi, and is
 * hidden by animators whose start delays are worked out from the shared `startTime`. The loaded
 * ads and the AdMob inline banner are kept in static fields so that `releaseAd` can destroy them
 * later, either directly or through `mRunnableClean` posted on the main-thread handler. The AdMob
 * banner is limited to one load per five hours by a stamp kept in memory and in preferences.
 */
package com.welrovan.smart.android.wizard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.BuildConfig;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.blur.RippleLayout;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CleanWizard {

    /**
     * Bound to the main looper, so `releaseAd` posted through it runs on the UI thread alongside
     * the ad views it tears down.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Callers always remove this runnable before posting it, so at most one delayed release is
     * pending at a time.
     */
    private static final Runnable mRunnableClean = CleanWizard::releaseAd;

    /**
     * Start of the current ad request. `showBoostResult` sets it before the Appnext path, and
     * `loadAdnShowInMobi` resets it. All hide delays are measured from it.
     */
    static long startTime = System.currentTimeMillis();

    /**
     * Each answer increments its own counter and stamps its own time. `canShowRate` reads both
     * back to space out later prompts.
     */
    public static void onRateUpdate(Context mContext, boolean isRate) {
        SharedPreferences _pref = mContext.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = _pref.edit();
        if (isRate) {
            editor.putLong("rate_count_yes", _pref.getLong("rate_count_yes", 0) + 1L)
                    .putLong("rate_yes_time", System.currentTimeMillis())
                    .apply();
        } else {
            editor.putLong("rate_count_no", _pref.getLong("rate_count_no", 0) + 1L)
                    .putLong("rate_no_time", System.currentTimeMillis())
                    .apply();
        }
    }

    /**
     * Returns true once the time since the latest answer passes the smallest applicable threshold:
     * 2 h per "no" answer, 5 h per "yes" answer, or 1 h per answer in total. For example, with 10
     * yes and 1 no the thresholds are 2 h, 50 h and 11 h, so 2 h decides. With no answers at all,
     * `lastTime` is 0 and the final check passes.
     */
    private static boolean canShowRate(SharedPreferences _pref) {
        long rateYes = _pref.getLong("rate_count_yes", 0);
        long rateNo = _pref.getLong("rate_count_no", 0);
        long rateYesLastTime = _pref.getLong("rate_yes_time", 0);
        long rateNoLastTime = _pref.getLong("rate_no_time", 0);
        long rateTotal = rateYes + rateNo;
        // Both thresholds are measured from whichever answer came last.
        long lastTime = Math.max(rateYesLastTime, rateNoLastTime);

        long mCurTime = System.currentTimeMillis();

        if (rateNo > 0 && mCurTime - lastTime > rateNo * 2L * 60L * 60L * 1000L) {
            return true;
        }

        if (rateYes > 0 && mCurTime - lastTime > rateYes * 5L * 60L * 60L * 1000L) {
            return true;
        }

        return mCurTime - lastTime > rateTotal * 60L * 60L * 1000L;
    }

    /**
     * @param mContext Context
     * @param result   Cleaned amount
     * @return whether the rate prompt should be shown
     */
    public static boolean onCleanCompleted(Context mContext, long result, boolean autoClean) {
        // Counts runs, adds to a running total, and keeps a per-run amount and time under keys
        // suffixed with the new count (1 for the first run).
        SharedPreferences _pref = mContext.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        long mCurrentScore = _pref.getLong("clean_count", 0);
        long cleanTotal = _pref.getLong("clean_memory_total", 0);
        long lastTime = _pref.getLong("last_time", 0);
        mCurrentScore++;
        SharedPreferences.Editor editor = _pref.edit();
        editor.putLong("clean_memory_total", cleanTotal + result)
                .putLong("clean_memory_index_" + mCurrentScore, result)
                .putLong("time_clean_" + mCurrentScore, System.currentTimeMillis());

        editor.putLong("clean_count", mCurrentScore);

        boolean showRate = false;

        // A prompt needs all of the following: an automatic clean, a result above 150, more than 5
        // h since `getRateView` last stamped `last_time`, and the answer-based spacing in
        // `canShowRate`.
        if (autoClean && result > 150 && System.currentTimeMillis() - lastTime > 5L * 60L * 60L * 1000L) {
            // This reads `_pref` before `apply`, but none of the rate keys are in the pending
            // edit, so the result is unaffected.
            if (canShowRate(_pref)) {
                showRate = true;
            }
        }
        // The counters are saved whether or not a prompt is due.
        editor.apply();
        return showRate;
    }

    public static void showBoostRipple(Launcher mLauncher, String text, View mBooster) {
        // From API 33 only the toast is shown. Older versions also reveal the ripple layer and
        // start a ripple from the booster view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            new CustomToast.Builder(mLauncher).setMessage(text)
                    .setIcon(R.drawable.ic_cleaner_done)
                    .setTop().show();
        } else {
            RippleLayout mRippleLayout = mLauncher.findViewById(R.id.ripple_layout);
            mRippleLayout.setVisibility(View.VISIBLE);
            mRippleLayout.initLayer();
            mRippleLayout.showRipple(mBooster);
            new CustomToast.Builder(mLauncher).setMessage(text)
                    .setIcon(R.drawable.ic_cleaner_done)
                    .setTop().show();
        }
    }

    public static void showBoostResult(Launcher mLauncher, String result, boolean needRate, View mBoosterView) {
        View boosterResultLayout = mLauncher.findViewById(R.id.booster_result);
        int color = ThemeHelper.get().getTheme().getColor("booster_result_text", 0xFF3038C0);
        TextView mTextResult = boosterResultLayout.findViewById(R.id.boost_result);
        FrameLayout adContainer = boosterResultLayout.findViewById(R.id.booster_result_extra);
        mTextResult.setTextColor(color);
        mTextResult.setText(result);
        // The text is refreshed even when the panel is already showing, but the early return keeps
        // a second set of animations from being started on it.
        if (boosterResultLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        View cancel = boosterResultLayout.findViewById(R.id.booster_result_cancel);
        cancel.setVisibility(View.GONE);
        adContainer.removeAllViews();
        boosterResultLayout.setVisibility(View.VISIBLE);
        final RippleLayout mRippleLayout = mLauncher.findViewById(R.id.ripple_layout);
        mRippleLayout.setVisibility(View.VISIBLE);
        mRippleLayout.initLayer();
        // The panel starts fully transparent so that `mAnimIn` fades it in from 0.
        boosterResultLayout.setAlpha(0f);
        AnimatorSet animatorSet = new AnimatorSet();

        Animator mAnimIn = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 0f, 1f);
        mAnimIn.setDuration(1000);
        mAnimIn.setInterpolator(new AccelerateDecelerateInterpolator());
        // The ripple starts only after the one-second fade-in has ended.
        mAnimIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRippleLayout.setVisibility(View.VISIBLE);
                mRippleLayout.showRipple(mBoosterView);
            }
        });

        // Used when there is no ad, or in the rating flow, to run at the end of the sequence.
        Animator mAnimOutImmediately = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
        mAnimOutImmediately.setDuration(1000);
        mAnimOutImmediately.setInterpolator(new DecelerateInterpolator());
        mAnimOutImmediately.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boosterResultLayout.setVisibility(View.GONE);
            }
        });

        // Started on its own, outside `animatorSet`, by the ad loaders, the cancel button and the
        // rating buttons, each of which sets its own start delay first.
        Animator mAnimOutAfterAds = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
        mAnimOutAfterAds.setDuration(1000);
        mAnimOutAfterAds.setInterpolator(new DecelerateInterpolator());
        mAnimOutAfterAds.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boosterResultLayout.setVisibility(View.GONE);
            }
        });


        // Without network, with ads turned off, or below API 21, the panel fades in over 1 s,
        // stays for 3 s (300 + 2700 ms delay), then fades out over 1 s.
        if (!RequestServiceImpl.isNetworkAvailable(mLauncher) || !LauncherApplication.LAUNCHER_SHOW_ADS() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAnimOutImmediately.setStartDelay(300 + 2700);
            adContainer.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            animatorSet.playSequentially(mAnimIn, mAnimOutImmediately);
            animatorSet.start();
            return;
        }

        adContainer.setVisibility(View.VISIBLE);
        adContainer.setAlpha(0f);
        Animator mAnimInAds = ObjectAnimator.ofFloat(adContainer, "alpha", 0f, 1f);
        mAnimInAds.setDuration(1000);
        mAnimInAds.setInterpolator(new AccelerateDecelerateInterpolator());
        // Rating flow: the panel, then the rating view, fade in; the panel fades out 5 s later
        // unless a rating button cancels the set first.
        if (needRate) {
            cancel.setVisibility(View.VISIBLE);
            mAnimOutImmediately.setStartDelay(5000);
            animatorSet.playSequentially(mAnimIn, mAnimInAds, mAnimOutImmediately);
            getRateView(mLauncher, adContainer, mAnimOutAfterAds, animatorSet);
        } else {
            // This 5 s delay is replaced by whichever loader callback later sets its own delay
            // before starting.
            mAnimOutAfterAds.setStartDelay(5000);
            animatorSet.playSequentially(mAnimIn, mAnimInAds);
            startTime = System.currentTimeMillis();
            // `nextInt(4)` yields 0 to 3, so about one call in four goes to Appnext and the rest
            // go to InMobi.
            if (new Random().nextInt(4) == 1) {
                loadAdnShowAppnext(mLauncher, adContainer, cancel, mAnimOutAfterAds, animatorSet);
            } else {
                loadAdnShowInMobi(mLauncher, adContainer, cancel, mAnimOutAfterAds, animatorSet);
            }
        }

        animatorSet.start();
        // Cancel stops the set, fades the panel out after 10 ms, releases the ads on the next
        // main-loop turn, and counts a shown rating prompt as a "no".
        cancel.setOnClickListener(v -> {
            animatorSet.cancel();
            mAnimOutAfterAds.setStartDelay(10);
            mAnimOutAfterAds.start();
            mHandler.removeCallbacks(mRunnableClean);
            mHandler.post(mRunnableClean);
            if (needRate) {
                onRateUpdate(mLauncher, false);
            }
        });
    }

    private static void getRateView(final Launcher mLauncher, FrameLayout mFrameLayout, final Animator mAnimOutAfterAds, final AnimatorSet animatorSet) {
        SharedPreferences _pref = mLauncher.getSharedPreferences("_clean_pref", Context.MODE_PRIVATE);
        // Stamping `last_time` here is what `onCleanCompleted` uses to keep prompts at least 5 h
        // apart.
        _pref.edit().putLong("last_time", System.currentTimeMillis()).apply();
        mFrameLayout.removeAllViews();

        View rateView = mLauncher.getLayoutInflater().inflate(R.layout.layout_boost_rate, mFrameLayout, false);

        // Both buttons cancel the running set before starting the fast fade-out, so the two
        // fade-outs do not overlap.
        rateView.findViewById(R.id.btn_boost_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatorSet.cancel();
                mAnimOutAfterAds.setStartDelay(10);
                mAnimOutAfterAds.start();
                ThemeUtils.openMarketPackage(mLauncher, mLauncher.getPackageName());
                onRateUpdate(mLauncher, true);
            }
        });

        rateView.findViewById(R.id.btn_boost_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animatorSet.cancel();
                mAnimOutAfterAds.setStartDelay(10);
                mAnimOutAfterAds.start();
                onRateUpdate(mLauncher, false);
            }
        });

        mFrameLayout.addView(rateView);
    }

    private static NativeAd _nativeAd;
    private static InMobiNative _inMobiNativeAd;

    /**
     * Destroys and clears every ad held in the static fields. It is called directly on failures
     * and through `mRunnableClean` after display.
     */
    public static void releaseAd() {
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }

        if (_inMobiNativeAd != null) {
            _inMobiNativeAd.destroy();
            _inMobiNativeAd = null;
        }

        if (inlineBannerView != null) {
            inlineBannerView.destroy();
            Log.e("InlineBanner", "Destroy called");
            inlineBannerView = null;
        }
    }

    private static AdView inlineBannerView;

    /**
     * AdMob is used only when enabled and not loaded in the last 5 h. Otherwise InMobi is tried,
     * but only if launcher ads are on.
     */
    public static void loadAdnShowSearchUi(final Launcher mLauncher, final FrameLayout parent) {
        if (LauncherApplication.SHOW_ADMOB() && shouldShowAdMobInline(mLauncher)) {
            showInlineBanner(mLauncher, parent, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e("InlineBanner", "failed to load");
                    // Fall back to InMobi when the AdMob banner fails
                    mLauncher.runOnUiThread(() -> {
                        // Clears the failed banner before InMobi fills the same container.
                        releaseAd();
                        parent.removeAllViews();
                        loadAdnShowInMobi(mLauncher, parent, null, null, null);
                    });
                }
            });
        } else if (LauncherApplication.LAUNCHER_SHOW_ADS()) {
            loadAdnShowInMobi(mLauncher, parent, null, null, null);
        }
    }


    public static void loadAdnShow(final Launcher mLauncher, final FrameLayout parent) {
        if (!LauncherApplication.LAUNCHER_SHOW_ADS()) {
            return;
        }

        // The nulls mean there is no cancel view and no hide animation, so the ad stays until
        // something else clears it.
        loadAdnShowInMobi(mLauncher, parent, null, null, null);
    }


    private static void loadAdnShowAppnext(final Launcher mLauncher, final FrameLayout parent, final View mCancel, final Animator mAnimOutAfterAds, final AnimatorSet animatorSet) {
        if (mLauncher == null || mLauncher.isFinishing()) {
            return;
        }

        // A null hide animator marks the search-screen use, which picks the search placement. The
        // boost flow passes an animator and gets the boost placement.
        NativeAd nativeAd = new NativeAd(mLauncher, mAnimOutAfterAds == null ? "YOUR_APPNEXT_SEARCH_PLACEMENT_ID" : "YOUR_APPNEXT_BOOST_PLACEMENT_ID");
        nativeAd.setPrivacyPolicyColor(Color.TRANSPARENT);
        nativeAd.setPrivacyPolicyPosition(1);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(NativeAd nativeAd, AppnextError appnextError) {
                super.onError(nativeAd, appnextError);
                CleanWizard.releaseAd();
                if (mCancel != null) {
                    mCancel.setVisibility(View.VISIBLE);
                }
                if (mAnimOutAfterAds != null) {
                    // Keeps the panel up until 4 s after `startTime`, with a minimum of 10 ms. For
                    // example, 1500 ms elapsed gives a 2500 ms delay.
                    long timeTagain = Math.max(3500 + 500 - (System.currentTimeMillis() - startTime), 10);
                    mAnimOutAfterAds.setStartDelay(timeTagain);
                    mAnimOutAfterAds.start();
                }
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType appnextAdCreativeType) {
                super.onAdLoaded(nativeAd, appnextAdCreativeType);
                if (mCancel != null) {
                    mCancel.setVisibility(View.VISIBLE);
                }
                // The cancel view is shown before this check, so it still appears if the activity
                // is closing.
                if (mLauncher.isFinishing()) {
                    return;
                }
                getAppnextAdView(mLauncher, parent, nativeAd);
                if (mAnimOutAfterAds != null) {
                    // The ad stays until 10 s after `startTime`. For example, 2000 ms elapsed
                    // gives an 8000 ms delay, and the ads are released at the same moment the
                    // fade-out starts.
                    long timePassed = System.currentTimeMillis() - startTime;
                    long timeLoadAd = 10000 - timePassed;
                    mAnimOutAfterAds.setStartDelay(timeLoadAd);
                    mAnimOutAfterAds.start();
                    mHandler.removeCallbacks(mRunnableClean);
                    mHandler.postDelayed(mRunnableClean, timeLoadAd);
                }
            }
        });
        nativeAd.loadAd(new NativeAdRequest().setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY).setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY));
    }

    public static void loadAdnShowInMobi(final Launcher mLauncher, final FrameLayout parent, final View mCancel, final Animator mAnimOutAfterAds, final AnimatorSet animatorSet) {
        // The reset here makes all the delays below count from this request, not from when the
        // panel opened.
        startTime = System.currentTimeMillis();
        if (mLauncher == null || mLauncher.isFinishing()) {
            return;
        }
        Log.e("INMOBI", "requested at" + startTime);

        // Without the SDK no request goes out, and only the fallback hide below runs.
        if (InMobiSdk.isSDKInitialized()) new InMobiNative(mLauncher, BuildConfig.PLACEMENT_ID_NATIVE, new NativeAdEventListener() {

            @Override
            public void onAdLoadSucceeded(InMobiNative nativeAd, AdMetaInfo adMetaInfo) {
                super.onAdLoadSucceeded(nativeAd, adMetaInfo);
                Log.e("INMOBI", "onAdFetchSuccessful at" + (System.currentTimeMillis() - startTime));
                if (mCancel != null) {
                    mCancel.setVisibility(View.VISIBLE);
                }

                if (mLauncher.isFinishing()) {
                    return;
                }

                getInMobiAdView(mLauncher, parent, nativeAd);

                if (mAnimOutAfterAds != null) {
                    long timePassed = System.currentTimeMillis() - startTime;
                    // Same 10 s window as the Appnext path. Setting the delay and starting again
                    // replaces the 14 s fallback scheduled after `load`.
                    long timeLoadAd = 10000 - timePassed;
                    mAnimOutAfterAds.setStartDelay(timeLoadAd);
                    mAnimOutAfterAds.start();
                    mHandler.removeCallbacks(mRunnableClean);
                    mHandler.postDelayed(mRunnableClean, timeLoadAd);
                }
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                String msg = inMobiAdRequestStatus.getMessage();
                Log.e("INMOBI", inMobiAdRequestStatus.getStatusCode() + " onAdLoadFailed " + msg);
                // Posted to the UI thread because the views, the animators and the static ad
                // fields are touched here.
                mLauncher.runOnUiThread(() -> {
                    releaseAd();
                    // When a hide animator exists (the boost flow), or below API 21, the panel is
                    // hidden. Otherwise the search flow falls back to Appnext, with null animators
                    // that select its search placement.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mAnimOutAfterAds != null) {
                        if (mAnimOutAfterAds != null) {
                            if (mCancel != null) {
                                mCancel.setVisibility(View.VISIBLE);
                            }
                            // Same 4 s rule as the Appnext error path. The running set is
                            // cancelled first so that its own timed steps do not compete with this
                            // fade-out.
                            long timeTagain = Math.max(3500 + 500 - (System.currentTimeMillis() - startTime), 10);
                            if (animatorSet != null && animatorSet.isRunning()) {
                                animatorSet.cancel();
                            }
                            mAnimOutAfterAds.setStartDelay(timeTagain);
                            mAnimOutAfterAds.start();
                        }
                    } else {
                        loadAdnShowAppnext(mLauncher, parent, mCancel, null, null);
                    }
                });
            }
        }).load(mLauncher);
        if (mAnimOutAfterAds != null) {
            // Computed just after `load` returns, so the fallback hide lands about 14 s after
            // `startTime`, and always at least 10 ms away.
            long timeTagain = Math.max(14000 - (System.currentTimeMillis() - startTime), 10);
            mAnimOutAfterAds.setStartDelay(timeTagain);
            mAnimOutAfterAds.start();
        }
    }

    private static void getInMobiAdView(final Launcher mLauncher, FrameLayout parent, final InMobiNative inmobiNativeAd) {
        if (mLauncher.isFinishing()) return;
        // The container is cleared and shown before the readiness check, so an ad that is not
        // ready leaves it empty but visible.
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        // Any previously held InMobi ad is destroyed before this one takes its place in
        // `_inMobiNativeAd`.
        if (_inMobiNativeAd != null) {
            _inMobiNativeAd.destroy();
            _inMobiNativeAd = null;
        }
        if (!inmobiNativeAd.isReady()) {
            return;
        }
        View adView = mLauncher.getLayoutInflater().inflate(R.layout.layout_inmobi_ad, parent, false);
        parent.addView(adView);

        ImageView adIconView = adView.findViewById(R.id.native_ad_icon);
        TextView adTitleView = adView.findViewById(R.id.native_ad_title);
        TextView newsFeedBody = adView.findViewById(R.id.native_ad_body);
        Button adActionButton = adView.findViewById(R.id.native_ad_call_to_action);
        TextView ratingView = adView.findViewById(R.id.native_ad_social_context);

        float rating = inmobiNativeAd.getAdRating();
        // A rating of exactly 0 hides the label with `INVISIBLE`, which keeps its space so the
        // layout does not shift.
        if (rating == 0) {
            ratingView.setVisibility(View.INVISIBLE);
        } else {
            ratingView.setText(rating + "");
        }

        adTitleView.setText(inmobiNativeAd.getAdTitle());
        newsFeedBody.setText(inmobiNativeAd.getAdDescription());

        adActionButton.setText(inmobiNativeAd.getAdCtaText());

        FrameLayout adContent = adView.findViewById(R.id.adContent);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mLauncher.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // The primary view is requested at the full screen width in pixels. It may be null, in
        // which case `adContent` stays empty.
        View primaryView = inmobiNativeAd.getPrimaryViewOfWidth(mLauncher, adContent, parent, displayMetrics.widthPixels);
        if (primaryView != null) {
            adContent.addView(primaryView);
        }

        Glide.with(mLauncher.getApplicationContext())
                .load(inmobiNativeAd.getAdIconUrl())
                .into(adIconView);

        adActionButton.setOnClickListener(v -> inmobiNativeAd.reportAdClickAndOpenLandingPage());
        // Stored only after the view is filled, so `releaseAd` can destroy it later.
        _inMobiNativeAd = inmobiNativeAd;
    }


    private static void getAppnextAdView(Launcher mLauncher, FrameLayout parent, NativeAd nativeAd) {
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        View adView = mLauncher.getLayoutInflater().inflate(R.layout.layout_appnext_ad, parent, false);
        if (_nativeAd != null) {
            _nativeAd.destroy();
            _nativeAd = null;
        }
        ImageView adIconView = adView.findViewById(R.id.native_ad_icon);
        TextView adTitleView = adView.findViewById(R.id.native_ad_title);
        MediaView adCoverMediaView = adView.findViewById(R.id.native_ad_media);
        TextView newsFeedBody = adView.findViewById(R.id.native_ad_body);
        Button adActionButton = adView.findViewById(R.id.native_ad_call_to_action);
        TextView ratingView = adView.findViewById(R.id.native_ad_social_context);

        String rating = nativeAd.getStoreRating();
        // The rating arrives as a string, so "0" with any surrounding spaces counts as no rating.
        if (rating.trim().equals("0")) {
            ratingView.setVisibility(View.INVISIBLE);
        } else {
            ratingView.setText(nativeAd.getStoreRating());
        }

        adTitleView.setText(nativeAd.getAdTitle());
        newsFeedBody.setText(nativeAd.getAdDescription());
        adActionButton.setText(nativeAd.getCTAText());

        nativeAd.setMediaView(adCoverMediaView);
        nativeAd.downloadAndDisplayImage(mLauncher, adIconView, nativeAd.getIconURL());

        List<View> arrayList = new ArrayList<>();
        arrayList.add(adCoverMediaView);
        arrayList.add(adActionButton);
        // Added before the `na_view` lookup below, which searches `parent` and so only finds the
        // inflated view once it is attached.
        parent.addView(adView);
        nativeAd.registerClickableViews(arrayList);
        NativeAdView nativeAdView = parent.findViewById(R.id.na_view);
        nativeAd.setNativeAdView(nativeAdView);
        _nativeAd = nativeAd;
    }

    public static boolean showInlineBanner(Launcher mLauncher, FrameLayout mView, AdListener adListener) {
        mView.removeAllViews();

        Resources resources = mLauncher.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        // 8 dp of padding on the sides and bottom, and 16 dp on top. At density 3.0 that is 24 px
        // and 48 px.
        int pdi = (int) (8 * density);
        mView.setPadding(pdi, pdi * 2, pdi, pdi);
        // The adaptive size takes the width in dp. For example, 1080 px at density 3.0 gives 360
        // dp.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getPortraitInlineAdaptiveBannerAdSize(mLauncher,
                adWidth);

        AdView bAdView = new AdView(mLauncher);
        bAdView.setAdListener(adListener);
        bAdView.setAdUnitId("YOUR_ADMOB_INLINE_AD_UNIT_ID");
        bAdView.setAdSize(adSize);
        mView.addView(bAdView);

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            bAdView.loadAd(adRequest);
        } catch (Exception e) {
            return false;
        }
        inlineBannerView = bAdView;
        setAdMobLoadInline(mLauncher);
        return true;
    }

    private static long lastInlineLoadTime = 0;

    // Inline banner is shown at most once every 5 hours
    private static boolean shouldShowAdMobInline(Context mContext) {
        // A cached time in memory avoids a preferences read. While it is 0, the stored value is
        // read each call, and if that is 0 too, the time since the epoch passes the 5 h check.
        if (lastInlineLoadTime > 0) {
            return System.currentTimeMillis() - lastInlineLoadTime > 5L * 60L * 60L * 1000L;
        } else {
            lastInlineLoadTime = mContext.getSharedPreferences("_inline", Context.MODE_PRIVATE).getLong("time", 0);
            return System.currentTimeMillis() - lastInlineLoadTime > 5L * 60L * 60L * 1000L;
        }
    }

    private static void setAdMobLoadInline(Context mContext) {
        // Updates the in-memory cache and the stored value together, so a restarted process still
        // keeps the 5 h gap.
        lastInlineLoadTime = System.currentTimeMillis();
        SharedPreferences _pref = mContext.getSharedPreferences("_inline", Context.MODE_PRIVATE);
        _pref.edit().putLong("time", lastInlineLoadTime).apply();
    }
}
