package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;

/**
 * Hears whether an access token was got. A listener overrides the success form it needs: the
 * token alone, or the token with the user id (empty when the token item knows none).
 */
public interface AccessTokenListener {
    /**
     * No token could be got.
     *
     * @param errorInfo why
     */
    void onFailed(ErrorInfo errorInfo);

    /**
     * The token was got; hands on to {@link #onSuccess(String, String)} with no user id.
     *
     * @param token the access token
     */
    default void onSuccess(String token) {
        onSuccess(token, "");
    }

    /**
     * The token was got for the user.
     *
     * @param token the access token
     * @param uid the user id, empty when unknown
     */
    default void onSuccess(String token, String uid) {
    }
}
