/*
 * Plain data holder for a provider result: intent name, package name and version, a URI, the slots
 * filled for the intent and the responses returned. Slot and Response are nested holders; a
 * Response bundles display text, speech content and a return code. No field carries
 * @SerializedName, so JSON keys must match field names exactly. Nothing here validates values;
 * each setter stores what it is given.
 */
package com.huawei.deviceai.message;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider信息
 *
 */
public class ProviderPayload {
    private String intentName;
    private String packageName;
    private String packageVersion;
    /**
     * Both lists start as empty ArrayLists, so the getters return an empty list rather than null
     * until a setter replaces the list; passing null to setSlots or setResponses makes the
     * matching getter return null.
     */
    private List<Slot> slots = new ArrayList<>();
    private List<Response> responses = new ArrayList<>();

    /**
     * Stored and returned as a plain string, with no parsing or format check.
     */
    private String uri;

    public String getIntentName() {
        return intentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public List<Response> getResponses() {
        return responses;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public String getUri() {
        return uri;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setResponses(List<Response> responses) {
        this.responses = responses;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 槽位
     *
     */
    public static class Slot {
        /**
         * 归一矫正后槽位值
         */
        private String normalValue;

        /**
         * ASR原词
         */
        private String origValue;

        /**
         * 槽名称
         */
        private String slotName;

        /**
         * 槽值类型
         */
        private String type;

        /**
         * 槽位
         */
        private JsonObject value;

        public String getNormalValue() {
            return normalValue;
        }

        public String getOrigValue() {
            return origValue;
        }

        public String getSlotName() {
            return slotName;
        }

        public String getType() {
            return type;
        }

        /**
         * The slot value is held as a raw JsonObject, not split into fields here, and is null
         * until set.
         */
        public JsonObject getValue() {
            return value;
        }

        public void setNormalValue(String normalValue) {
            this.normalValue = normalValue;
        }

        public void setOrigValue(String origValue) {
            this.origValue = origValue;
        }

        public void setSlotName(String slotName) {
            this.slotName = slotName;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(JsonObject value) {
            this.value = value;
        }
    }

    /**
     * response
     *
     */
    public static class Response {
        /**
         * commandUserInteractionDisplayText
         */
        private DisplayText commandUserInteractionDisplayText;

        /**
         * commandUserInteractionSpeak
         */
        private Speak commandUserInteractionSpeak;

        /**
         * 执行结果
         */
        private String retCode;

        /**
         * Each of the three parts is null until set, and nothing ties them together, so a Response
         * may carry display text without speech or the reverse.
         */
        public DisplayText getCommandUserInteractionDisplayText() {
            return commandUserInteractionDisplayText;
        }

        public Speak getCommandUserInteractionSpeak() {
            return commandUserInteractionSpeak;
        }

        /**
         * The return code is kept as a string, not a number, and is not interpreted here.
         */
        public String getRetCode() {
            return retCode;
        }

        public void setCommandUserInteractionDisplayText(DisplayText commandUserInteractionDisplayText) {
            this.commandUserInteractionDisplayText = commandUserInteractionDisplayText;
        }

        public void setCommandUserInteractionSpeak(Speak commandUserInteractionSpeak) {
            this.commandUserInteractionSpeak = commandUserInteractionSpeak;
        }

        public void setRetCode(String retCode) {
            this.retCode = retCode;
        }
    }
}
