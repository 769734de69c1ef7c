/*
 * JSON model for a location-service entrance, read and written by Gson through the SerializedName
 * keys. Template holds a titled header with an icon, a title button with its own service link, and
 * a list of Quickshort entries; each Quickshort carries its own titles, icon and ServiceLink. Text
 * comes in paired English and Chinese fields, chosen by the caller. Any key missing from the JSON
 * leaves its field null, so callers must check before use.
 */
package com.huawei.draleria.client.bean.locationservice;

import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;

import java.util.List;

/**
 * Extends the shared timeout config, so timeout fields parse from the same JSON object.
 */
public class EntranceInfo extends TimeoutConfigInfo {
    /**
     * The whole entrance layout comes from the "template" key; null when that key is absent.
     */
    @SerializedName("template")
    private Template mTemplate;

    public Template getTemplate() {
        return this.mTemplate;
    }

    public void setTemplate(Template template) {
        this.mTemplate = template;
    }

    /**
     * One shortcut entry; the JSON keys use a "_En"/"_Zh" suffix for each language.
     */
    public static class Quickshort {
        @SerializedName("serviceLink")
        private ServiceLink mServiceLink;
        @SerializedName("title_En")
        private String mTitleEn;
        /**
         * Icon reference kept as a string exactly as given in the JSON.
         */
        @SerializedName("titleIcon")
        private String mTitleIcon;
        @SerializedName("title_Zh")
        private String mTitleZh;

        public ServiceLink getServiceLink() {
            return this.mServiceLink;
        }

        public String getTitleEn() {
            return this.mTitleEn;
        }

        public String getTitleIcon() {
            return this.mTitleIcon;
        }

        public String getTitleZh() {
            return this.mTitleZh;
        }

        public void setServiceLink(ServiceLink serviceLink) {
            this.mServiceLink = serviceLink;
        }

        public void setTitleEn(String titleEn) {
            this.mTitleEn = titleEn;
        }

        public void setTitleIcon(String titleIcon) {
            this.mTitleIcon = titleIcon;
        }

        public void setTitleZh(String titleZh) {
            this.mTitleZh = titleZh;
        }
    }

    /**
     * Top-level layout: header title and icon, a title button, and the shortcut list.
     */
    public static class Template {
        /**
         * Null when "quickshortList" is missing, not an empty list.
         */
        @SerializedName("quickshortList")
        private List<Quickshort> mQuickshortList;
        /**
         * Target of the title button, separate from the shortcut links.
         */
        @SerializedName("titleButtonLink")
        private ServiceLink mTitleButtonLink;
        /**
         * Button label comes in two languages from separate keys.
         */
        @SerializedName("titleButtonText_En")
        private String mTitleButtonTextEn;
        @SerializedName("titleButtonText_Zh")
        private String mTitleButtonTextZh;
        @SerializedName("title_En")
        private String mTitleEn;
        @SerializedName("titleIcon")
        private String mTitleIcon;
        @SerializedName("title_Zh")
        private String mTitleZh;

        /**
         * Returns the stored list itself; changes by the caller alter this object.
         */
        public List<Quickshort> getQuickshortList() {
            return this.mQuickshortList;
        }

        public ServiceLink getTitleButtonLink() {
            return this.mTitleButtonLink;
        }

        public String getTitleButtonTextEn() {
            return this.mTitleButtonTextEn;
        }

        public String getTitleButtonTextZh() {
            return this.mTitleButtonTextZh;
        }

        public String getTitleEn() {
            return this.mTitleEn;
        }

        public String getTitleIcon() {
            return this.mTitleIcon;
        }

        public String getTitleZh() {
            return this.mTitleZh;
        }

        public void setQuickshortList(List<Quickshort> quickshortList) {
            this.mQuickshortList = quickshortList;
        }

        public void setTitleButtonLink(ServiceLink titleButtonLink) {
            this.mTitleButtonLink = titleButtonLink;
        }

        public void setTitleButtonTextEn(String titleButtonTextEn) {
            this.mTitleButtonTextEn = titleButtonTextEn;
        }

        public void setTitleButtonTextZh(String titleButtonTextZh) {
            this.mTitleButtonTextZh = titleButtonTextZh;
        }

        public void setTitleEn(String titleEn) {
            this.mTitleEn = titleEn;
        }

        public void setTitleIcon(String titleIcon) {
            this.mTitleIcon = titleIcon;
        }

        public void setTitleZh(String titleZh) {
            this.mTitleZh = titleZh;
        }
    }
}
