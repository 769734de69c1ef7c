/*
 * A weather-specific inquiry bean that adds an "inquireId" to BaseInquire. It also defines
 * subclasses of the base intent and intent-ability items that carry extra JSON fields.
 * WeatherIntentsItem adds a DomainInfo object with category and subcategory IDs, and
 * WeatherIntentAbilitiesItem adds a source and an intent ID. Because they extend the base item
 * types, their instances can go wherever the base items are expected, such as the intent lists
 * passed to setIntents.
 */
package com.huawei.draleria.hag.bean.weatherrequestbody;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.hag.bean.base.BaseInquire;

/**
 * This file provides the java config bean of Inquire.
 *
 */
public class WeatherInquire extends BaseInquire {
    @SerializedName("inquireId")
    private String mInquireId;

    public String getInquireId() {
        return mInquireId;
    }

    public void setInquireId(String inquireId) {
        mInquireId = inquireId;
    }

    /**
     * This ability item adds "source" and "intentId" on top of the inherited ability fields.
     */
    public static class WeatherIntentAbilitiesItem extends BaseInquire.IntentsItem.IntentAbilitiesItem {
        @SerializedName("source")
        private String mSource;

        @SerializedName("intentId")
        private String mIntentId;

        public String getIntentId() {
            return mIntentId;
        }

        public String getSource() {
            return mSource;
        }

        public void setIntentId(String intentId) {
            mIntentId = intentId;
        }

        public void setSource(String source) {
            mSource = source;
        }
    }

    public static class WeatherIntentsItem extends BaseInquire.IntentsItem {
        @SerializedName("domainInfo")
        private DomainInfo mDomainInfo;

        public DomainInfo getDomainInfo() {
            return mDomainInfo;
        }

        public void setDomainInfo(DomainInfo domainInfo) {
            mDomainInfo = domainInfo;
        }
    }

    /**
     * A plain holder that is serialized as the "domainInfo" object of a WeatherIntentsItem.
     */
    public static class DomainInfo {
        @SerializedName("categoryId")
        private String mCategoryId;

        @SerializedName("subcategoryId")
        private String mSubcategoryId;

        public String getCategoryId() {
            return mCategoryId;
        }

        public String getSubcategoryId() {
            return mSubcategoryId;
        }

        public void setCategoryId(String categoryId) {
            mCategoryId = categoryId;
        }

        public void setSubcategoryId(String subcategoryId) {
            mSubcategoryId = subcategoryId;
        }
    }
}
