/*
 * Uploads one local file to an OBS URL with an HTTP PUT through the shared client from
 * ObsHttpClientManager. The caller's headers are passed through unchanged, and the outcome is
 * reported to the caller's Callback. The Submit of the most recent upload is kept so cancelUpload
 * can stop it.
 */
package com.huawei.hiassistant.voice.abilityconnector.obs.http;

import android.content.Context;

import com.huawei.hms.network.base.common.MediaType;
import com.huawei.hms.network.base.common.RequestBodyProviders;
import com.huawei.hms.network.httpclient.Callback;
import com.huawei.hms.network.httpclient.Request;
import com.huawei.hms.network.httpclient.RequestBody;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.io.File;
import java.util.Map;

/**
 * Obs file uploader
 * 用于通过 HTTP PUT 向 OBS 上传文件和 Header
 */
public class ObsFileUploader
{
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Every upload sends the file body as application/octet-stream, and nothing in this class
     * changes the type.
     */
    private MediaType mediaType = OCTET_STREAM_TYPE;

    // 用于取消上传
    private Submit<ResponseBody> submit;

    public void uploadFile(Context context, String url, Map<String, String> headers, File requestFile, Callback callback)
    {
        RequestBody requestBody = RequestBodyProviders.create(mediaType, requestFile);
        // The first call may build the client lazily. If that fails, the caller learns it through
        // onFailure with a null Submit, and nothing is enqueued.
        if (ObsHttpClientManager.getInstance().getHttpClient(context) == null)
        {
            callback.onFailure(null, new IllegalStateException("http client unavailable"));
            return;
        }
        Request.Builder builder = ObsHttpClientManager.getInstance()
            .getHttpClient(context)
            .newRequest()
            .url(url);
        // headers must not be null; an empty map sends the request with no extra headers.
        for (String key : headers.keySet())
        {
            builder.addHeader(key, headers.get(key));
        }

        Request request = builder.method("PUT")
            .requestBody(requestBody)
            .tag("ObsHttpRequest")
            .build();
        // Overwrites any earlier Submit, so cancelUpload can only reach the latest upload started
        // by this instance.
        submit = ObsHttpClientManager.getInstance()
            .getHttpClient(context)
            .newSubmit(request);
        submit.enqueue(callback);
    }

    public void cancelUpload()
    {
        // Reads the field once so the null check and the cancel act on the same Submit; before any
        // upload this does nothing.
        Submit<ResponseBody> currentSubmit = submit;
        if (currentSubmit != null)
        {
            currentSubmit.cancel();
        }
    }
}
