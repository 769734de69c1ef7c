/*
 * Keeps an access token that is obtained with an HMS auth code and tied to a user id.
 * updateAccessToken either answers listeners from the cached token or first fetches a fresh auth
 * code and then starts the base class's network update, whose result comes back through
 * updateResult. Validity also requires a non-empty uid, and pre-refresh starts five days before
 * expiry. State changes and listener notifications happen under the base class's atLock.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.businessadapter.AuthHuaweiIdConversion;
import com.huawei.hiassistant.platform.base.adapter.businessadapter.HmsProxyFactory;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.util.HmsListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;

import java.util.Optional;

/**
 * account token item with authCode
 */
public class AuthCodeAccessTokenItem extends BaseAccessTokenItem {
    private static final String TAG = "AuthCodeAccessTokenItem";
    /**
     * Five days in milliseconds, 432,000,000, used only by isNeedPreRefresh.
     */
    private static final long REFRESH_TIME = 5 * 24 * 3600 * 1000L;
    // record lasted force update time
    private transient long lastForceUpdateTime;

    public AuthCodeAccessTokenItem(AuthRequest authRequest) {
        super(authRequest);
    }

    public AuthCodeAccessTokenItem(BaseAccessTokenItem item) {
        super(item);
    }

    /**
     * 是否需要进行预刷新
     *
     * @return 是否需要进行预刷新
     */
    @Override
    boolean isNeedPreRefresh() {
        // A token expiring in four days leaves less than five days, so this returns true; an
        // already expired token gives a negative difference and also returns true.
        synchronized (atLock) {
            return atExpireTime - System.currentTimeMillis() < REFRESH_TIME;
        }
    }

    /**
     * need check uid valid
     */
    @Override
    public boolean isTokenValid() {
        // The uid check runs only after the base checks pass, so a valid token with an empty uid
        // still counts as invalid and leads to a new fetch.
        if (super.isTokenValid()) {
            return !TextUtils.isEmpty(authRequest.getUid());
        } else {
            return false;
        }
    }

    @Override
    void updateAccessToken(boolean isForceUpdate, boolean isSilentUpdate) {
        if (isForceUpdate) {
            // Forced updates are throttled to one per INVALID_ERROR_INTERVAL using this class's
            // own lastForceUpdateTime field, and a throttled call returns without notifying
            // listeners. A force at 100,000 ms and another at 110,000 ms elapsed time gives 10,000
            // ≤ 15,000, so the second is dropped.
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
                // Listeners get the cached token at once and the list is cleared, so no network
                // work starts.
                notifyCallbackSuccess(accessToken, authRequest.getUid());
            }
            return;
        }

        // get authCode first, then request the token with it
        HmsProxyFactory.getHmsDelegateProxy().getAuthCode(IAssistantConfig.getInstance()
                .getAppContext(), new HmsListener() {
            @Override
            public void onSuccess(Optional<AuthHuaweiIdConversion> conversionOptional) {
                // The auth code must be stored on authRequest before startUpdateToken, because the
                // update task builds its request body from authRequest.
                authRequest.setAuthCode(conversionOptional.get().getAuthCode());
                startUpdateToken(isSilentUpdate);
            }

            @Override
            public void onFail() {
                // A silent update that cannot get an auth code leaves listeners registered and the
                // token state unchanged.
                if (!isSilentUpdate) {
                    synchronized (atLock) {
                        notifyCallbackFailed(new ErrorInfo(-10003,
                                "request authCode failed."));
                    }
                }
            }
        });
    }

    @Override
    void updateResult(String token, String uid, long expireTime,
            ErrorInfo errorInfo, boolean isSilentUpdate) {
        KitLog.info(TAG, "client expireTime = " + expireTime);
        long currentTime = System.currentTimeMillis();
        // expireTime arrives in seconds and is not clamped here; 7,200 gives now plus 7,200,000
        // ms.
        long remoteExpireTime = currentTime + expireTime * 1000;
        synchronized (atLock) {
            if (null != errorInfo && errorInfo.getErrorCode() != 0) {
                if (!isSilentUpdate) {
                    KitLog.info(TAG, this + "#updateResult STATUS_INVALID");
                    accessToken = null;
                    tokenStatus = STATUS_INVALID;
                    notifyCallbackFailed(errorInfo);
                }
            } else {
                accessToken = token;
                tokenStatus = STATUS_VALID;
                atExpireTime = remoteExpireTime;
                // The server's uid is stored only when none is held, so an existing uid is never
                // replaced.
                if (TextUtils.isEmpty(authRequest.getUid())) {
                    KitLog.info(TAG, "fill hwUid to local authRequest item.");
                    authRequest.setUid(uid);
                }
                KitLog.info(TAG, this + "#updateResult STATUS_VALID atExpireTime = "
                        + getReadableTime(atExpireTime));
                // Silent refreshes still store the new token but neither notify nor clear
                // listeners.
                if (!isSilentUpdate) {
                    notifyCallbackSuccess(token, uid);
                }
            }
        }
    }
}
