/*
 * Feeds a RecyclerView with one or two rows: a Taboola recommendations unit, optionally preceded
 * by a trending-terms header. Two flags pick the row types. While loading is set, every row is the
 * loading view; showHeader puts the header at position 0 and raises the count to 2. showTaboola()
 * turns the header on, ends loading and reports onLoadFinished, while loadMore() switches to
 * loading rows. The latest Taboola widget is kept so its scroll handling can be changed later, and
 * organic Taboola clicks open in FullNewsActivity.
 */
package com.welrovan.smart.android.news.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.android.news.R;
import com.welrovan.smart.android.news.TrendingLayout;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;
import com.taboola.android.utils.TBLSdkDetailsHelper;

import java.util.Date;
import java.util.HashMap;

public class ContentFeedAdapter extends RecyclerView.Adapter<ContentFeedAdapter.BaseHolder> {
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; only their
     * distinctness matters.
     */
    private static int _TYPE_HEADER = 1;
    private static int _TYPE_HEADER_TABOOLA = 6;
    private static int _TYPE_LOADING = 4;

    private final LayoutInflater mInflater;

    private Activity context;
    /**
     * Passed negated to the header as its noPro flag.
     */
    private boolean proInstalled = false;
    private boolean loading = false;
    private String categories = "";
    /**
     * False until showTaboola(); it sets both the item count and whether position 0 is the header.
     */
    private boolean showHeader = false;
    private long lastNewsFeedTime = 0;
    private OnIDocumentClickListener mClickListener;
    /**
     * Overwritten each time a Taboola holder is created, so only the newest widget follows later
     * scroll-mode changes.
     */
    private TBLClassicUnit mGlobalTaboolaView;
    /**
     * Read by each new Taboola widget at creation, and pushed to the current one by
     * enableWidgetScrolling.
     */
    private boolean mEnableWidgetScroll;
    private boolean isProInstalled;

    public boolean isEnableWidgetScroll() {
        return mEnableWidgetScroll;
    }

    /**
     * Stores the mode and applies it to the current widget, if there is one; the progress bar is
     * shown only when enabling.
     */
    public void enableWidgetScrolling(boolean mEnableWidgetScroll) {
        this.mEnableWidgetScroll = mEnableWidgetScroll;
        if (mGlobalTaboolaView != null) {
            if (mEnableWidgetScroll) {
                mGlobalTaboolaView.showProgressBar();
            }
            mGlobalTaboolaView.setInterceptScroll(mEnableWidgetScroll);
            mGlobalTaboolaView.setScrollEnabled(mEnableWidgetScroll);
        }
    }

    private final TBLClassicListener tblClassicListener;

    public ContentFeedAdapter(Activity context, boolean isProInstalled, OnIDocumentClickListener clickListener) {
        this.context = context;
        this.proInstalled = isProInstalled;
        this.mInflater = LayoutInflater.from(context);
        this.mClickListener = clickListener;
        // One listener shared by every Taboola unit this adapter creates.
        this.tblClassicListener = new TBLClassicListener() {
            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
            }

            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String trackingData) {
                // Organic items open in FullNewsActivity and return false; all other items return
                // true.
                if (organic) {
                    FullNewsActivity.openTaboola(context, clickUrl);
                    return false;
                }
                return true;
            }
        };
    }

    public void setProInstalled(boolean proInstalled) {
        this.proInstalled = proInstalled;
    }


    /**
     * After the refresh, the count is 2 and position 0 is the header; mClickListener must be
     * non-null here.
     */
    public void showTaboola() {
        showHeader = true;
        loading = false;
        notifyDataSetChanged();
        mClickListener.onLoadFinished();
    }
    public void removeOnScrollListener(){
    }
    public long getTime() {
        return lastNewsFeedTime;
    }

    public boolean isLoading() {
        return loading;
    }

    public void reload(){
        notifyDataSetChanged();
    }
    /**
     * Every row becomes the loading view until showTaboola clears the flag.
     */
    public void loadMore(){
        this.loading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row without the header (Taboola or loading), two with it.
        if (showHeader)
            return 2;
        else
            return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading overrides position, so with two rows both become loading rows.
        if (loading) {
            return _TYPE_LOADING;
        } else {
            if (position == 0){
                if(showHeader){
                    return _TYPE_HEADER;
                } else {
                    return _TYPE_HEADER_TABOOLA;
                }
            }
            else {
                return _TYPE_HEADER_TABOOLA;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // Only the header needs binding, and each bind asks its TrendingLayout to refresh; that
        // layout reloads only if its cache is old or small.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(!proInstalled);
        }
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == _TYPE_HEADER) {
            return new HeaderHolder(mInflater.inflate(R.layout.holder_content_header, parent, false), !proInstalled, mClickListener);
        } else if (viewType == _TYPE_LOADING) {
            return new BaseHolder(mInflater.inflate(R.layout.holder_content_loading, parent, false));
        } else if (viewType == _TYPE_HEADER_TABOOLA) {
                // The holder's constructor starts the Taboola fetch; the widget is then remembered
                // for enableWidgetScrolling.
                TaboolaHolder taboolaHolder = new TaboolaHolder(mInflater.inflate(R.layout.holder_content_taboola, parent, false), this);
                removeOnScrollListener();
                mGlobalTaboolaView = taboolaHolder.mTaboolaWidget;
                return taboolaHolder;
        } else {
            return new EmptyHolder(mInflater.inflate(R.layout.holder_content_empty, parent, false), this);
        }
    }

    /**
     * Expects seconds since the epoch, which are multiplied by 1000 for millis. The result is
     * formatted relative to now at minute granularity, so a stamp 120 s old yields a phrase like
     * "2 minutes ago".
     */
    public static String getTimeAgo(long timestamp) {
        CharSequence charSequence = DateUtils.getRelativeTimeSpanString(timestamp * 1000, new Date().getTime(), DateUtils.MINUTE_IN_MILLIS);
        return charSequence == null ? "" : charSequence.toString();
    }

    static class HeaderHolder extends BaseHolder {
        private final TrendingLayout mLayout;

        /**
         * Wires the settings button to onItemClick and starts the trending load once per holder;
         * later binds only call update.
         */
        public HeaderHolder(@NonNull View itemView, boolean noPro, OnIDocumentClickListener clickListener) {
            super(itemView);
            mLayout = itemView.findViewById(R.id.trending);
            mLayout.findViewById(R.id.btn_open_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick();
                    }
                }
            });
            // The cast requires the list to be inflated from an Activity context.
            mLayout.create((Activity) itemView.getContext(), noPro);
        }

        public void bind(boolean noPro) {
            mLayout.update(noPro);
        }
    }

    public interface OnIDocumentClickListener {
        void onItemClick();

        void onLoadFinished();
    }

    static class TaboolaHolder extends BaseHolder {

        private final TBLClassicUnit mTaboolaWidget;

        /**
         * Registers the widget on a Taboola classic page with the adapter's shared listener. It
         * then sizes the widget, applies the adapter's current scroll mode and fetches content.
         * Since this all runs in the constructor, each holder fetches once.
         */
        public TaboolaHolder(@NonNull View itemView, ContentFeedAdapter adapter) {
            super(itemView);
            mTaboolaWidget = itemView.findViewById(R.id.taboola_view);

            String pageUrl = "https://play.google.com/store/apps/details?id=com.welrovan.smart.android";
            String pageType = "category";

            Taboola.getClassicPage(pageUrl, pageType).addUnitToPage(
                    mTaboolaWidget,
                    "App Below Main Column Thumbnails",
                    "thumbnails-a",
                    2,
                    adapter.tblClassicListener);

            // Set the layout parameters for the widget
            int heightInPixels = TBLSdkDetailsHelper.getDisplayHeight(itemView.getContext()) * 2;
            // Fixed at twice the display height, for example 4800 px on a 2400 px display;
            // auto-resize is turned off below, so the height stays.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightInPixels);
            mTaboolaWidget.setLayoutParams(lp);
            mTaboolaWidget.setProgressBarEnabled(true);
            mTaboolaWidget.setProgressBarDuration(1f);
            mTaboolaWidget.setProgressBarColor(0xFFDE454E);
            mTaboolaWidget.setAutoResizeHeight(false);
            mTaboolaWidget.setInterceptScroll(adapter.mEnableWidgetScroll);
            mTaboolaWidget.setScrollEnabled(adapter.mEnableWidgetScroll);

            HashMap<String, String> extraProps = new HashMap<>();
            // Set before fetchContent so the fetch uses it.
            extraProps.put("useOnlineTemplate", "true");

            mTaboolaWidget.setUnitExtraProperties(extraProps);


            mTaboolaWidget.fetchContent();
        }
    }

    static class EmptyHolder extends BaseHolder {
        /**
         * The reload button only calls notifyDataSetChanged, so it shows whichever rows the
         * current flags select.
         */
        public EmptyHolder(@NonNull View itemView, ContentFeedAdapter adapter) {
            super(itemView);
            ImageButton btn = itemView.findViewById(R.id.btn_reload);
            btn.setColorFilter(0xFF696969, PorterDuff.Mode.SRC_ATOP);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.reload();
                }
            });
        }
    }

    /**
     * Used as-is for the loading row and as the common type for the other holders.
     */
    static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
