// Stand-in for the Taboola SDK's TBLClassicUnit (feed view): a fetch answers "no fill" through
// onAdReceiveFail on the main thread. When a test sets fillUrl, a fetch shows one plain item row;
// tapping it reports an organic click on that url. Nothing real is loaded or shown.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

public class TBLClassicUnit extends FrameLayout {
    /** Set by a test to let fetches fill; null answers "no fill". */
    public static String fillUrl;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String placement;
    private TBLClassicListener listener;

    public TBLClassicUnit(Context context) {
        super(context);
    }

    public TBLClassicUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void attach(String placement, TBLClassicListener listener) {
        this.placement = placement;
        this.listener = listener;
    }

    public void fetchContent() {
        handler.post(() -> {
            if (listener == null) return;
            removeAllViews();
            if (fillUrl == null) {
                listener.onAdReceiveFail("NO_ITEMS");
                return;
            }
            String url = fillUrl;
            TextView item = new TextView(getContext());
            item.setText(url);
            item.setPadding(32, 32, 32, 32);
            item.setOnClickListener(v -> listener.onItemClick(placement, "1", url, true, null));
            addView(item);
            listener.onAdReceiveSuccess();
        });
    }

    public void updateContent() {
        fetchContent();
        handler.post(() -> {
            if (listener != null) listener.onUpdateContentCompleted();
        });
    }

    /**
     * These progress bar, sizing and scroll setters have empty bodies here; the real unit applies
     * them to its feed.
     */
    public void showProgressBar() {
    }

    public void setProgressBarEnabled(boolean enabled) {
    }

    public void setProgressBarDuration(float seconds) {
    }

    public void setProgressBarColor(int color) {
    }

    public void setAutoResizeHeight(boolean autoResize) {
    }

    public void setInterceptScroll(boolean intercept) {
    }

    public void setScrollEnabled(boolean enabled) {
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        removeAllViews();
    }
}
