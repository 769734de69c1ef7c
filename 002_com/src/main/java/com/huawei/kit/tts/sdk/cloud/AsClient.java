/*
 * Sends text-to-speech requests to a cloud access service and reports each outcome to an Android
 * Handler as a Message with a numeric `what` and a text or Response payload. doTtsRequest checks
 * its inputs and the network, arms a timeout timer, then either reuses a token cached in shared
 * preferences or first fetches one through AsAuthCallback, which goes on to textToSpeak once the
 * token arrives. The synthesis reply reaches AsAccessCallback, which passes the Response to the
 * handler. The timeout task, the token-failure branch and the response callback each check and set
 * mTimerExecuting under the AsClient monitor, so only the first of them to claim it posts its
 * message for a request.
 */
package com.huawei.kit.tts.sdk.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.kit.tts.interfaces.IHwTtsCallbackInner;
import com.huawei.kit.tts.sdk.UnifiedManager;
import com.huawei.kit.tts.sdk.cloud.asrequest.AsReq;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AccessInfo;
import com.huawei.kit.tts.sdk.cloud.unifiedaccess.AuthInfo;
import com.huawei.kit.tts.unifiedaccess.IAsCallback;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import nh.InitParams;
import nh.SpeakerParams;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import qh.TokenCodec;

import rh.NetworkUtils;
import rh.PlatformUtils;
import rh.PrefsUtils;
import util.TtsLogger;

/**
 * Client for the cloud TTS access service.
 */
public class AsClient {
    /**
     * Divisor that turns a System.nanoTime difference into milliseconds for the timing log.
     */
    private static final long MILLISECOND_TO_NANOSECOND = 1000000;
    private static final String TAG = "AsClient";
    private static final String EMPTY_STRING = "";

    /**
     * Receives every outcome message: 201 carrying the Response, or 300, 301 and 302 carrying an
     * error string.
     */
    private Handler mAudioHandler;
    private IHwTtsCallbackInner mCallback;
    private Context mContext;
    /**
     * System.nanoTime value taken in doTtsRequest, used only to log the total time until the
     * response arrives.
     */
    private long mStartTime = 0;
    /**
     * Claim flag for the current request: false while it is pending, set true by whichever of the
     * timeout, token failure or response handling gets there first.
     */
    private volatile boolean mTimerExecuting = false;
    /**
     * Filled from preferences by isTokenExpired or from a fresh token by AsAuthCallback, then read
     * by textToSpeak as the request token.
     */
    private String mToken = null;
    private AsAuthCallback mAsAuthCallback = null;
    private AsAccessCallback mAsCallback = null;
    /**
     * Replaced on every request; the previous timer is cancelled first in setTimoutTimerTask.
     */
    private Timer mTimeoutTimer = null;
    private UnifiedManager mUAManager = null;

    /**
     * Creates the client.
     *
     * @param context
     *            context
     * @param handler
     *            handler receiving the audio results
     * @param callback
     *            tts callback
     */
    public AsClient(Context context, Handler handler, IHwTtsCallbackInner callback) {
        mAudioHandler = handler;
        mContext = context;
        mCallback = callback;
        // Both callbacks are created once and reused for every request, so the auth callback holds
        // the parameters of the latest getToken call only.
        mAsCallback = new AsAccessCallback();
        mAsAuthCallback = new AsAuthCallback();
        mUAManager = new UnifiedManager(context);
    }

    /**
     * Stores the expiry as an absolute wall-clock time in milliseconds, as a decimal string, for
     * isTokenExpired to compare against.
     */
    private void calculateExpireTimeAndSave(long duration) {
        if (null == mContext) {
            return;
        }

        // Duration is multiplied by 1000, so it is read as seconds: a duration of 3600 gives now
        // plus 3,600,000 ms.
        long expireTime = System.currentTimeMillis() + duration * 1000;
        PrefsUtils.putString(mContext, "prefs_as_token_expire_time",
                expireTime + EMPTY_STRING);
    }

    /**
     * Overseas always gets 3000 ms; otherwise a requested value from 800 to 5000 inclusive is used
     * as is, and any other value falls back to 1500, so 2000 gives 2000 while 500 or 6000 give
     * 1500.
     */
    private int getTimeout(int asInitParams) {
        int timeout = 0;
        if (PlatformUtils.isOverseas()) {
            timeout = 3000;
            TtsLogger.debug(TAG, "getTimeout oversea");
        } else {
            TtsLogger.debug(TAG, "getTimeout china");
            if (asInitParams >= 800
                    && asInitParams <= 5000) {
                timeout = asInitParams;
                TtsLogger.debug(TAG, "getTimeout use asInitParams, time = " + timeout);
            } else {
                timeout = 1500;
            }
        }
        return timeout;
    }

    /**
     * Token fetch is asynchronous; the result arrives in AsAuthCallback.onResult, which then calls
     * textToSpeak with the values stored here.
     */
    private void getToken(final InitParams initParams, final SpeakerParams speakParams,
            String text, String utteranceId) {
        TtsLogger.info(TAG, "getToken");
        if (null == mUAManager) {
            TtsLogger.warn(TAG, "getToken failed, mUAManager null");
            return;
        }
        /**
         * saved so that textToSpeak can run once the token has arrived
         */
        mAsAuthCallback.setInitParams(initParams);
        // These must be set before getAccessToken, because the callback may run as soon as the
        // request completes.
        mAsAuthCallback.setSpeakParams(speakParams);
        mAsAuthCallback.setText(text);
        mAsAuthCallback.setUtteranceId(utteranceId);

        TtsLogger.debug(TAG, "deviceCategory is " + initParams.getDeviceCategory()
                + ", appName is " + initParams.getAppName());
        // When both deviceCategory and appName are empty, the overload taking the whole InitParams
        // is used; otherwise the credentials and both fields are copied into an AuthInfo.
        if (TextUtils.isEmpty(initParams.getDeviceCategory())
                && TextUtils.isEmpty(initParams.getAppName())) {
            // no deviceCategory and no appName: auth with the init params
            mUAManager.getAccessToken("TTS", initParams, mContext,
                    mAsAuthCallback);
        } else {
            // has deviceCategory or appName
            TtsLogger.info(TAG, "initParams presence");
            AuthInfo authInfo = new AuthInfo();
            authInfo.setServiceName("TTS");
            authInfo.setDeviceId(initParams.getDeviceId());
            authInfo.setAk(initParams.getAk());
            authInfo.setSk(initParams.getSk());
            authInfo.setPki(initParams.getPki());
            authInfo.setDeviceCategory(initParams.getDeviceCategory());
            authInfo.setAppName(initParams.getAppName());
            mUAManager.getAccessToken(authInfo, mContext, mAsAuthCallback);
        }
    }

    /**
     * Has a side effect: on the not-expired path it loads the decoded cached token into mToken,
     * and on every expired path with a context it clears mToken.
     */
    private boolean isTokenExpired() {
        TtsLogger.info(TAG, "isTokenExpired");
        if (null == mContext) {
            return true;
        }
        String lastExpireTime = PrefsUtils.getString(mContext, "prefs_as_token_expire_time",
                EMPTY_STRING);
        if (TextUtils.isEmpty(lastExpireTime)) {
            TtsLogger.debug(TAG, "no last expire time recode, re-login");
            mToken = null;
            return true;
        } else {
            long lastTime = 0;
            try {
                // An unparsable stored value leaves lastTime at 0, which is earlier than now, so
                // the token is treated as expired and fetched again.
                lastTime = Long.parseLong(lastExpireTime);
            } catch (NumberFormatException e) {
                TtsLogger.warn(TAG, "isTokenExpired NumberFormatException");
            }

            long currentTime = System.currentTimeMillis();
            // An expiry exactly equal to the current time still counts as valid; only a strictly
            // earlier one is expired.
            if (lastTime < currentTime) {
                mToken = null;
                return true;
            }
            // Even a time that has not run out is not enough: the stored token must decode to a
            // non-empty string, otherwise a new token is fetched.
            mToken = TokenCodec.decode(
                    PrefsUtils.getString(mContext, "prefs_as_token", EMPTY_STRING));
            if (TextUtils.isEmpty(mToken)) {
                mToken = null;
                return true;
            }

            return false;
        }
    }

    /**
     * Arms a one-shot timeout for the current request; the delay comes from getTimeout.
     */
    private void setTimoutTimerTask(int initParamsTimeout) {
        TtsLogger.debug(TAG, "setTimoutTimerTask");
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
        }
        // Resets the claim flag so the new request can be claimed by its own timeout or result.
        mTimerExecuting = false;
        mTimeoutTimer = new Timer();
        // The task cancels this captured timer rather than mTimeoutTimer, so a timer created later
        // by a newer request is left running.
        final Timer timer = mTimeoutTimer;
        int timeout = getTimeout(initParamsTimeout);
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TtsLogger.debug(TAG, "timeout timer schedule start");
                timer.cancel();
                // If a result or token failure has already claimed the request, the timeout does
                // nothing; otherwise it claims it here.
                synchronized (AsClient.this) {
                    if (mTimerExecuting) {
                        return;
                    }
                    mTimerExecuting = true;
                }
                // Releases pending access work before reporting the timeout as message 300.
                if (mUAManager != null) {
                    mUAManager.releaseAll();
                }
                if (mAudioHandler != null) {
                    Message timeout = mAudioHandler.obtainMessage(300,
                            "10002:time out");
                    mAudioHandler.sendMessage(timeout);
                    TtsLogger.debug(TAG, "has time out message");
                }
            }
        }, timeout);
    }

    /**
     * Builds the synthesis request from the parameters and the current mToken and sends it; the
     * reply arrives in AsAccessCallback.onResponse.
     */
    private void textToSpeak(final InitParams initParams, final SpeakerParams speakParams,
            String text, String utteranceId) {
        TtsLogger.info(TAG, "textToSpeak");
        if (null == mUAManager) {
            TtsLogger.warn(TAG, "textToSpeak failed, mUAManager null");
            return;
        }

        // get body
        AsReq asReq = new AsReq(utteranceId, initParams, speakParams, text);
        AccessInfo accessInfo = new AccessInfo();
        accessInfo.setReceiver("TTS");
        accessInfo.setMessageName("startTTS");
        accessInfo.setDeviceId(initParams.getDeviceId());
        accessInfo.setDeviceType(initParams.getDeviceType());
        accessInfo.setDeviceModel(initParams.getDeviceModel());
        accessInfo.setDeviceCategory(initParams.getDeviceCategory());
        accessInfo.setLanguage(speakParams.getLanguage());
        accessInfo.setPerson(speakParams.getPerson());
        // Only a relative path is passed; getAsUrl returns a fixed string.
        accessInfo.setUrl(getAsUrl());
        accessInfo.setBody(asReq.toJson());
        accessInfo.setToken(mToken);
        accessInfo.setAppName(initParams.getAppName());
        accessInfo.setRequestType(speakParams.getRequestType());
        accessInfo.setExtensionHeader(speakParams.getExtensionHeader());
        TtsLogger.verbose(TAG, "request body =" + asReq.toJson());
        mUAManager.getAccessResponse(accessInfo, mContext, mAsCallback);
    }

    /**
     * Carries the parameters of the pending request across the asynchronous token fetch and
     * continues to synthesis on success.
     */
    private class AsAuthCallback implements IAsCallback {

        private InitParams mInitParams = null;
        private SpeakerParams mSpeakParams = null;
        private String mText = null;
        private String mUtteranceId = null;

        public void setInitParams(InitParams initParams) {
            mInitParams = initParams;
        }

        public void setSpeakParams(SpeakerParams speakParams) {
            mSpeakParams = speakParams;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setUtteranceId(String utteranceId) {
            mUtteranceId = utteranceId;
        }

        /**
         * Success needs errorCode 0 and a token that is neither empty nor the literal "invalid"; a
         * missing or mistyped key throws JSONException and yields false.
         */
        private boolean isGetTokenSuccess(String result) {
            TtsLogger.info(TAG, "isGetTokenSuccess");
            try {
                JSONObject json = new JSONObject(result);
                int errorCode = json.getInt("errorCode");
                if (0 == errorCode) {
                    mToken = json.getString("accessToken");
                    int duration = json.getInt("expireTime");
                    // Only a usable token is persisted, encoded with TokenCodec, together with its
                    // computed expiry time.
                    if (!TextUtils.isEmpty(mToken) && !"invalid".equals(mToken)) {
                        TtsLogger.debug(TAG, "get token success from hiai");
                        calculateExpireTimeAndSave(duration);
                        PrefsUtils.putString(mContext, "prefs_as_token",
                                TokenCodec.encode(mToken));
                        return true;
                    }
                }
            } catch (JSONException e) {
                TtsLogger.warn(TAG, "JSONException");
            }
            return false;
        }

        @Override
        public void onResult(String result) {
            if (isGetTokenSuccess(result)) {
                TtsLogger.debug(TAG, "get token success");
                // If the timeout has already fired, the request has been reported as timed out, so
                // synthesis is not started.
                if (mTimerExecuting) {
                    TtsLogger.debug(TAG, "timer is executing, not textToSpeak.");
                    return;
                }
                textToSpeak(mInitParams, mSpeakParams, mText, mUtteranceId);
            } else {
                TtsLogger.warn(TAG, "get token failed for hiai");
                // Clears any value isGetTokenSuccess may have stored, such as "invalid".
                mToken = null;
                if (mAudioHandler != null) {
                    boolean isTimedOut;
                    // Reads and claims the flag in one step, so either this error or the timeout
                    // is reported, never both.
                    synchronized (AsClient.this) {
                        isTimedOut = mTimerExecuting;
                        mTimerExecuting = true;
                    }
                    if (!isTimedOut) {
                        TtsLogger.debug(TAG, "onResult, cancel mTimeoutTimer");
                        // Cancelled before posting 301 so the timer cannot post 300 for the same
                        // request afterwards.
                        mTimeoutTimer.cancel();
                        Message errorMessage = mAudioHandler.obtainMessage(
                                301,
                                "10001:get token failed");
                        mAudioHandler.sendMessage(errorMessage);
                    } else {
                        TtsLogger.debug(TAG,
                                "timer is executing, not send RESULT_CODE_GET_TOKEN_FAILED");
                    }
                }
            }
        }

        @Override
        public void onResult(InputStream result) {
        }

        @Override
        public void onResultCode(int errorCode, String result) {
            if (errorCode != 0) {
                TtsLogger.debug(TAG, "get token failed, " + result);
            }
        }

        @Override
        public void onResponse(Response response) {
            TtsLogger.warn(TAG, "onResponse");
            // No Response is expected on the auth path, so any that arrives is closed to free its
            // connection.
            if (null != response) {
                response.close();
            }
        }

    }

    /**
     * Receives the synthesis reply; only onResponse acts on it, the other methods just log.
     */
    private class AsAccessCallback implements IAsCallback {

        @Override
        public void onResult(String result) {
        }

        @Override
        public void onResult(InputStream result) {
            TtsLogger.debug(TAG, "onResult InputStream = " + result);
        }

        @Override
        public void onResultCode(int errorCode, String result) {
            TtsLogger.debug(TAG, "onResultCode resultCode = " + errorCode + ",errorMessage = " + result);
        }

        /**
         * Ownership of the response passes to the audio handler in message 201. This callback
         * closes it only when returning early because the timeout has already fired.
         */
        @Override
        public void onResponse(Response response) {
            TtsLogger.debug(TAG, "onResult Response = " + response);
            if (null == response) {
                return;
            }
            // Claims the request under the monitor; if the timeout won, the late Response is
            // closed and dropped.
            synchronized (AsClient.this) {
                if (mTimerExecuting) {
                    TtsLogger.debug(TAG, "onResult InputStream, timer is executing, donnot handle is.");
                    response.close();
                    return;
                }
                mTimerExecuting = true;
                if (null != mTimeoutTimer) {
                    TtsLogger.debug(TAG, "onResult InputStream, cancel mTimeoutTimer");
                    mTimeoutTimer.cancel();
                }
            }

            // Example: 250,000,000 ns between mStartTime and now logs 250.
            long endTime = System.nanoTime();
            TtsLogger.debug(TAG, "get stream result total time = "
                    + (endTime - mStartTime) / MILLISECOND_TO_NANOSECOND);

            if (mAudioHandler != null) {
                Message result = mAudioHandler.obtainMessage(201,
                        response);
                mAudioHandler.sendMessage(result);
            }
        }

    }

    /**
     * Sends a text to speech request.
     * 
     * @param initParams
     *            init parameters
     * @param speakerParams
     *            speaker parameters
     * @param text
     *            text to speak
     * @param utteranceId
     *            utteranceId
     */
    public void doTtsRequest(final InitParams initParams, final SpeakerParams speakerParams,
            String text, String utteranceId) {
        TtsLogger.debug(TAG, "doTtsRequest");
        // Null parameters or empty text return without posting any message to the handler.
        if (initParams == null) {
            return;
        }

        if (speakerParams == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Without a network, message 302 is posted and no timer is armed.
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(mContext);
        if (!isNetworkConnected) {
            TtsLogger.debug(TAG, "network not connected");
            Message result = mAudioHandler.obtainMessage(302,
                    "10003:no network");
            mAudioHandler.sendMessage(result);
            return;
        }
        mStartTime = System.nanoTime();
        TtsLogger.debug(TAG, "set mStartTime = " + mStartTime);

        if (mContext != null) {
            initParams.setPackageName(mContext.getPackageName());
        }

        // The timer is armed before the token check, so the timeout covers the token fetch and the
        // synthesis request together.
        setTimoutTimerTask(initParams.getTimeout());
        // A cached token that has not run out skips the fetch; isTokenExpired has already loaded
        // it into mToken.
        if (isTokenExpired()) {
            TtsLogger.debug(TAG, "token expired, getToken");
            getToken(initParams, speakerParams, text, utteranceId);
        } else {
            TtsLogger.debug(TAG, "token not expired, textToSpeak directly.");
            textToSpeak(initParams, speakerParams, text, utteranceId);
        }
    }

    /**
     * Pre-connects to the access service.
     */
    public void preConnect() {

        // Only forwards to the access manager; no token or timer state is touched.
        TtsLogger.debug(TAG, "preConnect");
        if (null != mUAManager) {
            mUAManager.preConnect(mContext);
        }
    }

    /**
     * Cancels the timeout timer and releases the access manager.
     */
    public void release() {
        TtsLogger.debug(TAG, "release");
        // Cancelling the timer and resetting the flag leaves no pending timeout, so the next
        // request starts unclaimed.
        if (mTimeoutTimer != null) {
            TtsLogger.debug(TAG, "release, cancel mTimeoutTimer");
            mTimeoutTimer.cancel();
            mTimerExecuting = false;
        }
        if (null != mUAManager) {
            // release and clean
            mUAManager.releaseAll();
        }
    }

    /**
     * Clears the saved token and its expire time.
     */
    public void resetTokenAndTime() {
        TtsLogger.debug(TAG, "resetTokenAndTime");
        // Empty values make isTokenExpired report expired, forcing a fresh token on the next
        // request.
        PrefsUtils.putString(mContext, "prefs_as_token", EMPTY_STRING);
        PrefsUtils.putString(mContext, "prefs_as_token_expire_time", EMPTY_STRING);
    }

    /**
     * Always returns the same relative path; the base address is supplied by the access manager.
     */
    private String getAsUrl() {
        String url = "/hivoice/v3/tts";
        TtsLogger.verbose(TAG, "AS_TTS_URL = " + url);
        return url;
    }
}
