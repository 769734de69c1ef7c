package com.huawei.deviceai.util;

import android.text.TextUtils;

import com.huawei.deviceai.DeviceAiSdkConfig;
import com.huawei.deviceai.message.DeviceAiMessage;
import com.huawei.deviceai.message.NluIntentionsBean;
import com.huawei.deviceai.message.NluResultPayload;
import com.huawei.deviceai.message.Payload;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Conversions between the voice kit's messages and settings and the device AI ones.
 */
public class CommonUtil {
    private static final String TAG = "CommonUtil";

    private static final String NLP_RECOGNIZE = "NLPRecognizer";

    private static final String DISPLAY_ASR = "DisplayASR";

    private static final String NAMESPACE_NAVIGATION = "Navigation";

    private CommonUtil() {
    }

    /**
     * The voice kit's config that answers each setting from the given device AI config.
     *
     * @param config device AI config
     * @return voice kit config
     */
    public static SdkConfig getSdkConfig(DeviceAiSdkConfig config) {
        return new SdkConfig() {
            @Override
            public String getDeviceModel() {
                return config.getDeviceModel();
            }

            @Override
            public boolean isAllowHaReport() {
                return config.isAllowHaReport();
            }

            @Override
            public boolean isDisplayAsrInInterrupt() {
                return config.isDisplayAsrInInterrupt();
            }

            @Override
            public boolean isFilterZeroData() {
                return config.isFilterZeroData();
            }

            @Override
            public boolean isLogDebugForceOn() {
                return config.isLogDebugForceOn();
            }

            @Override
            public boolean isNeedHms() {
                return config.isNeedHms();
            }

            @Override
            public boolean isNeedVolumeCallback() {
                return config.isNeedVolumeCallback();
            }

            @Override
            public boolean isNetworkKitSupportSwitchAi() {
                return config.isNetworkKitSupportSwitchAi();
            }

            @Override
            public boolean isSupportCamera() {
                return config.isSupportCamera();
            }

            @Override
            public boolean isSupportInterrupt() {
                return config.isSupportInterrupt();
            }
        };
    }

    /**
     * The decision priority of the first NLPRecognizer context that has intentions: that of its first intention
     * with one.
     *
     * @param contexts contexts of a recognition result
     * @return priority, or "" when there is none
     */
    public static String parseNluResultDecisionPriority(List<HeaderPayload> contexts) {
        if (CommonWrapperUtil.isListEmpty(contexts)) {
            return "";
        }
        for (HeaderPayload context : contexts) {
            if (context == null || context.getHeader() == null || context.getPayload() == null
                    || !TextUtils.equals(NLP_RECOGNIZE, context.getHeader().getName())) {
                continue;
            }
            NluResultPayload nluResult = GsonUtils.toBean(context.getPayload().getJsonObject(), NluResultPayload.class);
            if (nluResult == null || nluResult.getFinalNluResult() == null
                    || CommonWrapperUtil.isListEmpty(nluResult.getFinalNluResult().getIntentions())) {
                continue;
            }
            return nluResult.getFinalNluResult().getIntentions().stream()
                    .filter(intention -> intention != null && !TextUtils.isEmpty(intention.getDecisionPriority()))
                    .map(NluIntentionsBean::getDecisionPriority).findFirst().orElse("");
        }
        return "";
    }

    /**
     * The device AI message of a final recognition result.
     *
     * @param message voice kit message
     * @return device AI message
     */
    public static DeviceAiMessage voiceKitMsg2DeviceAiMsg(VoiceKitMessage message) {
        return voiceKitMsg2DeviceAiMsg(message, true);
    }

    /**
     * The device AI message of a recognition result.
     *
     * @param message voice kit message
     * @param isLastNlp whether no further result follows in this session
     * @return device AI message
     */
    public static DeviceAiMessage voiceKitMsg2DeviceAiMsg(VoiceKitMessage message, boolean isLastNlp) {
        DeviceAiMessage.Builder builder = new DeviceAiMessage.Builder().isLastNlp(isLastNlp);
        if (message == null) {
            LogUtils.w(TAG, "voiceKitMsg2DeviceAiMsg: message is null");
            return builder.create();
        }
        return builder.contexts(toDeviceAiPayloads(message.getContexts()))
                .directives(toDeviceAiPayloads(message.getDirectives()))
                .events(toDeviceAiPayloads(message.getEvents())).errorCode(message.getErrorCode()).errorMsg(message.getErrorMsg())
                .eventType(message.getEventType()).oriErrorCode(message.getOriErrorCode())
                .resultSourceType(message.getResultSourceType()).isTest(message.isTest()).create();
    }

    private static List<com.huawei.deviceai.message.HeaderPayload> toDeviceAiPayloads(List<HeaderPayload> payloads) {
        if (payloads == null) {
            return null;
        }
        return payloads.stream().filter(payload -> payload != null && payload.getPayload() != null)
                .map(payload -> new com.huawei.deviceai.message.HeaderPayload(payload.getHeader(),
                        new Payload(payload.getPayload().getJsonObject())))
                .collect(Collectors.toList());
    }

    /**
     * The text of the DisplayASR directive.
     *
     * @param directives directives of a recognition result
     * @return text, or "" when there is none
     */
    public static String getDisplayAsrText(List<HeaderPayload> directives) {
        if (CommonWrapperUtil.isListEmpty(directives)) {
            return "";
        }
        for (HeaderPayload directive : directives) {
            if (directive != null && directive.getHeader() != null && directive.getPayload() != null
                    && DISPLAY_ASR.equals(directive.getHeader().getName())) {
                return CommonWrapperUtil.getPropertyFromJson("text", directive.getPayload().getJsonObject());
            }
        }
        return "";
    }

    /**
     * Points the navigation directives (StartNavigation, RouteQuery) of a message at the given map app.
     *
     * @param message device AI message
     * @param packageName package of the map app
     */
    public static void updateNavigatePackage(DeviceAiMessage message, String packageName) {
        if (message == null || CommonWrapperUtil.isListEmpty(message.getDirectives())) {
            return;
        }
        for (com.huawei.deviceai.message.HeaderPayload directive : message.getDirectives()) {
            if (directive == null || directive.getHeader() == null || directive.getPayload() == null
                    || directive.getPayload().getJsonObject() == null
                    || !NAMESPACE_NAVIGATION.equals(directive.getHeader().getNamespace())) {
                continue;
            }
            String name = directive.getHeader().getName();
            if ("StartNavigation".equals(name) || "RouteQuery".equals(name)) {
                directive.getPayload().getJsonObject().addProperty("packageName", packageName);
            }
        }
    }
}
