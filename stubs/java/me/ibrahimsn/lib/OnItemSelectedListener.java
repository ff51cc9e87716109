// Stand-in for SmoothBottomBar's OnItemSelectedListener (me.ibrahimsn.lib).
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
