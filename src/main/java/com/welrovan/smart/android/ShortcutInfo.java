package com.welrovan.smart.android;

import android.graphics.drawable.Drawable;

/**
 * A home screen shortcut: its label and icon.
 */
public class ShortcutInfo {
    /**
     * Launcher.addCell fills both fields before a cell shows them.
     */
    public CharSequence title;
    public Drawable icon;
}
