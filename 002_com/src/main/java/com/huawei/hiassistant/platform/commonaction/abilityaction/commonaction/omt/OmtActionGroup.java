/*
 * Handles the "Omt" command: processOmt reads the recognize session from dialog shared data and
 * branches on the payload type. A query fetches awareness and user-profile data asynchronously,
 * may append a Bluetooth client-status entry, and sends the result back as an "omtRequest" event.
 * A "needOmt" request records the interaction's start time in OmtStateManager and sends a
 * "needOmt" event. A "visibleOmt" request only sets a flag in sharedDataMap. Both event paths wrap
 * their JSON object with getOmtVoiceEvent and pass it to intentionExecutorCallBack as
 * UPDATE_EVENT, tied to the same session.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.omt;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.bean.AwarenessReqParam;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.OmtClientStatus;
import com.huawei.hiassistant.platform.base.bean.OmtInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceEvent;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.omt.OmtStateManager;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.common.HeadsetScoManager;
import com.huawei.hiassistant.platform.commonaction.payload.command.OmtPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * group omt 命令处理类
 */
public class OmtActionGroup extends BaseActionGroup {
    private static final String TAG = "";

    /**
     * The payload type values that processOmt switches on; NEED_OMT is also reused as the "type"
     * of the outgoing needOmt event.
     */
    private static final String QUERY_OMT = "queryOmt";

    private static final String NEED_OMT = "needOmt";

    private static final String VISIBLE_OMT = "visibleOmt";

    /**
     * Appends a Bluetooth connection entry to the awareness result, but only when the payload's
     * first client status asks for it; it changes the caller's array in place.
     */
    private void checkAndFillBtStatus(OmtPayload payload, JsonArray result) {
        if (result == null) {
            KitLog.warn(TAG, "checkAndFillBtStatus result is null");
            return;
        }
        // Only the first OmtClientStatus is examined; a null payload, null or empty list, or null
        // field all collapse to "", which skips the upload.
        String btPermissionAttention = Optional.ofNullable(payload)
                .map(OmtPayload::getClientStatus)
                .filter(list -> list.size() > 0)
                .map(list -> list.get(0))
                .map(OmtClientStatus::getIsBtPermissionAttention)
                .orElse("");

        KitLog.debug(TAG, "checkAndFillBtStatus isBtPermissionAttention = {}", btPermissionAttention);
        if (TextUtils.isEmpty(btPermissionAttention)) {
            KitLog.info(TAG, "checkAndFillBtStatus needn't upload bt status");
            return;
        }
        // The live connection state is read here, at callback time, not when the command arrived.
        boolean btConnected = HeadsetScoManager.getInstance().isBtConnectedByAudioMgr();
        // Builds
        // {"type":"clientStatus","params":[{"isBtPermissionAttention":{"value":{"status":true}}}]}
        // when connected, or the same with false otherwise.
        JsonObject status = new JsonObject();
        status.addProperty("status", btConnected);

        JsonObject value = new JsonObject();
        value.add("value", status);

        JsonObject params = new JsonObject();
        params.add("isBtPermissionAttention", value);

        JsonArray postParams = new JsonArray();
        postParams.add(params);

        JsonObject clientStatus = new JsonObject();
        clientStatus.addProperty("type", "clientStatus");
        clientStatus.add("params", postParams);
        result.add(clientStatus);
    }

    /**
     * Saves OmtInfo for this session and interaction before the event is sent, so the stored
     * elapsed-realtime timestamp marks when the request was handled.
     */
    private void doNeedOmt(Session session) {
        OmtStateManager.getInstance().saveOmtInfo(InteractionIdInfo.build(session.getSessionId(),
                session.getInteractionId()), new OmtInfo(SystemClock.elapsedRealtime()));
        JsonObject needOmt = new JsonObject();
        needOmt.addProperty("type", NEED_OMT);
        intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.UPDATE_EVENT,
                AssistantMessage.builder(getOmtVoiceEvent(needOmt), session).build());
    }

    /**
     * Collects awareness data and sends it as an omtRequest event; the event is sent from the data
     * service callback, not before this method returns.
     */
    private void doQueryOmt(OmtPayload payload, Session session) {
        List<AwarenessReqParam> awarenessDataIds = payload.getAwarenessParamsV2();
        // Falls back to the older comma-separated id string when the V2 list is null or empty.
        if (awarenessDataIds == null || awarenessDataIds.isEmpty()) {
            KitLog.warn(TAG, "use old aware params");
            // For example "3,,7" splits to ["3","","7"]; the empty entry is filtered out, giving
            // two params with ids 3 and 7, each with 0 as the second argument. A null string gives
            // no ids.
            String[] arrays = Optional.ofNullable(payload.getAwarenessParams()).map(s -> s.split(",")).orElse(new String[0]);
            // A non-numeric id ends the stream at that entry, so "3,x,7" keeps only id 3, and the
            // query still runs with the partial list.
            try {
                awarenessDataIds = new ArrayList<>();
                List<AwarenessReqParam> finalAwarenessDataIds = awarenessDataIds;
                Arrays.stream(arrays).filter(s -> !TextUtils.isEmpty(s)).forEach(s ->
                        finalAwarenessDataIds.add(new AwarenessReqParam(Integer.parseInt(s), 0)));
            } catch (NumberFormatException e) {
                KitLog.error(TAG, "dataId not integer");
            }
        }

        ModuleInstanceFactory.Ability.externalDataService().getAwareAndUserProfileShot(awarenessDataIds, payload.getPengineParams(),
                jsonArray -> {
                    // The Bluetooth entry is appended before the array is wrapped, so it travels
                    // in the same params list as the awareness data.
                    checkAndFillBtStatus(payload, jsonArray);
                    JsonObject omtRequest = new JsonObject();
                    omtRequest.addProperty("type", "omtRequest");
                    omtRequest.add("params", jsonArray);
                    intentionExecutorCallBack.onCommanderProcess(IntentionExecutorInterface.CommanderCode.UPDATE_EVENT, AssistantMessage.builder(getOmtVoiceEvent(omtRequest), session).build());
                });
    }

    /**
     * Wraps one JSON object into a VoiceEvent with a single event whose header is name "Omt",
     * namespace "System", and serializes it to a JSON string for AssistantMessage.
     */
    private String getOmtVoiceEvent(JsonObject params) {
        Header header = new Header("Omt", "System");
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        Payload payload = new Payload();
        payload.setJsonObject(params);
        headerPayload.setPayload(payload);
        VoiceEvent voiceEvent = new VoiceEvent();
        voiceEvent.getEvents().add(headerPayload);
        return GsonUtils.toJson(voiceEvent);
    }

    /**
     * Omt 命令
     *
     * @param payload OmtPayload
     * @return int
     */
    @Action(name = "Omt", nameSpace = "Command")
    public int processOmt(OmtPayload payload) {
        KitLog.info(TAG, "processOmt called");
        if (payload == null) {
            KitLog.warn(TAG, "payload is null!");
            return 0;
        }
        // Both command branches need the session to route the event, so a missing session ends
        // handling before the type is read.
        Session session = getSharedDataInDialog("recognize_session", Session.class).orElse(null);
        if (session == null) {
            KitLog.warn(TAG, "session empty");
            return 0;
        }
        String type = payload.getType();
        KitLog.info(TAG, "omtType:" + type);
        switch (type) {
            case QUERY_OMT:
                doQueryOmt(payload, session);
                break;
            case NEED_OMT:
                doNeedOmt(session);
                break;
            case VISIBLE_OMT:
                // No event is sent for this type; the flag only becomes visible to code that reads
                // this group's sharedDataMap.
                sharedDataMap.put("isVisibleOmt", true);
                break;
            default:
                KitLog.warn(TAG, "no deal omtType:" + type);
                break;
        }
        // Every path returns 0, including unknown types and missing payload or session.
        return 0;
    }
}
