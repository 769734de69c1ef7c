/*
 * Keeps one access token for one AuthRequest and refreshes it in the background. Callers register
 * listeners and call updateAccessToken. If the token has more than a minute left, pending
 * listeners are answered at once. Otherwise startUpdateToken runs an UpdateTokenTask on
 * AccessTokenManager's shared executor, which sends the request through HttpReqSender and retries
 * on failure. The task's result reaches updateResult under atLock, which stores the token and
 * expiry, sets tokenStatus, notifies and clears every pending listener, and asks the manager to
 * persist. tokenStatus goes INVALID → UPDATING → VALID or INVALID, and UPDATING blocks a second
 * concurrent start.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import android.os.Bundle;
import android.os.SystemClock;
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
 * AK、SK后台获取,静态协议异步获取AT.设计为多线程
 */
public class AccessTokenItem {
    /**
     * 提前刷新阈值(毫秒)
     */
    private static final long EXPIRE_THRESHOLD_MILLIS = 60 * 1000L;
    /**
     * 秒->毫秒
     */
    static final long SECONDS_TO_MILLIS = 1000L;
    /**
     * 失效阈值
     */
    private static final int INVALID_ERROR_INTERVAL = 15 * 1000;
    /**
     * 当前状态-无效
     */
    private static final int STATUS_INVALID = -1;
    /**
     * 当前状态-更新中
     */
    private static final int STATUS_UPDATING = 0;
    /**
     * 当前状态-有效
     */
    private static final int STATUS_VALID = 1;
    /**
     * 刷新开始时间
     */
    private transient long lastForceUpdateTime;
    /**
     * at过期时间
     */
    private long atExpireTime;
    /**
     * Tblog标识
     */
    private static final String TAG = "AccessTokenItem";
    /**
     * token认证状态
     */
    private volatile int tokenStatus = STATUS_INVALID;
    /**
     * Lock object.
     */
    private final transient Object atLock = new Object();
    /**
     * accessToken
     */
    private String accessToken;
    /**
     * 最后一次通过相同authRequest访问token的时刻，用于按LRU清理ATItem
     */
    private transient long lastAccessTime;
    /**
     * The lookup key the manager matches with equals. It is not transient, so it is persisted with
     * the token and restored with it.
     */
    private AuthRequest authRequest;
    /**
     * The most recently started task. Cancelling it when a new one starts makes any late result
     * from the old task get dropped in callOnResult.
     */
    private transient UpdateTokenTask currentTask;

    /**
     * listeners
     */
    private transient List<AccessTokenListener> accessTokenListeners = new ArrayList<>();

    /**
     * No-arg constructor, so Gson can build restored items with the field initializers for atLock
     * and the listener list applied.
     */
    public AccessTokenItem() {
        this(null);
    }

    /**
     * 刷新获取AT任务
     */
    public class UpdateTokenTask implements Runnable {
        /**
         * 最大回退次数
         */
        private static final int MAX_CONNECT_FAIL_TIME = 3;
        /**
         * 标识任务被取消
         */
        private volatile boolean isCanceled;
        /**
         * 标识result已上报
         */
        private volatile boolean isResultSend;
        /**
         * 错误信息
         */
        private ErrorInfo lastErrorInfo;
        /**
         * 重试次数
         */
        private int retryTimes = 0;

        /**
         * Delivers at most one result per task, and none after cancel. Both the success path and
         * the retries-exhausted path pass through here.
         */
        private void callOnResult(String token, long expireTime, ErrorInfo errorInfo) {
            if (!isCanceled && !isResultSend) {
                isResultSend = true;
                onResult(token, expireTime, errorInfo);
            }
        }

        /**
         * A missing network counts as a failed attempt and retries straight away, so with no
         * network the task fails after four quick attempts.
         */
        void start() {
            if (!NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext())) {
                lastErrorInfo = new ErrorInfo(801009, "network not available");
                KitLog.warn(TAG, AccessTokenItem.this + "#network unavailable, retry");
                retry();
                return;
            }
            Bundle optParam = new Bundle();
            optParam.putString("requestEvent", "eventAccessToken");
            optParam.putString("sessionId", BusinessFlowId.getInstance().getSessionId());
            optParam.putString("interactionId",
                    String.valueOf(BusinessFlowId.getInstance().getInteractionId()));
            optParam.putString("dialogId",
                    String.valueOf(BusinessFlowId.getInstance().getDialogId()));
            optParam.putString("messageId", UuidUtils.getUuid());
            // Without an authRequest the body and URL are left out. Items the manager creates
            // always have one, because it rejects null requests.
            if (authRequest != null) {
                optParam.putString("requestBody", authRequest.createHttpParams());
                optParam.putString("recognizeUrl", authRequest.getConnectAddress());
            }

            // Each attempt gets a new callback with its own once-only guard. Success clears the
            // stored error, and an error is recorded and reported as a fault before the retry.
            new HttpReqSender().doRegAsync(new AccessTokenRspCallBack() {
                @Override
                public void onResultOk(String token, long expireTime) {
                    lastErrorInfo = null;
                    callOnResult(token, expireTime, lastErrorInfo);
                }

                @Override
                public void onResultError(ErrorInfo errorInfo) {
                    lastErrorInfo = errorInfo;
                    KitLog.error(TAG, "AccessTokenRspCallBack onResultError");
                    DefaultFaultReporter.getInstance().getFaultRecord().setErrorCode(errorInfo.getErrorCode())
                            .setDescription(errorInfo.getErrorMsg());
                    DefaultFaultReporter.getInstance().reportFault(941002005);
                    retry();
                }
            }, optParam);
        }

        /**
         * Only sets a flag: the HTTP request in flight still completes, but its result is ignored.
         */
        void cancel() {
            isCanceled = true;
        }

        /**
         * Empty hook. The task built in startUpdateToken overrides it to forward to updateResult.
         */
        void onResult(String token, long expireTime, ErrorInfo errorInfo) {
        }

        /**
         * Example: failures take retryTimes to 1, 2 and 3, and each of these calls start again.
         * The fourth failure makes it 4, which is above 3, so the last error is reported with a
         * null token.
         */
        void retry() {
            retryTimes++;
            if (retryTimes > MAX_CONNECT_FAIL_TIME) {
                KitLog.warn(TAG, AccessTokenItem.this + "#retry failed");
                callOnResult(null, 0, lastErrorInfo);
            } else {
                KitLog.warn(TAG, AccessTokenItem.this + "#retry " + retryTimes);
                start();
            }
        }

        @Override
        public void run() {
            start();
        }
    }

    /**
     * 时间TL时间戳转为字符串
     *
     * @param millis 毫秒
     * @return format时间
     */
    static String getReadableTime(long millis) {
        // A new formatter is made on each call, so none is shared between threads. A long is
        // formatted as epoch milliseconds in the default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return simpleDateFormat.format(millis);
        } catch (IllegalArgumentException exception) {
            return "[Time Illegal]";
        }
    }

    /**
     * Callers hold atLock. Null entries are skipped, and the list is cleared so each listener
     * hears only one outcome.
     */
    private void notifyCallbackFailed(final ErrorInfo errorInfo) {
        for (AccessTokenListener listener : accessTokenListeners) {
            if (listener == null) {
                continue;
            }
            listener.onFailed(errorInfo);
        }
        accessTokenListeners.clear();
    }

    private void notifyCallbackSuccess(final String token) {
        for (AccessTokenListener listener : accessTokenListeners) {
            if (listener == null) {
                continue;
            }
            listener.onSuccess(token);
        }
        accessTokenListeners.clear();
    }

    /**
     * If an update is already running it is not restarted; listeners registered meanwhile are
     * answered when that update ends.
     */
    private void startUpdateToken() {
        synchronized (atLock) {
            if (tokenStatus == STATUS_UPDATING) {
                KitLog.info(TAG, this + "#startUpdateToken skip for STATUS_UPDATING");
                return;
            }
            KitLog.info(TAG, this + "#startUpdateToken");
            tokenStatus = STATUS_UPDATING;
            if (currentTask != null) {
                currentTask.cancel();
            }
            currentTask = new UpdateTokenTask() {
                @Override
                void onResult(String token, long expireTime, ErrorInfo errorInfo) {
                    updateResult(token, expireTime, errorInfo);
                }
            };
            // Runs on the shared pool, which has no queue. If all pool threads are busy, execute
            // throws and the status goes back to STATUS_INVALID so a later call can start again.
            try {
                AccessTokenManager.EXECUTOR_SERVICE.execute(currentTask);
            } catch (RejectedExecutionException exception) {
                KitLog.error(TAG, this + "#startUpdateToken rejected");
                tokenStatus = STATUS_INVALID;
            }
        }
    }

    /**
     * A null error or error code 0 counts as success; the task passes null on success. Persistence
     * is requested on both outcomes, outside the lock.
     */
    private void updateResult(final String token, final long expireTime, final ErrorInfo errorInfo) {
        synchronized (atLock) {
            if (errorInfo == null || errorInfo.getErrorCode() == 0) {
                KitLog.info(TAG, this + "#updateResult STATUS_VALID atExpireTime = " + getReadableTime(expireTime));
                accessToken = token;
                tokenStatus = STATUS_VALID;
                atExpireTime = expireTime;
                notifyCallbackSuccess(accessToken);
            } else {
                KitLog.info(TAG, this + "#updateResult STATUS_INVALID");
                accessToken = null;
                tokenStatus = STATUS_INVALID;
                notifyCallbackFailed(errorInfo);
            }
        }
        AccessTokenManager.getInstance().notifyAccessTokenChange();
    }

    /**
     * 检查AccessToken的状态
     *
     * @return 是否有效(当前时间是否超过了过期时间)
     */
    public boolean isTokenValid() {
        // All three checks must pass: status VALID, a non-empty token, and more than 60 s to
        // expiry. Example: expiring at now+90 s gives 90000 > 60000, valid; expiring at now+60 s
        // gives 60000, not valid, so refresh starts a minute early.
        synchronized (atLock) {
            if (tokenStatus != STATUS_VALID) {
                return false;
            }
            if (TextUtils.isEmpty(accessToken)) {
                return false;
            }
            return (atExpireTime - System.currentTimeMillis()) > EXPIRE_THRESHOLD_MILLIS;
        }
    }

    /**
     * 返回当前AccessToken
     *
     * @return Access Token
     */
    public String getAccessToken() {
        // Read without atLock.
        return accessToken;
    }

    /**
     * 返回authRequest
     *
     * @return authRequest
     */
    public AuthRequest getAuthRequest() {
        return authRequest;
    }

    /**
     * 返回最后一次访问时刻
     *
     * @return lastAccessTime
     */
    public long getLastAccessTime() {
        // Transient, so restored items start at 0, which makes them the first evicted by the
        // manager's LRU.
        return lastAccessTime;
    }

    /**
     * The listener stays queued until the next success or failure notification clears the list.
     */
    public void registerChangeListener(AccessTokenListener listener) {
        synchronized (atLock) {
            accessTokenListeners.add(listener);
        }
    }

    /**
     * 更新Access Token
     */
    public void updateAccessToken() {
        updateAccessToken(false);
    }

    /**
     * 更新Access Token
     *
     * @param forced true指令刷新的at
     */
    public void updateAccessToken(boolean forced) {
        // A forced update skips the validity check but is limited to one per 15 s of
        // elapsedRealtime. Example: forced at 100000 ms, a second forced call at 110000 ms gives
        // 10000 ≤ 15000 and is dropped.
        if (forced) {
            if ((SystemClock.elapsedRealtime() - lastForceUpdateTime) <= INVALID_ERROR_INTERVAL) {
                KitLog.error(TAG, this + "#updateAccessToken forced less than interval");
                return;
            }
            KitLog.info(TAG, this + "#updateAccessToken forced, atExpireTime = " + getReadableTime(atExpireTime));
            lastForceUpdateTime = SystemClock.elapsedRealtime();
        } else if (isTokenValid()) {
            KitLog.info(TAG, this + "#updateAccessToken isTokenValid");
            synchronized (atLock) {
                notifyCallbackSuccess(accessToken);
            }
            return;
        }
        startUpdateToken();
    }

    /**
     * Replaces the token without atLock and leaves status and expiry unchanged.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public AccessTokenItem(AuthRequest authRequest) {
        this.authRequest = authRequest;
    }

    @Override
    public String toString() {
        // Used as the item's identity in log lines.
        return "AT@" + Integer.toHexString(hashCode());
    }

    /**
     * Called by the manager on each lookup; removeOldestItem sorts on this value.
     */
    void updateLastAccessTime() {
        this.lastAccessTime = System.currentTimeMillis();
    }
}
