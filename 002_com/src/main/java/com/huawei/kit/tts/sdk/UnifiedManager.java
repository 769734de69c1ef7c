/*
 * Client for a unified access service, covering token (auth) requests, access requests and a
 * heartbeat pre-connect. Each request builds its URL from a base that getAccessUrl takes from
 * AudioConfig or, failing that, from a synchronous GrsManager lookup. The request is then sent
 * through AuthUtil with an AuthHeader/AuthBody or AccessHeader. Synchronous variants run the post
 * on a fixed pool of 10 threads, wait at most 3 seconds and turn the JSON reply into a Bundle.
 * Callback variants run either on that pool or on one lazily created HandlerThread, and report
 * through IAsCallback. The base URLs are held in static fields shared by all instances.
 */
package com.huawei.kit.tts.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.huawei.kit.tts.sdk.cloud.grs.GrsManager;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AccessHeader;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AccessInfo;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AuthBody;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AuthHeader;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AuthInfo;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AuthUtil;
import com.huawei.kit.tts.unifiedaccess.IAsCallback;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.ParseResponse;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import params.InitParams;

import config.AudioConfig;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.TtsLogger;

public class UnifiedManager {
    /**
     * Path appended to the resolved base URL for every token request.
     */
    private static final String AUTH_URL = "/auth/v3/generateToken";
    private static final String DEVELOP_SWITCH_TO_DEV = "dev";
    private static final String DEVELOP_SWITCH_TO_MASTER = "master";
    private static final String GRS_SERVICE_KEY = "ROOT";
    private static final String GRS_SERVICE_KEY_DEV = "ROOTDEV";
    private static final String GRS_SERVICE_NAME = "unifiedAccessService";
    /**
     * Path that preConnect requests and discards; only the time taken is logged.
     */
    private static final String HEARTBEAT_URL = "/hivoice/v3/hi";
    private static final String TAG = UnifiedManager.class.getSimpleName();
    /**
     * Size of the pool shared by synchronous waits, asynchronous access requests and late-response
     * closers.
     */
    private static final int THREAD_NUM = 10;
    /**
     * Timeout in seconds, applied with TimeUnit.SECONDS in getPostResult and postAuthUrl.
     */
    private static final long TIME_OUT = 3;
    /**
     * Static, so every instance sees the same values. getAccessUrl overwrites sAccessUrl on each
     * call, while sAccessDevUrl is reused once it is non-empty.
     */
    private static String sAccessDevUrl = "";
    private static String sAccessUrl = "";
    private Context mContext;
    private ExecutorService mFixedThreadPool;
    /**
     * Set together with mHandlerThread by createHandlerThread. releaseAll clears only the thread,
     * so mHandler points at a quit looper until createHandlerThread runs again.
     */
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;

    /**
     * The pool lives as long as the instance; releaseAll only affects the handler thread.
     */
    public UnifiedManager(Context context) {
        this.mFixedThreadPool = null;
        this.mContext = context;
        this.mFixedThreadPool = Executors.newFixedThreadPool(THREAD_NUM);
        createHandlerThread();
    }

    private void createHandlerThread() {
        HandlerThread handlerThread = this.mHandlerThread;
        // A null thread (first use, or after releaseAll) or a thread that has quit is replaced
        // together with its Handler, so each handler-based method gets a live looper by calling
        // this first.
        if (handlerThread == null || !handlerThread.isAlive()) {
            this.mHandlerThread = new HandlerThread(TAG);
            this.mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
            TtsLogger.info(TAG, "createHandlerThread end");
        }
    }

    /**
     * Quits the looper without waiting for the thread to end. Looper.quit discards queued
     * messages, so token, access or pre-connect tasks not yet started are dropped. Always returns
     * the fixed text "release finish".
     */
    public String releaseAll() {
        TtsLogger.debug(TAG, "no join releaseAll start");
        HandlerThread handlerThread = this.mHandlerThread;
        if (handlerThread != null) {
            if (handlerThread.isAlive()) {
                this.mHandlerThread.quit();
            }
            this.mHandlerThread = null;
        }
        TtsLogger.debug(TAG, "releaseAll end");
        return "release finish";
    }

    /**
     * Null or empty input gives errorCode -1 with errorMsg "invalid". Otherwise errorCode,
     * expireTime and errorMsg are copied from the JSON, and accessToken is added only when
     * errorCode is 0. For example,
     * {"errorCode":0,"expireTime":3600,"errorMsg":"ok","accessToken":"t"} yields four entries, and
     * the same object with errorCode 5 yields three. A missing key makes getInt or getString throw
     * JSONException to the caller.
     */
    private Bundle generateAuthResultBundle(String authResult) throws JSONException {
        Bundle mBundle = new Bundle();
        if (TextUtils.isEmpty(authResult)) {
            mBundle.putInt("errorCode", -1);
            mBundle.putString("errorMsg", "invalid");
        } else {
            JSONObject jsonAuthObj = new JSONObject(authResult);
            mBundle.putInt("errorCode", jsonAuthObj.getInt("errorCode"));
            String str = TAG;
            TtsLogger.debug(str, "errorCode" + jsonAuthObj.getInt("errorCode"));
            mBundle.putInt("expireTime", jsonAuthObj.getInt("expireTime"));
            TtsLogger.debug(str, "expireTime" + jsonAuthObj.getInt("expireTime"));
            mBundle.putString("errorMsg", jsonAuthObj.getString("errorMsg"));
            TtsLogger.debug(str, "errorMsg" + jsonAuthObj.getString("errorMsg"));
            if (jsonAuthObj.getInt("errorCode") == 0) {
                mBundle.putString("accessToken", jsonAuthObj.getString("accessToken"));
            }
        }
        return mBundle;
    }

    /**
     * Null or empty input gives retCode -1 with description "invalid". Otherwise retCode and
     * description come from the JSON, and the whole reply string is stored under "result" so
     * callers can read any other field. A missing retCode or description throws JSONException.
     */
    private Bundle generateAccessResultBundle(String accessResult) throws JSONException {
        Bundle mBundle = new Bundle();
        if (TextUtils.isEmpty(accessResult)) {
            mBundle.putInt("retCode", -1);
            mBundle.putString("description", "invalid");
        } else {
            JSONObject jsonResultObj = new JSONObject(accessResult);
            mBundle.putInt("retCode", jsonResultObj.getInt("retCode"));
            mBundle.putString("description", jsonResultObj.getString("description"));
            mBundle.putString("result", accessResult);
        }
        return mBundle;
    }

    /**
     * serviceName, deviceId, ak and sk must be non-empty and context non-null; pki, appName and
     * deviceCategory are not checked here.
     */
    private boolean isAuthInputParaValid(String serviceName, String deviceId, String ak, String sk, Context context) {
        return !TextUtils.isEmpty(serviceName) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(ak) && !TextUtils.isEmpty(sk) && context != null;
    }

    /**
     * Submits the request to the pool and waits up to TIME_OUT seconds. On a timeout or a failed
     * task, response stays null and that null is what the parser receives. InterruptedException
     * from the wait is passed to the caller.
     */
    private Bundle getPostResult(Callable<Response> callable, AccessInfo accessInfo) throws IOException, InterruptedException, JSONException {
        Response response = null;
        Future<Response> res = this.mFixedThreadPool.submit(callable);
        try {
            response = res.get(TIME_OUT, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            TtsLogger.error(TAG, "getAccessResult sync TimeoutException");
            closeLateResponse(res);
        } catch (ExecutionException e2) {
            TtsLogger.error(TAG, "getAccessResult sync ExecutionException");
        }
        // With a null callback, parseResponse's returned string is the only result, and it becomes
        // the Bundle built below.
        String localAccessResult = ParseResponse.getInstance().parseResponse(response, accessInfo.getUrl(), null);
        // Closed only after parseResponse has produced its string, which releases the connection.
        if (response != null) {
            response.close();
        }
        return generateAccessResultBundle(localAccessResult);
    }

    /**
     * After a timeout the request still runs; its response is closed once it arrives, as nobody
     * reads it.
     */
    private void closeLateResponse(Future<Response> res) {
        // res.get() has no timeout here, so this task holds one of the THREAD_NUM pool threads
        // until the abandoned request finishes or fails.
        this.mFixedThreadPool.submit(() -> {
            try {
                Response lateResponse = res.get();
                if (lateResponse != null) {
                    lateResponse.close();
                }
            } catch (ExecutionException | InterruptedException ignored) {
                TtsLogger.error(TAG, "late response not received");
            }
        });
    }

    /**
     * Sends a token request on the pool with the same 3-second wait and late-close handling as
     * getPostResult, but builds the result with generateAuthResultBundle. An empty base URL
     * returns errorCode -1 without sending anything.
     */
    private Bundle postAuthUrl(String accessServiceUrl, AuthHeader authHeader, AuthBody authBody, Context context) throws JSONException, IOException, InterruptedException {
        if (TextUtils.isEmpty(accessServiceUrl)) {
            TtsLogger.error(TAG, "GRS Access Service URL is empty");
            return generateAuthResultBundle("");
        }
        // Final because the anonymous Callable captures it; the full URL, not just AUTH_URL, is
        // later passed to the parser.
        final String authenticationUrl = accessServiceUrl + AUTH_URL;
        Future<Response> res = this.mFixedThreadPool.submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return AuthUtil.getInstance(context).post(authenticationUrl, authBody.toString(), authHeader.toMap(), "auth");
            }
        });
        Response response = null;
        try {
            if (res != null) {
                response = res.get(TIME_OUT, TimeUnit.SECONDS);
            } else {
                TtsLogger.error(TAG, "postAuthUrl future is null");
            }
        } catch (TimeoutException e) {
            TtsLogger.error(TAG, "getAccessToken sync TimeoutException");
            closeLateResponse(res);
        } catch (ExecutionException e2) {
            TtsLogger.error(TAG, "getAccessToken sync ExecutionException");
        }
        String localAuthResult = ParseResponse.getInstance().parseResponse(response, authenticationUrl, null);
        if (response != null) {
            response.close();
        }
        return generateAuthResultBundle(localAuthResult);
    }

    /**
     * Runs on the handler thread and posts synchronously there, so later handler tasks wait behind
     * it. Header fields are filled only when checkRequiredParameter passes, but the request is
     * sent in either case. The Response goes to callback.onResponse unclosed, so closing it is
     * left to the callback.
     */
    private void getAccessResponseInner(AccessInfo accessInfo, Context context, IAsCallback callback) {
        TtsLogger.debug(TAG, "getAccessResponseInner");
        AccessHeader accessHeader = new AccessHeader();
        TtsLogger.debug(TAG, "AccessInfo: " + accessInfo.toString());
        if (accessInfo.checkRequiredParameter()) {
            accessHeader.setAccessHeaderParameter(accessInfo);
        }
        TtsLogger.debug(TAG, "accessHeader: " + accessHeader.toMap());
        String accessServiceUrl = getAccessUrl();
        if (TextUtils.isEmpty(accessServiceUrl)) {
            TtsLogger.error(TAG, "Access Service URL is empty");
            callback.onResultCode(-1, "invalid");
            return;
        }
        String accessUrl = accessServiceUrl + accessInfo.getUrl();
        AuthUtil instance = AuthUtil.getInstance(context);
        Response response = null;
        try {
            response = instance.post(accessUrl, accessInfo.getJsonBody(), accessHeader.toMap(), "access");
        } catch (IOException e) {
            TtsLogger.error(TAG, "getAccessResponseInner IOException");
            // On IOException, every queued and running call on the shared OkHttp client is
            // cancelled and its idle pooled connections are evicted. This affects all other
            // requests using that client, and happens before -1 is reported.
            AuthUtil.getOkHttpClient().dispatcher().cancelAll();
            AuthUtil.getOkHttpClient().connectionPool().evictAll();
            callback.onResultCode(-1, "invalid");
            return;
        }
        if (callback != null) {
            TtsLogger.debug(TAG, "callback exists");
            callback.onResponse(response);
        }
    }

    /**
     * appName and deviceCategory are set only when non-empty, so null or "" leaves them unset by
     * this method.
     */
    private AuthHeader getAuthHeader(String serviceName, String deviceId, String appName, String deviceCategory, Context context) {
        AuthHeader authHeader = new AuthHeader();
        authHeader.setReceiver(serviceName);
        authHeader.setDeviceId(deviceId);
        authHeader.setContext(context);
        if (!TextUtils.isEmpty(appName)) {
            authHeader.setAppName(appName);
        }
        if (!TextUtils.isEmpty(deviceCategory)) {
            authHeader.setDeviceCategory(deviceCategory);
        }
        return authHeader;
    }

    private AuthBody getAuthBody(String ak, String sk, String pki) {
        AuthBody authBody = new AuthBody();
        authBody.setAuthenticationAkValue(ak);
        authBody.setAuthenticationSkValue(sk);
        authBody.setAuthenticationPkiValue(pki);
        return authBody;
    }

    /**
     * Runs on the handler thread. A null callback returns silently, because every other outcome is
     * reported through it. Invalid input and an empty base URL each report -1/"invalid" before any
     * request is made. The reply goes to parseResponse with AUTH_URL and the callback, so results
     * reach the caller through the callback, and the response is closed in finally whatever
     * happens.
     */
    private void getAccessTokenInner(AuthInfo authInfo, Context context, IAsCallback callback) {
        TtsLogger.debug(TAG, "getAccessTokenInner authInfo");
        if (callback == null) {
            TtsLogger.error(TAG, "call back is null");
            return;
        }
        String serviceName = authInfo.getServiceName();
        String deviceId = authInfo.getDeviceId();
        String ak = authInfo.getAk();
        String sk = authInfo.getSk();
        String pki = authInfo.getPki();
        // Null values become "" so that getAuthHeader skips them.
        String appName = !TextUtils.isEmpty(authInfo.getAppName()) ? authInfo.getAppName() : "";
        String deviceCategory = !TextUtils.isEmpty(authInfo.getDeviceCategory()) ? authInfo.getDeviceCategory() : "";
        if (!isAuthInputParaValid(serviceName, deviceId, ak, sk, context)) {
            TtsLogger.error(TAG, "input parameter invalid ak,sk");
            callback.onResultCode(-1, "invalid");
            return;
        }
        AuthHeader authHeader = getAuthHeader(serviceName, deviceId, appName, deviceCategory, context);
        // getAuthBody sets pki even when it is null or empty.
        AuthBody authBody = getAuthBody(ak, sk, pki);
        String str = TAG;
        TtsLogger.debug(str, "authHeader:" + authHeader.toMap());
        String accessDevServiceUrl = getAccessUrl();
        if (TextUtils.isEmpty(accessDevServiceUrl)) {
            TtsLogger.error(str, "Grs Access Service URL is empty");
            callback.onResultCode(-1, "invalid");
            return;
        }
        String authenticationUrl = accessDevServiceUrl + AUTH_URL;
        Response response = null;
        try {
            response = AuthUtil.getInstance(context).post(authenticationUrl, authBody.toString(), authHeader.toMap(), "auth");
            ParseResponse.getInstance().parseResponse(response, AUTH_URL, callback);
        } catch (IOException e) {
            TtsLogger.error(TAG, "getAccessTokenInner IOException");
            callback.onResultCode(-1, "invalid");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Same flow as the AuthInfo variant, except that ak, sk, pki and deviceId come from InitParams
     * and the header gets no appName or deviceCategory.
     */
    private void getAccessTokenInner(String serviceName, InitParams initParams, Context context, IAsCallback callback) {
        TtsLogger.debug(TAG, "getAccessTokenInner serviceName");
        if (callback == null) {
            TtsLogger.error(TAG, "call back is null");
            return;
        }
        String ak = initParams.getAk();
        String sk = initParams.getSk();
        String pki = initParams.getPki();
        String deviceId = initParams.getDeviceId();
        if (!isAuthInputParaValid(serviceName, deviceId, ak, sk, context)) {
            TtsLogger.error(TAG, "input parameter invalid");
            callback.onResultCode(-1, "invalid");
            return;
        }
        AuthHeader authHeader = getAuthHeader(serviceName, deviceId, null, null, context);
        AuthBody authBody = new AuthBody();
        authBody.setAuthenticationAkValue(ak);
        authBody.setAuthenticationSkValue(sk);
        // Unlike getAuthBody, this method sets pki only when it is non-empty.
        if (!TextUtils.isEmpty(pki)) {
            authBody.setAuthenticationPkiValue(pki);
        }
        String str = TAG;
        TtsLogger.debug(str, "authHeader:" + authHeader.toMap());
        String accessDevServiceUrl = getAccessUrl();
        if (TextUtils.isEmpty(accessDevServiceUrl)) {
            TtsLogger.error(str, "Grs Access Service URL is empty");
            callback.onResultCode(-1, "invalid");
            return;
        }
        String authenticationUrl = accessDevServiceUrl + AUTH_URL;
        Response response = null;
        try {
            response = AuthUtil.getInstance(context).post(authenticationUrl, authBody.toString(), authHeader.toMap(), "auth");
            ParseResponse.getInstance().parseResponse(response, AUTH_URL, callback);
        } catch (IOException e) {
            TtsLogger.error(TAG, "getAccessTokenInner IOException");
            callback.onResultCode(-1, "invalid");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Blocks the caller with no timeout until the pool task ends; a failed post surfaces as
     * ExecutionException. The header is filled only when checkRequiredParameter passes, yet the
     * request is sent either way. An empty base URL is only logged. The caller receives the
     * Response unclosed.
     */
    public Response getAccessResponseSync(AccessInfo accessInfo, Context context) throws ExecutionException, InterruptedException {
        AccessHeader accessHeader = new AccessHeader();
        if (accessInfo.checkRequiredParameter()) {
            accessHeader.setAccessHeaderParameter(accessInfo);
        }
        String str = TAG;
        TtsLogger.debug(str, "sessionId: " + accessHeader.toString());
        String accessServiceUrl = getAccessUrl();
        if (TextUtils.isEmpty(accessServiceUrl)) {
            TtsLogger.error(str, "Access Service URL is empty");
        }
        final String accessUrl = accessServiceUrl + accessInfo.getUrl();
        Future<Response> res = this.mFixedThreadPool.submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return AuthUtil.getInstance(context).post(accessUrl, accessInfo.getJsonBody(), accessHeader.toMap(), "access");
            }
        });
        if (res != null) {
            return res.get();
        }
        return null;
    }

    /**
     * Null arguments, a failed checkRequiredParameter or an empty base URL each return a retCode
     * -1 bundle without sending a request. Otherwise the JSON body is posted through
     * getPostResult, which waits at most 3 seconds.
     */
    public Bundle getAccessResult(AccessInfo accessInfo, Context context) throws JSONException, IOException, ExecutionException, InterruptedException {
        if (accessInfo == null || context == null) {
            TtsLogger.error(TAG, "accessinfo or context is null");
            return generateAccessResultBundle("");
        }
        AccessHeader accessHeader = new AccessHeader();
        if (accessInfo.checkRequiredParameter()) {
            accessHeader.setAccessHeaderParameter(accessInfo);
            String str = TAG;
            TtsLogger.debug(str, "accessHeader: " + accessHeader.toMap());
            String accessServiceUrl = getAccessUrl();
            if (TextUtils.isEmpty(accessServiceUrl)) {
                TtsLogger.error(str, "Access Service URL is empty");
                return generateAccessResultBundle("");
            }
            final String accessUrl = accessServiceUrl + accessInfo.getUrl();
            return getPostResult(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    return AuthUtil.getInstance(context).post(accessUrl, accessInfo.getJsonBody(), accessHeader.toMap(), "access");
                }
            }, accessInfo);
        }
        TtsLogger.error(TAG, "accessinfo input parameter is empty");
        return generateAccessResultBundle("");
    }

    /**
     * Same as the JSON-body variant, but posts the caller's RequestBody and chooses the base URL
     * from accessInfo.getEnvironment() through getAccessUrl(String). An environment other than
     * "master" or "dev" yields an empty URL and a retCode -1 bundle.
     */
    public Bundle getAccessResult(AccessInfo accessInfo, Context context, RequestBody requestBody) throws JSONException, IOException, ExecutionException, InterruptedException {
        if (accessInfo == null || context == null || requestBody == null) {
            TtsLogger.error(TAG, "accessinfo or context is null");
            return generateAccessResultBundle("");
        }
        AccessHeader accessHeader = new AccessHeader();
        if (accessInfo.checkRequiredParameter()) {
            accessHeader.setAccessHeaderParameter(accessInfo);
            String str = TAG;
            TtsLogger.debug(str, "synchronous sessionId: " + accessHeader.toString());
            TtsLogger.debug(str, "accessInfo environment is " + accessInfo.getEnvironment());
            String accessServiceUrl = getAccessUrl(accessInfo.getEnvironment());
            if (TextUtils.isEmpty(accessServiceUrl)) {
                TtsLogger.error(str, "Access Service URL is empty");
                return generateAccessResultBundle("");
            }
            final String accessUrl = accessServiceUrl + accessInfo.getUrl();
            return getPostResult(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    return AuthUtil.getInstance(context).post(accessUrl, requestBody, accessHeader.toMap());
                }
            }, accessInfo);
        }
        TtsLogger.error(TAG, "accessinfo input parameter is empty");
        return generateAccessResultBundle("");
    }

    /**
     * Returns at once. When the inputs are present, missing required parameters and an empty base
     * URL are reported to accessCallback on the caller's thread, while the request itself runs on
     * the pool and reports through ParseResponse or onResultCode(-1, "invalid"). A null callback,
     * accessInfo or context only logs and reports nothing.
     */
    public void getAccessResult(final AccessInfo accessInfo, final Context context, final IAsCallback accessCallback) {
        TtsLogger.debug(TAG, "getAccessResult");
        if (accessCallback == null || accessInfo == null || context == null) {
            TtsLogger.error(TAG, "getAccessResult miss input parameter");
            return;
        }
        final AccessHeader accessHeader = new AccessHeader();
        if (accessInfo.checkRequiredParameter()) {
            accessHeader.setAccessHeaderParameter(accessInfo);
            String str = TAG;
            TtsLogger.debug(str, "Asynchronous access sessionId: " + accessHeader.toString());
            String accessServiceUrl = getAccessUrl();
            if (TextUtils.isEmpty(accessServiceUrl)) {
                TtsLogger.error(str, "GRS Access Service URL is empty");
                accessCallback.onResultCode(-1, "invalid");
                return;
            }
            final String accessUrl = accessServiceUrl + accessInfo.getUrl();
            this.mFixedThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    Response response = null;
                    try {
                        response = AuthUtil.getInstance(context).post(accessUrl, accessInfo.getJsonBody(), accessHeader.toMap(), "access");
                        ParseResponse.getInstance().parseResponse(response, accessInfo.getUrl(), accessCallback);
                    } catch (IOException e) {
                        // Only IOException is caught here, and the response is closed in finally
                        // whether parsing succeeds or fails.
                        accessCallback.onResultCode(-1, "invalid");
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                }
            });
            return;
        }
        TtsLogger.error(TAG, "getAccessResult accessinfo input parameter is empty");
        accessCallback.onResultCode(-1, "invalid");
    }

    /**
     * Posts to the single handler thread, so work queued by this method, both getAccessToken
     * variants and preConnect runs one task at a time in posting order.
     */
    public void getAccessResponse(AccessInfo accessInfo, Context context, IAsCallback callback) {
        TtsLogger.debug(TAG, "getAccessResponse");
        createHandlerThread();
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.post(() -> getAccessResponseInner(accessInfo, context, callback));
        }
    }

    public void getAccessToken(String serviceName, InitParams initParams, Context context, IAsCallback callback) {
        TtsLogger.info(TAG, "getAccessToken");
        createHandlerThread();
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.post(() -> getAccessTokenInner(serviceName, initParams, context, callback));
        }
    }

    public void getAccessToken(AuthInfo authInfo, Context context, IAsCallback callback) {
        TtsLogger.info(TAG, "getAccessToken");
        createHandlerThread();
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.post(() -> getAccessTokenInner(authInfo, context, callback));
        }
    }

    /**
     * Sends a GET to the base URL plus HEARTBEAT_URL on the handler thread and closes the response
     * unread. Only the elapsed milliseconds are logged, and an IOException just logs.
     */
    public void preConnect(Context context) {
        TtsLogger.debug(TAG, "AS pre connect");
        createHandlerThread();
        Handler handler = this.mHandler;
        if (handler != null) {
            handler.post(() -> {
                try {
                    long preConnectStartTime = System.currentTimeMillis();
                    AuthUtil.getInstance(context).get(getAccessUrl() + HEARTBEAT_URL).close();
                    TtsLogger.debug(TAG, "preConnect cost: " + (System.currentTimeMillis() - preConnectStartTime));
                } catch (IOException e) {
                    TtsLogger.error(TAG, "IOException occurs");
                }
            });
        }
    }

    /**
     * A non-empty AudioConfig URL wins. Only when it is empty does this initialise GrsManager and
     * query the ROOT key of unifiedAccessService synchronously on the calling thread. sAccessUrl
     * is never used as a cache, because each call reads AudioConfig first.
     */
    public String getAccessUrl() {
        TtsLogger.info(TAG, "getAccessUrl");
        sAccessUrl = AudioConfig.getAccessUrl();
        if (!TextUtils.isEmpty(sAccessUrl)) {
            TtsLogger.debug(TAG, "sAccessUrl not null, sAccessUrl = " + sAccessUrl);
            return sAccessUrl;
        }
        GrsManager.getInstance().init(this.mContext);
        sAccessUrl = GrsManager.getInstance().grsSyncQueryUrl(GRS_SERVICE_NAME, GRS_SERVICE_KEY);
        String str = TAG;
        TtsLogger.debug(str, "sAccessUrl = " + sAccessUrl);
        return sAccessUrl;
    }

    /**
     * Once a lookup returns a non-empty dev URL, later calls skip GrsManager; an empty result
     * leads to a fresh query on the next call.
     */
    private String getAccessDevUrl() {
        TtsLogger.debug(TAG, "getAccessDevUrl");
        if (!TextUtils.isEmpty(sAccessDevUrl)) {
            return sAccessDevUrl;
        }
        GrsManager.getInstance().init(this.mContext);
        sAccessDevUrl = GrsManager.getInstance().grsSyncQueryUrl(GRS_SERVICE_NAME, GRS_SERVICE_KEY_DEV);
        return sAccessDevUrl;
    }

    /**
     * "master" resolves through getAccessUrl(), "dev" through the cached dev lookup, and anything
     * else gives "". A null environment makes the string switch throw NullPointerException.
     */
    public String getAccessUrl(String environment) {
        String str;
        switch (environment) {
            case DEVELOP_SWITCH_TO_MASTER:
                str = getAccessUrl();
                break;
            case DEVELOP_SWITCH_TO_DEV:
                str = getAccessDevUrl();
                break;
            default:
                TtsLogger.error(TAG, "service key is error");
                str = "";
                break;
        }
        return str;
    }
}
