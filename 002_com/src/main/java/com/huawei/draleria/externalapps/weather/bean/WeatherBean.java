/*
 * Maps a nested JSON response onto Java objects for Gson, and adds no logic of its own. Each
 * @SerializedName links a JSON key to an m-prefixed field, and each nested class is one level of
 * the tree. The chain runs from WeatherBean through resultIntents, abilities, commands, body and
 * templateContent to items. For example, the first item is reached by
 * getResultIntents().get(0).getAbilities().get(0).getCommands().get(0).getBody().getTemplateContent().getItems().get(0).
 * Each step can be null or empty when the key is missing from the JSON, so walking the chain needs
 * a check at every level.
 */
package com.huawei.draleria.externalapps.weather.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.AdditionalLiveInfosBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.AlertBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.AqiBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.CityBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.ConditionBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.DailysBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.HourlysBean;
import com.huawei.draleria.externalapps.weather.bean.detailbeans.LiveInfosBean;

import java.util.List;

/** Weather data bean */
public class WeatherBean {
    @SerializedName("code")
    private String mCode;

    @SerializedName("desc")
    private String mDesc;

    /**
     * Entry point of the nested chain, and null when the response has no resultIntents key.
     */
    @SerializedName("resultIntents")
    private List<ResultIntentsBean> mResultIntents;

    @SerializedName("version")
    private String mVersion;

    public String getCode() {
        return mCode;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * bean.
     */
    public List<ResultIntentsBean> getResultIntents() {
        return mResultIntents;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setResultIntents(List<ResultIntentsBean> resultIntents) {
        mResultIntents = resultIntents;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Leaf of the chain, holding the weather detail beans for one item. Gson throws if the JSON
     * shape differs from the field type. Alert, liveInfos and additionalLiveInfos must be arrays,
     * while aqi, city, condition, dailys and hourlys must be single objects.
     */
    public static class ItemsBean {
        @SerializedName("additionalLiveInfos")
        private List<AdditionalLiveInfosBean> mAdditionalLiveInfos;

        @SerializedName("alert")
        private List<AlertBean> mAlert;

        @SerializedName("aqi")
        private AqiBean mAqi;

        @SerializedName("city")
        private CityBean mCity;

        @SerializedName("condition")
        private ConditionBean mCondition;

        @SerializedName("dailys")
        private DailysBean mDailys;

        @SerializedName("hourlys")
        private HourlysBean mHourlys;

        @SerializedName("liveInfos")
        private List<LiveInfosBean> mLiveInfos;

        public List<AdditionalLiveInfosBean> getAdditionalLiveInfos() {
            return mAdditionalLiveInfos;
        }

        public List<AlertBean> getAlert() {
            return mAlert;
        }

        public AqiBean getAqi() {
            return mAqi;
        }

        public CityBean getCity() {
            return mCity;
        }

        public ConditionBean getCondition() {
            return mCondition;
        }

        public DailysBean getDailys() {
            return mDailys;
        }

        public HourlysBean getHourlys() {
            return mHourlys;
        }

        public List<LiveInfosBean> getLiveInfos() {
            return mLiveInfos;
        }

        public void setAdditionalLiveInfos(List<AdditionalLiveInfosBean> additionalLiveInfos) {
            mAdditionalLiveInfos = additionalLiveInfos;
        }

        public void setAlert(List<AlertBean> alert) {
            mAlert = alert;
        }

        public void setAqi(AqiBean aqi) {
            mAqi = aqi;
        }

        public void setCity(CityBean city) {
            mCity = city;
        }

        public void setCondition(ConditionBean condition) {
            mCondition = condition;
        }

        public void setDailys(DailysBean dailys) {
            mDailys = dailys;
        }

        public void setHourlys(HourlysBean hourlys) {
            mHourlys = hourlys;
        }

        public void setLiveInfos(List<LiveInfosBean> liveInfos) {
            mLiveInfos = liveInfos;
        }
    }

    /**
     * Links CommandsBean to TemplateContentBean; templateType and triggerReason are kept as raw
     * strings and are not checked here.
     */
    public static class BodyBean {
        @SerializedName("templateContent")
        private TemplateContentBean mTemplateContent;

        @SerializedName("templateType")
        private String mTemplateType;

        @SerializedName("triggerReason")
        private String mTriggerReason;

        public TemplateContentBean getTemplateContent() {
            return mTemplateContent;
        }

        public String getTemplateType() {
            return mTemplateType;
        }

        public String getTriggerReason() {
            return mTriggerReason;
        }

        public void setTemplateContent(TemplateContentBean templateContent) {
            mTemplateContent = templateContent;
        }

        public void setTemplateType(String templateType) {
            mTemplateType = templateType;
        }

        public void setTriggerReason(String triggerReason) {
            mTriggerReason = triggerReason;
        }
    }

    /**
     * Only wraps body. Instances come from the list returned by AbilitiesBean.getCommands.
     */
    public static class CommandsBean {
        @SerializedName("body")
        private BodyBean mBody;

        public BodyBean getBody() {
            return mBody;
        }

        public void setBody(BodyBean body) {
            mBody = body;
        }
    }

    /**
     * Holds the items list that carries the weather detail, together with the dataSource list and
     * a single extendInfo object at the same level.
     */
    public static class TemplateContentBean {
        @SerializedName("dataSource")
        private List<DataResourceBean> mDataSource;

        @SerializedName("extendInfo")
        private ExtendInfoBean mExtendInfo;

        @SerializedName("items")
        private List<ItemsBean> mItems;

        public List<DataResourceBean> getDataSource() {
            return mDataSource;
        }

        public ExtendInfoBean getExtendInfo() {
            return mExtendInfo;
        }

        public List<ItemsBean> getItems() {
            return mItems;
        }

        public void setDataSource(List<DataResourceBean> dataSource) {
            mDataSource = dataSource;
        }

        public void setExtendInfo(ExtendInfoBean extendInfo) {
            mExtendInfo = extendInfo;
        }

        public void setItems(List<ItemsBean> items) {
            mItems = items;
        }
    }

    /**
     * One entry of the dataSource list, pairing a name with a language string.
     */
    public static class DataResourceBean {
        @SerializedName("language")
        private String mLanguage;

        @SerializedName("name")
        private String mName;

        public String getLanguage() {
            return mLanguage;
        }

        public String getName() {
            return mName;
        }

        public void setLanguage(String language) {
            mLanguage = language;
        }

        public void setName(String name) {
            mName = name;
        }
    }

    /**
     * All six values, including startTime and endTime, stay strings as received, with no parsing
     * into numbers or times at this level.
     */
    public static class ExtendInfoBean {
        @SerializedName("clientVersion")
        private String mClientVersion;

        @SerializedName("deviceId")
        private String mDeviceId;

        @SerializedName("endTime")
        private String mEndTime;

        @SerializedName("intentName")
        private String mIntentName;

        @SerializedName("prodPkgName")
        private String mProdPkgName;

        @SerializedName("startTime")
        private String mStartTime;

        public String getClientVersion() {
            return mClientVersion;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public String getEndTime() {
            return mEndTime;
        }

        public String getIntentName() {
            return mIntentName;
        }

        public String getProdPkgName() {
            return mProdPkgName;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public void setClientVersion(String clientVersion) {
            mClientVersion = clientVersion;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public void setEndTime(String endTime) {
            mEndTime = endTime;
        }

        public void setIntentName(String intentName) {
            mIntentName = intentName;
        }

        public void setProdPkgName(String prodPkgName) {
            mProdPkgName = prodPkgName;
        }

        public void setStartTime(String startTime) {
            mStartTime = startTime;
        }
    }

    /**
     * The nested classes here and throughout the file are static, so Gson can create them without
     * an enclosing instance.
     */
    public static class ResultIntentsBean {
        @SerializedName("abilities")
        private List<AbilitiesBean> mAbilities;

        public List<AbilitiesBean> getAbilities() {
            return mAbilities;
        }

        public void setAbilities(List<AbilitiesBean> abilities) {
            mAbilities = abilities;
        }

        /**
         * Holds the commands list, which leads on to BodyBean.
         */
        public static class AbilitiesBean {
            @SerializedName("commands")
            private List<CommandsBean> mCommands;

            public List<CommandsBean> getCommands() {
                return mCommands;
            }

            public void setCommands(List<CommandsBean> commands) {
                mCommands = commands;
            }
        }
    }
}
