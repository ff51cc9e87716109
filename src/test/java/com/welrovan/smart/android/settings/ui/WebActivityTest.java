/*
 * Robolectric test of WebActivity. For each action number from 0 to 3 it starts the activity with
 * that int in the "action_" extra, then checks the URL its WebView last loaded and the action bar
 * title.
 */
package com.welrovan.smart.android.settings.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.welrovan.smart.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsThePageOfItsAction() {
        String[][] pages = {
                {"0", "https://launcher.example/privacy-policy/", "Privacy policy"},
                {"1", "https://www.launcher.example/tos", "Terms of service"},
                {"2", "file:///android_asset/liecense.html", "Licences"},
                {"3", "https://www.launcher.example/faq/", "FAQ"},
        };
        for (String[] page : pages) {
            // The action is parsed from the table row and passed as an int, the type the other
            // tests read back with getIntExtra.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                    .putExtra("action_", Integer.parseInt(page[0]));
            WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(page[1], shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
            // getActionBar is the framework action bar, not a support one.
            assertEquals(page[2], activity.getActionBar().getTitle().toString());
        }
    }
}
