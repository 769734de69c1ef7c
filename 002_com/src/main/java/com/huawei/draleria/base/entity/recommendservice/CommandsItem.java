/*
 * Gson data model for one command in a recommendation response: a head naming the command and a
 * body carrying a template. Each @SerializedName maps a JSON key to an m-prefixed field, so a
 * field can be renamed without changing the JSON, but changing an annotation string does change
 * it. The nested classes follow the JSON nesting from body to template content to its ability,
 * data sources, extra info and items, and only hold data with no checks.
 */
package com.huawei.draleria.base.entity.recommendservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommandsItem {
    /**
     * Left null when the JSON has no body key; the getter then returns null, so callers must check
     * before reading the template.
     */
    @SerializedName("body")
    private Body mBody;

    /**
     * Like body, null when the head key is absent.
     */
    @SerializedName("head")
    private Head mHead;

    /**
     * Returns the stored Body object itself, not a copy, so setters called on it change this
     * command.
     */
    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    /**
     * Accepts null, which Gson then leaves out as an omitted body key under its default settings.
     */
    public void setBody(Body body) {
        mBody = body;
    }

    public void setHead(Head head) {
        mHead = head;
    }

    /**
     * Static, so Gson and callers can build it without an enclosing CommandsItem; templateType and
     * triggerReason are plain strings with no set of allowed values checked here.
     */
    public static class Body {
        @SerializedName("templateContent")
        private TemplateContent mTemplateContent;

        @SerializedName("templateType")
        private String mTemplateType;

        @SerializedName("triggerReason")
        private String mTriggerReason;

        public TemplateContent getTemplateContent() {
            return mTemplateContent;
        }

        public String getTemplateType() {
            return mTemplateType;
        }

        public String getTriggerReason() {
            return mTriggerReason;
        }

        public void setTemplateContent(TemplateContent templateContent) {
            mTemplateContent = templateContent;
        }

        public void setTemplateType(String templateType) {
            mTemplateType = templateType;
        }

        public void setTriggerReason(String triggerReason) {
            mTriggerReason = triggerReason;
        }

        /**
         * Groups the template's four parts; any of them absent from the JSON stays null.
         */
        public static class TemplateContent {
            @SerializedName("ability")
            private Ability mAbility;

            /**
             * Deserialized from a JSON array: an empty array gives an empty list and a missing key
             * leaves it null, and getDataSource returns this same list object, so edits through it
             * change this template.
             */
            @SerializedName("dataSource")
            private List<DataSourceItem> mDataSource;

            @SerializedName("extendInfo")
            private ExtendInfo mExtendInfo;

            @SerializedName("items")
            private Items mItems;

            public Ability getAbility() {
                return mAbility;
            }

            public List<DataSourceItem> getDataSource() {
                return mDataSource;
            }

            public ExtendInfo getExtendInfo() {
                return mExtendInfo;
            }

            public Items getItems() {
                return mItems;
            }

            public void setAbility(Ability ability) {
                mAbility = ability;
            }

            public void setDataSource(List<DataSourceItem> dataSource) {
                mDataSource = dataSource;
            }

            public void setExtendInfo(ExtendInfo extendInfo) {
                mExtendInfo = extendInfo;
            }

            public void setItems(Items items) {
                mItems = items;
            }

            /**
             * Describes one ability by id, language, logo URL and name; DataSourceItem repeats
             * these keys and adds cpBrand and logoName, but the two classes are separate and are
             * not converted into each other.
             */
            public static class Ability {
                @SerializedName("abilityId")
                private String mAbilityId;

                @SerializedName("language")
                private String mLanguage;

                @SerializedName("logoUrl")
                private String mLogoUrl;

                @SerializedName("name")
                private String mName;

                public String getAbilityId() {
                    return mAbilityId;
                }

                public String getLanguage() {
                    return mLanguage;
                }

                public String getLogoUrl() {
                    return mLogoUrl;
                }

                public String getName() {
                    return mName;
                }

                public void setAbilityId(String abilityId) {
                    mAbilityId = abilityId;
                }

                public void setLanguage(String language) {
                    mLanguage = language;
                }

                public void setLogoUrl(String logoUrl) {
                    mLogoUrl = logoUrl;
                }

                public void setName(String name) {
                    mName = name;
                }
            }

            /**
             * One element of the dataSource array, read field by field with nothing validated, so
             * any of its keys may be null.
             */
            public static class DataSourceItem {
                @SerializedName("abilityId")
                private String mAbilityId;

                @SerializedName("cpBrand")
                private String mCpBrand;

                @SerializedName("language")
                private String mLanguage;

                @SerializedName("logoName")
                private String mLogoName;

                @SerializedName("logoUrl")
                private String mLogoUrl;

                @SerializedName("name")
                private String mName;

                public String getAbilityId() {
                    return mAbilityId;
                }

                public String getCpBrand() {
                    return mCpBrand;
                }

                public String getLanguage() {
                    return mLanguage;
                }

                public String getLogoName() {
                    return mLogoName;
                }

                public String getLogoUrl() {
                    return mLogoUrl;
                }

                public String getName() {
                    return mName;
                }

                public void setAbilityId(String abilityId) {
                    mAbilityId = abilityId;
                }

                public void setCpBrand(String cpBrand) {
                    mCpBrand = cpBrand;
                }

                public void setLanguage(String language) {
                    mLanguage = language;
                }

                public void setLogoName(String logoName) {
                    mLogoName = logoName;
                }

                public void setLogoUrl(String logoUrl) {
                    mLogoUrl = logoUrl;
                }

                public void setName(String name) {
                    mName = name;
                }
            }

            /**
             * Request context carried in the template; all four values are kept as strings,
             * including clientVersion, which is never parsed into numbers here.
             */
            public static class ExtendInfo {
                @SerializedName("clientVersion")
                private String mClientVersion;

                @SerializedName("deviceId")
                private String mDeviceId;

                @SerializedName("prodPkgName")
                private String mProdPkgName;

                @SerializedName("utterance")
                private String mUtterance;

                public String getClientVersion() {
                    return mClientVersion;
                }

                public String getDeviceId() {
                    return mDeviceId;
                }

                public String getProdPkgName() {
                    return mProdPkgName;
                }

                public String getUtterance() {
                    return mUtterance;
                }

                public void setClientVersion(String clientVersion) {
                    mClientVersion = clientVersion;
                }

                public void setDeviceId(String deviceId) {
                    mDeviceId = deviceId;
                }

                public void setProdPkgName(String prodPkgName) {
                    mProdPkgName = prodPkgName;
                }

                public void setUtterance(String utterance) {
                    mUtterance = utterance;
                }
            }

            /**
             * Holds the nearby service list and its pagination; NearbyServiceInfoItem is a
             * separate type that Gson fills from each array element.
             */
            public static class Items {
                @SerializedName("nearbyServiceInfo")
                private List<NearbyServiceInfoItem> mNearbyServiceInfo;

                @SerializedName("pagination")
                private Pagination mPagination;

                public List<NearbyServiceInfoItem> getNearbyServiceInfo() {
                    // Returns the stored list directly; null when nearbyServiceInfo is absent.
                    return mNearbyServiceInfo;
                }

                public Pagination getPagination() {
                    return mPagination;
                }

                public void setNearbyServiceInfo(List<NearbyServiceInfoItem> nearbyServiceInfo) {
                    mNearbyServiceInfo = nearbyServiceInfo;
                }

                public void setPagination(Pagination pagination) {
                    mPagination = pagination;
                }

                /**
                 * Paging state for the items list: next is kept as an opaque string and total as
                 * an int.
                 */
                public static class Pagination {
                    @SerializedName("next")
                    private String mNext;

                    /**
                     * Primitive int, so a missing total key reads as 0 rather than null; a JSON
                     * value that is not an exact int, such as 3000000000 or 2.5, makes Gson fail
                     * the parse instead of truncating.
                     */
                    @SerializedName("total")
                    private int mTotal;

                    /**
                     * Null when next is absent; an empty string and null stay distinct here.
                     */
                    public String getNext() {
                        return mNext;
                    }

                    public int getTotal() {
                        return mTotal;
                    }

                    public void setNext(String next) {
                        mNext = next;
                    }

                    /**
                     * No range check: a negative total is stored as given.
                     */
                    public void setTotal(int total) {
                        mTotal = total;
                    }
                }
            }
        }
    }

    /**
     * Identifies the command by name within a namespace; both are plain strings, so any comparison
     * against expected values happens in calling code.
     */
    public static class Head {
        @SerializedName("name")
        private String mName;

        @SerializedName("namespace")
        private String mNamespace;

        public String getName() {
            return mName;
        }

        public String getNamespace() {
            return mNamespace;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setNamespace(String namespace) {
            mNamespace = namespace;
        }
    }
}
