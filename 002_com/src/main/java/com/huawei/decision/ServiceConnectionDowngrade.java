/*
 * Binds to the decision service and sends each dispatched Intent one of two ways. Normally its
 * "content" array is converted by DataTransformationUtil into the downgrade map form and passed to
 * the bound IDecision. A "queryFusionFeature" message on a context where
 * VersionCapabilityUtil.isSupportAiData is false goes to a new AwarenessProxy query instead. The
 * ServiceConnection sets and clears decisionApi, so dispatch returns false until
 * onServiceConnected has run. A call with a callback and a positive timeout is tracked in
 * callbackLists, and a delayed main-looper task races the inner callback's onResult to remove that
 * entry, so the caller gets at most one of onTimeout or onResult.
 */
package com.huawei.decision;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.huawei.common.service.IDecision;
import com.huawei.decision.util.DataTransformationUtil;
import com.huawei.decision.util.JsonUtil;
import com.huawei.decision.util.VersionCapabilityUtil;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downgrade service connection
 */
public final class ServiceConnectionDowngrade extends RemoteServiceConnection {
    private static final String TAG = "ServiceConnectionDowngrade";

    /**
     * Null means not connected, and bind refuses to run while it is set. It is volatile because
     * the connection callbacks write it on the main thread while dispatch may read it on another.
     */
    private volatile IDecision decisionApi = null;

    /**
     * Built on the context's main looper, so every timeout task runs on the main thread.
     */
    private Handler looperHandler;

    private OnConnectListener connectListener;

    private Context appContext;

    /**
     * Constructor
     */
    public ServiceConnectionDowngrade(Context context) {
        looperHandler = new Handler(context.getMainLooper());
        appContext = context;
    }

    /**
     * Stores the binder as an IDecision proxy and forwards connect and disconnect to whatever
     * listener the latest bind or reBind recorded.
     */
    private ServiceConnection decisionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "connected.");
            decisionApi = IDecision.Stub.asInterface(service);
            if (connectListener != null) {
                connectListener.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            decisionApi = null;
            if (connectListener != null) {
                connectListener.onDisconnect();
            }
            Logger.info(TAG, "disconnect.");
        }
    };

    /**
     * Keyed by the caller callback's toString(). An entry exists only while a timed call has
     * neither a result nor a timeout. remove(key, value) removes it only if it still maps to that
     * exact inner callback.
     */
    private ConcurrentHashMap<String, DecisionInnerCallback> callbackLists = new ConcurrentHashMap<>();

    /**
     * decisionApi is read again here, so a disconnect since dispatch checked it fails inside the
     * try. Any exception, remote or not, is logged and reported as false.
     */
    private boolean executeEvent(Intent intent, JsonArray contentDatas, DecisionInnerCallback innerCallback) {
        ArrayMap<String, Object> map = DataTransformationUtil.formatUpgradeDataToDowngrade(intent, contentDatas);
        try {
            decisionApi.executeEvent(map, innerCallback);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in execute event");
            return false;
        }
    }

    /**
     * Serves the fusion-feature query through a fresh AwarenessProxy, using the intent's "session"
     * extra as the session id. When the timeout wins, it also disconnects that proxy.
     */
    private boolean executeEventForCa(String event, long timeout, DecisionCallback callback, Intent intent,
        DecisionInnerCallback innerCallback) {
        Logger.info(TAG, "need to query fusion feature for ca");
        innerCallback.setResultCallback(callback);
        AwarenessProxy awarenessManager = new AwarenessProxy();
        if (callback != null && timeout > 0) {
            // event is non-null here because callback is non-null.
            callbackLists.put(event, innerCallback);

            // Clearing the result callback along with removing the entry means a result arriving
            // after the timeout is dropped. onTimeout runs only if onResult has not already removed
            // the entry.
            looperHandler.postDelayed(() -> {
                synchronized (innerCallback) {
                    if (!callbackLists.remove(event, innerCallback)) {
                        return;
                    }
                    innerCallback.clearResultCallback();
                }
                callback.onTimeout();
                awarenessManager.disconnectAwareness();
            }, timeout);
        }
        try {
            String sessionId = intent.getStringExtra("session");
            awarenessManager.queryFusionFeature(sessionId, appContext, innerCallback);
            return true;
        } catch (Throwable t) {
            Logger.error(TAG, "awarenessManager dispatch error.");
            if (event != null) {
                callbackLists.remove(event, innerCallback);
            }
            return false;
        }
    }

    /**
     * Checks run in order: a null context reports INIT_FAILED_INVALID_PARAMS, and an existing
     * connection reports INIT_FAILED_REENTRANT. listener must be non-null on these error paths.
     * The return value only says whether binding started, because the connection arrives later
     * through decisionConnection.
     */
    @Override
    boolean bind(Context context, DecisionServiceSdkListener listener, OnConnectListener connectListener) {
        Logger.info(TAG, "bind start");
        if (context == null) {
            Logger.warn(TAG, "context is null in bind");
            DecisionServiceSdkListener.Error init = DecisionServiceSdkListener.Error.INIT_FAILED_INVALID_PARAMS;
            listener.onError(init.getErrorCode(), init.getErrorMsg());
            return false;
        }
        if (this.decisionApi != null) {
            Logger.warn(TAG, "decisionApi is not null, should not init again");
            DecisionServiceSdkListener.Error init = DecisionServiceSdkListener.Error.INIT_FAILED_REENTRANT;
            listener.onError(init.getErrorCode(), init.getErrorMsg());
            return false;
        }
        // Set before bindService so that onServiceConnected, which may follow at any point after
        // the call, sees this listener.
        this.connectListener = connectListener;
        try {
            boolean ret = context.bindService(DataTransformationUtil.generateDecisionServiceAction(), decisionConnection,
                Context.BIND_AUTO_CREATE);
            Logger.info(TAG, "ret = " + ret);
            return ret;
        } catch (SecurityException securityException) {
            Logger.error(TAG, "SecurityException in bindService");
            DecisionServiceSdkListener.Error init = DecisionServiceSdkListener.Error.INIT_FAILED_UNKNOWN;
            listener.onError(init.getErrorCode(), init.getErrorMsg());
            return false;
        }
    }

    @Override
    IDecision getDecisionApi() {
        return decisionApi;
    }

    /**
     * Example: a content whose contentDatas yields a timeout of 3000 with a non-null callback is
     * tracked and timed for 3000 ms. A timeout of 0 or less, or a null callback, is sent untracked
     * with no timeout. If the same callback is still pending, the call is rejected with false.
     */
    @Override
    boolean dispatch(Intent intent, DecisionCallback callback) {
        if (decisionApi == null || intent == null) {
            Logger.warn(TAG, "decisionApi is null in dispatch");
            return false;
        }
        JsonArray contentDatas = DataTransformationUtil.parserArrayValueOf(intent.getStringExtra("content"),
            "contentDatas");
        long timeout = DataTransformationUtil.getTimeOutValueOfContentDatas(contentDatas);
        Logger.info(TAG, String.format(Locale.ENGLISH, "dispatch timeout is:%d", timeout));
        String event = callback != null ? callback.toString() : null;
        if (event != null && callbackLists.get(event) != null) {
            Logger.error(TAG, "The same event in callList ");
            return false;
        }
        String messageName = DataTransformationUtil.parserPrimitiveValueOf(intent.getStringExtra("session"),
            "messageName");
        // Decides the route and the result format together. The service path converts its Map
        // response back to the upgrade form, and the awareness path serializes the raw map to
        // JSON.
        boolean shouldDispatchEventForCa = "queryFusionFeature".equals(messageName)
            && !VersionCapabilityUtil.isSupportAiData(appContext);
        DecisionInnerCallback innerCallback = getDecisionInnerCallback(event,
            !shouldDispatchEventForCa);
        if (shouldDispatchEventForCa) {
            return executeEventForCa(event, timeout, callback, intent, innerCallback);
        } else {
            // set callback for executeEvent
            innerCallback.setResultCallback(callback);

            // Kept in a variable so the timer can be cancelled if sending fails.
            Runnable timeoutTask = null;
            if (callback != null && timeout > 0) {
                callbackLists.put(event, innerCallback);

                // add postDelayed callback
                timeoutTask = () -> {
                    synchronized (innerCallback) {
                        if (!callbackLists.remove(event, innerCallback)) {
                            return;
                        }
                        innerCallback.clearResultCallback();
                    }
                    callback.onTimeout();
                };
                looperHandler.postDelayed(timeoutTask, timeout);
            }
            boolean dispatched = executeEvent(intent, contentDatas, innerCallback);
            // On a send failure the timer is cancelled and the entry dropped, so the caller gets
            // only the false return, with no later onTimeout.
            if (!dispatched && timeoutTask != null) {
                looperHandler.removeCallbacks(timeoutTask);
                callbackLists.remove(event, innerCallback);
            }
            return dispatched;
        }
    }

    /**
     * Does the same binding as bind but reports failures only through the return value, not a
     * listener.
     */
    @Override
    boolean reBind(Context context, OnConnectListener connectListener) {
        Logger.debug(TAG, "bind start");
        if (this.decisionApi != null) {
            Logger.warn(TAG, "decisionApi is not null, should not init again");
            return false;
        }
        this.connectListener = connectListener;
        try {
            boolean ret = context.bindService(DataTransformationUtil.generateDecisionServiceAction(), decisionConnection,
                Context.BIND_AUTO_CREATE);
            Logger.info(TAG, "ret = " + ret);
            return ret;
        } catch (SecurityException securityException) {
            Logger.error(TAG, "SecurityException in bindService");
            return false;
        }
    }

    /**
     * Clears decisionApi directly because Android does not call onServiceDisconnected for an
     * explicit unbind. unbindService throws IllegalArgumentException when this connection is not
     * bound, which yields false.
     */
    @Override
    boolean unbind(Context context) {
        if (context == null) {
            Logger.warn(TAG, "context is null in unbind");
            return false;
        }
        try {
            context.unbindService(this.decisionConnection);
            this.decisionApi = null;
            return true;
        } catch (IllegalArgumentException exception) {
            Logger.error(TAG, "IllegalArgumentException in disconnect");
            return false;
        }
    }

    // builds the inner callback that forwards results to the caller's callback
    private DecisionInnerCallback getDecisionInnerCallback(final String event, final boolean formatDowngradeData) {
        return new DecisionInnerCallback() {
            @Override
            public void onResult(Map response) throws RemoteException {
                Logger.debug(TAG, "DecisionInnerCallback onResult");
                DecisionCallback callback;
                // Locks the same object the timeout task locks on, so removing the entry and
                // reading resultCallback happen as one step against clearResultCallback.
                synchronized (this) {
                    if (event != null) {
                        callbackLists.remove(event, this);
                    }
                    // Copied once so the null check and the call see the same value even if the
                    // timeout clears it afterwards.
                    callback = resultCallback;
                }
                if (callback == null) {
                    Logger.error(TAG, "resultCallback is null");
                    return;
                }
                // True only for the service path, whose response is in downgrade form.
                if (formatDowngradeData) {
                    callback.onResult(DataTransformationUtil.formatDowngradeDataToUpgrade(response));
                } else {
                    // receive ca's data
                    callback.onResult(JsonUtil.beanToJson(response));
                }
            }
        };
    }
}
