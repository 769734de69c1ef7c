/*
 * Holds the decision strategies for each recognizer event: intelligent-engine results, partial
 * results, other events, speech end and final ASR. Gson fills them through the SerializedName
 * keys, and any key absent from the JSON keeps its field default: empty rule lists, or "hiai" for
 * partial results. Each strategy's match takes a source string ("hiai", "cloud" or "select") and
 * walks its rule lists in a fixed order. It returns the first rule whose own match accepts the
 * current status. The order of rules inside each configured list therefore sets their priority.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.strategy;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.decisionstatus.AbstractDecisionStatus;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.AbstractBaseRule;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.CommonBaseRule;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.bean.rule.OnResultRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 决策策略
 */
public class DecisionStrategy {
    /**
     * 智能引擎返回结果的决策策略
     */
    @SerializedName("onResult")
    private OnResultStrategy onResult = new OnResultStrategy();
    /**
     * 部分结果的决策策略
     */
    @SerializedName("onPartialResult")
    private String onPartialResult = "hiai";
    /**
     * 接受事件的决策策略
     */
    @SerializedName("onEventResult")
    private CommonBaseStrategy onEventResult = new CommonBaseStrategy();
    /**
     * 接受speechEnd事件的决策策略
     */
    @SerializedName("onSpeechEnd")
    private CommonBaseStrategy onSpeechEnd = new CommonBaseStrategy();
    /**
     * 最终asr结果的决策策略
     */
    @SerializedName("onFinalAsr")
    private CommonBaseStrategy onFinalAsr = new CommonBaseStrategy();

    /**
     * 获取事件决策
     * @return 事件决策
     */
    public CommonBaseStrategy getOnEventResult() {
        return onEventResult;
    }

    /**
     * 获取final asr 策略
     * @return final asr 策略
     */
    public CommonBaseStrategy getOnFinalAsr() {
        return onFinalAsr;
    }

    /**
     * 获取on Partial result
     * @return on Partial
     */
    public String getOnPartialResult() {
        return onPartialResult;
    }

    /**
     * 获取 on result
     * @return onresult
     */
    public OnResultStrategy getOnResult() {
        return onResult;
    }

    /**
     * 获取speech end事件
     * @return speech end事件
     */
    public CommonBaseStrategy getOnSpeechEnd() {
        return onSpeechEnd;
    }

    /**
     * 设置事件处理策略
     * @param onEventResult 事件处理策略
     */
    public void setOnEventResult(CommonBaseStrategy onEventResult) {
        this.onEventResult = onEventResult;
    }

    /**
     * 设置final asr 策略
     * @param onFinalAsr final asr策略
     */
    public void setOnFinalAsr(CommonBaseStrategy onFinalAsr) {
        this.onFinalAsr = onFinalAsr;
    }

    /**
     * 设置partial result策略
     * @param onPartialResult partial result策略
     */
    public void setOnPartialResult(String onPartialResult) {
        this.onPartialResult = onPartialResult;
    }

    /**
     * 设置on result策略
     * @param onResult on result策略
     */
    public void setOnResult(OnResultStrategy onResult) {
        this.onResult = onResult;
    }

    /**
     * 设置speech end 策略
     * @param onSpeechEnd speech end策略
     */
    public void setOnSpeechEnd(CommonBaseStrategy onSpeechEnd) {
        this.onSpeechEnd = onSpeechEnd;
    }

    /**
     * 通用的基础策略
     */
    public static class CommonBaseStrategy extends AbstractBaseStrategy {
        /**
         * 优先端测使用这个策略
         */
        @SerializedName("hiaiFirst")
        private List<CommonBaseRule.CommonRule> hiaiFirst = new ArrayList<>();
        /**
         * 优先云测使用这个策略
         */
        @SerializedName("cloudFirst")
        private List<CommonBaseRule.CommonRule> cloudFirst = new ArrayList<>();
        /**
         * 混合的选优
         */
        @SerializedName("select")
        private List<CommonBaseRule.CommonMixBaseRule> select = new ArrayList<>();

        /**
         * Mixed select rules are tried only when the source is "hiai", and then before hiaiFirst.
         * Any other source, including "select" or null, skips select and goes straight to
         * cloudFirst. For example, with source "cloud", an empty cloudFirst gives an empty result
         * even if a select rule would have matched.
         */
        @Override
        public Optional<AbstractBaseRule> match(AbstractDecisionStatus currentStatus, String defaultSource) {
            if (TextUtils.equals("hiai", defaultSource)) {
                // 首先需要判断混合的是不是有结果
                for (CommonBaseRule.CommonMixBaseRule commonBaseRule : select) {
                    if (commonBaseRule.match(currentStatus, defaultSource)) {
                        return Optional.of(commonBaseRule);
                    }
                }
            }

            // 端测优选按端测走，否则按后测走
            List<CommonBaseRule.CommonRule> currentRule =
                    TextUtils.equals("hiai", defaultSource) ? hiaiFirst : cloudFirst;
            // Returns the first rule in list order that accepts the status, so earlier entries win
            // over later ones.
            for (CommonBaseRule.CommonRule commonBaseRule : currentRule) {
                if (commonBaseRule.match(currentStatus, defaultSource)) {
                    return Optional.of(commonBaseRule);
                }
            }
            // Empty when no rule matches, including when every list is empty; callers must handle
            // the no-decision case.
            return Optional.empty();
        }

        /**
         * 后测需要匹配的规则
         * @return cloud first
         */
        public List<CommonBaseRule.CommonRule> getCloudFirst() {
            // The getters return the live field lists, so changes made through them alter what
            // match sees.
            return cloudFirst;
        }

        /**
         * 端测优选时需要匹配的规则
         * @return hiaiFirst
         */
        public List<CommonBaseRule.CommonRule> getHiaiFirst() {
            return hiaiFirst;
        }

        /**
         * 混合优选需要匹配的规则
         * @return select
         */
        public List<CommonBaseRule.CommonMixBaseRule> getSelect() {
            return select;
        }

        /**
         * 设置云侧规则
         * @param cloudFirst 云侧
         */
        public void setCloudFirst(List<CommonBaseRule.CommonRule> cloudFirst) {
            this.cloudFirst = cloudFirst;
        }

        /**
         * 设置端测规则
         * @param hiaiFirst 端测
         */
        public void setHiaiFirst(List<CommonBaseRule.CommonRule> hiaiFirst) {
            this.hiaiFirst = hiaiFirst;
        }

        /**
         * 设置混合规则
         * @param select 混合
         */
        public void setSelect(List<CommonBaseRule.CommonMixBaseRule> select) {
            this.select = select;
        }
    }

    /**
     * nlu结果的决策策略
     */
    public static class OnResultStrategy extends AbstractBaseStrategy {
        /**
         * 优先端测使用这个策略
         */
        @SerializedName("hiaiFirst")
        private List<OnResultRule.CommonOnResultRule> hiaiFirst = new ArrayList<>();
        /**
         * 优先云测使用这个策略
         */
        @SerializedName("cloudFirst")
        private List<OnResultRule.CommonOnResultRule> cloudFirst = new ArrayList<>();
        /**
         * 混合的选优
         */
        @SerializedName("select")
        private List<OnResultRule.MixOnResultRule> select = new ArrayList<>();

        /**
         * Unlike CommonBaseStrategy, select rules are used here only when the source is exactly
         * "select". In that case three passes run in turn: mixed rules, then hiaiFirst, then
         * cloudFirst. For any other source, a single pass runs over hiaiFirst when the source is
         * "hiai", or over cloudFirst otherwise.
         */
        @Override
        public Optional<AbstractBaseRule> match(AbstractDecisionStatus currentStatus, String defaultSource) {

            List<OnResultRule.CommonOnResultRule> currentRule;
            if (TextUtils.equals("select", defaultSource)) {
                // 假如是混合优选，则需要先处理混合
                for (OnResultRule.MixOnResultRule mixNluRule : select) {
                    if (mixNluRule.match(currentStatus, defaultSource)) {
                        return Optional.of(mixNluRule);
                    }
                }

                // 假如混合优选的端判断, 若端优，走端识意的逻辑
                currentRule = hiaiFirst;
                for (OnResultRule.CommonOnResultRule commonOnResultRule : currentRule) {
                    // In select mode each side's rules get the fixed source "hiai" or "cloud"
                    // instead of "select". They are therefore judged as they would be under a
                    // plain single-source setting.
                    if (commonOnResultRule.match(currentStatus, "hiai")) {
                        return Optional.of(commonOnResultRule);
                    }
                }

                // 若云优，走云识意的逻辑
                currentRule = cloudFirst;
                for (OnResultRule.CommonOnResultRule commonOnResultRule : currentRule) {
                    if (commonOnResultRule.match(currentStatus, "cloud")) {
                        return Optional.of(commonOnResultRule);
                    }
                }
            } else {
                // A null or unrecognised source falls to cloudFirst, and the original source
                // string is passed on to each rule.
                currentRule = TextUtils.equals("hiai", defaultSource) ? hiaiFirst : cloudFirst;
                for (OnResultRule.CommonOnResultRule commonOnResultRule : currentRule) {
                    if (commonOnResultRule.match(currentStatus, defaultSource)) {
                        return Optional.of(commonOnResultRule);
                    }
                }
            }
            return Optional.empty();
        }

        /**
         * 获取云侧
         * @return 云侧
         */
        public List<OnResultRule.CommonOnResultRule> getCloudFirst() {
            return cloudFirst;
        }

        /**
         * 获取端测
         * @return 端测
         */
        public List<OnResultRule.CommonOnResultRule> getHiaiFirst() {
            return hiaiFirst;
        }

        /**
         * 获取混合策略
         * @return 混合策略
         */
        public List<OnResultRule.MixOnResultRule> getSelect() {
            return select;
        }

        /**
         * 设置云侧
         * @param cloudFirst 云侧
         */
        public void setCloudFirst(List<OnResultRule.CommonOnResultRule> cloudFirst) {
            this.cloudFirst = cloudFirst;
        }

        /**
         * 设置端侧
         * @param hiaiFirst 端侧
         */
        public void setHiaiFirst(List<OnResultRule.CommonOnResultRule> hiaiFirst) {
            this.hiaiFirst = hiaiFirst;
        }

        /**
         * 设置混合
         * @param select 混合
         */
        public void setSelect(List<OnResultRule.MixOnResultRule> select) {
            this.select = select;
        }
    }
}
