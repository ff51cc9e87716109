/*
 * Draws a two-state switch and flips it on each completed touch. A tap, whether a raw touch or a
 * performClick call, toggles direction, redraws, and passes the new side and its label to the
 * listener. setDirection changes the side without telling the listener. onDraw paints the track,
 * knob and label from direction alone.
 */
package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrovan.smart.android.theme.R;

/**
 * Two-way switch: a pill with a knob on the selected side and the side's label beside it; a tap
 * moves the knob over and tells the listener.
 */
public class StickySwitch extends View {
    public enum Direction {LEFT, RIGHT}

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String leftText, rightText;
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText = context.getString(R.string.theme_switch_light);
        rightText = context.getString(R.string.theme_switch_dark);
        // 12sp converted to pixels, which follows the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returns true for every event so the view keeps receiving the gesture through ACTION_UP.
        // Only the up event flips the switch.
        return true;
    }

    @Override
    public boolean performClick() {
        // Toggles first so the listener receives the new side and that side's label.
        setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT);
        if (listener != null) {
            listener.onSelectedChange(direction, direction == Direction.LEFT ? leftText : rightText);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height. The track ends are semicircles, and the knob is centred r from the
        // left or right edge with radius 0.8r.
        float h = getHeight(), w = getWidth(), r = h / 2;
        boolean right = direction == Direction.RIGHT;
        paint.setColor(right ? 0xFF37474F : 0xFFCFD8DC);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(0xFF009BD3);
        canvas.drawCircle(right ? w - r : r, r, r * 0.8f, paint);
        paint.setColor(right ? 0xFFFFFFFF : 0xFF212121);
        String text = right ? rightText : leftText;
        float textWidth = paint.measureText(text);
        // The label sits on the side opposite the knob, r/2 in from that end. The baseline r -
        // (ascent + descent) / 2 centres the text vertically on the middle line.
        canvas.drawText(text, right ? r * 0.5f : w - r * 0.5f - textWidth, r - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
