/*
 * Holds the dialog context returned by recognition: dm_context and visual_dm_context as raw Gson
 * JSON objects, and asr_context and nlu_context as string lists, with field names mapped by
 * @SerializedName. Getters read individual keys out of dm_context and fall back to 0, false or the
 * empty string when a key is absent.
 */
package com.huawei.hiassistant.platform.base.bean.recognize;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class KvData {
    @SerializedName("dm_context")
    private JsonObject dmContext = new JsonObject();
    @SerializedName("asr_context")
    private KvDataBean asrContext = new KvDataBean();
    @SerializedName("nlu_context")
    private KvDataBean nluContext = new KvDataBean();
    @SerializedName("visual_dm_context")
    private JsonObject visualDmContext = new JsonObject();

    /**
     * 获取当前Index
     *
     * @return int
     */
    public int getCurrentMultiIntentIndex() {
        // Walks dm_context.multiIntent.currentIndex and returns 0 when dmContext is null or either
        // key is missing; e.g. {"multiIntent":{"currentIndex":1,"totalIndex":3}} gives 1 here and
        // 3 from getTotalMultiIntentIndex.
        return Optional.ofNullable(this.dmContext)
            .filter(jsonElement -> jsonElement.has("multiIntent"))
            .map(jsonElement -> jsonElement.getAsJsonObject("multiIntent"))
            .filter(jsonElement -> jsonElement.has("currentIndex"))
            .map(jsonElement -> jsonElement.get("currentIndex"))
            .map(JsonElement::getAsInt)
            .orElse(0);
    }

    public String getIntentName() {
        // Unlike the multi-intent getters, this reads dmContext directly, so it requires dmContext
        // to be non-null; a missing key returns the empty string.
        return this.dmContext.has("intentName")
            ? this.dmContext.get("intentName").getAsString()
            : "";
    }

    public String getSkillToken() {
        return this.dmContext.has("skillToken")
            ? this.dmContext.get("skillToken").getAsString()
            : "";
    }

    /**
     * 获取Total
     *
     * @return int
     */
    public int getTotalMultiIntentIndex() {
        return Optional.ofNullable(this.dmContext)
            .filter(jsonElement -> jsonElement.has("multiIntent"))
            .map(jsonElement -> jsonElement.getAsJsonObject("multiIntent"))
            .filter(jsonElement -> jsonElement.has("totalIndex"))
            .map(jsonElement -> jsonElement.get("totalIndex"))
            .map(JsonElement::getAsInt)
            .orElse(0);
    }

    /**
     * 判断是否多意图
     *
     * @return boolean
     */
    public boolean isMultiIntent() {
        // Same null-tolerant walk as the index getters, reading multiIntent.isMultiIntent as a
        // boolean and defaulting to false.
        return Optional.ofNullable(this.dmContext)
            .filter(jsonElement -> jsonElement.has("multiIntent"))
            .map(jsonElement -> jsonElement.getAsJsonObject("multiIntent"))
            .filter(jsonElement -> jsonElement.has("isMultiIntent"))
            .map(jsonElement -> jsonElement.get("isMultiIntent"))
            .map(JsonElement::getAsBoolean)
            .orElse(false);
    }

    public KvDataBean getAsrContext() {
        return this.asrContext;
    }

    public JsonObject getDmContext() {
        return this.dmContext;
    }

    public KvDataBean getNluContext() {
        return this.nluContext;
    }

    public JsonObject getVisualDmContext() {
        return this.visualDmContext;
    }

    public boolean isAllowCarryOn() {
        // False when the key is absent; otherwise the stored boolean decides.
        return this.dmContext.has("isAllowCarryOn") &&
            this.dmContext.get("isAllowCarryOn").getAsBoolean();
    }

    public boolean isIntentsPartiallySupport() {
        return this.dmContext.has("intentsPartiallySupport") &&
            this.dmContext.get("intentsPartiallySupport").getAsBoolean();
    }

    public void setAsrContext(KvDataBean asrContext) {
        this.asrContext = asrContext;
    }

    public void setDmContext(JsonObject dmContext) {
        this.dmContext = dmContext;
    }

    public void setNluContext(KvDataBean nluContext) {
        this.nluContext = nluContext;
    }

    public void setVisualDmContext(JsonObject visualDmContext) {
        this.visualDmContext = visualDmContext;
    }

    /**
     * List wrapper for the asr_context and nlu_context entries; values starts as an empty list, so
     * getValues returns an empty list rather than null unless setValues replaces it.
     */
    public static class KvDataBean {
        List<String> values = new ArrayList();

        public List<String> getValues() {
            return this.values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }
    }
}
