/*
 * Receives a list of trend strings, or an error message.
 */
package com.welrovan.smart.android.news.trends;

import java.util.List;

public interface TrendsCallback {
    void onSuccess(List<String> trends);

    void onError(String error);
}
