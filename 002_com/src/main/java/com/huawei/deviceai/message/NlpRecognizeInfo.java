/*
 * Maps the payload of the DialogInfo/NLPRecognizer entry, which DeviceAiMessage.getIntentName
 * parses from the entry's JsonObject through GsonUtils. It holds the recognized text, domain and
 * sub-domain, intent id and name, a last-turn flag, slots, and a nested final NLU result listing
 * intentions. Because no field carries @SerializedName, each JSON key must match the field name
 * exactly, for example "isLastTurn". Slots are kept as raw JsonObjects, so their inner layout is
 * not fixed here.
 */
package com.huawei.deviceai.message;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息响应明细类
 *
 */
public class NlpRecognizeInfo extends Payload {
    /**
     * 输入文字语句
     */
    private String asrText;
    /**
     * 领域
     */
    private String domainId;

    /**
     * 输出结果
     */
    private FinalNluResult finalNluResult;

    /**
     * 意图id
     */
    private String intentId;

    /**
     * 意图名字
     */
    private String intentName;

    /**
     * 是否最后一轮
     */
    private boolean isLastTurn;


    /**
     * slots
     */
    private List<JsonObject> slots;

    /**
     * subDomainId
     */
    private String subDomainId;

    /**
     * 获取asrText
     *
     * @return asrText
     */
    public String getAsrText() {
        return asrText;
    }

    /**
     * 获取domainId
     *
     * @return domainId
     */
    public String getDomainId() {
        return domainId;
    }

    /**
     * 获取finalNluResult
     *
     * @return finalNluResult
     */
    public FinalNluResult getFinalNluResult() {
        return finalNluResult;
    }

    public String getIntentId() {
        return intentId;
    }

    public String getIntentName() {
        return intentName;
    }

    /**
     * Top-level slots as raw JsonObjects; each IntentionBean in the final result carries its own
     * separate slot list.
     */
    public List<JsonObject> getSlots() {
        return slots;
    }

    public String getSubDomainId() {
        return subDomainId;
    }

    /**
     * Filled from the JSON key "isLastTurn"; stays false when the key is absent.
     */
    public boolean isLastTurn() {
        return isLastTurn;
    }

    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setFinalNluResult(FinalNluResult finalNluResult) {
        this.finalNluResult = finalNluResult;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public void setLastTurn(boolean lastTurn) {
        isLastTurn = lastTurn;
    }

    public void setSlots(List<JsonObject> slots) {
        this.slots = slots;
    }

    public void setSubDomainId(String subDomainId) {
        this.subDomainId = subDomainId;
    }
    
    /**
     * 明细
     *
     */
    public static class FinalNluResult {

        /**
         * 意图列表
         */
        private List<IntentionBean> intentions = new ArrayList<>();

        /**
         * 获取意图列表
         *
         * @return List
         */
        public List<IntentionBean> getIntentions() {
            // The list starts empty, so a FinalNluResult built by its constructor reports no
            // intentions instead of null until setIntentions replaces the list, possibly with
            // null.
            return intentions;
        }

        /**
         * 设置意图
         *
         * @param intentions List
         */
        public void setIntentions(List<IntentionBean> intentions) {
            this.intentions = intentions;
        }
    }

    /**
     * 意图实体类
     *
     */
    public static class IntentionBean {

        /**
         * 意图名称
         */
        private String intentName;

        /**
         * 槽位
         */
        private List<JsonObject> slots;

        /**
         * 任务类型
         */
        private String taskType;

        /**
         * Each intention carries its own intent name, slots and task type, apart from the
         * top-level intentName and slots of NlpRecognizeInfo.
         */
        public String getIntentName() {
            return intentName;
        }

        public List<JsonObject> getSlots() {
            return slots;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setIntentName(String intentName) {
            this.intentName = intentName;
        }

        public void setSlots(List<JsonObject> slots) {
            this.slots = slots;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }
    }
}
