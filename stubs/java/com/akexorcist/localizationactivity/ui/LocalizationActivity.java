// Stand-in for the akexorcist Localization library's LocalizationActivity: an Activity shown in
// the saved app language.
package com.akexorcist.localizationactivity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener;

/**
 * Extends plain Activity, where the library's class extends AppCompatActivity, and does not route
 * getApplicationContext or getResources through the delegate.
 */
public abstract class LocalizationActivity extends Activity implements OnLocaleChangedListener {
    private LocalizationActivityDelegate localizationDelegate;

    private LocalizationActivityDelegate delegate() {
        if (localizationDelegate == null) {
            localizationDelegate = new LocalizationActivityDelegate(this);
        }
        return localizationDelegate;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(delegate().attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        delegate().addOnLocaleChangedListener(this);
        delegate().onCreate();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate().onResume(this);
    }

    @Override
    public void onBeforeLocaleChanged() {
    }

    @Override
    public void onAfterLocaleChanged() {
    }
}
