package com.huawei.hiai.cloudpdk.unifiedaccess;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the cloud's unified access gateway: posts a request body to the access URL of a
 * service key, with the header that {@link AccessInfo} gives. Access URLs are those that callers
 * set; the cloud's routing lookup and its token service are not rebuilt here, so a key without a
 * set URL has none, and no new token is issued.
 */
public class UnifiedAccessManager {
    private static final String TAG = "UnifiedAccessManager";

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private static final Map<String, String> ACCESS_URLS = new ConcurrentHashMap<>();

    /**
     * Makes a client; the access URLs are shared by all clients of the process.
     *
     * @param context caller's context
     */
    public UnifiedAccessManager(Context context) {
        HiAILog.i(TAG, "UnifiedAccessManager created");
    }

    /**
     * Sets the access URL of a service key; an empty URL leaves the key as it was.
     *
     * @param grsServiceKey service key
     * @param accessUrl base URL of the gateway
     */
    public void setAccessUrl(String grsServiceKey, String accessUrl) {
        if (TextUtils.isEmpty(grsServiceKey) || TextUtils.isEmpty(accessUrl)) {
            HiAILog.e(TAG, "setAccessUrl param invalid");
            return;
        }
        ACCESS_URLS.put(grsServiceKey, accessUrl);
    }

    /**
     * The access URL of a service key.
     *
     * @param grsServiceKey service key
     * @return the URL set for the key, empty if none
     */
    public Optional<String> grsAccessUrl(String grsServiceKey) {
        if (TextUtils.isEmpty(grsServiceKey)) {
            return Optional.empty();
        }
        return Optional.ofNullable(ACCESS_URLS.get(grsServiceKey));
    }

    /**
     * Posts the body with the access information of the caller.
     *
     * @param accessInfo access information
     * @param body request body
     * @return the response, empty when the request can't be made
     * @throws IOException when the gateway can't be reached
     */
    public Optional<Response> getAccessResponse(AccessInfo accessInfo, RequestBody body) throws IOException {
        return post(accessInfo, body);
    }

    /**
     * Posts the body with the token that the access information carries.
     *
     * @param accessInfo access information with a token
     * @param body request body
     * @return the response, empty when the request can't be made
     * @throws IOException when the gateway can't be reached
     */
    public Optional<Response> getAccessResponseWithToken(AccessInfo accessInfo, RequestBody body)
            throws IOException {
        return post(accessInfo, body);
    }

    /**
     * Asks for a new token and posts again. The cloud's token service is not rebuilt: no new token
     * is had, so nothing is posted.
     *
     * @param accessInfo access information
     * @param body request body
     * @return empty
     */
    public Optional<Response> getNewTokenAndAccess(AccessInfo accessInfo, RequestBody body) {
        HiAILog.e(TAG, "no token service, request not sent again");
        return Optional.empty();
    }

    private Optional<Response> post(AccessInfo accessInfo, RequestBody body) throws IOException {
        if (accessInfo == null || body == null) {
            HiAILog.e(TAG, "param invalid");
            return Optional.empty();
        }
        Optional<String> baseUrl = grsAccessUrl(accessInfo.getGrsServiceKey());
        if (!baseUrl.isPresent()) {
            HiAILog.e(TAG, "no access url");
            return Optional.empty();
        }
        Map<String, String> head = new HashMap<>();
        if (!accessInfo.setToAccessHead(head)) {
            HiAILog.e(TAG, "access head invalid");
            return Optional.empty();
        }
        String suffix = accessInfo.getUrl() == null ? "" : accessInfo.getUrl();
        Request request = new Request.Builder()
                .url(baseUrl.get() + suffix)
                .headers(Headers.of(head))
                .post(body)
                .build();
        return Optional.of(HTTP_CLIENT.newCall(request).execute());
    }
}
