/*
 * Holds one cached access token with its status, expiry and last access time, plus the listeners
 * waiting for it. Subclasses decide when to refresh in updateAccessToken and how to store a
 * response in updateResult; both are empty hooks here. startUpdateToken marks the item as
 * updating, cancels any previous task and runs a new UpdateTokenTask on AccessTokenManager's
 * executor. That task sends the token request, retries failures, and passes one result back to
 * updateResult, after which the manager is told the token changed. The token, status, listener
 * list and current task are read and changed under atLock in this class's methods.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.report.fault.DefaultFaultReporter;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * user token item
 *
 */
public class BaseAccessTokenItem {
    protected static final String TAG = "BaseAccessTokenItem";

    protected static final int STATUS_INVALID = -1;

    protected static final int STATUS_UPDATING = 0;

    protected static final int STATUS_VALID = 1;

    /**
     * Minimum gap, 15,000 ms, that subclasses enforce between two forced updates.
     */
    protected static final int INVALID_ERROR_INTERVAL = 15 * 1000;

    /**
     * A token within 60,000 ms of expiry is already treated as invalid by isTokenValid.
     */
    private static final long EXPIRE_THRESHOLD_MILLIS = 1 * 60 * 1000L;

    /**
     * Moves between STATUS_INVALID, STATUS_UPDATING and STATUS_VALID; only non-silent updates set
     * STATUS_UPDATING or STATUS_INVALID, while any successful result sets STATUS_VALID.
     */
    protected volatile int tokenStatus = STATUS_INVALID;

    protected AuthRequest authRequest;

    // record lasted force update time
    protected transient long lastForceUpdateTime;

    /**
     * Marked transient like the listeners and task, so Java serialization skips them; each
     * instance, copies included, gets its own lock.
     */
    protected final transient Object atLock = new Object();

    /**
     * Listeners are one-shot: each notify method calls every non-null entry and then clears the
     * list.
     */
    private final transient List<AccessTokenListener> accessTokenListeners = new ArrayList<>();

    /**
     * Only the most recent task can deliver a result; starting another cancels this one.
     */
    private transient UpdateTokenTask currentTask;

    protected String accessToken;

    protected long atExpireTime;

    /**
     * Wall-clock time of the last updateLastAccessTime call; this class only stores and returns
     * it.
     */
    protected long lastAccessTime;

    public BaseAccessTokenItem() {
    }

    public BaseAccessTokenItem(AuthRequest auth) {
        authRequest = auth;
    }

    /**
     * Copies the token state and shares the same AuthRequest object, while listeners and any
     * running task stay with the source. A null source leaves the defaults, so the copy starts as
     * STATUS_INVALID with no token.
     */
    public BaseAccessTokenItem(BaseAccessTokenItem item) {
        if (item == null) {
            return;
        }
        authRequest = item.authRequest;
        accessToken = item.accessToken;
        atExpireTime = item.atExpireTime;
        lastAccessTime = item.lastAccessTime;
        tokenStatus = item.tokenStatus;
    }

    static String getReadableTime(long timestamp) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads; a
        // value the formatter rejects yields the placeholder text instead of an exception.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return ft.format(timestamp);
        } catch (IllegalArgumentException e) {
            return "[Time Illegal]";
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    protected AuthRequest getAuthRequest() {
        return authRequest;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    void updateAccessToken(boolean isForceUpdate, boolean isSilentUpdate) {
    }

    /**
     * 是否需要进行预刷新
     *
     * @return 是否需要进行预刷新
     */
    boolean isNeedPreRefresh() {
        return false;
    }

    public boolean isTokenValid() {
        // All three must hold: status valid, a non-empty token, and more than 60,000 ms left. A
        // token expiring 30,000 ms from now fails the third test.
        synchronized (atLock) {
            // 返回值用于判断当前token是否有效
            if (tokenStatus != STATUS_VALID
                    || (TextUtils.isEmpty(accessToken))
                    || ((atExpireTime - System.currentTimeMillis()) <= EXPIRE_THRESHOLD_MILLIS)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Callers hold atLock, which also guards registerChangeListener, so the list is not changed
     * during iteration.
     */
    protected void notifyCallbackFailed(ErrorInfo errorInfo) {
        for (AccessTokenListener listener : accessTokenListeners) {
            if (listener == null) {
                continue;
            }
            listener.onFailed(errorInfo);
        }
        accessTokenListeners.clear();
    }

    protected void notifyCallbackSuccess(String token, String uid) {
        for (AccessTokenListener listener : accessTokenListeners) {
            if (listener == null) {
                continue;
            }
            listener.onSuccess(token, uid);
        }
        accessTokenListeners.clear();
    }

    public void registerChangeListener(AccessTokenListener listener) {
        synchronized (atLock) {
            accessTokenListeners.add(listener);
        }
    }

    protected void startUpdateToken(boolean isSilentUpdate) {
        synchronized (atLock) {
            // A running non-silent update is not duplicated, and listeners registered meanwhile
            // are notified when it finishes. Silent updates never set STATUS_UPDATING, so they do
            // not block later calls.
            if (tokenStatus == STATUS_UPDATING) {
                KitLog.info(TAG, this + "#startUpdateToken skip for STATUS_UPDATING");
                return;
            }
            KitLog.debug(TAG, "{} #startUpdateToken", this);
            if (!isSilentUpdate) {
                tokenStatus = STATUS_UPDATING;
            }
            // A replaced task may still finish its request, but callOnResult drops its result once
            // it is canceled.
            if (currentTask != null) {
                currentTask.cancel();
            }
            currentTask = new UpdateTokenTask() {
                @Override
                void onResult(String token, String uid, long expireTime, ErrorInfo errorInfo) {
                    // isSilentUpdate is captured from this call, so the result is stored with the
                    // same silent or non-silent behaviour that started it.
                    updateResult(token, uid, expireTime, errorInfo, isSilentUpdate);
                    AccessTokenManager.getInstance().notifyAccessTokenChange();
                }
            };
            // The shared pool has no queue; a rejected task sets the status back so a later call
            // can start again.
            try {
                AccessTokenManager.EXECUTOR_SERVICE.execute(currentTask);
            } catch (RejectedExecutionException exception) {
                KitLog.error(TAG, this + "#startUpdateToken rejected");
                if (!isSilentUpdate) {
                    tokenStatus = STATUS_INVALID;
                }
            }
        }
    }

    public void updateLastAccessTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    void updateResult(String accessToken, String uid, long expireTime,
            ErrorInfo errorInfo, boolean isSilentUpdate) {
    }

    protected abstract class UpdateTokenTask implements Runnable {
        /**
         * Retries allowed after the first attempt, so one task makes at most four attempts.
         */
        private static final int MAX_CONNECT_FAIL_TIME = 3;

        private volatile boolean isCanceled;

        private volatile boolean isResultSend;

        private ErrorInfo errorInfo;

        private int tryConnectTime = 0;

        void cancel() {
            isCanceled = true;
        }

        void retry() {
            // tryConnectTime counts retries: after the fourth failed attempt it reaches 4, which
            // exceeds 3, and the last stored errorInfo becomes the final result.
            if (++tryConnectTime > MAX_CONNECT_FAIL_TIME) {
                KitLog.warn(TAG, "retry failed");
                callOnResult(null, "", 0, errorInfo);
                return;
            }
            KitLog.warn(TAG, "retry " + tryConnectTime);
            start();
        }

        abstract void onResult(String accessToken, String uid, long expireTime, ErrorInfo errorInfo);

        @Override
        public void run() {
            start();
        }

        void start() {
            // 若没网络不发请求
            Context context = IAssistantConfig.getInstance().getAppContext();
            // No network counts as a failed attempt with error 801009, so it uses up one retry
            // without sending a request.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                errorInfo = new ErrorInfo(801009, "network not available");
                KitLog.warn(TAG, "network unavailable, retry");
                retry();
                return;
            }
            Bundle extra = new Bundle();
            String requestEvent = "eventAccessToken";
            extra.putString("requestEvent", requestEvent);
            // Session, interaction and dialog ids and a fresh message id are put in the extras
            // handed to HttpReqSender together with the body and URL.
            extra.putString("sessionId", BusinessFlowId.getInstance().getSessionId());
            extra.putString("interactionId",
                    String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
            extra.putString("dialogId",
                    String.valueOf(BusinessFlowId.getInstance().getDialogId()));
            extra.putString("messageId", UuidUtils.getUuid());
            extra.putBoolean("isAuthCodeVerify", authRequest.isAuthCodeVerify());
            if (authRequest.isAuthCodeVerify()) {
                // The uid is sent only for auth-code requests.
                extra.putString("hwUid", authRequest.getUid());
            }
            if (null != authRequest) {
                extra.putString("requestBody",
                        authRequest.createHttpParams());
                extra.putString("recognizeUrl",
                        authRequest.getConnectAddress());
                extra.putBoolean("isHeaderDeviceIdMask",
                        authRequest.isDeviceIdMask());
            }

            new HttpReqSender().doRegAsync(new AccessTokenRspCallBack() {
                @Override
                public void onResultOk(String accessToken, String uid, long expireTime) {
                    // Success clears any error kept from earlier attempts before the result is
                    // passed on.
                    errorInfo = null;
                    callOnResult(accessToken, uid, expireTime, errorInfo);
                }

                @Override
                public void onResultError(ErrorInfo error) {
                    // Each failed response is stored and reported as a fault before deciding
                    // whether to retry, so every failed attempt produces its own report.
                    errorInfo = error;
                    KitLog.error(TAG, "AccessTokenRspCallBack onResultError");
                    DefaultFaultReporter.getInstance()
                            .getFaultRecord()
                            .setErrorCode(error.getErrorCode())
                            .setDescription(error.getErrorMsg());
                    DefaultFaultReporter.getInstance()
                            .reportFault(941002005);
                    // 错误码40006不重试，直接返回失败结果
                    if (error.getErrorCode() == 40006) {
                        callOnResult(null, "", 0, errorInfo);
                    } else {
                        retry();
                    }
                }
            }, extra);
        }

        private void callOnResult(String token, String uid, long expireTime, ErrorInfo errInfo) {
            // isResultSend makes onResult run at most once per task, and a canceled task reports
            // nothing, leaving listeners to the newer task.
            if (!isCanceled && !isResultSend) {
                isResultSend = true;
                onResult(token, uid, expireTime, errInfo);
            }
        }
    }
}
