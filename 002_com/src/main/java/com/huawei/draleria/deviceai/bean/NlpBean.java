/*
 * Models an NLP intent result: intent id and name, app and package, text command, search type,
 * domain and subdomain, and a list of slots, where each slot is a named, typed list of values.
 * Instances come from Builder, which writes fields directly and returns the same object from
 * create. The slot list is the very list passed to slots; addSlot and insertSlot only change that
 * list and do nothing when it was never set. Through the SerializedName annotation, Gson maps
 * Value's mIsUserExtend to the JSON key user.extend.
 */
package com.huawei.draleria.deviceai.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.pluginsdk.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 意图对象实体
 *
 */
public class NlpBean extends Bean {
    /**
     * 意图参数
     */
    protected List<Slot> mSlots;
    /**
     * 意图id
     */
    protected String mIntentId;
    /**
     * 意图名
     */
    protected String mIntentName;
    /**
     * 包名
     */
    protected String mPackageName;
    /**
     * 应用名
     */
    protected String mAppName;
    /**
     * 文字指令.
     */
    protected String mTextCommand;
    /**
     * 搜索类型.
     */
    protected String mSearchType;

    /**
     * 域Id名
     */
    protected String mDomainId;
    /**
     * 域名
     */
    protected String mDomainName;
    /**
     * 子域Id名
     */
    protected String mSubDomainId;
    /**
     * 子域名
     */
    protected String mSubDomainName;

    /**
     * Protected, so only this package and subclasses such as ControlBean can construct an instance
     * directly; all other code goes through Builder.
     */
    protected NlpBean() {}

    /**
     * 向params中添加param
     *
     * @param original 原始参数值
     * @param normal 归一化参数值
     * @param dataType 参数类型
     * @param slotName 参数名
     */
    public void addSlot(String original, String normal, String dataType, String slotName) {
        // A null list means slots was never given to the Builder, and the new slot is silently
        // dropped rather than a list being created. If the list given was immutable, such as
        // Collections.emptyList, add throws UnsupportedOperationException.
        if (mSlots == null) {
            return;
        }
        // The argument order changes here: Slot takes dataType before name, and Value takes
        // original before normal. For example, addSlot("A","a","T","n") appends a slot named n of
        // type T whose one value has name A, oriText A and normalValue a.
        mSlots.add(new Slot(dataType, slotName, new Value(original, normal)));
    }

    /**
     * 在mSlots头部插入slot
     *
     * @param original 原始参数值
     * @param normal 归一化参数值
     * @param dataType 参数类型
     * @param slotName 参数名
     */
    public void insertSlot(String original, String normal, String dataType, String slotName) {
        if (mSlots == null) {
            return;
        }
        // Inserting at index 0 shifts every existing slot one place to the right, so insertSlot
        // puts the newest slot first while addSlot puts it last.
        mSlots.add(0, new Slot(dataType, slotName, new Value(original, normal)));
    }

    public String getAppName() {
        return mAppName;
    }

    public String getIntentName() {
        return mIntentName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取搜索类型.
     *
     * @return 搜索类型.
     */
    public String getSearchType() {
        return mSearchType;
    }

    /**
     * Returns the live list, not a copy, so any change the caller makes shows up in the bean.
     */
    public List<Slot> getSlots() {
        return mSlots;
    }

    /**
     * 获取文字指令.
     *
     * @return 文字指令.
     */
    public String getTextCommand() {
        return mTextCommand;
    }

    public void setIntentName(String intentName) {
        this.mIntentName = intentName;
    }

    public static class Value {
        /**
         * Gson reads and writes this field under the key user.extend. No constructor or setter
         * here sets it, so it stays false unless deserialization sets it.
         */
        @SerializedName("user.extend")
        boolean mIsUserExtend;
        /**
         * 参数值名称，初始为原始参数值
         */
        String mName;
        /**
         * 参数原始值
         */
        String mOriText;
        /**
         * 参数归一化值
         */
        String mNormalValue;

        /**
         * Name and oriText both start as the original text and can later differ through setName or
         * setOriText.
         */
        public Value(String original, String normal) {
            this.mName = original;
            this.mOriText = original;
            this.mNormalValue = normal;
        }

        public String getName() {
            return mName;
        }

        public String getNormalValue() {
            return mNormalValue;
        }

        public String getOriText() {
            return mOriText;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setNormalValue(String mNormalValue) {
            this.mNormalValue = mNormalValue;
        }

        public void setOriText(String mOriText) {
            this.mOriText = mOriText;
        }
    }

    public static class Slot {
        /**
         * 参数名
         */
        String mName;
        /**
         * 参数类型
         */
        String mDataType;
        /**
         * 参数值列表
         */
        List<Value> mValue;

        public Slot(String dataType, String name, Value value) {
            this.mDataType = dataType;
            this.mName = name;
            // An anonymous ArrayList subclass with an initializer block, which yields a mutable
            // one-element list holding the given value, even if that value is null.
            this.mValue = new ArrayList<Value>() {{
                add(value);
            }};
        }

        /**
         * 设置Slot的参数值
         *
         * @param slotValue 参数值
         */
        public void setValue(String slotValue) {
            // Overwrites the name, original text and normalized text of every value with the same
            // string, so after setValue("x") each Value reads x in all three; an empty list is
            // left unchanged.
            for (Value value : mValue) {
                value.setName(slotValue);
                value.setOriText(slotValue);
                value.setNormalValue(slotValue);
            }
        }

        public String getDataType() {
            return mDataType;
        }

        public String getName() {
            return mName;
        }

        public List<Value> getValue() {
            return mValue;
        }
    }

    public static class Builder {
        /**
         * Protected so that a subclass builder such as ControlBean.Builder can replace it with a
         * subclass instance in its constructor; every setter then writes into that instance.
         */
        protected NlpBean mNlpBean = new NlpBean();

        public Builder() {}

        /**
         * 应用名
         *
         * @param appName 应用名
         * @return Builder
         */
        public Builder appName(String appName) {
            mNlpBean.mAppName = appName;
            return this;
        }

        /**
         * 构造NLP 对象
         *
         * @return NlpBean
         */
        public NlpBean create() {
            // Returns the same instance each time, with no copy and no validation; any field not
            // set stays null.
            return mNlpBean;
        }

        /**
         * 领域
         *
         * @param domain 领域
         * @return Builder
         */
        public Builder domain(String domain) {
            // mDomain here and mIntentType in intentType are fields inherited from Bean; the other
            // setters fill NlpBean's own fields.
            mNlpBean.mDomain = domain;
            return this;
        }

        /**
         * 意图所属领域id
         *
         * @param domainId 域id
         * @return Builder
         */
        public Builder domainId(String domainId) {
            mNlpBean.mDomainId = domainId;
            return this;
        }

        /**
         * 意图所属领域
         *
         * @param domainName 领域名
         * @return Builder
         */
        public Builder domainName(String domainName) {
            mNlpBean.mDomainName = domainName;
            return this;
        }

        /**
         * 意图 id
         *
         * @param intentId 意图 id
         * @return Builder
         */
        public Builder intentId(String intentId) {
            mNlpBean.mIntentId = intentId;
            return this;
        }

        /**
         * 意图名英文
         *
         * @param intentName 意图名
         * @return Builder
         */
        public Builder intentName(String intentName) {
            mNlpBean.mIntentName = intentName;
            return this;
        }

        /**
         * 意图类型
         *
         * @param intentType 意图类型
         * @return Builder
         */
        public Builder intentType(String intentType) {
            mNlpBean.mIntentType = intentType;
            return this;
        }

        /**
         * 包名
         *
         * @param packageName 包名
         * @return Builder
         */
        public Builder packageName(String packageName) {
            mNlpBean.mPackageName = packageName;
            return this;
        }

        /**
         * 搜索类型
         *
         * @param searchType 搜索类型
         * @return Builder
         */
        public Builder searchType(String searchType) {
            mNlpBean.mSearchType = searchType;
            return this;
        }

        /**
         * nlp 参数
         *
         * @param slots nlp 参数
         * @return Builder
         */
        public Builder slots(List<Slot> slots) {
            // Stores the list reference itself, and addSlot and insertSlot later change this very
            // list, so it must be mutable and any other holder of it sees those changes.
            mNlpBean.mSlots = slots;
            return this;
        }

        /**
         * 意图所属子领域id
         *
         * @param subDomainId 域id
         * @return Builder
         */
        public Builder subDomainId(String subDomainId) {
            mNlpBean.mSubDomainId = subDomainId;
            return this;
        }

        /**
         * 意图所属子领域
         *
         * @param subDomainName 领域名
         * @return Builder
         */
        public Builder subDomainName(String subDomainName) {
            mNlpBean.mSubDomainName = subDomainName;
            return this;
        }

        /**
         * 文本指令.
         *
         * @param textCommand 文本指令.
         * @return Builder.
         */
        public Builder textCommand(String textCommand) {
            mNlpBean.mTextCommand = textCommand;
            return this;
        }
    }
}
