package com.welrovan.smart.android.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The reader's WebView: scripts and page storage on (news and game pages need them), web links
 * stay inside the view and other schemes (market:, mailto:, tel:) go to the apps that own them.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }
        });
    }

    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        // False lets the WebView load the page itself.
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) return false;
        try {
            // NEW_TASK because the view's context need not be an activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
        // True even when no app takes the link, so the WebView never loads that scheme itself.
        return true;
    }
}
