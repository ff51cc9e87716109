/*
 * Draws a dark translucent layer over its whole area with a clear circle cut out. The circle's
 * diameter equals the shorter side, and it touches the top-left corner.
 */
package com.welrovan.smart.android.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {
    private Paint paint;
    private Paint transparentPaint;

    public OverlayView(Context context) {
        super(context);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(0xcc000000);

        transparentPaint = new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);
        // The CLEAR mode erases pixels already drawn instead of painting over them, which is what
        // makes the hole.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int viewWidth = canvas.getWidth();
        int viewHeight = canvas.getHeight();
        int minDimension = Math.min(viewWidth, viewHeight);
        // For a 400x300 canvas the radius is 150, so the circle is centered at (150,150) at the
        // left of the view, not in its middle.
        int circleRadius = minDimension / 2;

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        // punch a transparent circle out of the dark overlay
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, transparentPaint);

        super.onDraw(canvas);
    }
}
