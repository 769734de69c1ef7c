/*
 * Gson data model for a dynamic resource response: top-level code, desc, version and cachePolicy
 * strings plus a list of result intents. Each intent holds a list of abilities, and each ability
 * can hold a list of CommandsItem objects, so one parse of this class fills the whole tree down to
 * command templates. Fields are read and written only through plain getters and setters with no
 * checks.
 */
package com.huawei.draleria.base.entity.recommendservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DynamicResRequestInfo {
    /**
     * cachePolicy is an opaque string here; nothing in this class interprets it.
     */
    @SerializedName("cachePolicy")
    private String mCachePolicy;

    /**
     * Kept as a string, so a numeric JSON code arrives as its text, e.g. 0 becomes "0", and
     * comparing it to an int needs a parse in calling code.
     */
    @SerializedName("code")
    private String mCode;

    @SerializedName("desc")
    private String mDesc;

    /**
     * Null when the key is absent and empty when the array is empty; callers iterating it must
     * handle both.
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
     * Returns the stored list itself, so adding or removing through it changes this object.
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
     * Stores the list reference as passed, null included.
     */
    public void setResultIntents(List<ResultIntentsItem> resultIntents) {
        mResultIntents = resultIntents;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * One recognised intent; domainInfo, intentUi and relateAbilities are strings, so a JSON
     * object or array at those keys fails the parse while a number or boolean is read as its text.
     */
    public static class ResultIntentsItem {
        /**
         * Each element becomes an AbilitiesItem; null when the abilities key is missing.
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
         * One ability answering the intent, with its own commands list; every field except ability
         * and commands is a String.
         */
        public static class AbilitiesItem {
            /**
             * Typed OuterAbility, a class separate from CommandsItem's nested Ability even though
             * both sit under the JSON key ability.
             */
            @SerializedName("ability")
            private OuterAbility mAbility;

            @SerializedName("abilityId")
            private String mAbilityId;

            @SerializedName("accountBindInfo")
            private String mAccountBindInfo;

            @SerializedName("accountLinkInfo")
            private String mAccountLinkInfo;

            @SerializedName("apiKey")
            private String mApiKey;

            /**
             * Each element is parsed with the full CommandsItem model, so its head and body nest
             * here; null when commands is absent.
             */
            @SerializedName("commands")
            private List<CommandsItem> mCommands;

            @SerializedName("displayText")
            private String mDisplayText;

            @SerializedName("errorInfo")
            private String mErrorInfo;

            @SerializedName("forceAccountLink")
            private String mForceAccountLink;

            @SerializedName("intentRevise")
            private String mIntentRevise;

            /**
             * Stored as a String, so a JSON true arrives as "true" and must be compared as text,
             * e.g. with equals, not read as a boolean.
             */
            @SerializedName("isEndSession")
            private String mIsEndSession;

            @SerializedName("language")
            private String mLanguage;

            @SerializedName("nfcAdditionInfo")
            private String mNfcAdditionInfo;

            @SerializedName("nluDomainInfo")
            private String mNluDomainInfo;

            /**
             * Also a String: a priority of 10 is held as "10", and comparing two such strings
             * orders "10" before "9", so numeric ordering needs a parse first.
             */
            @SerializedName("priority")
            private String mPriority;

            @SerializedName("reprompt")
            private String mReprompt;

            @SerializedName("serviceDesc")
            private String mServiceDesc;

            /**
             * sessionAttributes is a String, so the JSON must carry it as text; an object at this
             * key fails parsing.
             */
            @SerializedName("sessionAttributes")
            private String mSessionAttributes;

            @SerializedName("speech")
            private String mSpeech;

            @SerializedName("supportAccountLink")
            private String mSupportAccountLink;

            public OuterAbility getAbility() {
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
             * Returns the live list, so edits through it change this ability.
             */
            public List<CommandsItem> getCommands() {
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

            public void setAbility(OuterAbility ability) {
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

            /**
             * Stores the list reference as passed; later changes to that list show through
             * getCommands.
             */
            public void setCommands(List<CommandsItem> commands) {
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

            /**
             * Takes the flag as text, so callers set "true" or "false" rather than a boolean.
             */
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

            /**
             * Setters store the value as given; supportAccountLink and forceAccountLink stay
             * strings like the other flags.
             */
            public void setSupportAccountLink(String supportAccountLink) {
                mSupportAccountLink = supportAccountLink;
            }
        }
    }
}
