/*
 * Holds one process-wide pair of ID sets that decide which voice messages are handled. Intent IDs
 * are matched against the NLP dialog info of a message, and event IDs against the header keys of
 * its events. The ID "ALL" in either set accepts every message of that kind. Callers fill the sets
 * with addIntentIds and addEventIds and reset them with the clear methods. The single instance
 * comes from a holder class.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler;

import com.huawei.hiassistant.platform.base.bean.DialogInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 意图过滤器
 * 用于配置意图、事件过滤器
 *
 */
public class IntentionFilter {
    private static final String TAG = "com.huawei.hiassistant.platform.framework.intentionhandler.c";

    /**
     * Being a HashSet, adding the same id twice keeps one copy.
     */
    private Set<String> intentIds = new HashSet<>();

    private Set<String> eventIds = new HashSet<>();

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once, under the JVM's class-initialization rules.
     */
    public static IntentionFilter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * clear intents
     */
    public void clearIntentIds() {
        KitLog.debug(TAG, "clear");
        intentIds.clear();
    }

    /**
     * clear event
     */
    public void clearEventIds() {
        KitLog.debug(TAG, "clear event");
        eventIds.clear();
    }

    private IntentionFilter() {
    }

    private static class InstanceHolder {
        private static final IntentionFilter instance = new IntentionFilter();
    }

    /**
     * add Intent ids
     *
     * @param ids Intent ids
     */
    public void addIntentIds(String[] ids) {
        // A null array is ignored, but a null element inside a non-null array is added to the set
        // as is.
        if (ids == null) {
            return;
        }

        KitLog.debug(TAG, "add number : {}", ids.length);
        for (String str : ids) {
            intentIds.add(str);
        }
    }

    /**
     * add event ids
     *
     * @param ids event ids
     */
    public void addEventIds(String[] ids) {
        if (ids == null) {
            return;
        }

        KitLog.debug(TAG, "add event number : {}", ids.length);
        for (String str : ids) {
            eventIds.add(str);
        }
    }

    /**
     * judge Intent message need to process
     *
     * @param msg msg
     * @return boolean
     */
    public boolean matchesIntent(VoiceKitMessage msg) {
        // The ALL check runs before the null check, so a null message matches whenever ALL is
        // registered.
        if (intentIds.contains("ALL")) {
            return true;
        }

        if (msg == null) {
            return false;
        }

        // Looks up the payload keyed by "DialogInfo" and "NLPRecognizer". A missing payload or
        // missing JSON body means no match.
        HeaderPayload payload = msg.getVoicePayload("DialogInfo",
                "NLPRecognizer");
        if (payload == null) {
            return false;
        }

        Payload objPayload = payload.getPayload();
        if (objPayload == null || objPayload.getJsonObject() == null) {
            return false;
        }

        // Either the intent ID or the sub-domain ID being registered accepts the message. For
        // example, ids {"weather"} match a dialog whose subDomainId is "weather" even when its
        // intentId differs.
        DialogInfo dialogInfo = GsonUtils.toBean(objPayload.getJsonObject(),
            DialogInfo.class);
        if (dialogInfo != null) {
            if (intentIds.contains(dialogInfo.getIntentId())
                || intentIds.contains(dialogInfo.getSubDomainId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * judge event message need to process
     *
     * @param msg message
     * @return boolean
     */
    public boolean matchesEvent(VoiceKitMessage msg) {
        // As with intents, ALL accepts any message, including null, before any other check.
        if (eventIds.contains("ALL")) {
            return true;
        }

        if (msg == null) {
            return false;
        }

        List<HeaderPayload> headerPayloadList = msg.getEvents();

        if (headerPayloadList == null) {
            KitLog.debug(TAG, "events headerPayload is null");
            return false;
        }

        // Accepts on the first event whose header key is registered; an empty event list gives
        // false.
        for (HeaderPayload eventPayload : headerPayloadList) {
            if (eventIds.contains(eventPayload.getHeaderKey())) {
                KitLog.debug(TAG, "others process events");
                return true;
            }
        }

        return false;
    }
}
