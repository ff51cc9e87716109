package com.welrovan.smart.android.news;

/**
 * Implemented by the screen hosting the news panel; the panel's buttons call it.
 */
public interface IOnNewsLayoutListener {
    boolean isProInstalled();

    void onSearchSetting();

    void onSwithToGameClicked();

    void onSearchClicked();
}
