/*
 * Turns touches into a string of dot digits. Each move that lands near an unused dot appends that
 * dot, a new touch starts over, and lifting the finger hands the string to the listener and clears
 * it. onDraw colours the touched dots and joins them in order with lines.
 */
package com.welrovan.smart.android.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots to draw a pattern on. The pattern is the sequence of dot indexes touched
 * (0-8, row by row), handed to the listener when the finger is lifted.
 */
public class PatternView extends View {
    public interface OnPatternListener {
        void onPattern(String pattern);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder mPattern = new StringBuilder();
    private OnPatternListener mListener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    private float x(int cell) {
        // Column cell % 3 maps to 1/6, 3/6 or 5/6 of the width; cell 5 is in column 2, at 5/6.
        return getWidth() * (cell % 3 * 2 + 1) / 6f;
    }

    private float y(int cell) {
        // Rows work the same way: cell 5 is in row 1, at half the height.
        return getHeight() * (cell / 3 * 2 + 1) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 18f;
        for (int i = 0; i < 9; i++) {
            mPaint.setColor(mPattern.indexOf(String.valueOf(i)) >= 0 ? 0xFF4FC3F7 : 0xFFFFFFFF);
            canvas.drawCircle(x(i), y(i), radius, mPaint);
        }
        mPaint.setColor(0xFF4FC3F7);
        for (int i = 1; i < mPattern.length(); i++) {
            int a = mPattern.charAt(i - 1) - '0', b = mPattern.charAt(i) - '0';
            canvas.drawLine(x(a), y(a), x(b), y(b), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPattern.setLength(0);
        }
        // Touches outside the view give a column or row outside 0-2 and are ignored.
        int col = (int) (event.getX() * 3 / getWidth()), row = (int) (event.getY() * 3 / getHeight());
        if (col >= 0 && col < 3 && row >= 0 && row < 3) {
            int cell = row * 3 + col;
            // Only near a dot, so a diagonal stroke does not catch the cells it crosses.
            if (Math.hypot(event.getX() - x(cell), event.getY() - y(cell)) < Math.min(getWidth(), getHeight()) / 9f
                    && mPattern.indexOf(String.valueOf(cell)) < 0) {
                mPattern.append(cell);
            }
        }
        // The lifting point was tested above, so a dot under it is still part of the reported
        // pattern; an empty pattern is not reported.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String pattern = mPattern.toString();
            mPattern.setLength(0);
            if (mListener != null && !pattern.isEmpty()) {
                mListener.onPattern(pattern);
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
