/*
 * Runs dialog management by binding to a service in this app's own package and talking to it over
 * the IDmService binder interface. initDmEngine binds, and the ServiceConnection stores the binder
 * and reports success to the connect listener. doDialog sends at once when connected; otherwise it
 * keeps the request pending until the connection arrives. Responses come back through one binder
 * callback that forwards them to the response listener, and a remote failure in doDialog is turned
 * into a JSON error response.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.dm.interfaces.IDmService;
import com.huawei.hiai.dm.interfaces.IDmServiceCallback;
import com.huawei.hiai.dm.service.DmConnectionListener;
import com.huawei.hiai.dm.service.DmServiceCodes;
import com.huawei.hiai.dm.service.DmServiceListener;
import com.huawei.hiassistant.platform.base.hiaiplugin.dm.HiaiDmAbilityInterface;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppDmAbilityImpl implements HiaiDmAbilityInterface {
    private static final String TAG = "InAppDmAbilityImpl";
    /**
     * connected tracks the live connection, while bound tracks whether bindService ever succeeded
     * and so whether unbindService is needed.
     */
    private boolean connected = false;
    private boolean bound = false;
    /**
     * A single slot: a second doDialog before connecting replaces the first request, and an empty
     * string means nothing is pending.
     */
    private String pendingDialog;
    private Optional<IDmService> dmService = Optional.empty();
    private Optional<DmConnectionListener> connectListener = Optional.empty();
    private Optional<DmServiceListener> responseListener = Optional.empty();

    private IDmServiceCallback dmServiceCallback = new IDmServiceCallback.Stub() {
        @Override
        public void onDmResponse(String response) {
            responseListener.ifPresent(listener -> listener.onResponse(response));
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If the binder converts to null, connected still becomes true, but later dialogs find
            // an empty Optional and are not sent.
            dmService = Optional.ofNullable(IDmService.Stub.asInterface(service));
            KitLog.debug(TAG, "bind success={}", dmService.isPresent());
            connected = true;
            connectListener.ifPresent(listener -> listener.onConnect(DmServiceCodes.OK.getErrCode(),
                    DmServiceCodes.OK.getErrMsg()));
            // The pending request is replayed only after connected is set, so doDialog sends it
            // instead of storing it again.
            if (!TextUtils.isEmpty(pendingDialog)) {
                doDialog(pendingDialog);
                pendingDialog = "";
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect is reported through onConnect with the remote-exception code, not
            // through onDisconnected.
            connectListener.ifPresent(listener -> listener.onConnect(
                    DmServiceCodes.GET_DM_SERVICE_REMOTE_EXCEPTION.getErrCode(),
                    DmServiceCodes.GET_DM_SERVICE_REMOTE_EXCEPTION.getErrMsg()));
            connected = false;
            pendingDialog = "";
        }
    };

    public InAppDmAbilityImpl(DmConnectionListener listener, DmServiceListener serviceListener) {
        this.connectListener = Optional.ofNullable(listener);
        this.responseListener = Optional.ofNullable(serviceListener);
    }

    @Override
    public void initDmEngine() {
        bindDmService();
    }

    @Override
    public boolean isInitEngineFinished() {
        return connected;
    }

    @Override
    public void doDialog(String request) {
        KitLog.debug(TAG, "doDialog inIpp dm isInitEngineFinished={}", connected);
        if (connected) {
            dmService.ifPresent(service -> sendDialog(request, service));
        } else {
            pendingDialog = request;
        }
    }

    @Override
    public void cancelDialog() {
        pendingDialog = "";
    }

    @Override
    public void doEvent(String request) {
        // Events are sent whenever a binder is held, without checking connected, and are never
        // queued before a connection.
        dmService.ifPresent(service -> sendEvent(request, service));
    }

    @Override
    public void destroy() {
        unbindDmService();
        pendingDialog = "";
    }

    private void unbindDmService() {
        // Unbinds whenever a bind was made, whether or not it is currently connected.
        if (bound) {
            Context context = IAssistantConfig.getInstance().getAppContext();
            context.unbindService(serviceConnection);
            dmService = Optional.empty();
            connected = false;
            bound = false;
        }
    }

    private void bindDmService() {
        // Only a live connection prevents a new bind; the intent targets this app's own package.
        if (!connected) {
            Intent intent = new Intent();
            intent.setPackage(IAssistantConfig.getInstance().getAppContext().getPackageName());
            intent.setAction("com.huawei.hiai.dm.service.DM_SERVICE");
            boolean isBind = IAssistantConfig.getInstance()
                    .getAppContext()
                    .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            KitLog.info(TAG, "bind result->" + isBind);
            // The OR-assignment keeps bound true once any bind has succeeded, so a later failed
            // bind cannot hide a binding that still needs unbinding.
            bound |= isBind;
            // A failed bind is reported to the connect listener with the remote-exception code.
            if (!isBind) {
                connectListener.ifPresent(connectListener -> connectListener.onConnect(
                        DmServiceCodes.GET_DM_SERVICE_REMOTE_EXCEPTION.getErrCode(),
                        DmServiceCodes.GET_DM_SERVICE_REMOTE_EXCEPTION.getErrMsg()));
            }
        }
    }

    private void sendDialog(String request, IDmService service) {
        try {
            service.doDialog(request, dmServiceCallback);
        } catch (RemoteException exception) {
            // The failure reaches the response listener as JSON text with errorCode and errorMsg
            // fields, the same channel that normal responses use.
            responseListener.ifPresent(listener
                    -> listener.onResponse(buildErrorJson(
                    DmServiceCodes.DO_DIALOG_REMOTE_EXCEPTION.getErrCode(),
                    DmServiceCodes.DO_DIALOG_REMOTE_EXCEPTION.getErrMsg())));
        }
    }

    private void sendEvent(String request, IDmService service) {
        try {
            service.doEvent(request);
        } catch (RemoteException exception) {
            // Event failures are only logged, and no listener is told.
            KitLog.error(TAG, "doEvent error");
        }
    }

    private String buildErrorJson(int code, String errorMsg) {
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("errorCode", code);
            errorJson.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            // If building the JSON fails, the error response is an empty string.
            return "";
        }
        return errorJson.toString();
    }
}
