/*
 * Models the JSON reply of a hotel recommendation query for Gson, which fills each field from the
 * key named in its @SerializedName annotation. The reply nests three levels: the body holds status
 * strings and a list of intent items, each intent holds a list of ability items, and each ability
 * holds a HotelOuterAbility object and a list of HotelCommandsItem entries. Nearly every leaf is a
 * String, so numbers and flags arrive as text and callers must parse them. Keys absent from the
 * JSON leave their fields null, lists included, so readers should null-check before iterating.
 */
package com.huawei.draleria.base.entity.travel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Has no explicit constructor, so Gson builds it through the implicit no-argument one and then
 * sets the private fields by reflection, not through the setters.
 */
public class HotelResponseBody {
    /**
     * Renaming a Java field is harmless because the annotation fixes the JSON key, but editing the
     * annotation string breaks the mapping and leaves the field null.
     */
    @SerializedName("cachePolicy")
    private String mCachePolicy;

    /**
     * The code is kept as a String, so compare it as text; a JSON number under this key is still
     * read into it as its digits.
     */
    @SerializedName("code")
    private String mCode;

    @SerializedName("desc")
    private String mDesc;

    /**
     * Gson fills this with a mutable list built from the JSON array; an empty array gives an empty
     * list and a missing key gives null.
     */
    @SerializedName("resultIntents")
    private List<ResultIntentsItem> mResultIntents;

    @SerializedName("version")
    private String mVersion;

    public String getCachePolicy() {
        return mCachePolicy;
    }

    public String getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<ResultIntentsItem> getResultIntents() {
        return mResultIntents;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setCachePolicy(String cachePolicy) {
        mCachePolicy = cachePolicy;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list are visible through
     * getResultIntents.
     */
    public void setResultIntents(List<ResultIntentsItem> resultIntents) {
        mResultIntents = resultIntents;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Declared static so Gson can create it without an enclosing HotelResponseBody instance; one
     * instance exists per element of the resultIntents array.
     */
    public static class ResultIntentsItem {

        /**
         * Same list rules as resultIntents: null when the key is missing, empty when the array is
         * empty, and shared by reference through the getter and setter.
         */
        @SerializedName("abilities")
        private List<AbilitiesItem> mAbilities;

        @SerializedName("domainInfo")
        private String mDomainInfo;

        @SerializedName("intentCategoryId")
        private String mIntentCategoryId;

        @SerializedName("intentSN")
        private String mIntentSN;

        @SerializedName("intentUi")
        private String mIntentUi;

        /**
         * Held as a String, unlike abilities, so this key must carry a JSON string, number,
         * boolean or null; an array or object here makes Gson throw during parsing.
         */
        @SerializedName("relateAbilities")
        private String mRelateAbilities;

        public List<AbilitiesItem> getAbilities() {
            return mAbilities;
        }

        public String getDomainInfo() {
            return mDomainInfo;
        }

        public String getIntentCategoryId() {
            return mIntentCategoryId;
        }

        public String getIntentSN() {
            return mIntentSN;
        }

        public String getIntentUi() {
            return mIntentUi;
        }

        public String getRelateAbilities() {
            return mRelateAbilities;
        }

        public void setAbilities(List<AbilitiesItem> abilities) {
            mAbilities = abilities;
        }

        public void setDomainInfo(String domainInfo) {
            mDomainInfo = domainInfo;
        }

        public void setIntentCategoryId(String intentCategoryId) {
            mIntentCategoryId = intentCategoryId;
        }

        public void setIntentSN(String intentSN) {
            mIntentSN = intentSN;
        }

        public void setIntentUi(String intentUi) {
            mIntentUi = intentUi;
        }

        public void setRelateAbilities(String relateAbilities) {
            mRelateAbilities = relateAbilities;
        }

        /**
         * One entry of an intent's abilities array, also static for Gson; apart from the ability
         * object and the commands list, every field is a String copied as-is from the JSON.
         */
        public static class AbilitiesItem {

            /**
             * Parsed with whatever mapping HotelOuterAbility declares; a JSON null or a missing
             * key leaves this null.
             */
            @SerializedName("ability")
            private HotelOuterAbility mAbility;

            @SerializedName("abilityId")
            private String mAbilityId;

            @SerializedName("accountBindInfo")
            private String mAccountBindInfo;

            @SerializedName("accountLinkInfo")
            private String mAccountLinkInfo;

            @SerializedName("apiKey")
            private String mApiKey;

            /**
             * Each array element is parsed into a HotelCommandsItem; the list is null if the key
             * is absent.
             */
            @SerializedName("commands")
            private List<HotelCommandsItem> mCommands;

            @SerializedName("displayText")
            private String mDisplayText;

            @SerializedName("errorInfo")
            private String mErrorInfo;

            /**
             * Flag-like keys such as this one, isEndSession and supportAccountLink are Strings, so
             * a JSON true arrives as the text "true" and must be compared or parsed, not tested as
             * a boolean.
             */
            @SerializedName("forceAccountLink")
            private String mForceAccountLink;

            @SerializedName("intentRevise")
            private String mIntentRevise;

            @SerializedName("isEndSession")
            private String mIsEndSession;

            @SerializedName("language")
            private String mLanguage;

            @SerializedName("nfcAdditionInfo")
            private String mNfcAdditionInfo;

            @SerializedName("nluDomainInfo")
            private String mNluDomainInfo;

            @SerializedName("priority")
            private String mPriority;

            @SerializedName("reprompt")
            private String mReprompt;

            @SerializedName("serviceDesc")
            private String mServiceDesc;

            @SerializedName("sessionAttributes")
            private String mSessionAttributes;

            @SerializedName("speech")
            private String mSpeech;

            @SerializedName("supportAccountLink")
            private String mSupportAccountLink;

            public HotelOuterAbility getAbility() {
                return mAbility;
            }

            public String getAbilityId() {
                return mAbilityId;
            }

            public String getAccountBindInfo() {
                return mAccountBindInfo;
            }

            public String getAccountLinkInfo() {
                return mAccountLinkInfo;
            }

            public String getApiKey() {
                return mApiKey;
            }

            /**
             * Like the other list getters, this hands out the stored reference, so callers
             * iterating it should first check for null.
             */
            public List<HotelCommandsItem> getCommands() {
                return mCommands;
            }

            public String getDisplayText() {
                return mDisplayText;
            }

            public String getErrorInfo() {
                return mErrorInfo;
            }

            public String getForceAccountLink() {
                return mForceAccountLink;
            }

            public String getIntentRevise() {
                return mIntentRevise;
            }

            public String getIsEndSession() {
                return mIsEndSession;
            }

            public String getLanguage() {
                return mLanguage;
            }

            public String getNfcAdditionInfo() {
                return mNfcAdditionInfo;
            }

            public String getNluDomainInfo() {
                return mNluDomainInfo;
            }

            public String getPriority() {
                return mPriority;
            }

            public String getReprompt() {
                return mReprompt;
            }

            public String getServiceDesc() {
                return mServiceDesc;
            }

            public String getSessionAttributes() {
                return mSessionAttributes;
            }

            public String getSpeech() {
                return mSpeech;
            }

            public String getSupportAccountLink() {
                return mSupportAccountLink;
            }

            public void setAbility(HotelOuterAbility ability) {
                mAbility = ability;
            }

            public void setAbilityId(String abilityId) {
                mAbilityId = abilityId;
            }

            public void setAccountBindInfo(String accountBindInfo) {
                mAccountBindInfo = accountBindInfo;
            }

            public void setAccountLinkInfo(String accountLinkInfo) {
                mAccountLinkInfo = accountLinkInfo;
            }

            public void setApiKey(String apiKey) {
                mApiKey = apiKey;
            }

            public void setCommands(List<HotelCommandsItem> commands) {
                mCommands = commands;
            }

            public void setDisplayText(String displayText) {
                mDisplayText = displayText;
            }

            public void setErrorInfo(String errorInfo) {
                mErrorInfo = errorInfo;
            }

            public void setForceAccountLink(String forceAccountLink) {
                mForceAccountLink = forceAccountLink;
            }

            public void setIntentRevise(String intentRevise) {
                mIntentRevise = intentRevise;
            }

            public void setIsEndSession(String isEndSession) {
                mIsEndSession = isEndSession;
            }

            public void setLanguage(String language) {
                mLanguage = language;
            }

            public void setNfcAdditionInfo(String nfcAdditionInfo) {
                mNfcAdditionInfo = nfcAdditionInfo;
            }

            public void setNluDomainInfo(String nluDomainInfo) {
                mNluDomainInfo = nluDomainInfo;
            }

            public void setPriority(String priority) {
                mPriority = priority;
            }

            public void setReprompt(String reprompt) {
                mReprompt = reprompt;
            }

            public void setServiceDesc(String serviceDesc) {
                mServiceDesc = serviceDesc;
            }

            public void setSessionAttributes(String sessionAttributes) {
                mSessionAttributes = sessionAttributes;
            }

            public void setSpeech(String speech) {
                mSpeech = speech;
            }

            public void setSupportAccountLink(String supportAccountLink) {
                mSupportAccountLink = supportAccountLink;
            }
        }
    }
}
