/*
 * Builds the news screen around a RecyclerView filled by ContentFeedAdapter, instead of placing a
 * Taboola unit directly. create() wires the search bar and game button to the listener and
 * installs the adapter. When the adapter reports that loading has finished, setupScrollListener()
 * enables scrolling inside the adapter's widget and attaches a single scroll listener, which hides
 * the floating views once the first item leaves the top. onShow() asks the adapter to show its
 * feed, and destroy() has the adapter remove its scroll listener.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebViewCompat;

import com.welrovan.smart.android.news.adapter.ContentFeedAdapter;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;

public class NewsLayoutOld extends FrameLayout {
    private boolean isProInstalled=false;

    /**
     * Performs the same publisher registration as NewsLayout.initTaboola and is not called from
     * this class.
     */
    public static void initTaboola(){
        // Taboola SDK initialization
        TBLPublisherInfo publisherInfo = new TBLPublisherInfo("cmmlauncher-app-android-sdkstandard");
        Taboola.init(publisherInfo);
    }
    public NewsLayoutOld(@NonNull Context context) {
        this(context, null);
    }

    public NewsLayoutOld(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsLayoutOld(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NewsLayoutOld(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_layout_news, this);
    }

    /**
     * Returns false both when no WebView provider package is reported and when the lookup throws.
     */
    private boolean hasWebview(){
        boolean has=false;
        try {
            has=(WebViewCompat.getCurrentWebViewPackage(getContext()) != null);
        }catch (Exception e){
            has=false;
        }
        return has;
    }
    private ContentFeedAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;
    public void create(Activity mContext, IOnNewsLayoutListener mListener) {
        // Reset here so that, after a repeated create(), the next onLoadFinished can attach a
        // scroll listener again.
        scrollSet=false;
        isProInstalled=mListener.isProInstalled();
        btnFab=findViewById(R.id.fab_to_game);
        imgBanner=findViewById(R.id.fab_gamezop_banner);
        btnFab.setImageResource(R.drawable.ic_mt_game);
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

        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // onItemClick maps to the settings action. onLoadFinished triggers the scroll listener, so
        // the floating views only react to scrolling after the adapter's first load.
        mAdapter = new ContentFeedAdapter(mContext,isProInstalled, new ContentFeedAdapter.OnIDocumentClickListener() {
            @Override
            public void onItemClick() {
                mListener.onSearchSetting();
            }

            @Override
            public void onLoadFinished() {
                setupScrollListener(linearLayoutManager);
            }
        });
        // The pro flag is given both to the constructor and to this setter.
        mAdapter.setProInstalled(isProInstalled);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Reports only network availability, the same as NewsLayout.isTaboola.
     */
    public boolean isTaboola(){
        return ((RequestServiceImpl.isNetworkAvailable(getContext())));
    }

    /**
     * Unlike NewsLayout, onPosted runs only once create() has set the adapter and RecyclerView.
     * Before that, the call does nothing at all.
     */
    public void onShow(Runnable onPosted) {
        //Start Taboola Refresh
        if (mAdapter!=null&&mRecyclerView!=null){
            mAdapter.showTaboola();
            onPosted.run();
        }

    }
    private boolean scrollSet=false;
    public void setupScrollListener(LinearLayoutManager manager){
        // scrollSet stops later onLoadFinished callbacks from adding a second listener, and
        // enables widget scrolling only once.
        if(mRecyclerView!=null&&!scrollSet){
            scrollSet=true;
            mAdapter.enableWidgetScrolling(true);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int scrollPosition = manager.findFirstVisibleItemPosition();
                    // Index 0 is the first item. Once it scrolls off the top, the first visible
                    // index becomes 1 or more and both floating views hide.
                    if(scrollPosition>0){
                        btnFab.hide(true);
                        imgBanner.hide(true);
                    }
                    else {
                        btnFab.show(true);
                        imgBanner.show(true);
                    }
                }
            });
        }
    }

    /**
     * Delegates to the adapter and does nothing when called before create().
     */
    public void destroy() {
        if(mAdapter!=null) mAdapter.removeOnScrollListener();
    }


}
