/*
 * Binds to the decision service and sends each dispatched Intent either to the bound IDecision or,
 * for a "queryFusionFeature" message where VersionCapabilityUtil.isSupportAiData is false, to a
 * new AwarenessProxy. On the service path the "session" and "content" extras are passed through
 * unchanged in an ArrayMap, with "id" and "category" fields taken from the session. The result
 * callback forwards a String found under "response" as-is, and otherwise sends the whole map as
 * JSON. Calls with a callback and a positive timeout are tracked in callbackLists, keyed by the
 * callback's toString(). A delayed main-looper task and onResult each try to remove that entry
 * under the inner callback's lock, and only the one that succeeds notifies the caller.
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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Upgrade service connection
 */
public final class ServiceConnectionUpgrade extends RemoteServiceConnection {
    private static final String TAG = "ServiceConnectionUpgrade";

    /**
     * Null means not connected. It is volatile because connection callbacks write it on the main
     * thread while dispatch may read it elsewhere, and bind refuses to run while it is set.
     */
    private volatile IDecision decisionApi = null;

    private OnConnectListener serviceConnectListener;

    /**
     * Tied to the main looper, so timeout tasks run on the main thread.
     */
    private Handler looperHandler;

    private Context appContext;

    ServiceConnectionUpgrade(Context context) {
        looperHandler = new Handler(context.getMainLooper());
        appContext = context;
    }

    private ServiceConnection decisionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "connected.");
            decisionApi = IDecision.Stub.asInterface(service);
            if (serviceConnectListener != null) {
                serviceConnectListener.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            decisionApi = null;
            if (serviceConnectListener != null) {
                serviceConnectListener.onDisconnect();
            }
            Logger.info(TAG, "disconnect.");
        }
    };

    /**
     * An entry exists only while a timed call awaits either its result or its timeout. Removing by
     * key and value keeps one call from removing another call's entry.
     */
    private ConcurrentHashMap<String, DecisionInnerCallback> callbackLists = new ConcurrentHashMap<>();

    /**
     * The sender is parsed from the session JSON to fill "id". Any exception from the remote call,
     * including one caused by decisionApi having become null since dispatch checked it, yields
     * false.
     */
    private boolean executeEvent(String session, String content, String messageName,
        DecisionInnerCallback upgradeCallback) {
        String sender = DataTransformationUtil.parserPrimitiveValueOf(session, "sender");
        Map<String, Object> extras_bundle = new HashMap<>();
        extras_bundle.put("session", session);
        extras_bundle.put("content", content);
        ArrayMap<String, Object> extrasBuilder = getExtras(messageName, sender, extras_bundle);
        try {
            decisionApi.executeEvent(extrasBuilder, upgradeCallback);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in execute event");
            return false;
        }
    }

    /**
     * Unlike the service path, the session string goes to the awareness query unchanged. A timeout
     * that wins the race also disconnects the proxy created for this call.
     */
    private boolean executeEventForCa(String event, long timeout, DecisionCallback callback, String session,
        DecisionInnerCallback innerCallback) {
        Logger.info(TAG, "need to query fusion feature for ca");
        innerCallback.setResultCallback(callback);
        AwarenessProxy awarenessManager = new AwarenessProxy();
        if (callback != null && timeout > 0) {
            callbackLists.put(event, innerCallback);

            // The result callback is cleared with the entry so a late result is dropped. onTimeout
            // fires only if the entry was still present.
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
            awarenessManager.queryFusionFeature(session, appContext, innerCallback);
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
     * The entries in value are copied first, so "id" and "category" override any keys with those
     * names. Example: messageName "queryFusionFeature" with sender "appA" adds id "appA" and
     * category "queryFusionFeature". If messageName equals sender, no category is added, and a
     * null sender gives an empty id.
     */
    private static ArrayMap<String, Object> getExtras(String messageName, String sender, Map<String, Object> value) {
        ArrayMap<String, Object> extras = new ArrayMap<>();
        if (value != null) {
            extras.putAll(value);
        }
        extras.put("id", sender != null ? sender : "");
        if (messageName != null && !messageName.equals(sender)) {
            extras.put("category", messageName);
        }
        return extras;
    }

    /**
     * A null context reports INIT_FAILED_INVALID_PARAMS and an existing connection reports
     * INIT_FAILED_REENTRANT, so listener must be non-null on those paths. A true return means
     * binding started, and the connection itself arrives later through decisionConnection.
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
        // Recorded before bindService so the asynchronous onServiceConnected sees it.
        this.serviceConnectListener = connectListener;
        try {
            boolean ret = context.bindService(DataTransformationUtil.generateDecisionServiceAction(), decisionConnection,
                Context.BIND_AUTO_CREATE);
            Logger.info(TAG, "bind ret = " + ret);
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
     * The inner callback is built before the route is chosen and serves both routes. The timeout
     * comes from the "contentDatas" array in the content JSON, and a value of 0 or less disables
     * timing.
     */
    @Override
    boolean dispatch(Intent intent, DecisionCallback callback) {
        if (decisionApi == null || intent == null) {
            Logger.warn(TAG, "decisionApi is null in dispatch");
            return false;
        }
        String session = intent.getStringExtra("session");
        String content = intent.getStringExtra("content");
        String messageName = DataTransformationUtil.parserPrimitiveValueOf(session, "messageName");
        String event = callback != null ? callback.toString() : null;
        // A callback whose earlier call is still tracked is rejected, since both calls would share
        // one key.
        if (event != null && callbackLists.get(event) != null) {
            Logger.error(TAG, "The same event in calllist " + messageName);
            return false;
        }
        DecisionInnerCallback upgradeCallback = buildUpgradeInnerCallback(event);
        JsonArray contentDatas = DataTransformationUtil.parserArrayValueOf(content, "contentDatas");
        long timeout = DataTransformationUtil.getTimeOutValueOfContentDatas(contentDatas);
        boolean shouldDispatchEventForCa = "queryFusionFeature".equals(messageName)
            && !VersionCapabilityUtil.isSupportAiData(appContext);
        if (shouldDispatchEventForCa) {
            return executeEventForCa(event, timeout, callback, session, upgradeCallback);
        } else {
            // set callback for executeEvent
            upgradeCallback.setResultCallback(callback);

            // Only timed calls with a callback are tracked, so untracked calls never receive
            // onTimeout.
            if (callback != null && timeout > 0) {
                callbackLists.put(event, upgradeCallback);

                // add postDelayed callback
                looperHandler.postDelayed(() -> {
                    synchronized (upgradeCallback) {
                        if (!callbackLists.remove(event, upgradeCallback)) {
                            return;
                        }
                        upgradeCallback.clearResultCallback();
                    }
                    callback.onTimeout();
                }, timeout);
            }
            boolean dispatched = executeEvent(session, content, messageName, upgradeCallback);
            // After the entry is removed here, the pending timeout task finds nothing to remove
            // and returns without calling onTimeout.
            if (!dispatched && event != null) {
                callbackLists.remove(event, upgradeCallback);
            }
            return dispatched;
        }
    }

    /**
     * Repeats bind's binding, reporting failures only through the return value.
     */
    @Override
    boolean reBind(Context context, OnConnectListener connectListener) {
        Logger.debug(TAG, "bind start");
        if (this.decisionApi != null) {
            Logger.warn(TAG, "decisionApi is not null, should not init again");
            return false;
        }
        this.serviceConnectListener = connectListener;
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
     * Android does not call onServiceDisconnected for an explicit unbind, so decisionApi is
     * cleared here. Unbinding a connection that is not bound throws IllegalArgumentException,
     * which returns false.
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

    private DecisionInnerCallback buildUpgradeInnerCallback(final String event) {
        return new DecisionInnerCallback() {
            @Override
            public void onResult(Map response) throws RemoteException {
                DecisionCallback callback;
                // Shares the lock used by the timeout task, so if the timeout removed the entry
                // first, resultCallback has already been cleared and the result is dropped.
                synchronized (this) {
                    if (event != null) {
                        callbackLists.remove(event, this);
                    }
                    callback = resultCallback;
                }
                if (callback == null) {
                    Logger.error(TAG, "resultCallback is null");
                    return;
                }
                // A String under "response" is treated as the finished payload, and any other
                // shape is serialized whole.
                Object eventResult = response.get("response");
                if (eventResult instanceof String) {
                    callback.onResult((String) eventResult);
                } else {
                    callback.onResult(JsonUtil.beanToJson(response));
                }
            }
        };
    }
}
