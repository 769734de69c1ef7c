/*
 * Builds and edits the JSON context that goes with speech recognition requests. buildVoiceContext
 * wraps one caller-supplied JSON object under a header keyed by namespace and session id and
 * serialises it with GsonUtils. setContextProperty adds one property to the matching entry of a
 * RecognizeContext and creates the context or entry when absent. No state is kept between calls.
 */
package com.huawei.hiassistant.platform.commonaction.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

public class CommonUtil {
    private static final String TAG = "CommonUtil";
    private CommonUtil(){}

    /**
     * 构建Voicecontext json, 用于asr 请求
     *
     * @param sessionId sessionId
     * @param namespace namespace
     * @param jsonObject context jsonObject
     * @return voicecontext json
     */
    public static String buildVoiceContext(String sessionId, String namespace, JsonObject jsonObject) {
        KitLog.info(TAG, "buildVoiceContext called");
        Header header = new Header(namespace, sessionId);
        Payload payload = new Payload();
        payload.setJsonObject(jsonObject);
        HeaderPayload context = new HeaderPayload();
        context.setHeader(header);
        context.setPayload(payload);
        VoiceContext voiceContext = new VoiceContext();
        // The header and payload pair is appended to the voice context's list before
        // serialisation, so the JSON carries it as a list element.
        voiceContext.getVoiceContexts().add(context);
        return GsonUtils.toJson(voiceContext);
    }

    /**
     * 将传入的Context中命名空间、sessionid匹配的Property的值修改
     *
     * @param context     传入RecognizeContext
     * @param sessionId   sessionId
     * @param namespace   命名空间
     * @param propertyKey 要添加的属性key
     * @param value       属性值
     * @return 设置好后的RecognizeContext
     */
    public static RecognizeContext setContextProperty(RecognizeContext context, String sessionId, String namespace,
                                                      String propertyKey, JsonElement value) {
        // A null context is replaced by a fresh RecognizeContext, so a usable object is still
        // returned; otherwise the caller's context is modified in place and returned.
        RecognizeContext recognizeContext = Optional.ofNullable(context).orElse(new RecognizeContext());
        // Looks up the entry whose header matches both namespace and session id; when none
        // matches, a new entry is built with that header.
        HeaderPayload target = recognizeContext.getContextsPayload(namespace, sessionId);
        if (target == null) {
            target = new HeaderPayload();
            target.setHeader(new Header(namespace, sessionId));
        }
        // Gson's add replaces any value already under propertyKey, so setting the same key twice
        // keeps the last value.
        target.getPayload().getJsonObject().add(propertyKey, value);
        recognizeContext.getContexts().add(target);
        return recognizeContext;
    }
}
