/*
 * Builds the client-context JSON that goes into every recognize request and stores it in the SDK
 * context under "client_context". The constructor loads the first ClientContextManagerInterface
 * implementation through VoiceServiceLoader. updateClientContext asks that implementation for an
 * Intent, and updateByVoiceKit parses the Intent's client_context string into a RecognizeContext.
 * It then finds or creates the System/ClientContext entry, adds device, network, login, TTS and
 * extra fields to its JSON, and serializes the whole context. The instance is reached through a
 * lazily created singleton.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.VoiceServiceLoader;
import com.huawei.hiassistant.platform.base.adapter.businessadapter.HmsProxyFactory;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ClientContextManagerInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 语音上下文管理类
 */
public class VoiceContextManager {
    private static final String TAG = "VoiceContextManager";

    /**
     * 接口名字
     */
    private static final String ASSET_NAME = "com.huawei.hiassistant.platform.base.module.ClientContextManagerInterface";

    /**
     * Milliseconds that fillLoginStatus blocks its caller while waiting for the background
     * login-status query.
     */
    private static final int GET_LOGINSTATUS_TIMEOUT = 5000;

    /**
     * Together with NAME_CLIENT_CONTEXT, identifies the single context entry that updateByVoiceKit
     * reads and rewrites.
     */
    private static final String NAMESPACE_SYSTEM = "System";

    private static final String NAME_CLIENT_CONTEXT = "ClientContext";

    /**
     * Stays null when the loader finds nothing, and updateClientContext then returns early.
     */
    private ClientContextManagerInterface clientContextManagerImpl;

    public VoiceContextManager() {

        VoiceServiceLoader<ClientContextManagerInterface> serviceLoader = new VoiceServiceLoader<>(
                ClientContextManagerInterface.class);

        List<ClientContextManagerInterface> serviceList = serviceLoader
                .getServiceList(IAssistantConfig.getInstance().getAppContext(),
                        Arrays.asList(ASSET_NAME), Collections.emptyList());
        if (serviceList == null || serviceList.size() == 0) {
            KitLog.info(TAG, "VoiceContextManager list is null");
        } else {
            // Only the first implementation found is used.
            clientContextManagerImpl = serviceList.get(0);
        }
    }

    /**
     * 填充因外部信息而填充的参数
     *
     * @param voiceContext : JsonObject
     */
    private void fillCaModelParams(JsonObject voiceContext) {
        // Falls back to an empty object unless "requestNluCaInfo" is a non-empty String that
        // GsonUtils turns into a non-null object.
        JsonObject caParam = Optional.ofNullable(VoiceKitSdkContext.getInstance()
                        .get("requestNluCaInfo")).filter(obj -> obj instanceof String)
                .map(String::valueOf).filter(str -> !TextUtils.isEmpty(str))
                .map(str -> GsonUtils.toBean(str, JsonObject.class)).orElse(new JsonObject());
        // Every entry overwrites a same-named key already in the context; for example
        // {"isDebugOn":false} replaces the value set earlier.
        caParam.entrySet().forEach(entry -> {
            if (entry == null || entry.getKey() == null) {
                return;
            }
            voiceContext.add(entry.getKey(), entry.getValue());
        });
    }

    /**
     * fill location service on field.
     *
     * @param voiceContext voice context
     */
    private void fillLocationServiceOn(JsonObject voiceContext) {
        // A value supplied by the app is kept; the system query runs only when the key is absent.
        if (!voiceContext.has("isLocationServiceOn")) {
            KitLog.warn(TAG, "voice context has no isLocationServiceOn");
            voiceContext.addProperty("isLocationServiceOn",
                    LocationUtil.getInstance().isLocationServiceOn(
                            IAssistantConfig.getInstance().getAppContext()));
        }
    }

    /**
     * fill login status field.
     *
     * @param voiceContext voice context
     */
    private void fillLoginStatus(JsonObject voiceContext) {
        boolean isNeedHmsCapability = IAssistantConfig.getInstance().sdkConfig().isNeedHms();
        if (!isNeedHmsCapability) {
            KitLog.warn(TAG, "fillLoginStatus ignore, do not need hms.");
            return;
        }
        if (voiceContext.has("loginStatus")) {
            KitLog.warn(TAG, "fillLoginStatus ignore, app set.");
            return;
        }
        AtomicReference<Boolean> loginStatus = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // The query runs on the shared thread pool, so this thread can stop waiting after the
        // timeout instead of blocking indefinitely.
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> {
            loginStatus.set(HmsProxyFactory.getHmsDelegateProxy()
                    .getLoginStatus(IAssistantConfig.getInstance().getAppContext()));
            latch.countDown();
        });
        try {
            // On timeout or interrupt the wait ends with loginStatus still null, and no
            // "loginStatus" key is written.
            latch.await(GET_LOGINSTATUS_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            KitLog.error(TAG, "fillLoginStatus await error");
        }
        Boolean operatedLoginStatus = null;
        if (loginStatus.get() != null) {
            operatedLoginStatus = loginStatus.get();
        }
        if (operatedLoginStatus != null) {
            voiceContext.addProperty("loginStatus", operatedLoginStatus);
        }
    }

    /**
     * Fills the System/ClientContext JSON and returns the serialized context; a null Intent or an
     * empty string gives a fresh RecognizeContext.
     */
    private String updateByVoiceKit(Intent extVoiceContext) {
        RecognizeContext clientContext;
        if (extVoiceContext == null) {
            clientContext = new RecognizeContext();
        } else {
            String clientContextStr = SecureIntentUtil.getSecureIntentString(extVoiceContext,
                    "client_context");
            KitLog.debug(TAG, "extVoiceContext is {}", clientContextStr);
            clientContext = Optional.ofNullable(clientContextStr)
                    .filter(clientContextStrTem -> !TextUtils.isEmpty(clientContextStrTem))
                    .map(clientContextStrTem -> GsonUtils
                            .toBean(clientContextStrTem, RecognizeContext.class))
                    .orElse(new RecognizeContext());
        }
        HeaderPayload clientContextPayload = clientContext
                .getContextsPayload(NAME_CLIENT_CONTEXT, NAMESPACE_SYSTEM);
        // When the entry or its payload is missing, a new entry carrying the System/ClientContext
        // header is appended to the contexts list.
        if (clientContextPayload == null || clientContextPayload.getPayload() == null) {
            clientContextPayload = new HeaderPayload();
            clientContextPayload.setHeader(new Header(NAME_CLIENT_CONTEXT, NAMESPACE_SYSTEM));
            clientContext.getContexts().add(clientContextPayload);
        }

        Payload contextPayload = clientContextPayload.getPayload();
        JsonObject voiceContext = contextPayload.getJsonObject();
        if (voiceContext == null) {
            KitLog.warn(TAG, "jsonObject is null");
            voiceContext = new JsonObject();
        }
        fillLocationServiceOn(voiceContext);
        // Network availability and the debug flag are always overwritten. Location and screen-lock
        // status are only filled when the app left them out.
        voiceContext.addProperty("isNetworkAvailable",
                NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext()));
        voiceContext.addProperty("isDebugOn", IAssistantConfig.getInstance().isLogDebug());

        // The SSID is added only when the SDK config asks for it.
        if (IAssistantConfig.getInstance().sdkConfig().isNeedSsid()) {
            voiceContext.addProperty("wifiSsid", NetworkUtil.getWifiSsid());
        }
        if (!voiceContext.has("screenLockerStatus")) {
            voiceContext.addProperty("screenLockerStatus", KeyguardUtil.isKeyguardLocked());
        }
        fillLoginStatus(voiceContext);
        JsonObject finalVoiceContext = voiceContext;
        Optional.ofNullable(VoiceKitSdkContext.getInstance().get("isSupportFullScene"))
                .ifPresent(value -> finalVoiceContext.addProperty("isSupportFullScene", value.toString()));
        // CA parameters are merged late, so they override every field above except isTtsSpeaking,
        // which is written afterwards.
        fillCaModelParams(voiceContext);

        voiceContext.addProperty("isTtsSpeaking", ModuleInstanceFactory.Ability.tts().isSpeaking());

        // The JSON is set back on the payload before serialization, because a newly created object
        // is not yet attached.
        contextPayload.setJsonObject(voiceContext);
        return GsonUtils.toJson(clientContext);
    }

    /**
     * 更新客户端上下文信息
     */
    public void updateClientContext() {
        KitLog.info(TAG, "updateClientContext");
        if (clientContextManagerImpl == null) {
            KitLog.info(TAG, "clientContextManagerImpl is null.");
            return;
        }
        // The result is stored as the "client_context" recognize parameter, where it replaces any
        // earlier value.
        Intent data = clientContextManagerImpl.getClientContext();
        String voiceContext = updateByVoiceKit(data);
        KitLog.debug(TAG, "updated appClientContext: {}.", voiceContext);
        VoiceKitSdkContext.getInstance().setRecognizeParam("client_context",
                voiceContext);
    }

    /**
     * 获取单例实例
     *
     * @return VoiceContextManager
     */
    public static VoiceContextManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization ensures it is created only once.
     */
    private static class SingletonHolder {
        private static final VoiceContextManager INSTANCE = new VoiceContextManager();
    }
}
