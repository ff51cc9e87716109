/*
 * Opens web pages either in a Custom Tab or inside this activity's AdvancedWebView. The static
 * launchers build a CustomTabsIntent and, when CustomTabActivityHelper.canChromeTabOpen accepts
 * it, launch the URL in the package CustomTabsHelper picks. Otherwise they start this activity
 * with a title and a URL in the intent extras. openGameZop(Activity) reads a stored game URL from
 * private preferences and shows a consent dialog before opening it, until the user has agreed with
 * the box ticked. Once started, the activity reads the two extras, loads the URL into the WebView
 * and mirrors load progress into a progress bar.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.theme.utils.CustomTabActivityHelper;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class FullNewsActivity extends LocalizationActivity {
    private AdvancedWebView mView;
    private ProgressBar mProgress;
    /**
     * Intent extra keys shared by the static launchers, which write them, and onCreate, which
     * reads them.
     */
    private static final String EXTRA_TITLE = "news_title";
    private static final String EXTRA_URL = "news_url";

    /**
     * Either check alone is enough: a Custom Tabs package reported by CustomTabActivityHelper, or
     * an installed browser reported by CustomTabsHelper.
     */
    public static boolean hasChrome(Context mContext){
        return (CustomTabActivityHelper.getCustomTabsPackage(mContext)!=null)||(CustomTabsHelper.isChromeInstalled(mContext));
    }

    public static void openGameZop(Activity launcher){
        SharedPreferences pref = launcher.getSharedPreferences("GameZop", Context.MODE_PRIVATE);
        String gameUrl=pref.getString("url","");
        // Nothing happens when no URL is stored, because the default "" fails the prefix test. Any
        // other value not starting with "http" fails it too, while "https" values pass.
        if(!gameUrl.startsWith("http")) return;
        boolean acceptedEula=pref.getBoolean("eula_accepted",false);
        // Only the agree button below writes this flag, using the box's checked state. Agreeing
        // with the box unticked opens the game this time but shows the dialog again next time.
        if(acceptedEula){
            open(launcher,gameUrl);
        }
        else {
            LayoutInflater inflater = launcher.getLayoutInflater();
            View dialogView = null;
            dialogView = inflater.inflate(R.layout.dialog_notice, null);
            CheckBox checkBox=dialogView.findViewById(R.id.check);
            // "Read more" opens the bundled agreement page in this activity and leaves the dialog
            // open behind it.
            dialogView.findViewById(R.id.readmore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDisclaimer(launcher);
                }
            });
            // The dialog is built before the buttons are wired, because their listeners capture it
            // in order to dismiss it.
            AlertDialog dialog = new AlertDialog.Builder(launcher)
                    .setView(dialogView)
                    .setTitle(R.string.game_title)
                    .create();
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    pref.edit().putBoolean("eula_accepted",checkBox.isChecked()).apply();
                    open(launcher,gameUrl);
                }
            });
            dialog.show();
        }

    }

    /**
     * Tries a Custom Tab with a hidden URL bar, no title and a fixed toolbar color. If
     * canChromeTabOpen rejects it, the URL opens in the in-app WebView through the private
     * openGameZop overload.
     */
    private static void open(Activity launcher,String gameUrl){
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setShowTitle(false).setToolbarColor(0xFF303F9F)
                .build();
        if (CustomTabActivityHelper.canChromeTabOpen(launcher,customTabsIntent, gameUrl)) {
            Uri uri = Uri.parse(gameUrl);
            // Pins the intent to the package CustomTabsHelper picks, so launchUrl targets that
            // browser instead of letting the system choose one.
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(launcher));
            customTabsIntent.launchUrl(launcher, uri);
        } else {
            openGameZop(launcher,gameUrl);
        }
    }

    /**
     * Uses the same Custom Tab setup and WebView fallback as open().
     */
    private static void launchQureka(Activity launcher, String gameUrl) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setShowTitle(false).setToolbarColor(0xFF303F9F)
                .build();
        if (CustomTabActivityHelper.canChromeTabOpen(launcher,customTabsIntent, gameUrl)) {
            Uri uri = Uri.parse(gameUrl);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(launcher));
            customTabsIntent.launchUrl(launcher, uri);
        } else {
            openGameZop(launcher,gameUrl);
        }
    }
    /**
     * Uses a default-styled Custom Tab. The fallback passes an empty title, so the page's own
     * title later replaces it in onReceivedTitle.
     */
    public static void openTaboola(Activity launcher,String url){

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.canChromeTabOpen(launcher,customTabsIntent, url)) {
            Uri uri = Uri.parse(url);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(launcher));
            customTabsIntent.launchUrl(launcher, uri);
        } else {
            Intent intent = new Intent(launcher, FullNewsActivity.class);
            intent.putExtra(EXTRA_TITLE, "");
            intent.putExtra(EXTRA_URL, url);
            launcher.startActivity(intent);
        }

    }

    /**
     * Unlike the public openGameZop(Activity), this overload skips preferences and the dialog and
     * opens the given URL here under a fixed title.
     */
    private static void openGameZop(Activity launcher, String gameUrl) {
        Intent intent = new Intent(launcher, FullNewsActivity.class);
        intent.putExtra(EXTRA_TITLE, "GameZop");
        intent.putExtra(EXTRA_URL, gameUrl);
        launcher.startActivity(intent);
    }

    private static void openDisclaimer(Activity launcher) {
        Intent intent = new Intent(launcher, FullNewsActivity.class);
        intent.putExtra(EXTRA_TITLE, launcher.getString(R.string.read_title));
        intent.putExtra(EXTRA_URL, "file:///android_asset/eula.html");
        launcher.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_news);
        mProgress=findViewById(R.id.progress_news);
        String title=getIntent().getStringExtra(EXTRA_TITLE);
        String url=getIntent().getStringExtra(EXTRA_URL);
        // getActionBar() returns null when the theme has no platform action bar, and then both the
        // title and the hiding step are skipped.
        if(getActionBar()!=null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(title);
            // A URL containing either substring gets the full screen with no action bar.
            if(url!=null&&(url.contains("gamezop")||url.contains("qureka"))) getActionBar().hide();
        }
        // initView must run first, because it assigns mView, which loadUrl dereferences.
        initView(title);
        mView.loadUrl(url);
    }
    private void initView(String title){
        mView=findViewById(R.id.newswebview);
        mView.setHapticFeedbackEnabled(true);
        mView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 as the page loads.
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);
                // Only an empty launcher title lets the page title take over. For example,
                // openTaboola passes "", and the bar then shows the loaded page's own title.
                if(title.isEmpty()){
                    if(getActionBar()!=null&&newTitle!=null)getActionBar().setTitle(newTitle);
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity pauses and resumed after it resumes, mirroring
        // the lifecycle order.
        if(mView!=null)mView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mView!=null)mView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView and deletes the "webviewCache.db" database before the superclass
        // teardown runs.
        if(mView!=null)mView.destroy();
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and closes the activity only when there
        // is no page to return to.
        if(mView.canGoBack())mView.goBack();
        else super.onBackPressed();
    }
}
