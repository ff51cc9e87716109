// Stand-in for the akexorcist Localization library's LocalizationService: a Service whose context
// carries the saved app language.
package com.akexorcist.localizationactivity.ui;

import android.app.Service;
import android.content.Context;

import com.akexorcist.localizationactivity.core.LanguageSetting;

public abstract class LocalizationService extends Service {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageSetting.apply(base));
    }
}
