/*
 * HTTP callback that turns the auth response into either a token with an absolute expiry or an
 * ErrorInfo. isResultSend makes sure only one of them is reported. A non-null body goes to
 * onAccessTokenParsed. A network error, a null body, a parse failure and onParseCompleted each map
 * to fixed error codes. The server's expiry in seconds defaults to 15 minutes, may be overridden
 * in debug-log mode, and is clamped to 2 minutes–12 hours before it becomes epoch milliseconds.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hms.network.httpclient.Submit;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问AccessToken
 */
abstract class AccessTokenRspCallBack extends HttpRspCallback {
    /**
     * 默认15分钟有效期
     */
    private static final int DEFAULT_LOGIN_VALID_SECONDS = 15 * 60;
    /**
     * 最短2分钟有效期
     */
    private static final int MIN_LOGIN_VALID_SECONDS = 2 * 60;
    /**
     * 最长12小时有效期
     */
    private static final int MAX_LOGIN_VALID_SECONDS = 12 * 3600;
    private static final String TAG = "AccessTokenRspCallBack";
    /**
     * 标识result已上报
     */
    private volatile boolean isResultSend;

    @Override
    public void onError(Submit submit, Exception e, int i, String s, Bundle bundle) {
        KitLog.error(TAG, "onError exception");
        notifyError(-10000, "network error");
    }

    @Override
    public void onParseData(Map headers, JSONObject responseBody, String errMsg, Bundle extraMsg) {
        if (responseBody == null) {
            KitLog.error(TAG, "responseBody is null");
            notifyError(801999, "other error");
        } else {
            KitLog.debug(TAG, "onResponse=" + responseBody);
            onAccessTokenParsed(responseBody);
        }
    }

    @Override
    public void onParseCompleted(String s, Bundle bundle) {
        // When this follows a successful onParseData, the isResultSend guard drops this error.
        notifyError(801999, "other error");
    }

    @Override
    public void onParseFailed(HttpResponse httpResponse, String s, Bundle bundle) {
        notifyError(801999, "other error");
    }

    protected abstract void onResultOk(String token, long expireTime);

    protected abstract void onResultError(ErrorInfo errorInfo);

    private void notifyError(int code, String msg) {
        if (isResultSend) {
            return;
        }
        isResultSend = true;
        onResultError(new ErrorInfo(code, msg));
    }

    private void notifyOnResult(final String token, final long expireTime) {
        if (isResultSend) {
            return;
        }
        isResultSend = true;
        onResultOk(token, expireTime);
    }

    /**
     * A missing errorCode defaults to "0", and a non-numeric one is also treated as 0, so both
     * continue on the success path.
     */
    private void onAccessTokenParsed(JSONObject responseBody) {
        int code;
        try {
            code = Integer.parseInt(responseBody.optString("errorCode", "0"));
        } catch (NumberFormatException ignored) {
            KitLog.warn(TAG, "error code parseInt exception");
            code = 0;
        }
        if (code != 0) {
            notifyError(code, responseBody.optString("errorMsg", "other error"));
            return;
        }
        String accessToken = responseBody.optString("accessToken");
        if (TextUtils.isEmpty(accessToken)) {
            KitLog.error(TAG, "accessToken isEmpty");
            notifyError(802001, "accessToken is empty");
            return;
        }
        // getInt throws when expireTime is missing or not numeric, which leaves 0 and falls
        // through to the 15-minute default.
        int expireTime = 0;
        try {
            expireTime = responseBody.getInt("expireTime");
        } catch (JSONException ignored) {
            KitLog.warn(TAG, "parseLong exception");
        }
        KitLog.info(TAG, "cloud expireTime = " + expireTime);
        if (expireTime <= 0) {
            // 默认15分钟有效期
            expireTime = DEFAULT_LOGIN_VALID_SECONDS;
        }
        if (IAssistantConfig.getInstance().isLogDebug()) {
            int debugAtExpireTime = SystemProxyFactory.getProxy().getDebugTokenExpireSeconds();
            if (debugAtExpireTime > 0) {
                KitLog.info(TAG, "debug expireTime =" + debugAtExpireTime);
                expireTime = debugAtExpireTime;
            }
        }
        // 不少于2分钟,不超过12小时
        expireTime = Math.min(Math.max(expireTime, MIN_LOGIN_VALID_SECONDS), MAX_LOGIN_VALID_SECONDS);
        KitLog.info(TAG, "client expireTime = " + expireTime);
        // expireTime is widened to long before multiplying, so the result cannot overflow int; 900
        // s becomes now + 900000 ms.
        notifyOnResult(accessToken, System.currentTimeMillis() + expireTime * AccessTokenItem.SECONDS_TO_MILLIS);
    }
}
