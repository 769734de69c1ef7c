/*
 * Manages one client's binding to the kit core service and the handshake that follows, then
 * forwards kit requests over the AIDL interface. connect checks availability, binds, and arms two
 * main-looper timeouts. onServiceConnected then sends a connect request, and onConnectionResult
 * either marks the client connected and stores the session id, or tears the binding down. The
 * atomic connectionStatus is the shared state every callback checks before acting, so late binder
 * and timeout events are ignored or turned into an unbind. Request methods build a JSON entity,
 * wrap it in a KitDataBuffer and send it through asyncInvoke, which needs a bound service.
 */
package com.huawei.hmskit.kitsupport.api.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.util.KitUtil;

import com.huawei.hms.kit.aidl.IKitAIDLInvoke;
import com.huawei.hms.kit.aidl.KitDataBuffer;
import com.huawei.hmskit.common.CollectionRegistry;
import com.huawei.hmskit.kit.api.ResponseEntity;

import kit.connect.KitAIDLCallback;
import kit.connect.KitCheckAuthSignatureRequest;
import kit.connect.KitConnectRequest;
import kit.connect.KitConnectResponse;
import kit.connect.KitDisconnectRequest;
import kit.connect.KitGetPermissionListRequest;
import kit.connect.KitGetVersionTableRequest;

import log.ErrorLogger;

import result.KitConnectionResult;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceConnection itself, so the same instance is passed to bindService and to the
 * unbind helper, and binder callbacks arrive on this object.
 */
public class KitApiClientImpl extends KitApiClient implements ServiceConnection {
    private static final String TAG = "KitApiClientImpl";

    /**
     * Only logged at connect; the number in it matches the value getClientVersionCode returns.
     */
    private static final String KIT_SDK_VERSION = "====== KIT_SDK version: 10101000 ======";

    /**
     * Action of the intent built in bindCoreService; it is combined with the services package name
     * so only that package can answer the bind.
     */
    private static final String KIT_CORE_SERVICE_INTENT = "com.huawei.hms.kit.kitservice";

    /**
     * Floor for the version required by connect: getMinVersionCode never returns less than this.
     */
    private static final int MIN_HMS_VERSION = 20700300;

    /**
     * Delay in milliseconds for the bind timeout; the log divides it by 1000, giving 3 seconds.
     */
    private static final int REQUEST_CONNECT_TIME_OUT = 3000;

    /**
     * Delay in milliseconds for the handshake timeout. It is armed in connect together with the
     * bind timeout, so this 3 s window covers both binding and the connect reply.
     */
    private static final int REQUEST_PROCESS_TIME_OUT = 3000;

    /**
     * Message what values; each timeout handler ignores messages carrying any other value.
     */
    private static final int MSG_CONNECT_TIME_OUT = 2;

    private static final int MSG_PROCESS_TIME_OUT = 3;

    /**
     * Connection states held in connectionStatus. Normal path: DISCONNECTED, AUTHENTICATION while
     * binding, CONNECTING once the connect request is sent, CONNECTED on a 0 reply. disconnect
     * moves to DISCONNECTING, and the next reply or binder event returns the client to
     * DISCONNECTED.
     */
    private static final int STATE_DISCONNECTED = 1;

    private static final int STATE_CONNECTING = 2;

    private static final int STATE_CONNECTED = 3;

    private static final int STATE_DISCONNECTING = 4;

    // service is being bound, connect request not sent yet
    private static final int STATE_AUTHENTICATION = 5;

    /**
     * Causes passed to onConnectionSuspended: 1 on service loss, 3 when the connect reply status
     * is 1001.
     */
    private static final int CAUSE_SERVICE_DISCONNECTED = 1;

    private static final int CAUSE_KIT_API_CLIENT_EXPIRED = 3;

    /**
     * Static, so one lock is shared by every instance; it guards creation, posting and clearing of
     * connectTimeoutHandler.
     */
    private static final Object connectTimeoutLock = new Object();

    private static final Object processTimeoutLock = new Object();

    private final Context context;

    /**
     * Volatile because binder callbacks and request threads read and clear it; null while unbound
     * or after the service disconnects.
     */
    private volatile IKitAIDLInvoke kitService;

    /**
     * Status from CollectionRegistry for the services package, read in connect and refreshed in
     * isConnected only while it is still 0.
     */
    private int hmsStatus = 0;

    /**
     * Set from the connect response; null until then, and sent with later requests and with the
     * disconnect request.
     */
    private String sessionId;

    private String appId;

    private ConnectionCallbacks connectionCallbacks;

    private OnConnectionFailedListener connectionFailedListener;

    /**
     * Created lazily on the main looper by the start methods and reset to null by
     * removeTimeoutMessage, so a later start after a removal builds a fresh handler.
     */
    private Handler connectTimeoutHandler = null;

    private Handler processTimeoutHandler = null;

    /**
     * Single holder of the state machine, read by every callback before it acts.
     */
    private AtomicInteger connectionStatus = new AtomicInteger(STATE_DISCONNECTED);

    /**
     * constructor.
     *
     * @param context current context
     */
    public KitApiClientImpl(Context context) {
        // appId comes from the manifest meta-data; connect reads it again if this returned empty.
        this.context = context;
        appId = KitUtil.getMetaDataAppId(context);
    }

    @Override
    public void connect(Context activity) {
        ErrorLogger.debug(TAG, KIT_SDK_VERSION);
        ErrorLogger.debug(TAG, ErrorLogger.getSdkInfo(activity));
        // Only DISCONNECTED gets past this check, so a second connect while binding, handshaking,
        // connected or disconnecting is a no-op.
        int connectionStatus = this.connectionStatus.get();
        ErrorLogger.debug(TAG, "Enter connect, Connection Status: " + connectionStatus);
        if (connectionStatus == STATE_CONNECTED || connectionStatus == STATE_DISCONNECTING
            || connectionStatus == STATE_CONNECTING || connectionStatus == STATE_AUTHENTICATION) {
            return;
        }
        appId = TextUtils.isEmpty(appId) ? KitUtil.getMetaDataAppId(context) : appId;
        // Example: an installed version of 20500000 gives 20700300, and 30000000 gives 30000000.
        // The result is stored in KitApiAvailability before the availability check uses it.
        int version = getMinVersionCode();
        ErrorLogger.debug(TAG, "connect minVersion:" + version);
        KitApiAvailability.setServicesVersionCode(version);
        int result =
                KitHuaweiMobileServicesUtil.isHuaweiMobileServicesAvailable(context, version);
        ErrorLogger.debug(TAG,
            "In connect, isHuaweiMobileServicesAvailable result: " + result);
        hmsStatus =
                new CollectionRegistry(context).getStatus(KitHuaweiMobileServicesUtil
                    .getHMSPackageName(context));
        // 0 means available. Any other result goes straight to the failure listener and the state
        // stays DISCONNECTED, as no bind is attempted.
        if (result == 0) {
            // State is set before binding because onServiceConnected only continues to the
            // handshake in AUTHENTICATION.
            setConnectionStatus(STATE_AUTHENTICATION);
            boolean isBindSuccess = bindCoreService();
            if (!isBindSuccess) {
                setConnectionStatus(STATE_DISCONNECTED);
                ErrorLogger.warn(TAG, "In connect, bind core service fail");
                if (connectionFailedListener != null) {
                    connectionFailedListener
                        .onConnectionFailed(new KitConnectionResult(12));
                }
            } else {
                // onServiceConnected cancels the first timeout and onConnectionResult the second,
                // and each timeout acts only if the state has not moved on.
                startConnectTimeout();
                startProcessTimeout();
            }
        } else {
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new KitConnectionResult(result));
            }
        }
    }

    @Override
    public void checkAuthorizedSignature(int appUid, KitCallback callback) {
        // Uses the stored session id, which is null before a successful connect. The reply reaches
        // callback through KitAIDLCallback, and nothing is called back if the service is not
        // bound.
        KitCheckAuthSignatureRequest request =
                new KitCheckAuthSignatureRequest(appUid, getAppID(), getSessionId(),
                        getPackageName(), getClientVersionCode());
        String reqJson = request.buildEntity();
        KitDataBuffer kitReqMsg = new KitDataBuffer(reqJson);
        KitAIDLCallback callbackAdaptor = new KitAIDLCallback(callback);
        asyncInvoke(kitReqMsg, callbackAdaptor);
    }

    @Override
    public void disconnect() {
        int connectionStatus = this.connectionStatus.get();
        ErrorLogger.debug(TAG, "Enter disconnect, Connection Status: " + connectionStatus);
        // CONNECTED sends a disconnect request and unbinds when its reply arrives. CONNECTING only
        // marks the state, and onConnectionResult unbinds when the connect reply comes.
        // AUTHENTICATION cancels the bind timeout, and onServiceConnected unbinds once the binding
        // completes. DISCONNECTED and DISCONNECTING need nothing.
        switch (connectionStatus) {
            case STATE_CONNECTED:
                setConnectionStatus(STATE_DISCONNECTING);
                sendDisconnectRequest();
                break;
            case STATE_CONNECTING:
                setConnectionStatus(STATE_DISCONNECTING);
                break;
            case STATE_AUTHENTICATION:
                removeTimeoutMessage(MSG_CONNECT_TIME_OUT);
                setConnectionStatus(STATE_DISCONNECTING);
                break;
            default:
                break;
        }
    }

    @Override
    public void getKitVersionTable(String urlKey, KitCallback callback) {
        // Create Kit getKitVersionTable request
        KitGetVersionTableRequest kitRequest =
                new KitGetVersionTableRequest(getAppID(), getSessionId(), getPackageName(),
                        getClientVersionCode(), urlKey);
        String reqJson = kitRequest.buildEntity();
        KitDataBuffer kitReqMsg = new KitDataBuffer(reqJson);
        KitAIDLCallback callbackAdaptor = new KitAIDLCallback(callback);
        asyncInvoke(kitReqMsg, callbackAdaptor);
    }

    @Override
    public void getPermissionList(String appId, int apiLevel, String kitCategory, KitCallback callback) {
        // Create Kit getPermissionList request
        KitGetPermissionListRequest kitRequest =
                new KitGetPermissionListRequest(appId, apiLevel, kitCategory, getSessionId(),
                        getAppID(), getPackageName());
        String reqJson = kitRequest.buildEntity();
        KitDataBuffer kitReqMsg = new KitDataBuffer(reqJson);
        KitAIDLCallback callbackAdaptor = new KitAIDLCallback(callback);
        asyncInvoke(kitReqMsg, callbackAdaptor);
    }

    @Override
    public boolean isConnected() {
        // 0 is treated as not yet read, so the registry is queried again; the return value depends
        // only on connectionStatus.
        if (hmsStatus == 0) {
            hmsStatus =
                    new CollectionRegistry(context).getStatus(KitHuaweiMobileServicesUtil
                        .getHMSPackageName(context));
        }
        return isConnectionEstablished();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        ErrorLogger.debug(TAG, "Enter service onBindingDied.");
        // Neither binding callback notifies the listeners; they only release the binding and reset
        // the state so a later connect can proceed.
        unbindCoreService();
        setConnectionStatus(STATE_DISCONNECTED);
    }

    @Override
    public void onNullBinding(ComponentName name) {
        ErrorLogger.debug(TAG, "Enter service onNullBinding.");
        unbindCoreService();
        setConnectionStatus(STATE_DISCONNECTED);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ErrorLogger.debug(TAG, "Enter onServiceConnected.");
        // Cancels the bind timeout first so it cannot fire while the handshake starts.
        removeTimeoutMessage(MSG_CONNECT_TIME_OUT);
        kitService = IKitAIDLInvoke.Stub.asInterface(service);
        // asInterface returns null for a null binder, so this branch covers a binding that
        // produced no usable interface.
        if (kitService == null) {
            ErrorLogger.warn(TAG, "In onServiceConnected, mKitService must not be null.");
            //fail to get kitService, unbind core service immediately
            unbindCoreService();
            setConnectionStatus(STATE_DISCONNECTED);
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new KitConnectionResult(7));
            }
        } else if (connectionStatus.get() == STATE_AUTHENTICATION) {
            setConnectionStatus(STATE_CONNECTING);
            sendConnectRequest();
        } else if (connectionStatus.get() != STATE_CONNECTED) {
            unbindCoreService();
            setConnectionStatus(STATE_DISCONNECTED);
        } else {
            ErrorLogger.debug(TAG, "connect status is connected");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ErrorLogger.debug(TAG, "Enter onServiceDisconnected.");
        // The binding itself is kept, so the platform may call onServiceConnected again when the
        // service restarts; the DISCONNECTED state then makes that call unbind.
        kitService = null;
        setConnectionStatus(STATE_DISCONNECTED);
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnectionSuspended(CAUSE_SERVICE_DISCONNECTED);
        }
    }

    @Override
    public void setConnectionCallbacks(ConnectionCallbacks callbacks) {
        this.connectionCallbacks = callbacks;
    }

    @Override
    public void setConnectionFailedListener(OnConnectionFailedListener listener) {
        this.connectionFailedListener = listener;
    }

    /**
     * Removes pending messages of the given type and drops its handler. Types other than the two
     * timeouts are ignored, and a call with no handler is a no-op.
     */
    private void removeTimeoutMessage(int type) {
        if (type == MSG_CONNECT_TIME_OUT) {
            synchronized (connectTimeoutLock) {
                if (connectTimeoutHandler != null) {
                    connectTimeoutHandler.removeMessages(type);
                    connectTimeoutHandler = null;
                }
            }
        }

        if (type == MSG_PROCESS_TIME_OUT) {
            synchronized (processTimeoutLock) {
                if (processTimeoutHandler != null) {
                    processTimeoutHandler.removeMessages(type);
                    processTimeoutHandler = null;
                }
            }
        }
    }

    private void onConnectionResult(int statusCode, String jsonResMsg, ResponseEntity entity) {
        ErrorLogger.debug(TAG, "Enter onConnectionResult, connect to server result: " + statusCode);
        // Cancels the handshake timeout first so it cannot report a failure for a reply that has
        // already arrived.
        removeTimeoutMessage(MSG_PROCESS_TIME_OUT);
        // The session id is stored whatever the status, whenever the entity is a connect response.
        if (entity instanceof KitConnectResponse) {
            // Update Kit sessionId after receiving the connect response
            sessionId = (((KitConnectResponse) entity).getSessionId());
        }
        // Completes a disconnect requested during CONNECTING: the successful connect is discarded
        // and the binding released without calling onConnected.
        if (statusCode == 0 && connectionStatus.get() == STATE_DISCONNECTING) {
            unbindCoreService();
            setConnectionStatus(STATE_DISCONNECTED);
        } else if (statusCode == 0) {
            setConnectionStatus(STATE_CONNECTED);
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnected();
            }
        } else if (1001 == statusCode) {
            unbindCoreService();
            setConnectionStatus(STATE_DISCONNECTED);
            if (connectionCallbacks != null) {
                connectionCallbacks.onConnectionSuspended(CAUSE_KIT_API_CLIENT_EXPIRED);
            }
        } else {
            // The error fields are only logged. They keep -1 and empty if the JSON lacks them or
            // fails to parse, and the listener gets the raw statusCode.
            int errorCode = -1;
            String errorReason = "";
            try {
                JSONObject errorJson = new JSONObject(jsonResMsg);
                if (errorJson.has("error_code")) {
                    errorCode = errorJson.getInt("error_code");
                }
                if (errorJson.has("error_reason")) {
                    errorReason = errorJson.getString("error_reason");
                }
            } catch (JSONException e) {
                ErrorLogger.error(TAG, "parse json Object error.", e);
            }
            ErrorLogger.warn(TAG,
                "connect to server, status_code : " + statusCode + ", error_code : " + errorCode
                    + ", error_reason : " + errorReason);
            unbindCoreService();
            setConnectionStatus(STATE_DISCONNECTED);
            if (connectionFailedListener != null) {
                connectionFailedListener.onConnectionFailed(new KitConnectionResult(statusCode));
            }
        }
    }

    private void onDisconnectionResult(int statusCode, String jsonResMsg, ResponseEntity entity) {
        ErrorLogger.debug(TAG,
            "Enter onDisconnectionResult, disconnect from server result: " + statusCode);
        // The status is ignored: any reply ends the session locally.
        unbindCoreService();
        setConnectionStatus(STATE_DISCONNECTED);
    }

    /**
     * A call before the message fires removes the pending one and posts a new one, restarting the
     * 3 s window rather than adding a second timeout.
     */
    private void startConnectTimeout() {
        synchronized (connectTimeoutLock) {
            if (connectTimeoutHandler != null) {
                connectTimeoutHandler.removeMessages(MSG_CONNECT_TIME_OUT);
            } else {
                connectTimeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg != null && msg.what == MSG_CONNECT_TIME_OUT) {
                            ErrorLogger.warn(TAG, "In connect, bind core service time out");
                            // Acts only if binding has not finished. The state is reset without
                            // unbinding, and a binding that completes later is released by
                            // onServiceConnected because the state is no longer AUTHENTICATION.
                            if (connectionStatus.get() == STATE_AUTHENTICATION) {
                                setConnectionStatus(STATE_DISCONNECTED);
                                if (connectionFailedListener != null) {
                                    connectionFailedListener
                                        .onConnectionFailed(
                                            new KitConnectionResult(12));
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }

            if (connectTimeoutHandler != null) {
                boolean sendRes =
                        connectTimeoutHandler
                            .sendEmptyMessageDelayed(MSG_CONNECT_TIME_OUT, REQUEST_CONNECT_TIME_OUT);
                ErrorLogger.info(TAG,
                    "sendEmptyMessageDelayed " + REQUEST_CONNECT_TIME_OUT / 1000
                        + " seconds for onConnectService. the result is : " + sendRes);
            }
        }
    }

    /**
     * Mirrors startConnectTimeout for the handshake: if the state is still CONNECTING after 3 s it
     * unbinds and reports failure. If binding alone takes the whole window, the state is still
     * AUTHENTICATION, so this timeout does nothing and the bind timeout reports instead.
     */
    private void startProcessTimeout() {
        synchronized (processTimeoutLock) {
            if (processTimeoutHandler != null) {
                processTimeoutHandler.removeMessages(MSG_PROCESS_TIME_OUT);
            } else {
                processTimeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg != null && msg.what == MSG_PROCESS_TIME_OUT) {
                            ErrorLogger.warn(TAG, "In kit connect, process time out");
                            if (connectionStatus.get() == STATE_CONNECTING) {
                                unbindCoreService();
                                setConnectionStatus(STATE_DISCONNECTED);
                                if (connectionFailedListener != null) {
                                    connectionFailedListener
                                        .onConnectionFailed(
                                            new KitConnectionResult(12));
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
            }

            if (processTimeoutHandler != null) {
                boolean sendRes =
                        processTimeoutHandler.sendEmptyMessageDelayed(MSG_PROCESS_TIME_OUT,
                            REQUEST_PROCESS_TIME_OUT);
                ErrorLogger.info(TAG,
                    "sendEmptyMessageDelayed for onConnectionResult " + REQUEST_PROCESS_TIME_OUT
                        / 1000 + " seconds. the result is : " + sendRes);
            }
        }

    }

    /**
     * Called from onServiceConnected once the state is CONNECTING, and its reply is routed to
     * onConnectionResult. No session id is sent, since none exists before this reply.
     */
    private void sendConnectRequest() {
        ErrorLogger.info(TAG, "Enter sendConnectRequest. pkgName:" + getPackageName());
        // Create Kit connect request
        KitConnectRequest kitRequest =
                new KitConnectRequest(getAppID(), getPackageName(),
                        getClientVersionCode());
        String reqJson = kitRequest.buildEntity();
        KitDataBuffer kitReqMsg = new KitDataBuffer(reqJson);

        // Create Kit aidl callback adaptor
        KitAIDLCallback callbackAdaptor = new KitAIDLCallback(new KitCallback() {
            @Override
            public void onResult(int statusCode, String jsonResMsg, ResponseEntity entity) {
                onConnectionResult(statusCode, jsonResMsg, entity);
            }
        });
        asyncInvoke(kitReqMsg, callbackAdaptor);
    }

    /**
     * Carries the session id from the connect reply; the reply, whatever its status, is handled by
     * onDisconnectionResult.
     */
    private void sendDisconnectRequest() {
        ErrorLogger.info(TAG, "Enter sendDisconnectRequest. pkgName:" + getPackageName());
        // Create Kit disconnect request
        KitDisconnectRequest kitRequest =
                new KitDisconnectRequest(getAppID(), getPackageName(), getClientVersionCode(),
                        sessionId);
        String reqJson = kitRequest.buildEntity();
        KitDataBuffer kitReqMsg = new KitDataBuffer(reqJson);
        // Create Kit aidl callback adaptor
        KitAIDLCallback callbackAdaptor = new KitAIDLCallback(new KitCallback() {
            @Override
            public void onResult(int statusCode, String jsonResMsg, ResponseEntity entity) {
                onDisconnectionResult(statusCode, jsonResMsg, entity);
            }
        });
        asyncInvoke(kitReqMsg, callbackAdaptor);
    }

    private void setConnectionStatus(int connectionStatus) {
        this.connectionStatus.set(connectionStatus);
    }

    private int getMinVersionCode() {
        int connectedVersionCode = KitUtil.getHmsVersion(context);
        // A 0 result and any value below the floor both return MIN_HMS_VERSION.
        if (connectedVersionCode == 0 || connectedVersionCode < MIN_HMS_VERSION) {
            return MIN_HMS_VERSION;
        }
        return connectedVersionCode;
    }

    /**
     * Every failure, timeout and disconnect path releases the binding through this helper.
     */
    private void unbindCoreService() {
        KitUtil.unbindServiceSafely(context, this);
    }

    @Override
    public String getAppID() {
        return appId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Constant client version sent in every request that includes one.
     */
    public int getClientVersionCode() {
        return 10101000;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public IKitAIDLInvoke getService() {
        return kitService;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * True while binding or while waiting for the connect reply.
     */
    @Override
    public boolean isConnecting() {
        int ConnectionStatus = connectionStatus.get();
        return ConnectionStatus == STATE_CONNECTING
                || ConnectionStatus == STATE_AUTHENTICATION;
    }

    /**
     * DISCONNECTING counts as established, so isConnected stays true until the disconnect reply or
     * a binder event sets DISCONNECTED.
     */
    public boolean isConnectionEstablished() {
        return connectionStatus.get() == STATE_CONNECTED
                || connectionStatus.get() == STATE_DISCONNECTING;
    }

    private void asyncInvoke(KitDataBuffer kitReqMsg, KitAIDLCallback callback) {
        try {
            // Reads the volatile field once, so a concurrent onServiceDisconnected that sets it to
            // null cannot cause a null dereference between the check and the call. When unbound,
            // the request is dropped and the callback never runs. A RemoteException is logged and
            // likewise leaves the callback uncalled.
            IKitAIDLInvoke tmpKitService = kitService;
            if (tmpKitService != null) {
                tmpKitService.kitAsyncCall(kitReqMsg, callback);
            }
        } catch (RemoteException e) {
            ErrorLogger.error(TAG, "AIDL asyncInvoke failed. ", e);
        }
    }

    private boolean bindCoreService() {
        Intent intent = new Intent(KIT_CORE_SERVICE_INTENT);
        intent.setPackage(KitHuaweiMobileServicesUtil.getHMSPackageName(context));
        // The explicit package limits the intent to the services package. false means no binding
        // was made, and connect reports failure at once.
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }
}
