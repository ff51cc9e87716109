/*
 * Shows trending search terms as colored, clickable tags in a flow layout, and hides itself when
 * there are none. create() must run before update(), because the tag rebuild uses mFlowLayout,
 * which is null until create() looks it up. Each update() reuses the cached list if it is
 * non-empty and under five minutes old; otherwise it asks TrendsApiFactory for terms and rebuilds
 * the tags from the callback. The list and its load time are the state shared by both paths.
 * Tapping a tag opens its text as a keyword in BrowserActivity while the network is available.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.news.trends.TrendsApiFactory;
import com.welrovan.smart.android.news.trends.TrendsCallback;
import com.welrovan.smart.android.theme.BrowserActivity;
import com.welrovan.smart.android.theme.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SearchTrendingLayout extends FrameLayout {
    /**
     * Replaced only by a non-empty load, so an error or empty reply keeps the previous terms;
     * getTrendsSearch returns this same live list.
     */
    private final List<String> trendingList = new ArrayList<>();
    /**
     * Wall-clock millis of the last non-empty load; 0 until then, so the freshness check in update
     * fails before the first success.
     */
    private long time = 0;

    public SearchTrendingLayout(@NonNull Context context) {
        this(context, null);
    }

    public SearchTrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SearchTrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates into this FrameLayout; the flow_tag_layout child is looked up later in
        // create().
        inflate(getContext(), R.layout.include_layout_search_trending, this);
    }

    public List<String> getTrendsSearch() {
        return trendingList;
    }

    private FlowLayout mFlowLayout;

    public void create(Activity activity){
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);
    }

    public void update(boolean proInstalled){
        Log.e("TAG", "Update Trends :" + trendingList.size());
        // Cache hit: under 5*60*1000 = 300000 ms since the last load and at least one term. For
        // example, terms loaded at t=0 are reused at t=120000 and reloaded at t=300000.
        if (System.currentTimeMillis() - time < 5 * 60 * 1000 && (trendingList.size() > 0)) {
            setupUiTrends();
            return;
        }

        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trends) {
                // A null or empty result leaves the list and timestamp as they were; the shuffle
                // reorders the received list in place, so each load gives a new order.
                if(trends != null && trends.size() > 0){
                    trendingList.clear();
                    Collections.shuffle(trends);
                    trendingList.addAll(trends);
                    time = System.currentTimeMillis();
                }
                Log.e("TAG", "Trends :" + trendingList.size());
                setupUiTrends();
            }

            @Override
            public void onError(String error) {
                // An error still renders any cached terms, and hides the view when there are none.
                setupUiTrends();
            }
        });
    }

    /**
     * Tag background colors as ARGB ints, taken in turn from a random start index.
     */
    private static final int[] colors = {
            -1292288,
            -89843,
            -11625754,
            -1421232, -13974864, -16664797, -8627767, -895073
    };

    private void setupUiTrends() {
        // An empty list hides the view without clearing old tags, because removeAllViews is
        // skipped.
        if(trendingList.size() == 0){
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        mFlowLayout.removeAllViews();

        final int length = colors.length;
        // Random start index, then i++ % length cycles through the array; with 8 colors and a
        // start of 6, tags get colors 6, 7, 0, 1 and so on.
        int i = new Random().nextInt(length);

        for (String tag : trendingList) {
            addTagTrend(tag, colors[i++ % length]);
        }
        // Runs after every tag is added, so the relayout sees the full set.
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Converts dp to whole pixels using the display density, rounding to nearest with +0.5; 30 dp
     * at density 2.75 is 82.5 + 0.5 = 83 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds one tag: a single-line white 14sp label, 30 dp tall, with 5 dp side margins and 8 dp
     * side padding, on a rounded background of the given color. The term is stored as the view tag
     * so the click listener can read it back.
     */
    private void addTagTrend(String tag, int color) {
        int height = dip2px(getContext(), 30);
        MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);


        int margin = dip2px(getContext(), 5);
        int padding = dip2px(getContext(), 8);
        lp.setMargins(margin, 0, margin, 0);

        TextView tv = new TextView(getContext());
        tv.setPadding(padding, 0, padding, 0);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);

        tv.setTag(tag);
        tv.setBackground(generateBackgroundWithShadow(getContext(), color, 8));
        mFlowLayout.addView(tv, lp);
        tv.setOnClickListener(mTrendsClick);
    }

    private final OnClickListener mTrendsClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ignores views without a term, and ignores every tap while offline.
            if(view.getTag() == null)
                return;
            if (!RequestServiceImpl.isNetworkAvailable(getContext()))
                return;
            // The cast requires this view to be hosted with an Activity context.
            BrowserActivity.openKeyword((Activity) getContext(), (String) view.getTag());
        }
    };

    /**
     * Returns a one-layer LayerDrawable holding a rounded rectangle filled with backgroundColor.
     * cornerRadius is in dp, and all eight radii (x and y for each corner) get the same pixel
     * value.
     */
    public static Drawable generateBackgroundWithShadow(Context context, int backgroundColor, int cornerRadius) {
        float cornerRadiusPx = dip2px(context, cornerRadius);
        float shadowRadiusPX = cornerRadiusPx;
        float[] outerRadii = new float[]{cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx};

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(shadowRadiusPX, 0, 0, 0);

        ShapeDrawable colorShape = new ShapeDrawable();
        colorShape.getPaint().setColor(backgroundColor);
        colorShape.setShape(new RoundRectShape(outerRadii, null, null));

        return new LayerDrawable(new Drawable[]{colorShape});
    }
}
