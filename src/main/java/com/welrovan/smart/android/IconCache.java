package com.welrovan.smart.android;

/**
 * Cache of app icons for the home screen's cells.
 */
public class IconCache {
}
