/*
 * Keeps an access token that is requested directly over the network, with no auth-code step.
 * Forced updates are throttled, non-forced ones reuse a valid cached token, and otherwise
 * startUpdateToken runs the shared update task. updateResult stores the response with its lifetime
 * clamped to between two minutes and twelve hours.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import android.os.SystemClock;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;

/**
 * user token item
 *
 */
public class CommonAccessTokenItem extends BaseAccessTokenItem {
    static final long SECONDS_TO_MILLIS = 1 * 1000L;

    private static final long EXPIRE_THRESHOLD_MILLIS = 1 * 60 * SECONDS_TO_MILLIS;

    private static final int MAX_LOGIN_VALID_SECONDS = 12 * 60 * 60; // 最长有效期12小时

    private static final int MIN_LOGIN_VALID_SECONDS = 2 * 60;

    public CommonAccessTokenItem(AuthRequest auth) {
        super(auth);
    }

    public CommonAccessTokenItem(BaseAccessTokenItem item) {
        super(item);
    }

    @Override
    void updateAccessToken(boolean isForceUpdate, boolean isSilentUpdate) {
        if (isForceUpdate) {
            // Uses the base class's lastForceUpdateTime; a call within 15,000 ms of the last
            // forced one returns without notifying listeners.
            if (SystemClock.elapsedRealtime() - lastForceUpdateTime
                    <= INVALID_ERROR_INTERVAL) {
                KitLog.error(TAG, this + "#updateAccessToken forced less than interval");
                return;
            }
            KitLog.info(TAG, this + "#updateAccessToken forced, atExpireTime = "
                    + getReadableTime(atExpireTime));
            lastForceUpdateTime = SystemClock.elapsedRealtime();
        } else if (isTokenValid()) {
            KitLog.info(TAG, this + "#updateAccessToken isTokenValid");
            synchronized (atLock) {
                notifyCallbackSuccess(accessToken, authRequest.getUid());
            }
            return;
        }
        // Reached on a forced update that passed the throttle, or when the cached token is not
        // valid.
        startUpdateToken(isSilentUpdate);
    }

    /**
     * Lifetimes are clamped before use: 60 seconds becomes 120, 86,400 becomes 43,200, and 3,600
     * stays, giving an expiry of now plus 3,600,000 ms. The clamp runs even when errorInfo reports
     * a failure, where the value is not used.
     */
    @Override
    void updateResult(String accessToken, String uid, long expireTime,
            ErrorInfo errorInfo, boolean isSilentUpdate) {
        // 保证时间在范围内
        expireTime = Math.min(Math.max(expireTime, MIN_LOGIN_VALID_SECONDS),
                MAX_LOGIN_VALID_SECONDS);
        KitLog.info(TAG, "client expireTime = " + expireTime);
        long currentTime = System.currentTimeMillis();
        long remoteExpireTime = currentTime + expireTime * SECONDS_TO_MILLIS;
        synchronized (atLock) {
            // A failed silent update keeps the old token and status, and listeners stay
            // registered.
            if (null != errorInfo && errorInfo.getErrorCode() != 0) {
                if (!isSilentUpdate) {
                    KitLog.info(TAG, this + "#updateResult STATUS_INVALID");
                    this.accessToken = null;
                    tokenStatus = STATUS_INVALID;
                    notifyCallbackFailed(errorInfo);
                }
            } else {
                // The parameter shadows the field, hence this.; the uid is passed to listeners but
                // not stored.
                this.accessToken = accessToken;
                tokenStatus = STATUS_VALID;
                atExpireTime = remoteExpireTime;
                KitLog.info(TAG, this + "#updateResult STATUS_VALID atExpireTime = "
                        + getReadableTime(remoteExpireTime));
                if (!isSilentUpdate) {
                    notifyCallbackSuccess(accessToken, uid);
                }
            }
        }
    }
}
