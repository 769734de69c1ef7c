/*
 * Models the inquire part of a request body as a tree: a select mode plus a list of intents, each
 * intent holding a list of abilities, and each ability pointing at a BaseInquireSlots container
 * with the actual query values. The setters store the given lists by reference and nothing here
 * creates them. Callers such as the hotel builder therefore build every level themselves and
 * attach it.
 */
package com.huawei.draleria.hag.bean.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseInquire {
    @SerializedName("intents")
    private List<IntentsItem> mIntents;

    @SerializedName("selectMode")
    private String mSelectMode;

    public List<IntentsItem> getIntents() {
        return mIntents;
    }

    public String getSelectMode() {
        return mSelectMode;
    }

    public void setIntents(List<IntentsItem> intents) {
        mIntents = intents;
    }

    public void setSelectMode(String selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * One intent entry. The channel, category id and serial number are kept as Strings even when
     * they look numeric, so they serialize as JSON strings.
     */
    public static class IntentsItem {
        @SerializedName("channel")
        private String mChannel;

        @SerializedName("intentAbilities")
        private List<IntentAbilitiesItem> mIntentAbilities;

        @SerializedName("intentCategoryId")
        private String mIntentCategoryId;

        @SerializedName("intentSN")
        private String mIntentSN;

        public String getChannel() {
            return mChannel;
        }

        public List<IntentAbilitiesItem> getIntentAbilities() {
            return mIntentAbilities;
        }

        public String getIntentCategoryId() {
            return mIntentCategoryId;
        }

        public String getIntentSN() {
            return mIntentSN;
        }

        public void setChannel(String channel) {
            mChannel = channel;
        }

        public void setIntentAbilities(List<IntentAbilitiesItem> intentAbilities) {
            mIntentAbilities = intentAbilities;
        }

        public void setIntentCategoryId(String intentCategoryId) {
            mIntentCategoryId = intentCategoryId;
        }

        public void setIntentSN(String intentSN) {
            mIntentSN = intentSN;
        }

        /**
         * An ability names the API to call through apiKey and carries its parameters in slots. A
         * subtype of BaseInquireSlots may be passed to setSlots, as the hotel builder does with
         * its hotel slots.
         */
        public static class IntentAbilitiesItem {
            @SerializedName("apiKey")
            private String mApiKey;

            @SerializedName("intentName")
            private String mIntentName;

            @SerializedName("slots")
            private BaseInquireSlots mSlots;

            public String getApiKey() {
                return mApiKey;
            }

            public String getIntentName() {
                return mIntentName;
            }

            public BaseInquireSlots getSlots() {
                return mSlots;
            }

            public void setApiKey(String apiKey) {
                mApiKey = apiKey;
            }

            public void setIntentName(String intentName) {
                mIntentName = intentName;
            }

            public void setSlots(BaseInquireSlots slots) {
                mSlots = slots;
            }
        }
    }
}
