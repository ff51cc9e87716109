/*
 * Callback that reports only whether a request succeeded.
 */
package com.welrovan.smart.android.news.trends;

public interface ApiCallback {
    void onDone(boolean success);
}
