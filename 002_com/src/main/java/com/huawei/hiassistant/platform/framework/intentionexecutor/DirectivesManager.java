/*
 * Acts as a composite DirectivesManagerInterface. It loads the implementations found by
 * VoiceServiceLoader and, in preCheckDirectives, asks each one to filter the same input
 * directives. The results are merged by header key, keeping the first directive seen for each key
 * in the order keys first appear. For full-duplex sessions it also reads a continuous-listening
 * flag from the raw input directives. When that flag is false, it sends message 304111 from
 * INTENTION_HANDLER to ASSISTANT_CONTROLLER.
 */
package com.huawei.hiassistant.platform.framework.intentionexecutor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.VoiceServiceLoader;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.module.DirectivesManagerInterface;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * DirectivesManager
 *
 */
public class DirectivesManager implements DirectivesManagerInterface {

    private static final String TAG = "DirectivesManager";

    private List<DirectivesManagerInterface> directivesManagers;

    /**
     * DirectivesManager
     */
    public DirectivesManager() {
        directivesManagers = new ArrayList<>();
        // Only the one interface name is given as an extension name, and the common class-name
        // list is empty.
        List<DirectivesManagerInterface> serviceList = new VoiceServiceLoader<>(DirectivesManagerInterface.class).
                getServiceList(IAssistantConfig.getInstance().getAppContext(),
                        Arrays.asList("com.huawei.hiassistant.platform.base.module.DirectivesManagerInterface"),
                        Collections.emptyList());
        // With a null list no delegates are kept, so preCheckDirectives returns an empty list,
        // though the continuous-listening check still runs.
        if (serviceList == null) {
            KitLog.warn(TAG, "DirectivesManager list is null");
            return;
        }
        directivesManagers.addAll(serviceList);
    }

    @Override
    public List<HeaderPayload> preCheckDirectives(VoiceKitMessage voiceKitMessage, List<HeaderPayload> directives) {
        Map<String, HeaderPayload> directiveMap = new LinkedHashMap<>();
        List<HeaderPayload> ret = new ArrayList<>();
        for (DirectivesManagerInterface directivesManager : directivesManagers) {
            // Every delegate receives the original directives, not the previous delegate's output,
            // so a directive one delegate drops can still be kept by another; each delegate must
            // return a non-null list, since it is iterated directly.
            for (HeaderPayload directive : directivesManager.preCheckDirectives(voiceKitMessage, directives)) {
                // putIfAbsent keeps the first delegate's directive for a key, and LinkedHashMap
                // keeps first-insertion order. Example: A returns [X, Y1], B returns [Y2, Z] with
                // Y1 and Y2 sharing a key; the result is [X, Y1, Z].
                directiveMap.putIfAbsent(directive.getHeaderKey(), directive);
            }
        }
        ret.addAll(directiveMap.values());
        // A null message, a null session or a session not in full-duplex mode gives FALSE without
        // inspecting directives; the check reads the unfiltered input list, not ret.
        Boolean isContinuousListening = Optional.ofNullable(voiceKitMessage)
                .map(VoiceKitMessage::getSession)
                .filter(Session::isFullDuplexMode)
                .map(session -> checkContinuousListening(directives, session))
                .orElse(Boolean.FALSE);
        if (isContinuousListening) {
            FrameworkBus.msg().sendMsg(PlatformModule.INTENTION_HANDLER, PlatformModule.ASSISTANT_CONTROLLER,
                    304111);
        }
        return ret;
    }

    /**
     * Only the first directive with either full-duplex header key is read; if its payload, JSON
     * object or isContinuousListening field is missing, the chain yields FALSE. Example:
     * {"isContinuousListening": false} gives getAsBoolean false, negated to TRUE, so the message
     * is sent; true gives FALSE.
     */
    private static Boolean checkContinuousListening(List<HeaderPayload> directives, Session ignoredSession) {
        return directives.stream()
                .filter(DirectivesManager::isFullDuplexPayload)
                .findFirst()
                .map(HeaderPayload::getPayload)
                .map(Payload::getJsonObject)
                .map(DirectivesManager::getContinuousListeningElement)
                .map(JsonElement::getAsBoolean)
                .map(DirectivesManager::negate)
                .orElse(Boolean.FALSE);
    }

    private static boolean isFullDuplexPayload(HeaderPayload headerPayload) {
        return "System.StartNewFullDuplexDialog".equals(headerPayload.getHeaderKey())
                || "UserInteraction.DialogFinished".equals(headerPayload.getHeaderKey());
    }

    private static JsonElement getContinuousListeningElement(JsonObject fullDuplexPayload) {
        return fullDuplexPayload.get("isContinuousListening");
    }

    private static Boolean negate(Boolean value) {
        return !value;
    }
}
