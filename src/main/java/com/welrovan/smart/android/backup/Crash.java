package com.welrovan.smart.android.backup;

import android.content.Context;

import com.welrovan.smart.android.news.trends.TrendsApiFactory;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Finds the device's country, then loads the games banner feed that depends on it.
 */
public class Crash {

    /**
     * loadJSON runs once loadCountry calls back, whether or not the country was found.
     */
    public static void checkCountry(Context context) {
        TrendsApiFactory.INSTANCE.loadCountry(context, success -> GameZopUtils.loadJSON(context));
    }

    public interface API {
        @GET("banners/banner_v4.json")
        Call<ResponseBody> loadBanner();
    }
}
