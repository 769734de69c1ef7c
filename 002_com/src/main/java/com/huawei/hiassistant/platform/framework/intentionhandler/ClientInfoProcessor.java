/*
 * Routes the client information carried in a message according to the session's sender. When the
 * sender is "DM", the JSON is wrapped as a System/UploadClientInfo voice context and pushed to the
 * recognizer. When it is "APP", the error code and infos are repackaged as a response to the
 * distributed service for the given request id. Any other sender is only logged. The voice context
 * is built here as a single header/payload entry and serialized with Gson.
 */
package com.huawei.hiassistant.platform.framework.intentionhandler;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.SessionClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理客户端信息：
 * 发送方为DM时作为VoiceContext上传
 * 发送方为APP时作为响应回传
 */
public class ClientInfoProcessor {
    /**
     * A null message only produces a warning. The body is dispatched only when it can be read as a
     * SessionClientInfo, so a message with another body type is ignored without a log.
     */
    public void handle(AssistantMessage<?> msg, String requestId){
        if (msg == null) {
            KitLog.warn("ClientInfoProcessor", "msg is null");
            return;
        }
        msg.getBody(SessionClientInfo.class).ifPresent(body -> dispatchBySender(requestId, body));
    }

    private void dispatchBySender(String requestId, SessionClientInfo directiveMap) {
        Session session = directiveMap.getSession();
        JSONObject infos = directiveMap.getClientInfo();

        // The sender check is exact and case-sensitive. TextUtils.equals also accepts a null
        // sender, which falls through to the unknown branch.
        String sender = session.getSender();
        KitLog.debug("ClientInfoProcessor", "sender is " + sender);
        if (TextUtils.equals(sender, "DM")) {
            uploadClientInfo(infos);
        } else if (TextUtils.equals(sender, "APP")) {
            sendInfoResponse(infos, requestId);
        } else {
            KitLog.info( "ClientInfoProcessor", "unknown value");
        }
    }

    private void uploadClientInfo(JSONObject object) {
        if (object == null) {
            KitLog.debug("ClientInfoProcessor", "object is null");
            return;
        }
        // The first argument is null and the second is the serialized voice context. Because a
        // null object returns early, an empty upload is never sent.
        ModuleInstanceFactory.Ability.recognize()
                .updateVoiceContext(null,
                        String.valueOf(buildVoiceContext("System",
                                "UploadClientInfo", object.toString())));
    }

    private void sendInfoResponse(JSONObject object, String requestId) {
        // A response is still sent when the object is null or parsing fails. For example,
        // {"errorCode":5} with no infos key sets errorCode to 5, then get("infos") throws, so the
        // response carries errorCode 5 and an empty voiceContext.
        String voiceContext = "";
        int errorCode = 0;
        if (object != null) {
            try {
                errorCode = object.getInt("errorCode");
                final Object infos = object.get("infos");
                // Infos is forwarded only when its value is a JSON object. A string or array value
                // leaves voiceContext empty.
                if (infos instanceof JSONObject) {
                    voiceContext = ((JSONObject) infos).toString();
                }
            } catch (JSONException e) {
                KitLog.error("ClientInfoProcessor", "error");
            }
        }
        JsonObject resultJson = new JsonObject();
        resultJson.addProperty("errorCode", errorCode);
        resultJson.addProperty("voiceContext", voiceContext);

        // The status argument is always 0; the outcome travels in the errorCode field of the JSON
        // body.
        ModuleInstanceFactory.Ability.disService().sendResponse(requestId,
                0, resultJson.toString());
    }

    /**
     * Builds a VoiceContext holding one HeaderPayload and returns its Gson serialization. The
     * payload string is reparsed into a Gson JsonObject, and Header receives name and domainName
     * in the reverse of this method's parameter order.
     */
    private String buildVoiceContext(String domainName, String name, String payload) {
        KitLog.info("ClientInfoProcessor", "buildVoiceContext called");
        Header header = new Header(name, domainName);
        Payload payloadObj = new Payload();
        payloadObj.setJsonObject(GsonUtils.toBean(payload, JsonObject.class));
        HeaderPayload headPayload = new HeaderPayload();
        headPayload.setHeader(header);
        headPayload.setPayload(payloadObj);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headPayload);
        return GsonUtils.toJson(voiceContext);
    }
}
