/*
 * Displays trending terms as colored, clickable tags in a flow layout, and hides itself when there
 * are none. create() finds the flow layout, empties the list and starts a load at once. update()
 * reloads only when the last load is five minutes old or holds four or fewer terms; otherwise it
 * returns without touching the tags. Both load paths shuffle a non-empty result into the shared
 * list, stamp the time and rebuild every tag, and an error still renders whatever is cached. A tap
 * opens the term as a keyword in BrowserActivity while the network is available.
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

public class TrendingLayout extends FrameLayout {

    /**
     * Shared by the loads from create and update; replaced only by a non-empty result, so an error
     * or empty reply keeps the current terms.
     */
    private final List<String> trendingList = new ArrayList<>();
    /**
     * Millis of the last non-empty load; 0 until then, so update's freshness check fails before
     * the first success.
     */
    private long time = 0;

    public TrendingLayout(@NonNull Context context) {
        this(context, null);
    }

    public TrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TrendingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates into this FrameLayout; create() then looks up the flow layout inside it.
        inflate(getContext(), R.layout.include_layout_trending, this);
    }

    private FlowLayout mFlowLayout;

    /**
     * Must run before update(), since the tag rebuild needs mFlowLayout. Because the list is
     * cleared first, an error on this load hides the view instead of showing older terms.
     */
    public void create(Activity activity, boolean proInstalled) {
        setVisibility(GONE);
        mFlowLayout = findViewById(R.id.flow_tag_layout);

        trendingList.clear();
        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trends) {
                if (trends != null && trends.size() > 0) {
                    // Shuffles the received list in place, so every successful load shows a new
                    // order.
                    Collections.shuffle(trends);
                    trendingList.clear();
                    trendingList.addAll(trends);
                    time = System.currentTimeMillis();
                }
                setupUiTrends();
            }

            @Override
            public void onError(String error) {
                // An error still runs the rebuild, which hides the view if the list is empty.
                setupUiTrends();
            }
        });
    }

    public void update(boolean proInstalled) {

        // Keeps the current data only if it is under 300000 ms old and holds more than four terms.
        // Five terms loaded two minutes ago are kept, while four terms trigger a new request. This
        // early return also skips rebuilding the tags.
        if (System.currentTimeMillis() - time < 5 * 60 * 1000 && (trendingList.size() > 4)) {
            return;
        }

        TrendsApiFactory.INSTANCE.loadTrends(getContext(), new TrendsCallback() {
            @Override
            public void onSuccess(List<String> trends) {
                if(trends != null && trends.size() > 0){
                    trendingList.clear();
                    Collections.shuffle(trends);
                    trendingList.addAll(trends);
                    // The timestamp is only refreshed alongside a non-empty list, so a failed
                    // reload is retried on the next update.
                    time = System.currentTimeMillis();
                }
                setupUiTrends();
            }

            @Override
            public void onError(String error) {
                setupUiTrends();
            }
        });
    }

    /**
     * Tag background colors as ARGB ints, cycled from a random start index.
     */
    private static final int[] colors = {
            -1292288,
            -89843,
            -11625754,
            -1421232, -13974864, -16664797, -8627767, -895073
    };

    private void setupUiTrends() {
        // With no terms the view is hidden and old tags are left in place, since removeAllViews is
        // not reached.
        if (trendingList.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        mFlowLayout.removeAllViews();

        final int length = colors.length;
        // Random start, then i++ % length wraps; with 8 colors and a start of 7, tags get colors
        // 7, 0, 1 and so on.
        int i = new Random().nextInt(length);

        for (String tag : trendingList) {
            addTagTrend(tag, colors[i++ % length]);
        }
        // Applied after every tag is added, so the relayout works on the full set.
        mFlowLayout.specifyLines(2);
        mFlowLayout.relayoutToCompressAndAlign();
    }

    /**
     * Builds one tag: a single-line white 14sp label, 30 dp tall, with 5 dp side margins and 8 dp
     * side padding, on a rounded background of the given color. The term is also stored as the
     * view tag for the click listener.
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
            // Views without a term are ignored.
            if (view.getTag() == null)
                return;

            // Offline taps do nothing.
            if (!RequestServiceImpl.isNetworkAvailable(getContext()))
                return;

            // The cast means this layout must sit in an Activity context.
            BrowserActivity.openKeyword((Activity) getContext(), (String) view.getTag());
        }
    };

    /**
     * Density-based dp to pixel conversion, rounded to nearest; 8 dp at density 3.0 gives 24.5
     * truncated to 24 px.
     */
    static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns a one-layer LayerDrawable with a rounded rectangle filled with backgroundColor.
     * cornerRadius is in dp, and the same pixel radius is used for x and y at all four corners.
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
