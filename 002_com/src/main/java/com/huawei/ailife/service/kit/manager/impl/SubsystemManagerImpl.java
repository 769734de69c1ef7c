/*
 * Client side of the subsystem facade: each public method checks a service capability flag and its
 * arguments, packs the request into an Android Bundle or a JSON string, and hands a lambda to
 * RemoteCaller that invokes the remote service. Results come back through AIDL ResultCallback
 * stubs, which turn any non-zero result code into onFailure(-1, "Error") and pass the raw or
 * JSON-parsed result to the caller's DataCallback. Subscription passes the listener object itself
 * to the service, and unsubscription clears the listener afterwards under a shared static lock.
 */
package com.huawei.ailife.service.kit.manager.impl;

import aidl.ResultCallback;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import config.ServiceConfig;

import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.callback.SubsystemEventListener;
import com.huawei.ailife.service.kit.constants.ApiConstants;
import com.huawei.ailife.service.kit.model.ControlSubSystemInfo;
import com.huawei.ailife.service.kit.model.SubsystemEntity;

import util.JsonUtil;
import app.util3.DraleRiaLog;
import util.RemoteCaller;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SubsystemManagerImpl {

    private static final String TAG = SubsystemManagerImpl.class.getSimpleName();

    /**
     * These strings are the keys of the request Bundle that the remote side receives; SCOPE_HOME
     * is the value stored under SCOPE for home-wide queries, and TRACE_ID and SPAN_ID are filled
     * only by the ControlSubSystemInfo variant of control.
     */
    private static final String TRACE_ID = "traceId";
    private static final String SPAN_ID = "spanId";
    private static final String CAPID = "capId";
    private static final String CONTROL_PARAMS = "controlParam";
    private static final String SCOPE = "scope";
    private static final String TYPE = "type";
    private static final String HOME_ID = "homeId";
    private static final String SCOPE_HOME = "home";
    /**
     * Static, so it is shared by every instance; in this class only unsubscription takes it, so
     * the service invoke and the listener clear run as one step relative to other unsubscriptions.
     */
    private static final Object LOCK = new Object();

    /**
     * Sends one control command to a subsystem over the given channel. Checks run in order:
     * capability, callback, arguments; only the argument check reports failure through the
     * callback, while the first two just log and return.
     */
    public void controlSubsystem(ApiConstants.SubsystemControlChannel subsystemControlChannel, String subsystemId, String capId,
         Map<String, Object> controlInfo, DataCallback<String> callback) {

        // ServiceConfig must report capability 12; otherwise the call is dropped without touching
        // the callback.
        if(!ServiceConfig.getInstance().isSupported(12)){
            DraleRiaLog.warn(true, TAG, "controlSubsystem not support in service");
            return;
        }

        if (callback == null) {
            DraleRiaLog.warn(true, TAG, "controlSubsystem callback is null");
            return;
        }

        // An empty id or a null map fails fast with code -1; an empty but non-null map is still
        // accepted and sent.
        if (TextUtils.isEmpty(subsystemId) || TextUtils.isEmpty(capId) || controlInfo == null) {
            DraleRiaLog.warn(true, TAG, "controlSubsystem param is invalid");
            callback.onFailure(-1, "Error");
            return;
        }

        Bundle bundle = new Bundle();
        // The capability id goes under CAPID and the control map as a JSON string under
        // CONTROL_PARAMS; the subsystem id is not in the Bundle but travels as a separate invoke
        // argument.
        bundle.putString(CAPID, capId);
        bundle.putString(CONTROL_PARAMS, JsonUtil.toJson(controlInfo));

        ResultCallback resultCallback = new ResultCallback.Stub() {
            @Override
            public void onResult(String request, int resultCode, String resultDesc, String result) throws RemoteException {
                // Any non-zero resultCode, negative or positive, becomes the fixed failure (-1,
                // "Error"); resultDesc from the service is not forwarded to the caller.
                if (resultCode != 0) {
                    callback.onFailure(-1, "Error");
                    return;
                }
                callback.onSuccess(result);
            }
        };
        DraleRiaLog.debug(true, TAG, "controlSubsystem client enter");
        // RemoteCaller supplies the service to this lambda; the channel enum is reduced to its
        // numeric id with getChannel().
        RemoteCaller.call(
            service -> service.invoke(subsystemControlChannel.getChannel(), subsystemId, bundle, resultCallback));
    }

    /**
     * Queries the subsystems of one home, limited to the given type codes. The request goes out as
     * scope=home, the homeId, and the types list serialized to JSON, so a list of "a" and "b" is
     * sent as ["a","b"].
     */
    public void getHomeSubsystem(int channel, String homeId, List<String> subsystemTypes, DataCallback<List<SubsystemEntity>> callback) {

        if(!ServiceConfig.getInstance().isSupported(12)){
            DraleRiaLog.warn(true, TAG, "getHomeSubsystem not support in service");
            return;
        }

        if (callback == null) {
            DraleRiaLog.warn(true, TAG, "getHomeSubsystem callback is null");
            return;
        }

        // An empty types list is rejected like a null one, so a query that reaches the service
        // always names at least one type.
        if (TextUtils.isEmpty(homeId) || subsystemTypes == null || subsystemTypes.isEmpty()) {
            DraleRiaLog.warn(true, TAG, "getHomeSubsystem homeId or subsystemTypes is null");
            callback.onFailure(-1, "Error");
            return;
        }

        String type = JsonUtil.toJson(subsystemTypes);
        DraleRiaLog.debug(true, TAG, "getHomeSubsystem types:", type);
        Bundle params = new Bundle();
        params.putString(SCOPE, SCOPE_HOME);
        params.putString(HOME_ID, homeId);
        params.putString(TYPE, type);

        ResultCallback resultInfo = new ResultCallback.Stub() {

            @Override
            public void onResult(String traceId, int resultCode, String code, String result) throws RemoteException {
                if (resultCode != 0) {
                    callback.onFailure(-1, "Error");
                    return;
                }
                // On success the result string is parsed with JsonUtil against SubsystemEntity
                // before it reaches the caller.
                callback.onSuccess(JsonUtil.fromJson(result, SubsystemEntity.class));
            }
        };
        // This invoke overload takes only the channel, the Bundle and the callback, with no target
        // subsystem id.
        RemoteCaller.call(service -> service.invoke(channel, params, resultInfo));
    }

    /**
     * Sends the listener's subsystem map as JSON together with the listener object itself; no
     * callback is involved, and without capability 12 it only logs.
     */
    public void subscribeSubsystemEvent(SubsystemEventListener subsystemEventListener) {

        if (!ServiceConfig.getInstance().isSupported(12)) {
            DraleRiaLog.warn(true, TAG, "subscribeSubsystemEvent not support in service");
            return;
        }
        RemoteCaller.call(
            service -> service.invoke(JsonUtil.toJson(subsystemEventListener.getSubsystemMap()), subsystemEventListener));
    }

    /**
     * Removes the listener from the service and then clears its local state; a null listener is
     * logged and ignored.
     */
    public void unSubscribeSubSystemEvent(SubsystemEventListener subsystemEventListener)
    {

        if (!ServiceConfig.getInstance().isSupported(12)) {
            DraleRiaLog.warn(true, TAG, "unSubscribeSubSystemEvent not support in service");
            return;
        }

        if(subsystemEventListener==null){
            DraleRiaLog.warn(true, TAG, "unSubscribeSubSystemEvent listener is null");
            return;
        }
        RemoteCaller.call(service -> {
            synchronized (LOCK)
            {
                // The service invoke comes before clear, so the listener's data is dropped only
                // after the service has been called; both run while holding LOCK.
                service.invoke(subsystemEventListener);
                subsystemEventListener.clear();
            }
        });
    }

    /**
     * Control variant that takes every field from one ControlSubSystemInfo and also forwards trace
     * and span ids. It does not check capability 12, and on null input it logs and returns without
     * calling the callback.
     */
    public void controlSubsystem(ControlSubSystemInfo controlSubSystemInfo, DataCallback<String> callback)
    {

        if(Objects.isNull(controlSubSystemInfo)||callback==null){
            DraleRiaLog.warn(true, TAG, "controlSubsystem callback or controlSubSystemInfo is null");
            return;
        }

        // Channel, subsystem id, control params and service id are all required; trace and span
        // ids may be null and go into the Bundle as they are.
        if(controlSubSystemInfo.getChannel()==null||controlSubSystemInfo.getSubsystemId()==null||controlSubSystemInfo.getControlParams()==null
            ||controlSubSystemInfo.getServiceId()==null){
            DraleRiaLog.warn(true, TAG, "param is null");
            return;

        }

        Bundle bundle = new Bundle();
        bundle.putString(CAPID, controlSubSystemInfo.getServiceId());
        bundle.putString(CONTROL_PARAMS, JsonUtil.toJson(controlSubSystemInfo.getControlParams()));
        bundle.putString(TRACE_ID, controlSubSystemInfo.getTraceId());
        bundle.putString(SPAN_ID, controlSubSystemInfo.getSpanId());
        ResultCallback resultCallback = new ResultCallback.Stub() {
            @Override
            public void onResult(String request, int resultCode, String resultDesc, String result) throws RemoteException {
                if (resultCode != 0) {
                    callback.onFailure(-1, "Error");
                    return;
                }
                callback.onSuccess(result);
            }
        };
        // The channel comes from the info object's enum and is reduced to its numeric id, as in
        // the other control method.
        RemoteCaller.call(
            service -> service.invoke(controlSubSystemInfo.getChannel().getChannel(),controlSubSystemInfo.getSubsystemId(), bundle, resultCallback));
    }
}
