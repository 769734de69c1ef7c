/*
 * Sends text-to-speech and voice-clone requests to a cloud access service over HTTP or a
 * WebSocket, and reports responses and errors through AsClientCallback. Every request first runs
 * isAllowRequest, which checks the inputs and the network, resolves the access URL, arms a timeout
 * timer, and then loads a cached token from shared preferences or fetches a new one. The timeout
 * task and the request paths share mIsTimerExecuting under TIMER_LOCK. Once the task fires and
 * reports an error, a late response is closed and dropped instead of being delivered. The cloudV1
 * flag in the bundles picks between two protocol variants: it changes the URLs, the body and
 * header builders, the POST style and the preference keys used for the token.
 */
package com.huawei.hiai.tts.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.tts.CostTime;
import com.huawei.hiai.tts.TimeOutTimer;
import com.huawei.hiai.tts.common.grs.GrsManager;
import com.huawei.hiai.tts.common.security.AesGcmAlg;
import com.huawei.hiai.tts.conn.InputStreamWrapper;
import com.huawei.hiai.tts.network.asrequest.AuthBody;
import com.huawei.hiai.tts.network.asrequest.AuthHeader;
import com.huawei.hiai.tts.network.asrequest.HttpConfig;
import com.huawei.hiai.tts.network.asrequest.HwTtsHttpConfig;
import com.huawei.hiai.tts.network.asrequest.ModelBody;
import com.huawei.hiai.tts.network.asrequest.ModelHeader;
import com.huawei.hiai.tts.network.asrequest.SpeakBody;
import com.huawei.hiai.tts.network.asrequest.SpeakHeader;
import com.huawei.hiai.tts.utils.GsonUtil;
import com.huawei.hiai.tts.utils.NetworkUtil;
import com.huawei.hiai.tts.utils.SpUtil;
import com.huawei.hiai.tts.utils.SystemPropertyUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

/**
 * as client
 *
 */
public class AsClient {
    /**
     * Path suffixes appended to mAccessUrl; doWsRequest uses the WebSocket path and preConnect
     * uses the heartbeat path.
     */
    private static final String AS_TTS_URL = "/hivoice/v3/tts";
    private static final String AS_TTS_WS_URL = "/hivoice/v3/tts/ws";
    private static final String HEARTBEAT_URL = "/hivoice/v3/hi";

    /**
     * Token endpoints: the V1 path is used when cloudV1 is set, the other path otherwise.
     */
    private static final String AUTH_URL_V1 = "/tts/cc/v1/token";
    private static final String AUTH_URL = "/auth/v3/generateToken";
    private static final String TEXT_TO_AUDIO_URL_V1 = "/tts/v1/text2audio";
    private static final String TAG = "AsClient";
    /**
     * Message names passed to doHttpRequest; TEXT_TO_SPEAK selects the speak body and header
     * builders, and any other name gets the model builders.
     */
    private static final String TEXT_TO_SPEAK = "TextToSpeak";
    private static final String VOICE_CLONE = "VoiceClone";
    /**
     * Default for a missing textIdx, so that bodyToNoiseJson can leave the field out.
     */
    private static final int INVALID_TEXTIDX = -1;

    /**
     * Service name and keys for GrsManager lookups; the HD key is chosen when deviceCategory is
     * "hd".
     */
    private static final String GRS_SERVICE_NAME = "unifiedAccessService";
    private static final String GRS_SERVICE_KEY = "ROOT";
    private static final String GRS_SERVICE_KEY_HD = "HD";
    private static final String GRS_SERVICE_KEY_DEV = "ROOTDEV";

    /**
     * Static lock guarding the timer fields; being static, it is shared by every AsClient
     * instance.
     */
    private static final Object TIMER_LOCK = new Object();

    /**
     * May be null; every use checks it before calling.
     */
    private final AsClientCallback mAsClientCallback;
    private final TimeOutTimer mTimeOutTimer = new TimeOutTimer();
    private Context mContext;
    private String mAccessUrl;
    /**
     * Current token. isTokenExpired sets it from preferences and onTokenResult sets it from a
     * fresh response. It becomes null when the cache is stale and empty when a new fetch starts.
     */
    private String mToken = null;
    /**
     * Set to true by the timeout task when it fires. Once it is true, request paths drop their
     * results because the timeout error has already been reported.
     */
    private boolean mIsTimerExecuting = false;
    /**
     * The currently armed task, so that a task which fires after being replaced or cancelled can
     * see it is stale and do nothing.
     */
    private TimerTask mTimeoutTask = null;

    /**
     * constructor of AsClient
     *
     * @param context       para
     * @param asClientCallback para
     */
    public AsClient(Context context, AsClientCallback asClientCallback) {
        this.mAsClientCallback = asClientCallback;
        this.mContext = context;
        // Prepares the shared HTTP client in the AuthUtil singleton before any request is made.
        AuthUtil.getInstance().createOkHttpClient(context);
    }

    /**
     * Builds the WebSocket body as a JSON string with a fresh random reqId on each call. Only
     * fields that are present and non-empty are copied; for example, textIdx 3 is copied while the
     * default -1 is dropped. A null or empty bundle yields an empty JSON object.
     */
    private String bodyToNoiseJson(Bundle speakParams) {
        Map<String, Object> jsonObject = new HashMap<>();
        if (speakParams != null && !speakParams.isEmpty()) {
            jsonObject.put("reqId", UUID.randomUUID().toString());

            String taskId = speakParams.getString("taskId", "");
            if (!TextUtils.isEmpty(taskId)) {
                jsonObject.put("taskId", taskId);
            }

            String text = speakParams.getString("textContent", "");
            if (!TextUtils.isEmpty(text)) {
                jsonObject.put("text", text);
            }

            int textIdx = speakParams.getInt("textIdx", INVALID_TEXTIDX);
            if (textIdx != INVALID_TEXTIDX) {
                jsonObject.put("textIdx", textIdx);
            }

            // containsKey is checked because getInt returns 0 for a missing key, and that 0 would
            // be sent as a real rate.
            if (speakParams.containsKey("sampleRate")) {
                jsonObject.put("sampleRate",
                        speakParams.getInt("sampleRate"));
            }
        }

        return new JSONObject(jsonObject).toString();
    }

    /**
     * Cancels the timer, forgets the task and clears the timed-out flag, all under the lock so
     * that the firing task's identity check sees the change; callers test isTimerExecuting before
     * calling this, because it resets the flag.
     */
    private void cancelTimeoutTimerTask() {
        synchronized (TIMER_LOCK) {
            this.mTimeOutTimer.cancel();
            this.mTimeoutTask = null;
            this.mIsTimerExecuting = false;
        }
    }

    /**
     * Runs one HTTP request and returns 0 or an HwTtsHttpConfig result code. Errors from
     * isAllowRequest have already been sent to the callback, so their code is just returned.
     * cloudV1 selects a plain post, otherwise a multipart post. On success the open response goes
     * to the callback along with the header's messageName entry.
     */
    private int doHttpRequest(Bundle initParams, Bundle speakParams, String messageName) {
        TLog.i(TAG, "doHttpRequest begin");
        int errorCode = isAllowRequest(initParams, speakParams);
        if (errorCode != 0) {
            return errorCode;
        }

        boolean cloudV1 = speakParams.getBoolean("cloudV1", false);
        String asUrl = getAccessServiceUrl(cloudV1, messageName);
        String body = getRequestBody(initParams, speakParams, messageName);
        Map<String, String> header = getRequestHeader(initParams, speakParams, messageName);

        try {
            Response response = cloudV1 ? AuthUtil.getInstance().post(asUrl, body, header, messageName) :
                    AuthUtil.getInstance().postMultipart(asUrl, body, header, messageName);

            // The timeout check and the cancel run under one lock, so the timer cannot fire
            // between them. If it has already fired, the timeout error was sent, so the response
            // is closed rather than delivered.
            synchronized (TIMER_LOCK) {
                if (isTimerExecuting()) {
                    TLog.i(TAG, "onResult InputStream, timer is executing, not handle response");
                    if (response != null) {
                        response.close();
                    }
                    return HwTtsHttpConfig.RESULT_CODE_CON_SERVER_TIMEOUT;
                }

                cancelTimeoutTimerTask();
            }
            if (mAsClientCallback != null) {
                mAsClientCallback.onResponse(response, header.get("messageName"));
            }
        } catch (IOException exp) {
            TLog.e(TAG, "doHttpRequest ioexcp msg:" + exp.getMessage());
            if (!isTimerExecuting()) {
                cancelTimeoutTimerTask();
                sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_IO_EXCEPTION, "get token failed");
            }
            AuthUtil.getInstance().cancelAll();
            AuthUtil.getInstance().evictAll();
            return HwTtsHttpConfig.RESULT_CODE_IO_EXCEPTION;
        }

        TLog.i(TAG, "doHttpRequest end");
        return 0;
    }

    /**
     * Fetches a new token synchronously. mToken is emptied first, so a failure at any step leaves
     * it empty, which isAllowRequest reads as failure. cloudV1 selects the V1 endpoint, body and
     * header with a plain post; otherwise a multipart post is used. On success, onTokenResult sets
     * mToken and caches it.
     */
    private void doRequestToken(Bundle initParams, Bundle speakParams) {
        TLog.d(TAG, "doRequestToken");
        mToken = "";

        String ak = initParams.getString("ak");
        String sk = initParams.getString("sk");
        String deviceId = initParams.getString("deviceId");
        // A missing deviceId, ak or sk ends the fetch before any network call.
        if (!isAuthInputParaValid(deviceId, ak, sk)) {
            TLog.e(TAG, "doRequestToken failed, input parameter invalid ak,sk is empty");
            return;
        }

        String tokenUrl;
        String body;
        Map<String, String> header;
        boolean isReqTokenV1 = speakParams.getBoolean("cloudV1", false);
        if (isReqTokenV1) {
            String utteranceId = speakParams.getString("utteranceId", "");
            int speaker = speakParams.getInt("speaker", 0);
            int deviceType = speakParams.getInt("deviceType");

            tokenUrl = mAccessUrl + AUTH_URL_V1;
            body = AuthBody.getAuthBodyV1(ak, sk, deviceId, utteranceId, speaker);
            header = AuthHeader.getAuthHeaderV1(deviceId, deviceType);
        } else {
            tokenUrl = mAccessUrl + AUTH_URL;
            body = AuthBody.getAuthBody(ak, sk);
            header = AuthHeader.getAuthHeader(initParams, speakParams);
        }

        logPrintHeader(header);
        logPrintBody(body);

        TLog.sd(TAG, "doRequestToken authHeader:" + header);

        // try-with-resources closes the response after parsing; if the timeout fired during the
        // call, the result is discarded unparsed.
        try (Response response = isReqTokenV1 ? AuthUtil.getInstance().post(tokenUrl, body, header, "auth") :
                AuthUtil.getInstance().postMultipart(tokenUrl, body, header, "auth")) {
            if (isTimerExecuting()) {
                TLog.e(TAG, "doRequestToken time out");
                return;
            }
            handleTokenResponse(response, isReqTokenV1);
        } catch (IOException e) {
            TLog.e(TAG, "doRequestToken failed, IOException: " + e.getMessage());
        }
    }

    /**
     * Runs the same pre-checks as the HTTP path, then opens a WebSocket with a model header and a
     * body from bodyToNoiseJson; failures from isAllowRequest have already been reported to the
     * callback.
     */
    private void doVoiceCloneWsInner(Bundle initParams, Bundle speakParams,
        WebSocketListener webSocketListener) {
        if (webSocketListener == null) {
            TLog.i(TAG, "doVoiceCloneWs failed, webSocketListener is null");
            return;
        }

        int errorCode = isAllowRequest(initParams, speakParams);
        if (errorCode != 0) {
            return;
        }

        Map<String, String> header = ModelHeader.getModelHeader(initParams, speakParams, mToken);
        // Adds a fixed receiver entry to the model header for WebSocket requests only.
        header.put("receiver", "TTS-WS");
        doWsRequest(header, bodyToNoiseJson(speakParams), webSocketListener);
    }

    private void doWsRequest(Map<String, String> header, String body,
        WebSocketListener webSocketListener) {
        logPrintHeader(header);
        logPrintBody(body);

        TLog.sd(TAG, "doWsRequest request header: " + header);
        TLog.sd(TAG, "doWsRequest request body =" + body);

        // The timer armed by isAllowRequest is cancelled before sending, so no timeout covers the
        // WebSocket exchange; its results arrive through the listener.
        cancelTimeoutTimerTask();
        String wsUrl = mAccessUrl + AS_TTS_WS_URL;
        AuthUtil.getInstance().sendWs(wsUrl, header, body, webSocketListener);
    }

    /**
     * For V1 text-to-speech, the URL is read from prefs_hw_url, which onTokenResult stores from a
     * V1 token response, and it is empty if nothing was stored. Every other case appends the TTS
     * path to mAccessUrl.
     */
    private String getAccessServiceUrl(boolean cloudV1, String messageName) {
        String url;
        if (TEXT_TO_SPEAK.equals(messageName) && cloudV1) {
            String defaultSpName = SpUtil.getDefaultSharedPreferencesName(mContext);
            url = SpUtil.getString(mContext, defaultSpName, "prefs_hw_url", "");
        } else {
            url = mAccessUrl + AS_TTS_URL;
        }
        return url;
    }

    /**
     * Resolves mAccessUrl in priority order: a system property override, then asUrl from
     * initParams, then a V1 lookup by deviceType or a GrsManager query keyed by deviceCategory
     * (default "phone"). If no property is set and initParams is null, mAccessUrl keeps its
     * previous value.
     */
    private void getAccessUrl(Bundle initParams) {
        String hiVoiceUrl = SystemPropertyUtil.getPropTtsUrl();
        if (!TextUtils.isEmpty(hiVoiceUrl)) {
            mAccessUrl = hiVoiceUrl;
            TLog.d(TAG, "getAccessUrl from prop mAccessUrl: " + mAccessUrl);
            return;
        }

        if (initParams == null) {
            TLog.e(TAG, "getAccessUrl error, initParams is null");
            return;
        }

        // This may assign null; the lookups below then overwrite it.
        mAccessUrl = initParams.getString("asUrl");
        if (!TextUtils.isEmpty(mAccessUrl)) {
            TLog.d(TAG, "getAccessUrl from callingApp mAccessUrl= " + mAccessUrl);
            return;
        }

        boolean cloudV1 = initParams.getBoolean("cloudV1", false);
        if (cloudV1) {
            int deviceType = initParams.getInt("deviceType");
            mAccessUrl = HttpConfig.getTtsUrlV1(mContext, deviceType);
            TLog.d(TAG, "getAccessUrl cloud v1 from sp or grs mAccessUrl: " + mAccessUrl);
        } else {
            GrsManager grsManager = GrsManager.getInstance();
            grsManager.init(mContext);
            String deviceCategory = initParams.getString("deviceCategory", "phone");
            if ("hd".equals(deviceCategory)) {
                mAccessUrl = grsManager.grsSyncQueryUrl(mContext, GRS_SERVICE_NAME, GRS_SERVICE_KEY_HD);
            } else {
                mAccessUrl = grsManager.grsSyncQueryUrl(mContext, GRS_SERVICE_NAME, GRS_SERVICE_KEY);
            }

            TLog.d(TAG, "getAccessUrl cloud v2 from sp or grs mAccessUrl: " + mAccessUrl);
        }
    }

    /**
     * The V1 speak body embeds mToken, so the token must already be set by isAllowRequest; every
     * non-speak message gets the model body.
     */
    private String getRequestBody(Bundle initParams, Bundle speakParams, String messageName) {
        String body;
        boolean cloudV1 = speakParams.getBoolean("cloudV1", false);
        if (TEXT_TO_SPEAK.equals(messageName)) {
            body = cloudV1 ? SpeakBody.getText2AudioBodyV1(speakParams, mToken) :
                    SpeakBody.getText2AudioBody(initParams, speakParams);
        } else {
            body = ModelBody.getModelBody(initParams, speakParams);
        }

        logPrintBody(body);
        TLog.sd(TAG, "getRequestBody request body =" + body);
        return body;
    }

    /**
     * The V1 speak header takes no token; the other two builders receive mToken.
     */
    private Map<String, String> getRequestHeader(Bundle initParams, Bundle speakParams,
        String messageName) {
        Map<String, String> header;
        boolean cloudV1 = speakParams.getBoolean("cloudV1", false);
        if (TEXT_TO_SPEAK.equals(messageName)) {
            if (cloudV1) {
                header = SpeakHeader.getText2AudioHeaderV1(initParams);
            } else {
                header = SpeakHeader.getText2AudioHeader(initParams, speakParams, mToken);
            }
        } else {
            header = ModelHeader.getModelHeader(initParams, speakParams, mToken);
        }

        logPrintHeader(header);
        TLog.sd(TAG, "doHttpRequest request header: " + header);
        return header;
    }

    /**
     * Picks the value handed to TimeOutTimer: a fixed 3000 overseas, otherwise requestConnectTime
     * from initParams, defaulting to 1500 when the key or the bundle is missing.
     */
    private int getTimeout(Bundle initParams) {
        if (SystemPropertyUtil.isOversea()) {
            TLog.i(TAG, "getTimeout oversea");
            return 3000;
        } else {
            TLog.i(TAG, "getTimeout china");
            if (initParams == null) {
                return 1500;
            }

            return initParams.getInt("requestConnectTime", 1500);
        }
    }

    /**
     * Parses the response with the parser for the chosen protocol, giving the wrapper
     * onTokenResult as its callback for the parsed data.
     */
    private void handleTokenResponse(Response response, boolean isReqTokenV1) {
        InputStreamWrapper inStreamWrapper =
            new InputStreamWrapper(data -> onTokenResult(isReqTokenV1, data));

        if (isReqTokenV1) {
            inStreamWrapper.parseTokenResponseV1(response);
        } else {
            inStreamWrapper.parseTokenResponse(response);
        }
    }

    /**
     * stores a received token and its expire time in the shared preferences
     */
    private void onTokenResult(boolean isReqTokenV1, Bundle data) {
        // A missing, empty or "invalid" token leaves mToken empty, which counts as failure. As an
        // example of the expiry calculation, expireTime 3600 yields now plus 3,600,000; the 1000L
        // factor makes the product a long, so large values cannot overflow int.
        if (data == null || data.isEmpty()) {
            return;
        }
        String token = data.getString("token");
        if (TextUtils.isEmpty(token) || "invalid".equals(token)) {
            TLog.i(TAG, "get token failed, token is empty or invalid");
            return;
        }
        mToken = token;
        TLog.i(TAG, "get token success for hiai");

        int expireTime = data.getInt("expireTime");
        long expTime = System.currentTimeMillis() + expireTime * 1000L;
        String defaultSpName = SpUtil.getDefaultSharedPreferencesName(mContext);

        // V1 and non-V1 tokens use separate preference keys, matching the keys read by
        // isTokenExpired; the V1 branch also caches the returned asUrl for getAccessServiceUrl.
        if (isReqTokenV1) {
            SpUtil.putString(mContext, defaultSpName, "prefs_hw_token_new",
                AesGcmAlg.encrypt(token));
            SpUtil.putString(mContext, defaultSpName, "prefs_hw_save_expire_time",
                String.valueOf(expTime));

            String url = data.getString("asUrl");
            if (!TextUtils.isEmpty(url)) {
                SpUtil.putString(mContext, defaultSpName, "prefs_hw_url", url);
            }
        } else {
            SpUtil.putString(mContext, defaultSpName, "prefs_as_token",
                AesGcmAlg.encrypt(token));
            SpUtil.putString(mContext, defaultSpName, "prefs_as_token_expire_time",
                String.valueOf(expTime));
        }
    }

    /**
     * Gate run before every request; it returns 0 when the request may proceed, otherwise a result
     * code. Except in the final timed-out case, it reports the error itself. The order is
     * parameters, network, URL, arming the timeout, then the token, so the timer also covers a
     * token fetch.
     */
    private int isAllowRequest(Bundle initParams, Bundle speakParams) {
        if ((initParams == null) || initParams.isEmpty() || (speakParams == null) ||
                speakParams.isEmpty()) {
            TLog.e(TAG, "isAllowRequest failed, initParams or speakParams is null");
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_PARAM_ILLEGAL, "param illegal");
            return HwTtsHttpConfig.RESULT_CODE_PARAM_ILLEGAL;
        }

        if (!NetworkUtil.isNetworkConnected(mContext)) {
            TLog.i(TAG, "isAllowRequest network not connected");
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_NO_NET_WORK, "no network");
            return HwTtsHttpConfig.RESULT_CODE_NO_NET_WORK;
        }

        // The URL is resolved here so that both the token URL and the request URL use it; a
        // whitespace-only URL is rejected too.
        getAccessUrl(initParams);
        if (TextUtils.isEmpty(mAccessUrl) || TextUtils.isEmpty(mAccessUrl.trim())) {
            TLog.e(TAG, "isAllowRequest Service URL is empty");
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_INVALID_URL, "invalid url");
            return HwTtsHttpConfig.RESULT_CODE_INVALID_URL;
        }

        int timeOut = getTimeout(initParams);
        setTimeoutTimerTask(timeOut);

        boolean cloudV1 = speakParams.getBoolean("cloudV1", false);
        if (isTokenExpired(cloudV1)) {
            TLog.i(TAG, "isAllowRequest token expired, getToken");
            doRequestToken(initParams, speakParams);
            // An empty mToken after the fetch means it failed; the error is reported only if the
            // timeout has not already reported one.
            if (TextUtils.isEmpty(mToken)) {
                if (!isTimerExecuting()) {
                    cancelTimeoutTimerTask();
                    sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_GET_TOKEN_FAILED, "get token failed");
                }

                return HwTtsHttpConfig.RESULT_CODE_GET_TOKEN_FAILED;
            }
        } else {
            TLog.i(TAG, "isAllowRequest token not expired, continue request.");
        }

        // If the timer fired during a successful token fetch, the timeout error has already been
        // sent, so the request is abandoned.
        if (isTimerExecuting()) {
            TLog.i(TAG, "isAllowRequest timer is executing, not do textToSpeak");
            return HwTtsHttpConfig.RESULT_CODE_CON_SERVER_TIMEOUT;
        }

        return 0;
    }

    private boolean isTimerExecuting() {
        synchronized (TIMER_LOCK) {
            return this.mIsTimerExecuting;
        }
    }

    /**
     * Reads the cached expiry and encrypted token for the chosen protocol. As a side effect, it
     * sets mToken to the decrypted token when that token is valid, or to null otherwise. An expiry
     * that cannot be parsed stays 0, which lies in the past and so counts as expired.
     */
    private boolean isTokenExpired(boolean isCloudV1) {
        TLog.d(TAG, "isTokenExpired");

        // 获取token过期时间
        String defaultSpName = SpUtil.getDefaultSharedPreferencesName(mContext);
        String expTimeRec =
            SpUtil.getString(mContext, defaultSpName, isCloudV1 ? "prefs_hw_save_expire_time" : "prefs_as_token_expire_time",
                "");
        if (TextUtils.isEmpty(expTimeRec)) {
            TLog.i(TAG, "no last expire time recode, re-login");
            mToken = null;
            return true;
        }

        long expTimeRecTm = 0;
        try {
            expTimeRecTm = Long.parseLong(expTimeRec);
        } catch (NumberFormatException e) {
            TLog.e(TAG, "isTokenExpired NumberFormatException");
        }

        if (expTimeRecTm < System.currentTimeMillis()) {
            mToken = null;
            return true;
        }

        String tokenRec = SpUtil.getString(mContext, defaultSpName, isCloudV1 ?
            "prefs_hw_token_new" : "prefs_as_token", "");
        // A token that decrypts to empty text also counts as expired.
        tokenRec = AesGcmAlg.decrypt(tokenRec);
        if (TextUtils.isEmpty(tokenRec)) {
            mToken = null;
            return true;
        }

        mToken = tokenRec;
        return false;
    }

    /**
     * Logs a chosen set of body fields and anonymizes device_id. For bodies with an events array,
     * the fields are read from the first event's payload.
     */
    private void logPrintBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }

        StringBuilder logPrint = new StringBuilder();
        JsonObject bodyJosn =
                (JsonObject) GsonUtil.fromJson(body, new TypeToken<JsonObject>() {}.getType());

        if (bodyJosn.has("device_id")) {
            logPrint.append(" device_id: ")
                    .append(SystemPropertyUtil.getUDIDAnonymousStr(
                            bodyJosn.get("device_id").getAsString()));
        }

        if (bodyJosn.has("request_id")) {
            logPrint.append(" request_id: ").append(bodyJosn.get("request_id"));
        }

        if (bodyJosn.has("reqId")) {
            logPrint.append(" reqId: ").append(bodyJosn.get("reqId"));
        }

        if (bodyJosn.has("sampleRate")) {
            logPrint.append(" sampleRate: ").append(bodyJosn.get("sampleRate"));
        }

        if (bodyJosn.has("isExperiencePlan")) {
            logPrint.append(" isExperiencePlan: ")
                    .append(bodyJosn.get("isExperiencePlan"));
        }

        if (bodyJosn.has("events")) {
            JsonObject payload = bodyJosn.getAsJsonArray("events")
                    .get(0)
                    .getAsJsonObject()
                    .getAsJsonObject("payload");

            logPrint.append(" request_id: ")
                    .append(payload.get("request_id"));

            logPrint.append(" compress_rate: ")
                    .append(payload.get("compress_rate"));
            logPrint.append(" support_features: ")
                    .append(payload.get("support_features"));
            logPrint.append(" support_new_sample_rate: ")
                    .append(payload.get("support_new_sample_rate"));
        }
        TLog.i(TAG, "tts cloud request body: " + logPrint.toString());
    }

    /**
     * Logs only the listed header keys; the deviceId and dev-id values go through
     * getUDIDAnonymousStr before logging.
     */
    private void logPrintHeader(Map<String, String> header) {
        if (header == null || header.isEmpty()) {
            return;
        }

        StringBuilder logPrint = new StringBuilder();

        if (header.containsKey("messageName")) {
            logPrint.append(" messageName: ").append(header.get("messageName"));
        }

        if (header.containsKey("deviceId")) {
            logPrint.append(" deviceId: ")
                    .append(SystemPropertyUtil.getUDIDAnonymousStr(header.get("deviceId")));
        }

        if (header.containsKey("sessionId")) {
            logPrint.append(" sessionId: ").append(header.get("sessionId"));
        }

        if (header.containsKey("appName")) {
            logPrint.append(" appName: ").append(header.get("appName"));
        }

        if (header.containsKey("appVersion")) {
            logPrint.append(" appVersion: ").append(header.get("appVersion"));
        }

        if (header.containsKey("language")) {
            logPrint.append(" language: ").append(header.get("language"));
        }

        if (header.containsKey("person")) {
            logPrint.append(" person: ").append(header.get("person"));
        }

        if (header.containsKey("dev-id")) {
            logPrint.append(" dev-id: ")
                    .append(SystemPropertyUtil.getUDIDAnonymousStr(header.get("dev-id")));
        }

        if (header.containsKey("language-type")) {
            logPrint.append(" language-type: ").append(header.get("language-type"));
        }

        if (header.containsKey("modelId")) {
            logPrint.append(" modelId: ").append(header.get("modelId"));
        }

        if (header.containsKey("taskId")) {
            logPrint.append(" taskId: ").append(header.get("taskId"));
        }
        TLog.i(TAG, "tts cloud request header: " + logPrint.toString());
    }

    /**
     * Forwards an error to the callback only when a callback was supplied.
     */
    private void sendOnErrorMessage(int errCode, String errorMessage) {
        if (mAsClientCallback != null) {
            mAsClientCallback.onError(errCode, errorMessage);
        }
    }

    /**
     * Arms a one-shot timeout by clearing the flag, creating a new task and starting the timer
     * with it. When the task fires, it confirms under the lock that it is still the current task,
     * sets mIsTimerExecuting, and then reports a timeout error. Request paths check that flag to
     * drop late results.
     */
    private void setTimeoutTimerTask(int timeOut) {
        synchronized (TIMER_LOCK) {
            TLog.i(TAG, "setTimeoutTimerTask timeOut: " + timeOut);
            this.mIsTimerExecuting = false;
            this.mTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    TLog.i(TAG, "timeOut timer schedule start, timeOut = " + timeOut);
                    synchronized (TIMER_LOCK) {
                        // A task that has been cancelled or replaced must not flag a timeout
                        // against a newer request.
                        if (mTimeoutTask != this) {
                            return;
                        }
                        mIsTimerExecuting = true;
                    }
                    // Called outside the lock, so a callback that blocks does not hold TIMER_LOCK.
                    sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_CON_SERVER_TIMEOUT, "time out");
                }
            };
            this.mTimeOutTimer.start(TAG, this.mTimeoutTask, timeOut);
        }
    }

    /**
     * interface of as client callback
     *
     */
    public interface AsClientCallback {
        /**
         * Receives the open HTTP response and the messageName value from the request header;
         * reading and closing the response is left to the receiver.
         */
        void onResponse(Response response, String messageName);

        /**
         * Receives an HwTtsHttpConfig result code with a short message, sent from the pre-checks,
         * from IO failures or from the timeout task.
         */
        void onError(int errorCode, String errorMessage);
    }

    /**
     * send text to cloud server for getting audio
     *
     * @param initParams  include ak, sk, deviceId, androidUid, accessServiceUrl etc
     * @param speakParams include sessionId, taskId, textContent etc
     */
    public void doTextToSpeak(Bundle initParams, Bundle speakParams) {
        TLog.i(TAG, "doTextToSpeak");
        CostTime costTime = new CostTime();

        // The return code is only logged; the caller learns of failures through the callback.
        int ret = doHttpRequest(initParams, speakParams, TEXT_TO_SPEAK);
        TLog.i(TAG, "doTextToSpeak result: " + ret + ", cost time: " + costTime.costMillisTime());
    }

    /**
     * send text to cloud server for getting clone audio
     *
     * @param initParams  include ak, sk, deviceId, androidUid, accessServiceUrl etc
     * @param speakParams include sessionId, taskId, textContent etc
     */
    public void doVoiceClone(Bundle initParams, Bundle speakParams) {
        TLog.i(TAG, "doVoiceClone");
        CostTime costTime = new CostTime();

        // Because the message name is not TextToSpeak, the model body and header builders are
        // used.
        int result = doHttpRequest(initParams, speakParams, VOICE_CLONE);
        TLog.i(TAG, "doVoiceClone result: " + result + ", cost time: " + costTime.costMillisTime());
    }

    /**
     * send text to cloud server for getting clone audio
     *
     * @param initParams  include ak, sk, deviceId, androidUid, accessServiceUrl etc
     * @param speakParams include sessionId, taskId, textContent etc
     * @param webSocketListener webSocketListener
     */
    public void doVoiceCloneWs(Bundle initParams, Bundle speakParams,
        WebSocketListener webSocketListener) {
        TLog.i(TAG, "doVoiceCloneWs");
        CostTime costTime = new CostTime();
        doVoiceCloneWsInner(initParams, speakParams, webSocketListener);
        TLog.i(TAG, "doVoiceCloneWs cost time: " + costTime.costMillisTime());
    }

    /**
     * prepare http connaction
     *
     * @param intent intent
     * @param initParams include sessionId, androidUid etc
     */
    public void preConnect(Intent intent, Bundle initParams) {
        TLog.i(TAG, "preConnect");
        try {
            CostTime costTime = new CostTime();

            // Resolves the URL and sends a GET to the heartbeat path, closing the response unread.
            // No timer is armed and no token is needed; IO errors are only logged.
            getAccessUrl(initParams);
            if (TextUtils.isEmpty(mAccessUrl) || TextUtils.isEmpty(mAccessUrl.trim())) {
                TLog.e(TAG, "preConnect Service URL is empty");
                sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_INVALID_URL, "invalid url");
                return;
            }

            String requestUrl = mAccessUrl + HEARTBEAT_URL;
            Response response = AuthUtil.getInstance().get(requestUrl);
            TLog.d(TAG, "preConnect cost: " + costTime.costMillisTime());
            if (response != null) {
                response.close();
            }
        } catch (IOException exp) {
            TLog.e(TAG, "preConnect IOException occurs: " + exp.getMessage());
        }
    }

    /**
     * release as client
     */
    public void release() {
        TLog.i(TAG, "release AsClient");
        // Cancels any pending timeout so that it cannot report an error after release.
        cancelTimeoutTimerTask();
    }

    /**
     * remove expired token and time
     */
    public void removeExpiredTokenAndTime() {
        TLog.i(TAG, "removeExpiredTokenAndTime");

        // Only the non-V1 token keys are removed. With no expiry stored, isTokenExpired reports
        // expired, so the next non-V1 request fetches a new token.
        String defaultSpName = SpUtil.getDefaultSharedPreferencesName(mContext);
        SpUtil.remove(mContext, defaultSpName, "prefs_as_token");
        SpUtil.remove(mContext, defaultSpName, "prefs_as_token_expire_time");
    }

    /**
     * websocket send bytes data
     *
     * @param bytes sending bytes data
     */
    public boolean webSocketSend(byte[] bytes) {
        // Empty payloads are rejected before reaching the socket; otherwise AuthUtil's send result
        // is returned.
        if (bytes == null || bytes.length == 0) {
            return false;
        }
        return AuthUtil.getInstance().sendWs(ByteString.of(bytes));
    }

    /**
     * websocket send text data
     *
     * @param text sending text data
     */
    public boolean webSocketSend(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        return AuthUtil.getInstance().sendWs(text);
    }

    /**
     * All three values must be non-empty for the token fetch to proceed.
     */
    private boolean isAuthInputParaValid(String deviceId, String ak, String sk) {
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(ak) && !TextUtils.isEmpty(sk);
    }
}
