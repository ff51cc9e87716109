/*
 * Runs the User Messaging Platform consent flow and reports its outcome through
 * ConsentInitializationCallback. It refreshes the consent info and shows the form when one is
 * required. When ads are permitted, it initializes the ads SDK through LauncherApplication before
 * reporting true. The static callbackDone flag is shared by the update, form, failure and
 * immediate-check paths, so whichever finishes first reports and the later ones return.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.welrovan.smart.android.LauncherApplication;

public class ConsentHelper {

    /**
     * Static, so repeated calls share it; each call to initConsentForm resets it to false.
     */
    private static boolean callbackDone;

    public static void initConsentForm(final Activity activity, final ConsentInitializationCallback consentInitializationCallback) {

        // Devices below API 21 skip the consent flow and report success straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            consentInitializationCallback.onConsentSuccess(true);
            return;
        }

        try {

            callbackDone = false;

            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);

            consentInformation.requestConsentInfoUpdate(activity, params,
                    //from ConsentInfoUpdateSuccess
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                        try {
                            if (callbackDone) {
                                return;
                            }
                            callbackDone = true;
                            if (consentInformation.canRequestAds()) {
                                consentGranted(activity);
                                consentInitializationCallback.onConsentSuccess(true);
                            } else {
                                //without consent
                                consentInitializationCallback.onConsentSuccess(false);
                            }
                        } catch (Exception ex) {
                            consentInitializationCallback.onConsentSuccess(false);
                        }
                    }),
                    // from ConsentInfoUpdateFailure
                    formError -> {
                        if (callbackDone) {
                            return;
                        }
                        callbackDone = true;
                        consentInitializationCallback.onConsentSuccess(false);
                    });

            // Checked right after the asynchronous request starts, using consent stored from
            // earlier sessions, so a returning user can start ads without waiting for the update.
            if (consentInformation.canRequestAds()) {
                if (callbackDone) {
                    return;
                }
                callbackDone = true;
                consentGranted(activity);
                consentInitializationCallback.onConsentSuccess(true);
            }

        } catch (Exception ignored) {
            // Any exception reports false and marks the flow done, so callbacks that arrive later
            // stay silent.
            consentInitializationCallback.onConsentSuccess(false);
            callbackDone = true;
        }
    }

    private static void consentGranted(Activity activity) {
        try {
            Application application = activity.getApplication();
            // Initializes the ads SDK only when the application is a LauncherApplication; failures
            // are swallowed so the caller still receives its callback.
            if (application instanceof LauncherApplication) {
                ((LauncherApplication) application).initializeMobileAdsSdk();
            }
        } catch (Exception ignored) {
        }
    }

    public interface ConsentInitializationCallback {
        void onConsentSuccess(boolean isSuccess);
    }
}
