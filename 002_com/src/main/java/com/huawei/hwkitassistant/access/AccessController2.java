/*
 * Answers permission and signature checks for bound apps from an AccessAppData cache, and hands
 * cache misses to an AccessAgent built on the same store. Binding an app starts both fetches at
 * once and reports one bind result once the store's init flags allow it. The request methods
 * report each result through the async listener. The plain checks return false on a miss while a
 * fetch runs in the background.
 */
package com.huawei.hwkitassistant.access;

import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import app.access.AccessAppData;
import com.huawei.hmskit.kitsupport.api.client.KitApiClient;
import com.huawei.hwkitassistant.HwKitAssistant.IAsyncPermissionListener;
import com.huawei.hwkitassistant.HwKitAssistant.IOnAppBindListener;
import log.LogUtil;

public class AccessController2 implements AccessPolicy {
    private static final String TAG = "AccessController";
    /**
     * Static, so the init-flag update and check are serialized across every controller instance,
     * not just this one.
     */
    private static final Object lock = new Object();
    private AccessAgent agent;
    private AccessAppData store;
    private IAsyncPermissionListener asyncListener;
    private IOnAppBindListener appBindListener;

    public AccessController2(String appId, Looper looper, @NonNull KitApiClient apiClient) {
        store = new AccessAppData();
        agent = new AccessAgent(looper, apiClient, store, appId);
    }

    private void notifySignatureResult(int appUid) {
        if (asyncListener != null) {
            // Reads the code and decision from the store. The agent has updated the store before
            // releasing the waiter, or left it unchanged if the wait timed out.
            asyncListener.onSignatureResult(appUid, store.getSignatureResultCode(appUid),
                store.checkSignature(appUid));
        } else {
            LogUtil.debug(TAG, "No listener to notify onAsyncSignatureRequest");
        }
    }

    private void notifyPermissionResult(int appUid, String permission) {
        if (asyncListener != null) {
            asyncListener.onPermissionResult(appUid, store.getPermissionResultCode(appUid),
                store.checkPermission(appUid, permission), permission);
        } else {
            LogUtil.debug(TAG, "No listener to notify onAsyncPermissionRequest");
        }
    }

    private void onPermissionResult(int appUid) {
        synchronized (lock) {
            // Records the permission side of the init flags. The check runs under the shared lock,
            // so this completion and the signature completion take their turns at deciding whether
            // to send the bind result.
            store.setNotifyInitFlag(appUid, true, false);
            if (store.canNotifyInitResult(appUid)) {
                LogUtil.debug(TAG, "onPermissionResult Notify begin ", appUid);
                notifyAppBind(appUid);
            }
        }
    }

    private void onSignatureResult(int appUid) {
        synchronized (lock) {
            // Records the signature side of the init flags, under the same lock as
            // onPermissionResult.
            store.setNotifyInitFlag(appUid, false, true);
            if (store.canNotifyInitResult(appUid)) {
                LogUtil.debug(TAG, "onSignatureResult Notify begin ", appUid);
                notifyAppBind(appUid);
            }
        }
    }

    private void notifyAppBind(int appUid) {
        if (appBindListener != null) {
            appBindListener.onAppBindResult(appUid, store.getResultCode(appUid));
        } else {
            LogUtil.debug(TAG, "No listener to notify onAppBind");
        }
    }

    @Override
    public void setAppBindListener(IOnAppBindListener listener) {
        appBindListener = listener;
        if (appBindListener == null) {
            LogUtil.warn(TAG, "appBindListener is null !");
        }
    }

    @Override
    public void requestSignature(int appUid) {
        agent.requestSignature(appUid, new ResultNotifier() {
            @Override
            public void onComplete() {
                notifySignatureResult(appUid);
            }
        });
    }

    @Override
    public void setAsyncListener(IAsyncPermissionListener listener) {
        asyncListener = listener;
        if (asyncListener == null) {
            LogUtil.warn(TAG, "asyncListener is null !");
        }
    }

    @Override
    public void requestPermission(int appUid, String permission) {
        agent.requestPermission(appUid, new ResultNotifier() {
            @Override
            public void onComplete() {
                notifyPermissionResult(appUid, permission);
            }
        });
    }

    @Override
    public void addAppInfo(String appId, int appUid) {
        Log.i(TAG, "DO add appInfo begin : appId:" + appId + "appUid:" + appUid);
        // Order matters here. The store must hold the app id and the agent must have the uid's
        // waiting lists before the requests below run. Otherwise requestPermission treats the uid
        // as unknown and completes at once without fetching.
        store.addApp(appUid, appId);
        agent.addAppUid(appUid);
        // 应用绑定后，立即获取对应的授权列表和签名信息
        agent.requestPermission(appUid, new ResultNotifier() {
            @Override
            public void onComplete() {
                onPermissionResult(appUid);
            }
        });
        agent.requestSignature(appUid, new ResultNotifier() {
            @Override
            public void onComplete() {
                onSignatureResult(appUid);
            }
        });
    }

    @Override
    public void clearAccessCache() {
        Log.i(TAG, "do clearAccessCache");
        agent.clearCache();
        // After this, requests for any uid complete immediately until addAppInfo registers the uid
        // again.
        store.clearAll();
    }

    @Override
    public boolean checkSignature(int appUid) {
        // A cache miss starts a fetch with no listener, so no callback follows. The caller has to
        // check again later to see the fetched value.
        if (store.isSignatureResultValid(appUid)) {
            return store.checkSignature(appUid);
        } else {
            // 缓存中不存在，需要异步查询（缓存更新时机在回调中实现）
            agent.requestSignature(appUid, null);
            return false;
        }
    }

    @Override
    public boolean checkPermission(int appUid, String permission) {
        // Same miss handling as checkSignature: it returns false and fetches in the background
        // with no listener.
        if (store.isPermissionResultValid(appUid)) {
            return store.checkPermission(appUid, permission);
        } else {
            agent.requestPermission(appUid, null);
            return false;
        }
    }

    /**
     * Called by the agent once per request, after the result is stored or the wait times out.
     */
    public interface ResultNotifier {
        void onComplete();
    }
}
