package com.huawei.dis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.dis.service.IDirectiveInteractionService;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * For DIS declare interface service, we provide:
 * 1.Get service connect and disconnect, get service connect status.
 * 2.Log report to DIS for debugging .
 * 3.Send cmd to RecSys for business.
 *
 * e.g.How to use
 * <ol>
 * <li> define:
 * <pre>
 * private DisClient client;
 * </pre>
 * </li>
 * <li> use:
 * <pre>
 *   client = new DisClient(this.getApplicationContext());
 *   client.connect(new DisServiceConnectCallback() {
 *         &#064;Override
 *           public void onConnect() {
 *                 //get service connect info
 *           }
 *
 *           &#064;Override
 *           public void onDisconnect() {
 *                 //get service disconnect info
 *           }
 *       });
 *
 *       client.sendCommand(0, "test", new DisCallback() {
 *           &#064;Override
 *           public void onResult(int type, int code, String result) {
 *                 //get DIS result
 *           }
 *
 *           &#064;Override
 *           public void onTimeout() {
 *                 //get DIS onTimeout info
 *           }
 *       }, Long.MAX_VALUE);
 *
 *       client.disconnect();
 * </pre>
 * </li>
 * <p>
 * </ol>
 * </pre>
 */
public class DisClient {
    /**
     * Returned when no service is connected, when input is rejected, or when the remote call
     * throws.
     */
    private static final int DIS_FAIL = -1;
    /**
     * Only the initial capacity of the pending-callback map. It does not cap how many commands may
     * wait.
     */
    private static final int MAX_WAIT_NUMS = 10;
    private static final String SDK_VERSION = "1.0.0";
    private static final String TAG = "DisClient";

    private final Object locker = new Object();
    /**
     * volatile because the ServiceConnection callbacks write it on the main thread, while any
     * caller reads it without the lock.
     */
    private volatile IDirectiveInteractionService disApi;
    /**
     * Pending commands, keyed by callback.toString(). An entry lives until its reply or its
     * timeout removes it.
     */
    private ConcurrentHashMap<String, DisCallback> callbackLists;

    private String callingPkgName;
    private Context context;
    private DisServiceConnectCallback connectCallback;
    private Handler looperHandler;

    private volatile boolean isBinded;

    private ServiceConnection disConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "Dis service connected.");
            isBinded = true;
            disApi = IDirectiveInteractionService.Stub.asInterface(service);
            if (connectCallback != null) {
                connectCallback.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service process is lost, not after unbindService, so
            // disconnect() clears the same state itself.
            disApi = null;
            isBinded = false;
            Log.i(TAG, "Dis service disconnect.");
            if (connectCallback != null) {
                connectCallback.onDisconnect();
            }
        }
    };

    /**
     * Define construct method.
     *
     * @param context context,dis bind service need it
     */
    public DisClient(Context context) {
        // With a null context every field stays unset. connect and disconnect then return false,
        // and since disApi is never set, the other calls return -1.
        if (context == null) {
            Log.w(TAG, "context is null in construct method");
            return;
        }
        this.context = context;
        this.callingPkgName = context.getPackageName();
        this.callbackLists = new ConcurrentHashMap<>(MAX_WAIT_NUMS);
        // Timeouts scheduled by sendCommand run on the main thread through this handler.
        this.looperHandler = new Handler(context.getMainLooper());
        Log.i(TAG, "Dis sdk version is " + SDK_VERSION);
    }

    private void markInvokeMethod(String functionName) {
        Log.i(TAG, String.format(Locale.ENGLISH,
                "start to call %s function, caller is %s", functionName, this.callingPkgName));
    }

    /**
     * Get dis service connect status.
     *
     * @param connectCallback connect status callback interface.
     * @return true-dis service action is already running and is now bound, or false
     */
    public boolean connect(DisServiceConnectCallback connectCallback) {
        markInvokeMethod("connect");
        // Returns false when the service is already connected. It returns true only when a bind is
        // done and onServiceConnected is still pending.
        if (context == null || disApi != null) {
            Log.w(TAG, "context is null or disApi is not null");
            return false;
        }
        // Shares the lock with disconnect, so a bind and an unbind cannot interleave.
        synchronized (locker) {
            if (isBinded) {
                Log.w(TAG, "DIS service has been bound, no need to rebind");
                return isBinded;
            }
            // Stored before bindService so that onServiceConnected finds it.
            this.connectCallback = connectCallback;
            Intent intent = new Intent();
            intent.setPackage("com.huawei.recsys");
            intent.setAction("com.huawei.recsys.dis.action.BIND_DIS_SERVICE");
            // bindService requires an explicit intent on modern Android, so the component is set
            // as well as the package.
            intent.setComponent(new ComponentName(
                    "com.huawei.recsys",
                    "com.huawei.dis.service.DirectiveInteractionService"));
            try {
                isBinded = context.bindService(intent, disConnection, Context.BIND_AUTO_CREATE);
                Log.i(TAG, "DIS bindService ret=" + isBinded);
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException in bindService");
            }
            return isBinded;
        }
    }

    /**
     * Disconnect current process from dis service.
     *
     * @return true-disconnect, or false
     */
    public boolean disconnect() {
        markInvokeMethod("disconnect");
        if (context == null) {
            Log.w(TAG, "context is null");
            return false;
        }
        synchronized (locker) {
            if (isBinded) {
                try {
                    // The connection is unregistered here, and onServiceDisconnected will not run
                    // for it, so the fields are cleared directly. If the connection is not
                    // registered, unbindService throws IllegalArgumentException; the fields then
                    // stay set and false is returned.
                    context.unbindService(disConnection);
                    isBinded = false;
                    disApi = null;
                    return true;
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "IllegalArgumentException in disconnect");
                }
            } else {
                Log.w(TAG, "Dis service is not connecting with current process in disconnect");
            }
            return false;
        }
    }

    /**
     * Get dis service version code.
     *
     * @return -1 Failed to Get dis service version code, or DIS version code
     */
    public int getVersionCode() {
        markInvokeMethod("getVersionCode");
        if (disApi == null) {
            Log.w(TAG, "Dis service is not connecting with current process in getVersion");
            return DIS_FAIL;
        }
        try {
            return disApi.getVersionCode();
        } catch (Exception e) {
            Log.e(TAG, "Exception in getVersionCode");
        }
        return DIS_FAIL;
    }

    /**
     * Check is connected or not.
     *
     * @return true if connected with dis Service, or false
     */
    public boolean hasConnected() {
        markInvokeMethod("hasConnected");
        // True only after onServiceConnected and before a disconnect or loss of the service.
        return disApi != null && isBinded;
    }

    /**
     * Pass the DisLog to dis Service.
     *
     * @param data the log String need to report to dis Service.
     * @return -1 Fail to report logs to DIS, or the result from dis Service
     */
    public int log(String data) {
        markInvokeMethod("log");
        if (disApi == null) {
            Log.w(TAG, "Dis service is not connecting with current process in log");
            return DIS_FAIL;
        }
        // Null or empty data is rejected before any IPC.
        if (TextUtils.isEmpty(data)) {
            Log.w(TAG, "Log data is null");
            return DIS_FAIL;
        }
        try {
            return disApi.log(data);
        } catch (Exception e) {
            Log.e(TAG, "Exception in log");
        }
        return DIS_FAIL;
    }

    /**
     * <pre>
     * Send CMD to RecSys:
     * For RecSys and waiting for RecSys to return,
     * The received result or timeout callback method is called.
     * </pre>
     *
     * @param messageType message type
     * @param data message data
     * @param callback callback interface
     * @param timeout timeout
     * @return -1 Fail to send commands, or the result from dis Service
     */
    public int sendCommand(int messageType, String data, DisCallback callback, long timeout) {
        markInvokeMethod("sendCommand");
        if (disApi == null) {
            Log.w(TAG, "Dis service is not connecting with current process in sendCommand");
            return DIS_FAIL;
        }
        // The key is the callback's toString(), so two pending commands that share one callback
        // object also share one entry.
        final String key = callback != null ? callback.toString() : null;
        // The service gets this wrapper, not the caller's callback. A reply first removes the
        // pending entry, so the timeout runnable later finds nothing and skips onTimeout.
        final DisCallback innerCallback = new DisCallback() {
            @Override
            public void onResult(int messageType, int code, String data) throws RemoteException {
                if (key != null) {
                    callbackLists.remove(key);
                }
                if (mResultCallback != null) {
                    mResultCallback.onResult(messageType, code, data);
                }
            }
        };
        innerCallback.setResultCallback(callback);
        // Without a callback, or with a timeout of 0 or less, no entry is kept and no timeout is
        // scheduled.
        if (callback != null && timeout > 0) {
            callbackLists.put(key, callback);
            // The runnable is not cancelled when a reply arrives. It then finds no entry and does
            // nothing.
            looperHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisCallback dc = callbackLists.remove(key);
                    if (dc != null) {
                        // Detached before onTimeout. A reply arriving afterwards reaches the
                        // wrapper's onResult, which forwards only when mResultCallback is
                        // non-null.
                        innerCallback.clearResultCallback();
                        dc.onTimeout();
                    }
                }
            }, timeout);
        }
        try {
            // This is only the send result. The reply itself comes later through innerCallback.
            return disApi.sendCommand(messageType, data, innerCallback);
        } catch (Exception e) {
            Log.e(TAG, "Exception in sendCommand");
        }
        return DIS_FAIL;
    }
}
