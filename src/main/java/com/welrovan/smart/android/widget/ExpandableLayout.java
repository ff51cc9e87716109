/*
 * Builds a vertical list in which each added section is a parent view followed by its child view,
 * both inflated from the layouts given to setRenderer. setRenderer must be called before
 * addSection, because addSection inflates and renders with what it stores. The renderer fills both
 * views once. A click on the parent flips section.expanded, shows or hides the child view, and
 * lets the renderer update the parent through updateState.
 */
package com.welrovan.smart.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list of sections: each shows its parent row, and its child row below it while
 * expanded. A tap on a parent row expands or collapses its section.
 */
public class ExpandableLayout extends LinearLayout {
    private int parentLayout;
    private int childLayout;
    private Renderer renderer;
    private int sectionCount;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRenderer(int parentLayoutRes, int childLayoutRes, Renderer renderer) {
        this.parentLayout = parentLayoutRes;
        this.childLayout = childLayoutRes;
        this.renderer = renderer;
    }

    @SuppressWarnings("unchecked")
    public void addSection(final Section section) {
        // Positions count up from 0 in the order sections are added. The click handler captures
        // this value.
        final int position = sectionCount++;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View parentView = inflater.inflate(parentLayout, this, false);
        final View childView = inflater.inflate(childLayout, this, false);
        renderer.renderParent(parentView, section.parent, section.expanded, position);
        // The whole children value is rendered into one child view, always at position 0.
        renderer.renderChild(childView, section.children, 0);
        // GONE rather than INVISIBLE, so a collapsed section takes no space.
        childView.setVisibility(section.expanded ? VISIBLE : GONE);
        parentView.setOnClickListener(v -> {
            section.expanded = !section.expanded;
            childView.setVisibility(section.expanded ? VISIBLE : GONE);
            renderer.updateState(position, section.expanded, parentView);
        });
        addView(parentView);
        addView(childView);
    }

    public interface Renderer<P, C> {
        void renderParent(View view, P parent, boolean isExpanded, int parentPosition);

        void renderChild(View view, C child, int childPosition);

        void updateState(int parentPosition, boolean isExpanded, View view);
    }

    public static class Section<P, C> {
        public P parent;
        public C children;
        public boolean expanded;
    }
}
