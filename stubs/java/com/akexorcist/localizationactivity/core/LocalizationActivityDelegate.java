// Stand-in for the akexorcist Localization library's LocalizationActivityDelegate: applies the
// saved language to an activity and recreates it when the language changes.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizationActivityDelegate {
    private final Activity activity;
    private final List<OnLocaleChangedListener> listeners = new ArrayList<>();
    private Locale currentLanguage;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public void addOnLocaleChangedListener(OnLocaleChangedListener listener) {
        listeners.add(listener);
    }

    public void onCreate() {
        currentLanguage = getLanguage(activity);
    }

    /** Recreates the activity when the saved language changed while it was in the background. */
    public void onResume(Context context) {
        Locale language = getLanguage(context);
        if (currentLanguage != null && !currentLanguage.equals(language)) {
            currentLanguage = language;
            activity.recreate();
            for (OnLocaleChangedListener listener : listeners) {
                listener.onAfterLocaleChanged();
            }
        }
    }

    public Context attachBaseContext(Context context) {
        return LanguageSetting.apply(context);
    }

    /**
     * Returns the application context unchanged, and getResources below hands resources back
     * untouched; the library's delegate applies the saved language to both.
     */
    public Context getApplicationContext(Context applicationContext) {
        return applicationContext;
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public void setLanguage(Context context, String language) {
        setLanguage(context, new Locale(language));
    }

    public void setLanguage(Context context, String language, String country) {
        setLanguage(context, new Locale(language, country));
    }

    public void setLanguage(Context context, Locale locale) {
        if (locale.equals(getLanguage(context))) {
            return;
        }
        for (OnLocaleChangedListener listener : listeners) {
            listener.onBeforeLocaleChanged();
        }
        LanguageSetting.setLanguage(context, locale);
        currentLanguage = locale;
        activity.recreate();
        for (OnLocaleChangedListener listener : listeners) {
            listener.onAfterLocaleChanged();
        }
    }

    public void setLanguageWithoutNotification(Context context, String language) {
        setLanguageWithoutNotification(context, new Locale(language));
    }

    public void setLanguageWithoutNotification(Context context, String language, String country) {
        setLanguageWithoutNotification(context, new Locale(language, country));
    }

    public void setLanguageWithoutNotification(Context context, Locale locale) {
        LanguageSetting.setLanguage(context, locale);
    }

    /** The saved language, or the device's when none is saved. */
    public Locale getLanguage(Context context) {
        Locale locale = LanguageSetting.getLanguage(context);
        return locale != null ? locale : Locale.getDefault();
    }
}
