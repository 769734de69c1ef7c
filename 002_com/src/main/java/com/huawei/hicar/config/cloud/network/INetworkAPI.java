/*
 * Retrofit service with two calls against caller-supplied URLs: a plain GET and a POST carrying
 * caller headers, both returning raw response bodies.
 */
package com.huawei.hicar.config.cloud.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface INetworkAPI {
    @GET
    Call<ResponseBody> downloadCommand(@Url String url);

    @POST
    Call<ResponseBody> queryCommand(@Url String url, @HeaderMap Map<String, String> header);
}
