/*
 * Holds one characteristic of a device service as Gson reads it from JSON, using the keys "id",
 * "type", "method", "format", "showType", "desc", "value" and "isShow". The button state, service
 * id, select position, integer value and small-icon flag have no @SerializedName key. They keep
 * their Java defaults (0, null, false) unless a setter changes them. IotCarDetailActivity lays
 * characteristics out in a grid by showType and asks ZalriVexUtil for a characteristic's selected
 * value to decide whether a switch is on.
 */
package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能卡片特征信息
 *
 */
public class ZalriVexCharacteristicBean {
    /**
     * 平台id
     */
    @SerializedName("id")
    private String mId;

    /**
     * 类型
     *
     */
    @SerializedName("type")
    private String mType;


    /**
     * 平台方法
     */
    @SerializedName("method")
    private String mMethod;


    /**
     * 数据格式
     */
    @SerializedName("format")
    private String mFormat;


    /**
     * 不同的展示卡片类型
     */
    @SerializedName("showType")
    private int mShowType;

    /**
     * 平台描述
     */
    @SerializedName("desc")
    private ZalriVexDescBean mDesc;

    /**
     * value列表
     */
    @SerializedName("value")
    private List<ZalriVexValueBean> mValue;

    /**
     * 按钮状态
     */
    private int mButtonState;

    /**
     * 服务的id，比如 switch
     */
    private String mServiceId;


    /**
     * 选择的位置
     */
    private int mSelectPos;

    /**
     * 整型值
     */
    private int mValueInt;
    /**
     * Display-level entries from the "isShow" key. There is no setter, and the getter returns null
     * when the key is absent.
     */
    @SerializedName("isShow")
    private List<ZalriVexShowBean> mShow;

    /**
     * 是否用小图标
     */
    private boolean mIsUseSmallIcon;

    public ZalriVexCharacteristicBean() {}

    public int getButtonState() {
        return this.mButtonState;
    }

    public ZalriVexDescBean getDesc() {
        return this.mDesc;
    }

    public String getFormat() {
        return this.mFormat;
    }

    public String getId() {
        return this.mId;
    }

    public String getMethod() {
        return this.mMethod;
    }

    public int getSelectPos() {
        return this.mSelectPos;
    }

    public String getServiceId() {
        return this.mServiceId;
    }

    public List<ZalriVexShowBean> getShow() {
        return this.mShow;
    }

    /**
     * The detail grid gives an item with showType 2 one of its two columns, and any other value
     * the full row.
     */
    public int getShowType() {
        return this.mShowType;
    }

    public String getType() {
        return this.mType;
    }

    /**
     * Replaces a missing list with an empty one stored in the field, so callers never get null and
     * every call after the first returns that same list.
     */
    public List<ZalriVexValueBean> getValue() {
        if (this.mValue == null) {
            this.mValue = new ArrayList<>(0);
        }
        return this.mValue;
    }

    public int getValueInt() {
        return this.mValueInt;
    }

    public boolean isUseSmallIcon() {
        return this.mIsUseSmallIcon;
    }

    public void setButtonState(int state) {
        this.mButtonState = state;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public void setSelectPos(int pos) {
        this.mSelectPos = pos;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public void setShowType(int showType) {
        this.mShowType = showType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setValueInt(int valueInt) {
        this.mValueInt = valueInt;
    }
}
