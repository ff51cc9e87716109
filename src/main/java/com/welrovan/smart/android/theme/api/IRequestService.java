package com.welrovan.smart.android.theme.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Plain GET of an absolute URL; the body is read as text by the caller.
 */
public interface IRequestService {
    @GET
    Call<ResponseBody> loadUrl(@Url String url);
}
