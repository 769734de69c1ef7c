/*
 * Gson data model for one command in a hotel recommendation response. It has a head, which holds a
 * name and namespace, and a body. The body's template content holds the answering ability, a list
 * of data sources, request context and the result items. Each @SerializedName ties a field to its
 * JSON key, so a Java field can be renamed freely, but editing a key string breaks the mapping.
 * Keys missing from the JSON leave object fields null and the int total at 0. Readers therefore
 * null-check at each step of getBody, getTemplateContent and getItems.
 */
package com.huawei.draleria.base.entity.travel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level command object. Body and head are filled independently, so either can be null while
 * the other is set.
 */
public class HotelCommandsItem {
    @SerializedName("body")
    private Body mBody;

    @SerializedName("head")
    private Head mHead;

    public Body getBody() {
        return mBody;
    }

    public Head getHead() {
        return mHead;
    }

    public void setBody(Body body) {
        mBody = body;
    }

    public void setHead(Head head) {
        mHead = head;
    }

    /**
     * Carries the template type and trigger reason as plain strings, passed through as received.
     * Nothing here matches templateType against known values or picks a layout from it.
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
         * Groups four parts, and each may be absent on its own. Gson builds the dataSource list in
         * JSON order as DataSourceItem objects.
         */
        public static class TemplateContent {
            @SerializedName("ability")
            private Ability mAbility;

            /**
             * Unlike the single ability above, this is a list. Each entry repeats abilityId, name,
             * language and logoUrl and adds cpBrand and logoName.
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

            /**
             * Keeps the caller's list reference itself, so later changes to that list show through
             * getDataSource.
             */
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
             * Echoes the request context: client version, device id, product package name and the
             * utterance. All are strings with no format checks.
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
             * Despite the shared name, this is a separate type from HotelOuterAbility.Ability and
             * has fewer keys, so values of one cannot be assigned to the other.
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
             * One data source entry. Its fields are independent strings; a missing key leaves that
             * field null without affecting the rest.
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
             * One page of results: the hotels found plus the paging state.
             */
            public static class Items {
                /**
                 * Each element is read with HotelNearbyServiceInfoItem's own key mapping. A
                 * missing key leaves this list null rather than empty, so callers test for both
                 * before iterating.
                 */
                @SerializedName("nearbyServiceInfo")
                private List<HotelNearbyServiceInfoItem> mNearbyServiceInfo;

                @SerializedName("pagination")
                private Pagination mPagination;

                public List<HotelNearbyServiceInfoItem> getNearbyServiceInfo() {
                    return mNearbyServiceInfo;
                }

                public Pagination getPagination() {
                    return mPagination;
                }

                /**
                 * Stores the given list reference without copying it.
                 */
                public void setNearbyServiceInfo(List<HotelNearbyServiceInfoItem> nearbyServiceInfo) {
                    mNearbyServiceInfo = nearbyServiceInfo;
                }

                public void setPagination(Pagination pagination) {
                    mPagination = pagination;
                }

                /**
                 * Paging state for the result list. Both values are stored exactly as sent.
                 */
                public static class Pagination {
                    /**
                     * Kept as an opaque string; nothing here parses it or derives it from total.
                     */
                    @SerializedName("next")
                    private String mNext;

                    /**
                     * A primitive int, so an absent key reads as 0, the same as a real total of
                     * zero. A JSON value that is not an integer, such as 12.5, makes Gson fail the
                     * whole parse rather than just this field.
                     */
                    @SerializedName("total")
                    private int mTotal;

                    public String getNext() {
                        return mNext;
                    }

                    public int getTotal() {
                        return mTotal;
                    }

                    public void setNext(String next) {
                        mNext = next;
                    }

                    public void setTotal(int total) {
                        mTotal = total;
                    }
                }
            }
        }
    }

    /**
     * Name and namespace of the command, stored as strings with no checks.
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
