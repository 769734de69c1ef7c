/*
 * Fetches an access token before the HTTP tasks in the chain run. When the bundle carries an
 * authRequestBody, it parses it into an AuthRequest, asks AccessTokenManager for a token and
 * blocks up to ten seconds for the listener. A token is written back into the bundle under
 * accessToken for later tasks to send. The chain continues only on success; a failure, timeout or
 * interrupt is dispatched as a single error.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRequestException;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at.AccessTokenListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at.AccessTokenManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AccessTokenRequestTask extends AbsRequestTask { 

    @Override
    boolean doExecute(Bundle bundle, HttpReqManager httpManager, HttpRspCallback finalHttpRspCallback) {
        // With no bundle or no authRequestBody there is nothing to fetch, so the chain continues
        // without a token.
        if (null == bundle) {
            KitLog.debug("RequestTask_AccessToken", "doExecute bundle is null");
            return true;
        }
        if (!BaseUtils.syncBundleContainsKey(bundle, "authRequestBody")) {
            return true;
        }
        KitLog.debug("RequestTask_AccessToken", "doExecute getAccessToken");
        // Status 0 means pending, 1 success, -1 failure. Only the first outcome is recorded, so a
        // callback arriving after the timeout does not change the result.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicInteger status = new AtomicInteger(0);
        String authRequestBody = BaseUtils.getStringFromBundle(bundle, "authRequestBody");
        AuthRequest authRequest = GsonUtils.toBean(authRequestBody, AuthRequest.class);
        AccessTokenManager.getInstance().getAccessToken(authRequest, new AccessTokenListener() {
            @Override
            public void onSuccess(String accessToken) {
                // The token is stored even when a timeout has already recorded failure; in that
                // case the task still returns false.
                BaseUtils.syncPutStringToBundle(bundle, "accessToken", accessToken);
                status.compareAndSet(0, 1);
                latch.countDown();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                // Errors go out with session id 0 and a null Submit, because no HTTP call exists
                // at this stage.
                if (status.compareAndSet(0, -1)) {
                    httpManager.dispatchError(null, new HttpRequestException(
                            errorInfo.getErrorCode(), errorInfo.getErrorMsg()), finalHttpRspCallback, 0, bundle);
                }
                latch.countDown();
            }
        });

        try {
            // Waits ten seconds. On a timeout, error code 20002 is dispatched unless a listener
            // callback has already recorded an outcome.
            if (!latch.await(10 * 1000, TimeUnit.MILLISECONDS)) {
                KitLog.error("RequestTask_AccessToken", "timeout");
                if (status.compareAndSet(0, -1)) {
                    httpManager.dispatchError(null, new HttpRequestException(
                            20002, "network timeout"), finalHttpRspCallback, 0, bundle);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is treated like a timeout unless an outcome was already recorded.
            KitLog.error("RequestTask_AccessToken", "await error");
            // Restores the interrupt status that catching the exception cleared.
            Thread.currentThread().interrupt();
            if (status.compareAndSet(0, -1)) {
                httpManager.dispatchError(null, new HttpRequestException(
                        20002, "network timeout"), finalHttpRspCallback, 0, bundle);
            }
        }

        // True only when onSuccess was the first outcome, so every failure path ends the chain
        // here.
        return status.get() == 1;
    }

}
