package com.huawei.hiassistant.platform.commonaction.payload.command;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Response;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Command that the assistant carries out through another app's content provider: the target app and
 * its provider uri, the intent with its slots and call parameters, and how to reply to the result.
 * The field names are the JSON keys Gson reads; unset strings stay null.
 */
public class ProviderPayload extends Payload {
    private String intentName;

    private String packageName;

    private String packageVersion;

    private String uri;

    private String appType;

    private List<Slot> slots = new ArrayList<>();

    private JsonObject callParams;

    private Object retContent;

    private JsonObject retStrategy;

    private String actionConfig;

    private String responseStrategy;

    private String returnConfig;

    private List<Response> responses;

    public String getIntentName() {
        return intentName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAppType() {
        return appType;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public JsonObject getCallParams() {
        return callParams;
    }

    public Optional<Object> getRetContent() {
        return Optional.ofNullable(retContent);
    }

    public JsonObject getRetStrategy() {
        return retStrategy;
    }

    public String getActionConfig() {
        return actionConfig;
    }

    public String getResponseStrategy() {
        return responseStrategy;
    }

    public String getReturnConfig() {
        return returnConfig;
    }

    public List<Response> getResponses() {
        return responses;
    }

    /**
     * A slot of the intent as the dialog manager fills it. All fields are handed on to the provider
     * with the slots.
     */
    public static class Slot {
        private String slotName;

        private String normalValue;

        private String origValue;

        private String type;

        private JsonObject value;

        public String getSlotName() {
            return slotName;
        }

        /**
         * Normalized, corrected slot value; origValue holds the word as recognized.
         */
        public String getNormalValue() {
            return normalValue;
        }
    }
}
