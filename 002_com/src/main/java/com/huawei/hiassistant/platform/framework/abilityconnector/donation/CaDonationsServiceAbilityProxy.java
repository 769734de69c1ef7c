/*
 * Sends voice interaction records to the awareness service as donations. donationsResponseAsyn
 * passes the work to the shared thread pool. There, sendDonation drops messages with no ASR text
 * and those whose DialogInfo/DialogStatus payload names the AiAssistant business type; it then
 * builds a Message and sends it through AwarenessClient. buildMessage puts together the session
 * header and one content item, whose payload holds common event info and the voice intent info
 * from getVoiceIntentInfo. If a callback was given, it receives the send result as a numeric code
 * and a text.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.donation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.hiai.awareness.dataaccess.AwarenessClient;
import com.huawei.hiai.awareness.dataaccess.message.Content;
import com.huawei.hiai.awareness.dataaccess.message.ContentData;
import com.huawei.hiai.awareness.dataaccess.message.Message;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.CaDonationsServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaDonationsServiceAbilityProxy implements CaDonationsServiceAbilityInterface {
    /**
     * Nothing to release: no client or connection is kept between sends.
     */
    @Override
    public void destroy() {
    }

    /**
     * Always reports ready, since no engine is set up here; each send creates its own
     * AwarenessClient.
     */
    @Override
    public boolean isInitEngineFinished() {
        return true;
    }

    @Override
    public void donationsResponseAsyn(VoiceKitMessage voiceKitMessage, Callback callback) {
        // Returns at once. If there is a callback, it runs later on a pool thread, and it is not
        // called at all when the message is skipped.
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(() -> sendDonation(voiceKitMessage, callback));
    }

    private void sendDonation(VoiceKitMessage voiceKitMessage, Callback callback) {
        // A null ASR string counts as empty, so both null and "" end here without calling the
        // callback.
        String asrContent = Optional.ofNullable(voiceKitMessage.getAsrInfo()).orElse("");
        if (TextUtils.isEmpty(asrContent)) {
            KitLog.debug("CaDonationsServiceAbilityProxy", "asr is empty, do not donations");
            return;
        }
        if (isAiType(voiceKitMessage)) {
            KitLog.debug("CaDonationsServiceAbilityProxy", "do not donations in ai type");
            return;
        }
        Message message = buildMessage(voiceKitMessage);
        // A new client is built from the application context for every send; its boolean result
        // selects the callback code.
        boolean sendMessage = new AwarenessClient(IAssistantConfig.getInstance().getAppContext()).sendMessage(message);
        KitLog.debug("CaDonationsServiceAbilityProxy", "donations {}-> session={},content={}", sendMessage,
            message.getSession().toJsonString(), message.getContent().toJsonString());
        // With a null callback, the result is only logged.
        Optional.ofNullable(callback).ifPresent(result -> notifyResult(sendMessage, callback, result));
    }

    private Message buildMessage(VoiceKitMessage voiceKitMessage) {
        Session sessionBean = voiceKitMessage.getSession();
        // Fully qualified because the platform's own Session is imported under the same simple
        // name.
        com.huawei.hiai.awareness.dataaccess.message.Session session = new com.huawei.hiai.awareness.dataaccess.message.Session();
        session.setMessageName("voiceIntent");
        session.setMessageId(sessionBean.getMessageId());
        session.setDeviceModel(DeviceUtil.getDeviceModel());
        // Device category falls back to "phone" only when getDeviceName returns null; an empty
        // name passes through unchanged.
        session.setDeviceCategory(Optional.ofNullable(DeviceUtil.getDeviceName()).orElse("phone"));
        session.setDeviceName(DeviceUtil.getDeviceName());

        JSONObject eventCommonInfo = new JSONObject();
        // If a put throws, the error is logged and the message is still sent with whatever fields
        // were added before the failure.
        try {
            // Short zone name without daylight saving; creationTime is the current epoch time in
            // milliseconds.
            eventCommonInfo.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            eventCommonInfo.put("creationTime", System.currentTimeMillis());
        } catch (JSONException e) {
            KitLog.error("CaDonationsServiceAbilityProxy", "JSONException");
        }

        ContentData contentData = new ContentData();
        contentData.setHeader("namespace", "event");
        contentData.setHeader("name", "voiceIntent");
        contentData.setPayload("eventCommonInfo", eventCommonInfo);
        contentData.setPayload("voiceIntentInfo", getVoiceIntentInfo(voiceKitMessage, sessionBean));

        Content content = new Content();
        content.setContentVersion("2.1");
        // The content always carries exactly one data item.
        content.setContentDatas(Collections.singletonList(contentData));

        Message message = new Message();
        message.setSession(session);
        message.setContent(content);
        return message;
    }

    private JSONObject getVoiceIntentInfo(VoiceKitMessage voiceKitMessage, Session sessionBean) {
        KitLog.debug("CaDonationsServiceAbilityProxy", "getVoiceIntentInfo");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("asrText", Optional.ofNullable(voiceKitMessage.getAsrInfo()).orElse(""));
            jsonObject.put("sessionId", sessionBean.getSessionId());
            jsonObject.put("appId", sessionBean.getAppId());
            jsonObject.put("deviceId", sessionBean.getDeviceId());
            jsonObject.put("dialogId", sessionBean.getDialogId());
            jsonObject.put("interactionId", sessionBean.getInteractionId());
            JSONObject intentionsObject = new JSONObject();
            intentionsObject.put("intentId", voiceKitMessage.getIntentId());
            intentionsObject.put("intentName", voiceKitMessage.getIntentName());
            // With no NLU recognizer this gives an empty list. Slots arrive as Gson objects and
            // are turned into org.json objects through their string form.
            List<JsonObject> slots = voiceKitMessage.getNluRecognizer().map(value -> value.getSlots()).orElse(new ArrayList<>());
            JSONArray slotsArray = new JSONArray();
            if (slots != null && slots.size() > 0) {
                for (int i = 0; i < slots.size(); i++) {
                    // parseJson yields null when a slot's text is not a JSON object.
                    slotsArray.put(parseJson(slots.get(i).toString()));
                }
            }
            intentionsObject.put("slots", slotsArray);
            // intentions always holds a single entry built from the message's intent id, name and
            // slots.
            JSONArray intentionArray = new JSONArray();
            intentionArray.put(intentionsObject);
            jsonObject.put("intentions", intentionArray);
            KitLog.debug("CaDonationsServiceAbilityProxy", "voiceIntentInfo = " + jsonObject);
        } catch (JSONException e) {
            KitLog.error("CaDonationsServiceAbilityProxy", "JSONException");
        }
        return jsonObject;
    }

    /**
     * Success maps to code 0 with "response ok", and failure to -2 with "response error".
     */
    private void notifyResult(boolean isSuccess, Callback callback, Callback result) {
        if (isSuccess) {
            callback.onResult(0, "response ok");
        } else {
            callback.onResult(-2, "response error");
        }
    }

    /**
     * Logs and returns null when the text cannot be parsed as a JSON object.
     */
    private JSONObject parseJson(String jsonString) {
        JSONObject msgJson = null;
        try {
            msgJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            KitLog.error("CaDonationsServiceAbilityProxy", "json error");
        }
        return msgJson;
    }

    /**
     * Any missing link gives false, so the donation goes ahead: no DialogStatus payload, no JSON
     * object, or no businessType key. For example, businessType "AiAssistant" gives true and the
     * message is skipped, while "Chat" gives false.
     */
    @NonNull
    private boolean isAiType(VoiceKitMessage voiceKitMessage) {
        return Optional.ofNullable(voiceKitMessage.getVoicePayload("DialogInfo",
            "DialogStatus")).map(HeaderPayload::getPayload)
            .map(Payload::getJsonObject)
            .filter(CaDonationsServiceAbilityProxy::hasBusinessType)
            .map(CaDonationsServiceAbilityProxy::getBusinessType)
            .map(CaDonationsServiceAbilityProxy::isAiAssistant)
            .orElse(Boolean.FALSE);
    }

    private static Boolean isAiAssistant(String businessType) {
        return TextUtils.equals(businessType, "AiAssistant");
    }

    private static String getBusinessType(JsonObject json) {
        // Only reached after hasBusinessType has filtered, so the key exists; getAsString still
        // expects a primitive value there.
        return json.get("businessType").getAsString();
    }

    private static boolean hasBusinessType(JsonObject json) {
        return json.has("businessType");
    }
}
