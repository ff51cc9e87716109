/*
 * Measures children into wrapping rows, then places them using the row assignments saved during
 * measure. onMeasure fills rowOf, rowWidths and rowHeights, and onLayout reads them, so layout
 * depends on a measure pass over the same children. Without compress, a child can only join the
 * last row or open a new one. With compress, the search starts at row 0, so a child can land in an
 * earlier row that still has room. A child whose row would reach maxLines gets -1 and is laid out
 * at zero size.
 */
package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out in rows that wrap at the width, honouring their margins. specifyLines caps
 * the rows (children that do not fit are hidden); after relayoutToCompressAndAlign each child
 * goes into the first row with room for it, so short chips fill the gaps left by long ones.
 */
public class FlowLayout extends ViewGroup {
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Only relayoutToCompressAndAlign sets this, and nothing here clears it again.
     */
    private boolean compress = false;
    /** Per child: row index, or -1 when it does not fit in the allowed rows. */
    private int[] rowOf = new int[0];
    private final List<Integer> rowWidths = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The limit takes effect on the next measure. A value of 0 or less hides every child, because
     * row 0 is already at or past the limit.
     */
    public void specifyLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void relayoutToCompressAndAlign() {
        compress = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width spec gives no real limit to wrap at. Otherwise the padding is taken
        // off the given size.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        // Rebuilt on every pass, so the rows reflect the current children, visibility and
        // settings.
        rowOf = new int[getChildCount()];
        rowWidths.clear();
        rowHeights.clear();
        int maxRowWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            rowOf[i] = -1;
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Without compress, the search starts at the last row (row 0 when none exist yet),
            // which keeps children in order. With compress it starts at row 0 so gaps can be
            // filled.
            int row = compress ? 0 : Math.max(0, rowWidths.size() - 1);
            // An empty row (width 0) always takes the child, so a child wider than the available
            // width still gets a row of its own. Example: available 100, rows [70], child 40: 70 +
            // 40 > 100, so row becomes 1 and a new row is opened.
            while (row < rowWidths.size() && rowWidths.get(row) > 0 && rowWidths.get(row) + w > available) {
                row++;
            }
            // Past the limit, rowOf stays -1 and the child adds nothing to any row's width or
            // height. With compress, a later and narrower child may still fit an earlier row.
            if (row >= maxLines) {
                continue;
            }
            if (row == rowWidths.size()) {
                rowWidths.add(0);
                rowHeights.add(0);
            }
            rowOf[i] = row;
            rowWidths.set(row, rowWidths.get(row) + w);
            rowHeights.set(row, Math.max(rowHeights.get(row), h));
            maxRowWidth = Math.max(maxRowWidth, rowWidths.get(row));
        }
        // The total height is the sum of the row heights. Each row is as tall as its tallest child
        // including margins.
        int height = getPaddingTop() + getPaddingBottom();
        for (int h : rowHeights) {
            height += h;
        }
        // resolveSize lets an EXACTLY spec replace the content size and an AT_MOST spec cap it.
        setMeasuredDimension(resolveSize(maxRowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x holds each row's next free left edge and y holds each row's top, with rows stacked
        // down from the top padding.
        int[] x = new int[rowWidths.size()];
        int[] y = new int[rowHeights.size()];
        int top = getPaddingTop();
        for (int row = 0; row < y.length; row++) {
            x[row] = getPaddingLeft();
            y[row] = top;
            top += rowHeights.get(row);
        }
        // The check against rowOf.length skips children added since the last measure.
        for (int i = 0; i < getChildCount() && i < rowOf.length; i++) {
            View child = getChildAt(i);
            int row = rowOf[i];
            if (row < 0) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x[row] + lp.leftMargin;
            int childTop = y[row] + lp.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            // Moves the row's cursor past this child and its right margin, so children within a
            // row are placed in child order.
            x[row] = left + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    /**
     * Children must carry MarginLayoutParams, because measure and layout both cast to it.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the given params are MarginLayoutParams. Other params get only
        // width and height, with zero margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
