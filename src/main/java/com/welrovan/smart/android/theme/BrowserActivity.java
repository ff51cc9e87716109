/*
 * Runs web searches in an in-app page. A query from the box, or the keyword extra that openKeyword
 * passes, is turned by searchUrl into the chosen engine's address and loaded into the web view.
 * Back steps through the page's history before leaving. The trending chips are built once in
 * onCreate and refreshed on every resume.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.LauncherApplication;
import com.welrovan.smart.android.news.AdvancedWebView;
import com.welrovan.smart.android.news.SearchTrendingLayout;
import com.welrovan.smart.android.search.provider.SearchProvider;
import com.welrovan.smart.android.settings.SearchSettings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web search: a query box and the trending-search chips over a page showing the results of the
 * search engine chosen in the search settings.
 */
public class BrowserActivity extends LocalizationActivity {
    public static final String EXTRA_KEYWORD = "keyword";

    /** Search addresses by engine name, in the search settings' order; the keyword is appended. */
    private static final Map<String, String> ENGINES = new LinkedHashMap<>();

    static {
        // Insertion order is the priority order searchUrl walks, so Bing is checked first and
        // PlayStore last.
        ENGINES.put("Bing", "https://www.bing.com/search?q=");
        ENGINES.put("DuckDuckGo", "https://duckduckgo.com/?q=");
        ENGINES.put("Google", "https://www.google.com/search?q=");
        ENGINES.put("Qwant", "https://www.qwant.com/?q=");
        ENGINES.put("StartPage", "https://www.startpage.com/do/search?query=");
        ENGINES.put("Wikipedia", "https://en.wikipedia.org/wiki/Special:Search?search=");
        ENGINES.put("Yahoo", "https://search.yahoo.com/search?p=");
        ENGINES.put("PlayStore", "https://play.google.com/store/search?c=apps&q=");
    }

    private AdvancedWebView mWebView;
    private SearchTrendingLayout mTrending;

    public static void openKeyword(Activity activity, String keyword) {
        activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra(EXTRA_KEYWORD, keyword));
    }

    /**
     * The first engine turned on in the search settings ("searchenable-<name>", defaults as the
     * settings screen shows them), else Google.
     */
    public static String searchUrl(String keyword) {
        // Google is the fallback when no engine is enabled.
        String url = ENGINES.get("Google");
        for (Map.Entry<String, String> engine : ENGINES.entrySet()) {
            // Each name's default is whether SearchProvider lists it as enabled by default. With
            // nothing stored, Bing and DuckDuckGo read false and Google reads true, so Google
            // wins; enabling Bing makes it win instead, since it comes earlier.
            if (SearchSettings.get().getBool("searchenable-" + engine.getKey(),
                    SearchProvider._defaultsEnabled.contains(engine.getKey()))) {
                url = engine.getValue();
                break;
            }
        }
        // The keyword is percent-encoded after the engine's query prefix, so "cats & dogs" becomes
        // "cats%20%26%20dogs".
        return url + Uri.encode(keyword);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mWebView = findViewById(R.id.browser_web);
        mTrending = findViewById(R.id.browser_trending);
        mTrending.create(this);
        EditText query = findViewById(R.id.browser_query);
        query.setOnEditorActionListener((v, actionId, event) -> {
            String text = v.getText().toString().trim();
            // Only the IME search action with non-blank text is handled; returning false leaves
            // every other action to the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH || text.isEmpty()) return false;
            search(text);
            return true;
        });
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // A keyword from the intent is shown in the box and searched at once; otherwise the box
        // takes focus for typing.
        if (keyword != null && !keyword.isEmpty()) {
            query.setText(keyword);
            search(keyword);
        } else {
            query.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTrending.update(!LauncherApplication.isProInstalled);
    }

    private void search(String keyword) {
        mWebView.loadUrl(searchUrl(keyword));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) mWebView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
