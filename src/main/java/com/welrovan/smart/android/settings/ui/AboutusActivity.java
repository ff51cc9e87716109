package com.welrovan.smart.android.settings.ui;

import android.content.Intent;
import android.os.Bundle;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;

/**
 * The about screen opened from the settings list: the privacy policy, terms and licence, each
 * opened in WebActivity (action_ 0, 1 and 2).
 */
public class AboutusActivity extends LocalizationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // The order matters: index i is the action_ extra, so privacy is 0, terms 1 and licence 2.
        int[] rows = {R.id.about_privacy_policy, R.id.about_terms_of_sevices, R.id.about_licence};
        for (int i = 0; i < rows.length; i++) {
            // Copied to an effectively final local so each lambda keeps its own index.
            int action = i;
            findViewById(rows[i]).setOnClickListener(v ->
                    startActivity(new Intent(this, WebActivity.class).putExtra("action_", action)));
        }
    }
}
