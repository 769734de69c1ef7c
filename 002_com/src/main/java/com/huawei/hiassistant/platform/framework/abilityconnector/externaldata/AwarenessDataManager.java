/*
 * Connects to the on-device awareness service, runs one-shot snapshot queries, and registers or
 * removes fences, turning fence events into JSON for a listener. Each entry point first connects
 * when the connected flag is false, then waits briefly on a latch before dispatching.
 * querySnapshot blocks the caller on connectLatch until one of three things happens: the envelope
 * receiver answers, a result fails, a dispatch fails, or 500 ms pass. registerBatch keeps its
 * params and a shared result object. Fence callbacks fill that object through the XML mapping from
 * AwarenessXmlParser. unRegisterBatch and disconnectAwareness clear both.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessResult;
import com.huawei.hiai.awareness.client.AwarenessServiceConnection;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.hiai.awareness.client.FenceState;
import com.huawei.hiai.awareness.client.OnEnvelopeReceiver;
import com.huawei.hiai.awareness.client.OnResultListener;
import com.huawei.hiassistant.platform.base.bean.AwarenessFenceParam;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ability.ExternalDataServiceAbilityInterface.AwareCallBackListener;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.abilityconnector.externaldata.ModalParamXmlBean.OutputElement;
import com.huawei.hiassistant.platform.framework.abilityconnector.externaldata.ModalParamXmlBean.OutputParam;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * 对接Awareness提供服务
 */
public class AwarenessDataManager {
    private static final String TAG = "AwarenessDataManager";

    /**
     * Awareness管理类
     */
    private AwarenessManager awarenessManager;

    /**
     * Awareness连接状态
     */
    private boolean connected;

    /**
     * Single-count latch shared by the connection callbacks, the snapshot callbacks and
     * awaitConnection. It is replaced on every wait, and each callback counts down whichever latch
     * is current at that moment.
     */
    private CountDownLatch connectLatch;

    /**
     * 用于临时保存快照查询的内容
     */
    private JsonObject snapshotJson;

    /**
     * Replaces snapshotJson with the decoded content only when Code is 10000 and Content is
     * non-empty. In every case, including a null envelope or null args, it counts down the latch
     * so querySnapshot stops waiting.
     */
    private OnEnvelopeReceiver.Stub envelopeReceiver = new OnEnvelopeReceiver.Stub() {
        @Override
        public void onReceive(AwarenessEnvelope envelope) {
            if (envelope == null || envelope.getArgs() == null) {
                if (connectLatch != null) {
                    connectLatch.countDown();
                }
                return;
            }
            Bundle bundle = envelope.getArgs();
            int code = bundle.getInt("Code");
            byte[] contentBytes = BaseUtils.getByteArrayFromBundle(bundle, "Content");
            // For example, Data-ID 3, Mode 1 and content {"a":1} give
            // {"dataId":"3","mode":"1","value":{"a":1}}.
            if(code == 10000 && contentBytes != null && contentBytes.length > 0){
                snapshotJson = buildResultJson(bundle.getInt("Data-ID"), bundle.getInt("Mode"),
                    new String(contentBytes, Charset.defaultCharset()));
                KitLog.debug(TAG, "result:" + snapshotJson);
            }else{
                KitLog.warn(TAG, "query error or result empty");
            }
            if (connectLatch != null) {
                connectLatch.countDown();
            }
        }
    };

    /**
     * Returns the snapshot for the given data id and mode. When the query fails or no reply
     * arrives within the wait, it returns only dataId and mode, without "value".
     */
    protected JsonObject querySnapshot(int type, int mode) {
        // Reset first so that a result from an earlier query is not returned after a timeout or a
        // failure.
        snapshotJson = buildResultJson(type, mode, "");
        if (!connected) {
            connectAwarenessService();
            awaitConnection();
        }
        AwarenessSnapshot snapshot = AwarenessSnapshot.create(0)
            .putArg("Data-ID", type)
            .putArg("Mode", mode);
        AwarenessRequest request = AwarenessRequest.getSnapshot(snapshot, envelopeReceiver)
            .addOnResultListener(new OnResultListener.Stub() {
                @Override
                public void onResult(AwarenessResult result) {
                    if (!result.isSuccessful()) {
                        KitLog.warn(TAG, "can not get snapshot");
                        if (connectLatch != null) {
                            connectLatch.countDown();
                        }
                    }
                }
            });
        // On a false return the latch is counted down here, so the following wait does not depend
        // on a callback.
        boolean isDispatched = awarenessManager.dispatch(request);
        if (!isDispatched && connectLatch != null) {
            connectLatch.countDown();
        }
        KitLog.info(TAG, "dispatch return:" + isDispatched);
        // Waits at most 500 ms, then returns whatever snapshotJson holds at that point.
        awaitConnection();

        return snapshotJson;
    }

    /**
     * Both ids are stored as strings. The value is parsed and added only when GsonUtils accepts it
     * as JSON, so (5, 0, "") gives {"dataId":"5","mode":"0"}.
     */
    private JsonObject buildResultJson(int type, int mode, String value) {
        JsonObject object = new JsonObject();
        object.addProperty("dataId", String.valueOf(type));
        object.addProperty("mode", String.valueOf(mode));
        if (GsonUtils.isJsonValid(value)) {
            object.add("value", JsonParser.parseString(value).getAsJsonObject());
        }
        return object;
    }

    /**
     * Releases any wait on the previous latch, installs a fresh one-count latch and waits at most
     * 500 ms. A timeout or an interrupt is only logged, so callers continue either way.
     */
    private void awaitConnection() {
        if (connectLatch != null) {
            connectLatch.countDown();
        }
        connectLatch = new CountDownLatch(1);
        try {
            boolean isAwait = connectLatch.await(500L, TimeUnit.MILLISECONDS);
            KitLog.info(TAG, "isAwait:" + isAwait);
        } catch (InterruptedException e) {
            KitLog.warn(TAG, "await fail");
        }
    }

    /**
     * Creates a new AwarenessManager on each call and starts binding. connected becomes true only
     * later, in onConnected; the return value of connectService is only logged.
     */
    private void connectAwarenessService() {
        awarenessManager = new AwarenessManager(IAssistantConfig.getInstance().getAppContext());
        AwarenessServiceConnection connection = new AwarenessServiceConnection() {
            @Override
            public void onConnected() {
                KitLog.info(TAG, "onConnected");
                // Counting down lets awaitConnection return as soon as binding completes instead
                // of after the full 500 ms.
                connected = true;
                if (connectLatch != null) {
                    connectLatch.countDown();
                }
            }

            @Override
            public void onDisconnected() {
                KitLog.info(TAG, "onDisconnected");
                // Cleared so that the next entry point reconnects before it dispatches.
                connected = false;
                if (connectLatch != null) {
                    connectLatch.countDown();
                }
            }
        };
        boolean isConnected = awarenessManager.connectService(connection);
        KitLog.info(TAG, "call connectService return:" + isConnected);
    }

    /**
     * Params of the last successful registerBatch, kept so that disconnectAwareness can unregister
     * the same fences.
     */
    private List<AwarenessFenceParam> fenceParams;

    /**
     * 批量注册围栏时暂存的结果JSON对象
     */
    private JsonObject pendingFenceJson;

    /**
     * Builds one fence per param with a non-empty type, setting its identifier and args, and
     * dispatches all of them as one batch. Events then reach the listener. A null or empty list
     * returns before any connection attempt.
     */
    void registerBatch(List<AwarenessFenceParam> params, AwareCallBackListener listener) {
        if (params == null || params.isEmpty()) {
            KitLog.warn(TAG, "no registerBatch params");
            return;
        }
        if (!connected) {
            connectAwarenessService();
            awaitConnection();
        }
        List<AwarenessRequest> requests =
            params.stream()
                .filter(Objects::nonNull)
                .filter(param -> !TextUtils.isEmpty(param.getType()))
                .map(param -> {
                    KitLog.debug(TAG, "registerBatch type:{} identifier:{}", param.getType(),
                        param.getIdentifier());
                    AwarenessFence fence = AwarenessFence.create(param.getType());
                    // The identifier comes back in fence events and is the key that
                    // fillFenceResult looks up in the XML mapping.
                    if (!TextUtils.isEmpty(param.getIdentifier())) {
                        fence.setIdentifier(param.getIdentifier());
                    }
                    if (param.getArgs() != null) {
                        param.getArgs()
                            .entrySet()
                            .stream()
                            .filter(entry -> !TextUtils.isEmpty(entry.getKey()))
                            .forEach(entry -> putFenceArg(fence, entry.getKey(), entry.getValue()));
                    }
                    return registerFence(fence, listener);
                })
                .collect(Collectors.toList());
        // With no manager, or when dispatchBatch returns false, the Optional is empty and neither
        // field is set. Fence callbacks then find no pendingFenceJson and drop their results.
        Optional.ofNullable(awarenessManager).map(am -> am.dispatchBatch(requests, new OnResultListener.Stub() {
            @Override
            public void onResult(AwarenessResult result) throws RemoteException {
                KitLog.debug(TAG, "batch onResult:{}", (result != null) ? result.getExtra() : "null");
            }
        })).filter(isSuccess -> isSuccess).ifPresent(isSuccess -> {
            // An existing object is kept, so fields from earlier events stay in the JSON sent to
            // listeners.
            if (pendingFenceJson == null) {
                pendingFenceJson = new JsonObject();
            }
            fenceParams = params;
        });
    }

    /**
     * For a primitive, Float parsing is tried first, so "5" is stored as 5.0f; if that fails,
     * Integer parsing is tried, and text such as "abc" is stored as a String. An array is stored
     * as int[] when GsonUtils converts it, and as String[] otherwise. Objects and JSON null are
     * only logged.
     */
    private void putFenceArg(AwarenessFence fence, String key, JsonElement value) {
        if (value.isJsonPrimitive()) {
            boolean numerable = true;
            try {
                float f = Float.valueOf(value.getAsString());
                fence.putArg(key, f);
            } catch (NumberFormatException e) {
                numerable = false;
            }
            if (!numerable) {
                try {
                    int i = Integer.valueOf(value.getAsString());
                    fence.putArg(key, i);
                } catch (NumberFormatException e) {
                    fence.putArg(key, value.getAsString());
                }
            }
        } else if (value.isJsonArray()) {
            int[] ints = GsonUtils.toBean(value, int[].class);
            if (ints == null) {
                String[] strings = GsonUtils.toBean(value, String[].class);
                fence.putArg(key, strings);
            } else {
                fence.putArg(key, ints);
            }
        } else {
            KitLog.warn(TAG, "invalid args");
        }
    }

    /**
     * The request's receiver calls the listener with "" when the event has no identifier.
     * Otherwise it fills the shared pendingFenceJson and sends its string form.
     */
    private AwarenessRequest registerFence(AwarenessFence fence, AwareCallBackListener listener) {
        return AwarenessRequest.registerFence(fence, new OnEnvelopeReceiver.Stub() {
            @Override
            public void onReceive(AwarenessEnvelope envelope) throws RemoteException {
                KitLog.debug(TAG, "onReceive");
                AwarenessFence fence = AwarenessFence.parseFrom(envelope);
                // An event with no state, or whose current state is not 1, is logged and ignored
                // without calling the listener.
                if (fence.getState() == null || fence.getState().getCurrentState() != 1) {
                    KitLog.warn(TAG, "register fail");
                    return;
                }
                FenceState fenceState = fence.getState();
                KitLog.debug(TAG, "onReceive state:{}", GsonUtils.toJson(fenceState));
                if (TextUtils.isEmpty(fenceState.getIdentifier())) {
                    KitLog.error(TAG, "identifier empty");
                    listener.onResult("");
                    return;
                }
                // All fences share one object, so each callback sends the fields gathered from
                // every event so far.
                Optional.ofNullable(pendingFenceJson)
                    .ifPresent(
                        json -> notifyFenceResult(fenceState, listener, json));
            }

            private void notifyFenceResult(FenceState fenceState, AwareCallBackListener listener, JsonObject json) {
                fillFenceResult(json, fenceState);
                listener.onResult(json.toString());
            }
        });
    }

    /**
     * Events for this fence are delivered through the PendingIntent rather than a receiver. A null
     * fence or intent is logged and ignored.
     */
    public void registerFenceByPendingIntent(AwarenessFence fence, PendingIntent pendingIntent) {
        if (fence == null || pendingIntent == null) {
            KitLog.warn(TAG, "registerFenceByPendingIntent error");
            return;
        }
        if (!connected) {
            connectAwarenessService();
            awaitConnection();
        }
        AwarenessRequest request = AwarenessRequest.registerFence(fence, pendingIntent);
        Optional.ofNullable(awarenessManager)
            .ifPresent(awarenessManager -> {
                boolean result = awarenessManager.dispatch(request);
                KitLog.info(TAG, "registerFenceByPendingIntent " + result);
            });
    }

    /**
     * Removes a fence by its identifier alone. An empty identifier is logged and ignored.
     */
    public void unRegisterFenceByIdentifier(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            KitLog.warn(TAG, "unRegisterFenceByIdentifier error");
            return;
        }
        if (!connected) {
            connectAwarenessService();
            awaitConnection();
        }
        AwarenessRequest request = AwarenessRequest.unregisterFence(identifier);
        Optional.ofNullable(awarenessManager)
            .ifPresent(awarenessManager -> {
                boolean result = awarenessManager.dispatch(request);
                KitLog.info(TAG, "unRegisterFenceByIdentifier " + result);
            });
    }

    /**
     * Rebuilds fences from params the same way registerBatch does and unregisters them in one
     * batch. On success it drops pendingFenceJson and fenceParams, so later events and
     * disconnectAwareness have nothing left to process.
     */
    public void unRegisterBatch(List<AwarenessFenceParam> params) {
        KitLog.info(TAG, "unRegisterBatch");
        if (params == null || params.isEmpty()) {
            KitLog.warn(TAG, "no unRegisterBatch params");
            return;
        }
        if (!connected) {
            connectAwarenessService();
            awaitConnection();
        }
        List<AwarenessRequest> requests =
            params.stream()
                .filter(Objects::nonNull)
                .filter(param -> !TextUtils.isEmpty(param.getType()))
                .map(param -> {
                    KitLog.debug(TAG, "unRegisterBatch type:{} identifier:{}", param.getType(),
                        param.getIdentifier());
                    AwarenessFence fence = AwarenessFence.create(param.getType());
                    if (!TextUtils.isEmpty(param.getIdentifier())) {
                        fence.setIdentifier(param.getIdentifier());
                    }
                    if (param.getArgs() != null) {
                        param.getArgs()
                            .entrySet()
                            .stream()
                            .filter(entry -> !TextUtils.isEmpty(entry.getKey()))
                            .forEach(entry -> putFenceArg(fence, entry.getKey(), entry.getValue()));
                    }
                    return AwarenessRequest.unregisterFence(fence);
                })
                .collect(Collectors.toList());
        Optional.ofNullable(awarenessManager).map(am -> am.dispatchBatch(requests, new OnResultListener.Stub() {
            @Override
            public void onResult(AwarenessResult result) throws RemoteException {
                KitLog.debug(TAG, "batch onResult:{}", (result != null) ? result.getExtra() : "null");
            }
        })).filter(isSuccess -> isSuccess).ifPresent(isSuccess -> {
            pendingFenceJson = null;
            fenceParams = null;
        });
    }

    /**
     * Unregisters the remembered batch; a null fenceParams makes unRegisterBatch return at once.
     * It then unbinds, marks the service disconnected and releases any pending wait.
     */
    protected void disconnectAwareness() {
        unRegisterBatch(fenceParams);

        if (awarenessManager != null) {
            awarenessManager.disconnectService();
        }
        connected = false;
        if (connectLatch != null) {
            connectLatch.countDown();
        }
    }

    /**
     * With no mapping for the identifier, or a mapping with no param type, the object is returned
     * unchanged.
     */
    private JsonObject fillFenceResult(JsonObject jsonObject, FenceState fenceState) {
        if (jsonObject == null) {
            KitLog.error(TAG, "no jsonObject");
            return new JsonObject();
        }
        if (TextUtils.isEmpty(fenceState.getIdentifier())) {
            KitLog.error(TAG, "identifier empty");
            return jsonObject;
        }
        OutputParam outputParam =
            Optional.ofNullable(
                    AwarenessXmlParser.getInstance().getModalParamMap().get(fenceState.getIdentifier()))
                .map(ModalParamXmlBean::getOutputParam).orElse(null);
        if (outputParam == null || outputParam.getParamType() == null) {
            return jsonObject;
        }
        fillOutputElement(outputParam, jsonObject, fenceState);
        return jsonObject;
    }

    /**
     * String, Integer and Float read the extras value under mappingKey and store it under name.
     * JsonObject applies only to an OutputParam: it reuses or creates a nested object and recurses
     * into each element. For example, "loc" of type JsonObject with element "lat", Float, key "k"
     * gives {"loc":{"lat":<float under k>}}.
     */
    private void fillOutputElement(OutputElement outputElement, JsonObject jsonObject, FenceState state) {
        Bundle bundle = state.getExtras();
        if (bundle == null) {
            KitLog.warn(TAG, "fence getExtras null");
            return;
        }
        switch (outputElement.getParamType()) {
            case "String":
                jsonObject.addProperty(outputElement.getName(), bundle.getString(outputElement.getMappingKey()));
                break;
            case "Integer":
                jsonObject.addProperty(outputElement.getName(), bundle.getInt(outputElement.getMappingKey()));
                break;
            case "Float":
                jsonObject.addProperty(outputElement.getName(), bundle.getFloat(outputElement.getMappingKey()));
                break;
            case "JsonObject":
                if (outputElement instanceof OutputParam) {
                    OutputParam outputParam = (OutputParam) outputElement;
                    JsonObject elementObject;
                    if (jsonObject.get(outputParam.getName()) == null) {
                        elementObject = new JsonObject();
                        jsonObject.add(outputParam.getName(), elementObject);
                    } else if (jsonObject.get(outputParam.getName()).isJsonObject()) {
                        elementObject = jsonObject.get(outputParam.getName()).getAsJsonObject();
                    } else {
                        // A non-object value already stored under that name is kept, and the
                        // children are skipped.
                        break;
                    }
                    outputParam.getElementList()
                        .stream()
                        .forEach(element -> fillOutputElement(element, elementObject, state));
                }
                break;
            default:
                break;
        }
    }
}
