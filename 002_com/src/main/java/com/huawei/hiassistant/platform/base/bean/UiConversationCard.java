package com.huawei.hiassistant.platform.base.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A card that the UI shows in the conversation: the name of its template and the data that fills
 * the template.
 */
public class UiConversationCard {
    private String templateName;

    private TemplateData templateData;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public TemplateData getTemplateData() {
        return templateData;
    }

    public void setTemplateData(TemplateData templateData) {
        this.templateData = templateData;
    }

    /**
     * The data of a card template: a text, whether it can be corrected or rated, and named values.
     */
    public static class TemplateData {
        private String text;

        private boolean isCorrectable;

        private boolean isShowEvaluation;

        private Map<String, String> keyValues = new HashMap<>();

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isCorrectable() {
            return isCorrectable;
        }

        public void setCorrectable(boolean isCorrectable) {
            this.isCorrectable = isCorrectable;
        }

        public boolean isShowEvaluation() {
            return isShowEvaluation;
        }

        public void setShowEvaluation(boolean isShowEvaluation) {
            this.isShowEvaluation = isShowEvaluation;
        }

        public Map<String, String> getKeyValues() {
            return keyValues;
        }

        /**
         * Sets one named value of the template.
         *
         * @param key   name
         * @param value value
         */
        public void setKeyValue(String key, String value) {
            keyValues.put(key, value);
        }
    }
}
