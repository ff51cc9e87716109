/*
 * Shows one page in a WebView, chosen by the integer "action_" extra. A value of 2 loads the
 * bundled licence asset, 0 loads the privacy policy and 1 the terms page, each with a matching
 * title, and any other value loads the FAQ. The up arrow acts as Back.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;

public class WebActivity extends LocalizationActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String url;
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra defaults to 0, which selects the privacy policy.
        int action_type = getIntent().getIntExtra("action_", 0);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (action_type == 2) {
            getActionBar().setTitle(R.string.about_licence);
            webView.loadUrl("file:///android_asset/liecense.html");
        } else {
            // Any value other than 0, 1 or 2, such as 3 or -1, gets the FAQ title and page.
            getActionBar().setTitle(action_type == 0 ? R.string.about_privacy_policy : action_type == 1 ? R.string.about_terms_of_sevices : R.string.setting_title_faq);
            url = action_type == 0 ? "https://launcher.example/privacy-policy/" : action_type == 1 ? "https://www.launcher.example/tos" : "https://www.launcher.example/faq/";
            webView.loadUrl(url);
        }
    }
}
