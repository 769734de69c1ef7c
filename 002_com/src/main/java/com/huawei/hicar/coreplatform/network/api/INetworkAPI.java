package com.huawei.hicar.coreplatform.network.api;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 网络请求API
 */
public interface INetworkAPI {

    /**
     * 默认的指令查询，可以使用动态url跳转到其他服务器集群
     *
     * @param url      跳转的服务器地址
     * @param headers  请求头
     * @param postBody 请求体
     * @return call对象
     */
    @POST
    Call<ResponseBody> queryCommand(@Url String url, @HeaderMap Map<String, String> headers,
                                    @Body RequestBody postBody);

    /**
     * 默认指令查询
     *
     * @param url     跳转服务器地址
     * @param headers 请求头
     * @return call对象
     */
    @POST
    Call<ResponseBody> queryCommand(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * 下载资源
     *
     * @param url 下载链接
     * @return call对象
     */
    @GET
    Call<ResponseBody> downloadCommand(@Url String url);
}
