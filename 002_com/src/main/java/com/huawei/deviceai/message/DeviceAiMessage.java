/*
 * Holds one message from the device AI pipeline: error codes and text, latency, several flags, a
 * session id, and three lists of header/payload entries named directives, events and contexts.
 * Instances come from the nested Builder, which fills one private instance in place, or from
 * GsonUtils.toBean in copy. The session id and the ignore and still-listening flags are not
 * builder options and are set afterwards through public setters. Lookup methods scan the lists for
 * an entry by header name, or by namespace and name, and read values out of the matched entry's
 * JsonObject through CommonWrapperUtil or GsonUtils.
 */
package com.huawei.deviceai.message;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;

import com.google.gson.annotations.SerializedName;
import com.huawei.deviceai.util.CommonWrapperUtil;
import com.huawei.deviceai.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceAi传递的信息实体类对象
 *
 */
public class DeviceAiMessage implements IDeviceAiMessage {
    /**
     * Namespace and name of the header that getIntentName hands to getVoicePayload to find the NLP
     * recognizer entry.
     */
    private static final String NAMESPACE_DIALOG_INFO = "DialogInfo";
    private static final String NAME_NLP_RECOGNIZER = "NLPRecognizer";
    private static final String NAMESPACE_CP = "Cp";
    private static final String NAMESPACE_STATISTICS = "Statistics";
    private static final String NAME_ABTEST_INFO = "AbTestInfo";
    private static final String NAME_SLOT_INFO = "Slotinfo";
    private static final String NAME_CP_INFO = "CpInfo";
    private static final String NAME_DIALOG_STATUS = "DialogStatus";
    /**
     * 最终nlp标志位
     */
    @SerializedName(value = "isLastNlp")
    private boolean isLastNlp = true;

    /**
     * 错误码
     */
    @SerializedName(value = "errorCode")
    private int errorCode;

    /**
     * 错误信息
     */
    @SerializedName(value = "errorMsg")
    private String errorMsg;

    /**
     * 指令列表
     */
    @SerializedName(value = "directives")
    private List<HeaderPayload> directives = new ArrayList<>(1);

    /**
     * 事件列表
     */
    @SerializedName(value = "events")
    private List<HeaderPayload> events = new ArrayList<>(1);

    /**
     * 上下文列表
     */
    @SerializedName(value = "contexts")
    private List<HeaderPayload> contexts = new ArrayList<>(1);

    /**
     * 耗时
     */
    @SerializedName(value = "latency")
    private int latency = 0;

    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 单异或双指令标志位，默认为1
     */
    private int directiveType = 1;

    /**
     * asr最终结果
     */
    private String originContent;

    /**
     * 整个会话结果是否忽略标志位
     */
    private boolean isIgnore;

    /**
     * 是否仍然识别标志位
     */
    private boolean isStillListening;

    /**
     * 测试标志位
     */
    private boolean isTest = false;

    /**
     * 会话id
     */
    private String sessionId;

    /**
     * 原始错误码
     */
    private int oriErrorCode;

    /**
     * 结果来源类型
     */
    private int resultSourceType;

    /**
     * Private, so code outside this class gets instances from Builder.
     */
    private DeviceAiMessage() {
    }

    /**
     * Serializes this message to JSON with GsonUtils and parses that JSON back as a new
     * DeviceAiMessage, so the result is a separate object holding whatever fields that round trip
     * writes and reads.
     */
    public DeviceAiMessage copy() {
        String json = GsonUtils.toJson(this);
        return GsonUtils.toBean(json, DeviceAiMessage.class);
    }

    /**
     * Collects the header names of the directives in list order, skipping null entries and entries
     * without a header; a header with a null name adds null. The result is empty, never null, when
     * directives is null or empty.
     */
    public List<String> getDirectiveNames() {
        ArrayList<String> names = new ArrayList<>();
        if (directives != null) {
            for (HeaderPayload directive : directives) {
                if (directive != null && directive.getHeader() != null) {
                    names.add(directive.getHeader().getName());
                }
            }
        }
        return names;
    }

    /**
     * Searches only directives and matches only the header name, not the namespace. The first
     * DisplayASR entry with a non-null payload decides: its "text" property is returned; with no
     * such entry the result is "".
     */
    @Override
    public String getDisplayAsrText() {
        if (directives != null && !directives.isEmpty()) {
            for (HeaderPayload headerPayload : directives) {
                if (headerPayload != null && headerPayload.getHeader() != null && headerPayload.getPayload() != null
                        && "DisplayASR"
                        .equals(headerPayload.getHeader().getName())) {
                    return CommonWrapperUtil.getPropertyFromJson("text",
                            headerPayload.getPayload().getJsonObject());
                }
            }
        }
        return "";
    }

    /**
     * Finds the DialogInfo/NLPRecognizer entry through getVoicePayload, parses its JsonObject into
     * NlpRecognizeInfo and returns that object's intentName. A missing entry, a missing payload or
     * a null parse result gives "", but a parsed object without an intent name gives null.
     */
    @Override
    public String getIntentName() {
        String name = "";
        HeaderPayload nlpRecognizePayload = getVoicePayload(NAMESPACE_DIALOG_INFO, NAME_NLP_RECOGNIZER);
        if (nlpRecognizePayload == null || nlpRecognizePayload.getPayload() == null) {
            return name;
        }
        NlpRecognizeInfo nlpRecognizeInfo = GsonUtils
                .toBean(nlpRecognizePayload.getPayload().getJsonObject(), NlpRecognizeInfo.class);
        if (nlpRecognizeInfo != null) {
            name = nlpRecognizeInfo.getIntentName();
        }
        return name;
    }

    /**
     * 在指令、事件和上下文中查找指定namespace和name的payload
     *
     * @param nameSpace nameSpace
     * @param name name
     * @return 找到的payload，未找到返回null
     */
    public HeaderPayload getVoicePayload(String nameSpace, String name) {
        // Directives, then events, then contexts are merged into one list, so when the same
        // namespace and name occur in more than one list the directive wins over the event and the
        // event over the context; null or empty lists are skipped.
        List<HeaderPayload> headerPayloadList = new ArrayList<>();
        if (directives != null && directives.size() > 0) {
            headerPayloadList.addAll(directives);
        }
        if (events != null && events.size() > 0) {
            headerPayloadList.addAll(events);
        }
        if (contexts != null && contexts.size() > 0) {
            headerPayloadList.addAll(contexts);
        }
        for (HeaderPayload headerPayload : headerPayloadList) {
            if (headerPayload != null) {
                Header header = headerPayload.getHeader();
                // TextUtils.equals counts two nulls as equal, so a null nameSpace or name argument
                // matches a header whose field is null.
                if (header != null
                        && TextUtils.equals(header.getNamespace(), nameSpace) && TextUtils
                        .equals(header.getName(), name)) {
                    return headerPayload;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getDisplayAsrText, but returns the boolean "isFinish" property of the first
     * DisplayASR directive with a payload; false when there is none.
     */
    @Override
    public boolean isDisplayAsrFinish() {
        if (directives != null && !directives.isEmpty()) {
            for (HeaderPayload headerPayload : directives) {
                if (headerPayload != null && headerPayload.getHeader() != null && headerPayload.getPayload() != null
                        && "DisplayASR"
                        .equals(headerPayload.getHeader().getName())) {
                    return CommonWrapperUtil.getBooleanPropertyFromJson("isFinish",
                            headerPayload.getPayload().getJsonObject());
                }
            }
        }
        return false;
    }

    /**
     * Returns the list held by the message itself; it can be null if the builder was given null.
     */
    @Override
    public List<HeaderPayload> getContexts() {
        return contexts;
    }

    /**
     * Defaults to 1 unless the builder sets another value.
     */
    @Override
    public int getDirectiveType() {
        return directiveType;
    }

    @Override
    public List<HeaderPayload> getDirectives() {
        return directives;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getEventType() {
        return eventType;
    }

    @Override
    public List<HeaderPayload> getEvents() {
        return events;
    }

    @Override
    public int getLatency() {
        return latency;
    }

    /**
     * setIgnore
     *
     * @param ignore Whether to set this session to ignore.
     */
    public void setIgnore(boolean ignore) {
        isIgnore = ignore;
    }

    /**
     * Set whether the is still listening.
     *
     * @param stillListening Whether is still listening
     */
    public void setIsStillListening(boolean stillListening) {
        isStillListening = stillListening;
    }

    /**
     * Set session id.
     *
     * @param sessionId session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean isIgnore() {
        return isIgnore;
    }

    @Override
    public boolean isLastNlp() {
        return isLastNlp;
    }

    /**
     * Reports the flag set by setIsStillListening; the builder cannot set it, so it is false until
     * that call.
     */
    @Override
    public boolean isStillRecognize() {
        return isStillListening;
    }

    @Override
    public boolean isTest() {
        return isTest;
    }

    /**
     * Null until setSessionId is called; no builder method sets it.
     */
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public int getOriErrorCode() {
        return oriErrorCode;
    }

    @Override
    public int getResultSourceType() {
        return resultSourceType;
    }

    @Override
    public String getOriginContent() {
        return originContent;
    }

    /**
     * 消息体构建类
     */
    public static class Builder {
        /**
         * Each Builder fills one instance in place and create returns that same object, so a
         * second create gives the same message and setter calls after create still change it.
         * Lists are stored by reference as passed.
         */
        private DeviceAiMessage message = new DeviceAiMessage();

        /**
         * Passing null replaces the default empty list with null; the lookup methods check for
         * null before iterating.
         */
        public Builder contexts(List<HeaderPayload> contexts) {
            message.contexts = contexts;
            return this;
        }

        public DeviceAiMessage create() {
            return message;
        }

        public Builder directiveType(int directiveType) {
            message.directiveType = directiveType;
            return this;
        }

        public Builder directives(List<HeaderPayload> directives) {
            message.directives = directives;
            return this;
        }

        public Builder errorCode(int errorCode) {
            message.errorCode = errorCode;
            return this;
        }

        public Builder errorMsg(String errorMsg) {
            message.errorMsg = errorMsg;
            return this;
        }

        public Builder eventType(String eventType) {
            message.eventType = eventType;
            return this;
        }

        public Builder events(List<HeaderPayload> events) {
            message.events = events;
            return this;
        }

        /**
         * Without this call isLastNlp stays true.
         */
        public Builder isLastNlp(boolean isLastNlp) {
            message.isLastNlp = isLastNlp;
            return this;
        }

        public Builder isTest(boolean isTest) {
            message.isTest = isTest;
            return this;
        }

        public Builder latency(int latency) {
            message.latency = latency;
            return this;
        }

        /**
         * Stores into oriErrorCode, which is kept apart from the value set by errorCode.
         */
        public Builder oriErrorCode(int errorCode) {
            message.oriErrorCode = errorCode;
            return this;
        }

        public Builder resultSourceType(int resultSourceType) {
            message.resultSourceType = resultSourceType;
            return this;
        }

        public Builder originContent(String originContent) {
            message.originContent = originContent;
            return this;
        }
    }
}
