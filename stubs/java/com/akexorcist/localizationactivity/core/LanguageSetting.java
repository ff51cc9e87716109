// Stand-in for the akexorcist Localization library's LanguageSetting: keeps the app language the
// user chose and applies it to a context.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageSetting {
    private static final String PREFERENCE = "localization_language";
    private static final String KEY_LANGUAGE = "language";

    /** The saved language, or null when none is saved. */
    public static Locale getLanguage(Context context) {
        String tag = preferences(context).getString(KEY_LANGUAGE, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public static void setLanguage(Context context, Locale locale) {
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    public static void clear(Context context) {
        preferences(context).edit().remove(KEY_LANGUAGE).apply();
    }

    /** The context with the saved language in its configuration; the context itself when none. */
    public static Context apply(Context context) {
        Locale locale = getLanguage(context);
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }
}
