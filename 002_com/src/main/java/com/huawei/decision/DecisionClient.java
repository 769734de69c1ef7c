/*
 * Binds to a remote decision service through Android's bindService and keeps the returned binder
 * proxy in decisionApi, which every data call forwards to. connect must come first, and the data
 * methods return false until onServiceConnected has stored the proxy. insertBusinessData and
 * executeEvent copy the caller's map and add the id and category keys; removeBusinessData passes
 * its arguments straight through. executeEvent wraps the caller's callback in an inner one. When a
 * timeout is given, it also records that wrapper in callbackLists and posts a main-looper timer,
 * and whichever of result or timer first removes the entry gets to notify the caller. connect and
 * disconnect serialize on locker, while the data calls read the volatile proxy without locking.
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

import com.huawei.common.service.IDecision;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides the external APIs, which can be used to bind the decision
 * kit SDK to server, and call the event execution plug-in and business data
 * capability plug-in supported by the server.
 */
public final class DecisionClient {
    private static final String TAG = "DecisionClient";

    private static final String SDK_VERSION = "1.0.0";

    /**
     * Status code the remote insert and remove calls return on success; any other value makes
     * those methods return false.
     */
    private static final int OPER_SUCCESS = 0;

    private static final String CATEGORY_KEY = "category";

    private static final String ID_KEY = "id";

    /**
     * Any timeout not above zero, this one included, means no timer is posted and no entry is
     * added to callbackLists.
     */
    private static final int NO_TIMEOUT = -1;

    /**
     * Set under locker in connect and read from the connection callbacks, which Android delivers
     * on the main thread.
     */
    private ServiceConnectCallback connectCallback;

    private final Object locker = new Object();

    private Context context;

    private String callingPkgName;

    private Handler looperHandler = null;

    /**
     * Written by the connection callbacks and by disconnect, and read without the lock, so each
     * reader sees the latest proxy or null.
     */
    private volatile IDecision decisionApi = null;

    /**
     * True from an accepted bindService call until unbind, also while a lost service awaits
     * restart. It can be true while decisionApi is still null during connecting.
     */
    private volatile boolean isBinded;

    private ServiceConnection decisionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "connected.");
            isBinded = true;
            decisionApi = IDecision.Stub.asInterface(service);
            if (connectCallback != null) {
                connectCallback.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isBinded stays true so a later reconnect by the system restores the proxy without
            // calling connect again.
            decisionApi = null;
            Logger.info(TAG, "disconnect.");
            if (connectCallback != null) {
                connectCallback.onDisconnect();
            }
        }
    };

    /**
     * Holds only wrappers of timed executeEvent calls whose result or timeout has not yet arrived,
     * keyed by the caller callback's toString.
     */
    private ConcurrentHashMap<String, DecisionCallback> callbackLists = new ConcurrentHashMap<>();

    /**
     * Decision
     * @param context Context
     */
    public DecisionClient(Context context) {
        if (context == null) {
            Logger.warn(TAG, "context is null in construct method");
            return;
        }
        this.context = context;
        this.callingPkgName = context.getPackageName();
        // Timeout runnables run on this main-looper handler. With a null context it stays null,
        // but then connect fails and executeEvent returns before using it.
        looperHandler = new Handler(context.getMainLooper());
        Logger.info(TAG, "version is " + SDK_VERSION);
    }

    /**
     * connect dis
     * @param callback callback
     * @return true if success
     */
    public boolean connect(ServiceConnectCallback callback) {
        markInvokeMethod("connect");
        // Already connected returns false, but bound and still connecting falls through to the
        // lock and returns true.
        if (context == null || decisionApi != null) {
            Logger.warn(TAG, "context is null or disApi is not null");
            return false;
        }
        synchronized (locker) {
            if (isBinded) {
                Logger.warn(TAG, "DIS service has been bound, no need to rebind");
                return isBinded;
            }
            connectCallback = callback;
            Intent intent = new Intent();
            intent.setPackage("com.huawei.recsys");
            intent.setAction("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
            intent.setComponent(new ComponentName("com.huawei.recsys",
                    "com.huawei.common.service.Decision"));
            try {
                // On SecurityException isBinded keeps its earlier value, which the check above
                // proves is false, so the method returns false.
                isBinded = context.bindService(intent, decisionConnection, Context.BIND_AUTO_CREATE);
                Logger.info(TAG, "ret = " + isBinded);
            } catch (SecurityException e) {
                Logger.error(TAG, "SecurityException in bindService");
            }
            return isBinded;
        }
    }

    /**
     * disconnect
     * @return true if success
     */
    public boolean disconnect() {
        markInvokeMethod("disconnect");
        if (context == null) {
            Logger.warn(TAG, "context is null");
            return false;
        }
        synchronized (locker) {
            if (!isBinded) {
                Logger.warn(TAG, "Dis service is not connecting with current process in disconnect");
                return false;
            }
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered, and then the state is left unchanged. Android does not call
                // onServiceDisconnected on an explicit unbind, so connectCallback.onDisconnect is
                // not invoked from here.
                context.unbindService(decisionConnection);
                isBinded = false;
                decisionApi = null;
                return true;
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "IllegalArgumentException in disconnect");
                return false;
            }
        }
    }

    /**
     * check is connect
     * @return true if connected
     */
    public boolean hasConnected() {
        // Both are needed because isBinded is true while connecting and after a service crash,
        // when decisionApi is still null.
        return decisionApi != null && isBinded;
    }

    /**
     * Start the execution of the recommendation process. And the method is
     * non-blocking. After obtaining the recommendation result, it can be used
     * by implementing the callback interface.
     * @param category String
     * @param businessData Map
     * @param callback callback
     * @param id id
     * @return return
     */
    public boolean executeEvent(String category, String id, Map<String, Object> businessData,
            DecisionCallback callback) {
        return executeEvent(category, id, businessData, callback, NO_TIMEOUT);
    }

    /**
     * Right order to notify the server to business data, business data
     * according to the type of data inserted (data write database), or
     * as request parameters (recommended for each request will bring), data
     * classification by interface provided on the server. Business data to
     * prepare ready for the best search for recommended events.
     * @param category String
     * @param id id
     * @param businessData Map
     * @return return
     */
    public boolean insertBusinessData(String category, String id, Map<String, Object> businessData) {
        markInvokeMethod("insertBusinessData");
        if (decisionApi == null) {
            return false;
        }
        ArrayMap<String, Object> extras = new ArrayMap<>();
        if (businessData != null) {
            extras.putAll(businessData);
        }
        // The put comes after putAll, so these keys override any id or category in businessData.
        // For example, category "music" with id "music" sends only id "music", while category
        // "music" with id null sends id "" and category "music".
        extras.put(ID_KEY, (id != null) ? id : "");
        if ((category != null) && !category.equals(id)) {
            extras.put(CATEGORY_KEY, category);
        }
        // Any exception, a RemoteException from the binder included, is logged and turns into
        // false.
        try {
            // 调用decisionService的insertBusinessData接口
            return (decisionApi.insertBusinessData(extras) == OPER_SUCCESS);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in insertBusinessData");
        }
        return false;
    }

    /**
     * Delete business data that is no longer used.
     * @param category String
     * @param id id
     * @return return
     */
    public boolean removeBusinessData(String category, String id) {
        markInvokeMethod("removeBusinessData");
        if (decisionApi == null) {
            return false;
        }
        try {
            // Unlike insertBusinessData, a null id is passed through to the service as is.
            return (decisionApi.removeBusinessData(category, id) == OPER_SUCCESS);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in removeBusinessData");
        }
        return false;
    }

    /**
     * Each short overload fills the missing arguments with null and uses NO_TIMEOUT, so no timer
     * is set up.
     */
    public boolean executeEvent(String category) {
        return executeEvent(category, null, null, null);
    }

    public boolean executeEvent(String category, String id) {
        return executeEvent(category, id, null, null);
    }

    public boolean executeEvent(String category, Map<String, Object> businessData) {
        return executeEvent(category, null, businessData, null);
    }

    public boolean executeEvent(String category, DecisionCallback callback) {
        return executeEvent(category, null, null, callback);
    }

    public boolean executeEvent(String category, String id, DecisionCallback callback) {
        return executeEvent(category, id, null, callback);
    }

    public boolean executeEvent(String category, Map<String, Object> businessData, DecisionCallback callback) {
        return executeEvent(category, null, businessData, callback);
    }

    public boolean executeEvent(String category, String id, Map<String, Object> businessData) {
        return executeEvent(category, id, businessData, null);
    }

    public boolean insertBusinessData(String category) {
        return insertBusinessData(category, null, null);
    }

    public boolean insertBusinessData(String category, String id) {
        return insertBusinessData(category, id, null);
    }

    public boolean insertBusinessData(String category, Map<String, Object> businessData) {
        return insertBusinessData(category, null, businessData);
    }

    public boolean removeBusinessData(String category) {
        return removeBusinessData(category, null);
    }

    /**
     * These overloads pass the timeout in milliseconds, the unit Handler.postDelayed uses.
     */
    public boolean executeEvent(String category, DecisionCallback callback, long timeout) {
        return executeEvent(category, null, null, callback, timeout);
    }

    public boolean executeEvent(String category, String id, DecisionCallback callback, long timeout) {
        return executeEvent(category, id, null, callback, timeout);
    }

    public boolean executeEvent(String category, Map<String, Object> businessData, DecisionCallback callback,
            long timeout) {
        return executeEvent(category, null, businessData, callback, timeout);
    }

    /**
     * Start the execution of the recommendation process
     * @param category String
     * @param businessData Map
     * @param callback callback
     * @param timeout timeout
     * @param id id
     * @return true
     */
    public boolean executeEvent(String category, String id, Map<String, Object> businessData,
            DecisionCallback callback, long timeout) {
        markInvokeMethod("executeEvent");
        if (decisionApi == null) {
            return false;
        }
        String key = null;
        if (callback != null) {
            // The same callback instance gives the same key, so reusing it while an earlier timed
            // call is pending is rejected below. Untimed calls are never recorded and never
            // trigger this check.
            key = callback.toString();
        }
        if (key != null && callbackLists.get(key) != null) {
            Logger.error(TAG, "The same event in calllist " + category);
            return false;
        }

        final String innerKey = key;
        final DecisionCallback innerCallback = new DecisionCallback() {
            @Override
            public void onResult(Map mapResult) throws RemoteException {
                DecisionCallback callback;
                // Here this is the wrapper itself, the same monitor the timeout runnable locks.
                // That makes removing the entry and reading the result callback atomic against the
                // timeout clearing it.
                synchronized (this) {
                    if (innerKey != null) {
                        // The two-argument remove deletes the entry only if it still maps to this
                        // wrapper, so a newer call's entry under the same key is left alone.
                        callbackLists.remove(innerKey, this);
                    }
                    callback = resultCallback;
                }
                if (callback != null) {
                    callback.onResult(mapResult);
                }
            }
        };
        innerCallback.setResultCallback(callback);

        ArrayMap<String, Object> extras = getExtras(category, id, businessData);
        if (callback != null && timeout > 0) {
            // The entry is stored before the remote call. If it came after, a fast result could
            // find nothing to remove, and the timer would then fire onTimeout after onResult.
            callbackLists.put(innerKey, innerCallback);
            final DecisionCallback timeoutTarget = callback;
            looperHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (innerCallback) {
                        // A false return means onResult or the failure path already removed the
                        // entry, so the timer does nothing.
                        if (!callbackLists.remove(innerKey, innerCallback)) {
                            return;
                        }
                        // 超时后,结果回调没有被调用, 这里直接将结果回调清空防止超时回调(onTimeout)与结果回调(onResult)的混淆
                        innerCallback.clearResultCallback();
                    }
                    // onTimeout is called outside the lock, on the main thread.
                    timeoutTarget.onTimeout();
                }
            }, timeout);
        }
        try {
            // 调用decisionService的executeEvent接口
            decisionApi.executeEvent(extras, innerCallback);
            // True only means the request was dispatched; the outcome arrives later through the
            // callback.
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in execute event");
            // Removing the entry makes the already posted timer return without notifying, so on
            // failure the caller gets neither onResult nor onTimeout.
            if (innerKey != null) {
                callbackLists.remove(innerKey, innerCallback);
            }
        }
        return false;
    }

    /**
     * Builds the same map as insertBusinessData: the businessData copy, then id defaulting to "",
     * then category only when it differs from id.
     */
    private static ArrayMap<String, Object> getExtras(String category, String id, Map<String, Object> businessData) {
        ArrayMap<String, Object> extras = new ArrayMap<>();
        if (businessData != null) {
            extras.putAll(businessData);
        }
        extras.put(ID_KEY, (id != null) ? id : "");
        if ((category != null) && !category.equals(id)) {
            extras.put(CATEGORY_KEY, category);
        }
        return extras;
    }

    private void markInvokeMethod(String name) {
        // callingPkgName is null when the constructor got a null context, and the message then
        // shows "null".
        Logger.debug(TAG, String.format(Locale.ENGLISH, "call %s, caller is %s", name, callingPkgName));
    }
}
