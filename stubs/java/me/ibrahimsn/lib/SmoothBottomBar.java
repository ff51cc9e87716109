// Stand-in for SmoothBottomBar (me.ibrahimsn.lib): a row of the titles of the menu resource given
// by the "menu" attribute; the active one is drawn bold on a tinted pill, a tap selects it.
package me.ibrahimsn.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class SmoothBottomBar extends LinearLayout {
    private OnItemSelectedListener listener;

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int menuRes = 0;
        // Only the menu attribute is read here; the library's colour, size and font attributes are
        // ignored.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) menuRes = attrs.getAttributeResourceValue(i, 0);
        }
        if (menuRes == 0) return;
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final int index = i;
            // Each item is a plain title; the library also draws each item's icon and animates the
            // indicator.
            TextView item = new TextView(context);
            item.setText(menu.getItem(i).getTitle());
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> {
                if (listener == null || listener.onItemSelect(index)) setItemActiveIndex(index);
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setItemActiveIndex(0);
    }

    public void setItemActiveIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
            GradientDrawable pill = new GradientDrawable();
            pill.setCornerRadius(100f);
            pill.setColor(i == index ? 0x33009BD3 : 0);
            item.setBackground(pill);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
