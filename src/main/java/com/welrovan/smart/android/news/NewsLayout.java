/*
 * Hosts a scrolling news screen made of a search bar, a trending section, a floating game button
 * with a banner, and a Taboola feed unit. After inflation, the host must call create() once with
 * its activity and a listener. create() looks up the child views, routes clicks to the listener,
 * and calls setupTaboola(), which attaches the unit to a classic page and fetches content only
 * when the network is up. onShow() refreshes the feed each time the screen appears and then runs
 * the caller's callback, and destroy() releases the unit. Scrolling the NestedScrollView past 100
 * pixels hides the game button and banner, and scrolling back shows them.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.webkit.WebViewCompat;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLStoriesListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.HashMap;

public class NewsLayout extends FrameLayout {
    /**
     * Copied from the listener in create(). The trending section receives its negation, both at
     * creation and on every onShow().
     */
    private boolean isProInstalled=false;

    /**
     * Registers the publisher with the Taboola SDK. Nothing in this class calls it, so SDK
     * initialization happens separately from view creation.
     */
    public static void initTaboola(){
        // Taboola SDK initialization
        TBLPublisherInfo publisherInfo = new TBLPublisherInfo("cmmlauncher-app-android-sdkstandard");
        Taboola.init(publisherInfo);
    }
    public NewsLayout(@NonNull Context context) {
        this(context, null);
    }

    public NewsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in init(), so the layout's children exist by the time create() looks
     * them up.
     */
    public NewsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NewsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_news, this);
    }

    /**
     * Returns false both when no WebView provider package is reported and when the lookup throws.
     */
    private static boolean hasWebview(Context mContext){
        boolean has=false;
        try {
            has=(WebViewCompat.getCurrentWebViewPackage(mContext) != null);
        }catch (Exception e){
            has=false;
        }
        return has;
    }
    private NestedScrollView mScrollView;
    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;
    private TrendingLayout mLayout;
    /**
     * Assigns the view fields that onShow(), setupTaboola() and the scroll listener rely on, so it
     * has to run before any of them.
     */
    public void create(Activity mContext, IOnNewsLayoutListener mListener) {
        isProInstalled=mListener.isProInstalled();
        mScrollView=findViewById(R.id.scroll_news);
        linTaboola=findViewById(R.id.lin_in_taboola);
        mTaboolaWidget = findViewById(R.id.taboola_view);
        btnFab=findViewById(R.id.fab_to_game);
        imgBanner=findViewById(R.id.fab_gamezop_banner);
        btnFab.setImageResource(R.drawable.ic_mt_game);
        mLayout= findViewById(R.id.trending);
        // The settings button is looked up inside the trending section, not across the whole
        // layout.
        mLayout.findViewById(R.id.btn_open_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSearchSetting();
            }
        });
        // Passes true when the pro app is not installed.
        mLayout.create(mContext,!isProInstalled);
        btnFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               mListener.onSwithToGameClicked();
            }
        });

        TextView mSearchBar= findViewById(R.id.mt_searchbar);
        mSearchBar.setTextColor(0xFF595959);
        mSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSearchClicked();
            }
        });
        // Runs after linTaboola and mTaboolaWidget are assigned above, because setupTaboola
        // returns early when either one is null.
        setupTaboola(mContext);

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY is in pixels. For example, 101 hides both floating views while 100 or
                // less shows them, and one of the two calls is made on every scroll event.
                if (scrollY > 100) {
                    btnFab.hide(true);
                    imgBanner.hide(true);
                } else {
                    btnFab.show(true);
                    imgBanner.show(true);
                }
            }
        });

    }

    private View linTaboola;
    /**
     * Despite the name, this only reports whether the network is available.
     */
    public boolean isTaboola(){
        return ((RequestServiceImpl.isNetworkAvailable(getContext())));
    }

    private void setupTaboola(Activity mContext) {
        if(mTaboolaWidget==null||linTaboola==null) return;
        TBLStoriesListener mListener=new TBLStoriesListener() {
            @Override
            public boolean onItemClick(String itemId, String itemTitle, String url, boolean organic, String partner) {
                // Non-organic items return true and are left to the SDK. Organic items are opened
                // through FullNewsActivity.openTaboola, and false is returned for them.
                if (!organic)
                {
                    return true;
                }
                else {
                    // Shadows the outer mContext and uses the view's own context instead. The
                    // click is dropped when that context is not an Activity.
                    Activity mContext=getContext() instanceof Activity?(Activity) getContext():null;
                    if(mContext!=null) FullNewsActivity.openTaboola(mContext,url);
                }

                return false;
            }

            // This and the remaining callbacks only call the default implementation and log at
            // error level under the "TABOOLA" tag.
            @Override
            public void onStoriesViewLoaded() {
                super.onStoriesViewLoaded();

                Log.e("TABOOLA","onStoriesViewLoaded");
            }

            @Override
            public void onUpdateContentCompleted() {
                super.onUpdateContentCompleted();
                Log.e("TABOOLA","onUpdateContentCompleted");
            }

            @Override
            public void onAdReceiveSuccess() {
                super.onAdReceiveSuccess();
                Log.e("TABOOLA","onAdReceiveSuccess");
            }

            @Override
            public void onAdReceiveFail(String error) {
                super.onAdReceiveFail(error);
                Log.e("TABOOLA","onAdReceiveFail:"+error);
            }

            @Override
            public void onEvent(int eventTypeId, String eventName) {
                super.onEvent(eventTypeId, eventName);
                Log.e("TABOOLA","onEvent: "+eventTypeId+" ,data:"+eventName);
            }

            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
                Log.e("TABOOLA","onTaboolaWidgetOnTop");
            }

            @Override
            public void onStoriesError(String errorMessage) {
                super.onStoriesError(errorMessage);
                Log.e("TABOOLA","onStoriesError");
            }

            @Override
            public void onResize(int height) {
                super.onResize(height);
                Log.e("TABOOLA","onResize");
            }
        };
        // The page URL, unit name, placement and mode are passed as given to addUnitToPage, and
        // the listener above receives the unit's events.
        TBLClassicPage classicPage = Taboola.getClassicPage("https://play.google.com/store/apps/details?id=com.welrovan.smart.android", "category");
        String publisherName = "App Below Main Column Thumbnails";
        String placementName = "thumbnails-a";
        int placementMode = 3;
        classicPage.addUnitToPage(mTaboolaWidget, publisherName, placementName, placementMode, mListener);
        // Sets a fixed height of twice the display height, so a 2000-pixel display gives a
        // 4000-pixel unit. Auto-resize is switched off below, so this height is kept.
        int height=TBLSdkDetailsHelper.getDisplayHeight(mContext)*2;
        FrameLayout.LayoutParams mParam=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        mTaboolaWidget.setLayoutParams(mParam);
        mTaboolaWidget.setProgressBarEnabled(true);
        mTaboolaWidget.setProgressBarDuration(1f);
        mTaboolaWidget.setProgressBarColor(0xFFDE454E);
        mTaboolaWidget.setAutoResizeHeight(false);
        // onShow() sets these two scroll settings again on every refresh.
        mTaboolaWidget.setInterceptScroll(true);
        mTaboolaWidget.setScrollEnabled(true);
        HashMap<String, String> extraProperties = new HashMap<>();
        extraProperties.put("useOnlineTemplate", "true");

        mTaboolaWidget.setUnitExtraProperties(extraProperties);
        // When the app is offline at setup, the whole Taboola container is hidden instead of
        // fetching. onShow() later shows it and fetches once the network is back.
        if(RequestServiceImpl.isNetworkAvailable(getContext())) {
            mTaboolaWidget.fetchContent();
            Log.e("TABOOLA","mTaboolaWidget loading=>");
        }
        else {
            linTaboola.setVisibility(View.GONE);
        }

    }
    private TBLClassicUnit mTaboolaWidget;
    /**
     * Runs on each appearance of the screen. The feed refresh depends on connectivity, but the
     * trending update and onPosted always run, provided create() has already assigned mLayout.
     */
    public void onShow(Runnable onPosted) {
        //Start Taboola Refresh
        if(linTaboola!=null) {
            if(RequestServiceImpl.isNetworkAvailable(getContext())) {
                if(mTaboolaWidget!=null) {
                    mTaboolaWidget.showProgressBar();
                    mTaboolaWidget.setInterceptScroll(true);
                    mTaboolaWidget.setScrollEnabled(true);
                }
                // A hidden container, such as one hidden while offline, is made visible and
                // fetched from scratch. A visible container instead asks the unit to update its
                // content.
                if(linTaboola.getVisibility()!=View.VISIBLE){
                    linTaboola.setVisibility(View.VISIBLE);
                    if(mTaboolaWidget!=null) mTaboolaWidget.fetchContent();
                }
                else {
                    if(mTaboolaWidget!=null) mTaboolaWidget.updateContent();
                }

            }
            else linTaboola.setVisibility(View.GONE);
        }

        mLayout.update(!isProInstalled);
        // Runs last, after the refresh requests have been made.
        onPosted.run();
    }

    /**
     * Releases only the Taboola unit. The scroll listener and the other views are left as they
     * are.
     */
    public void destroy() {
        if(mTaboolaWidget!=null) mTaboolaWidget.onDestroy();
    }
}
