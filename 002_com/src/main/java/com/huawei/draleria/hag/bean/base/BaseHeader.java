package com.huawei.draleria.hag.bean.base;

import com.google.gson.annotations.SerializedName;

/**
 * Header of a hag request body, for example type "IntentRequest".
 */
public class BaseHeader {
    @SerializedName("type")
    private String mType;

    public String getType() {
        return mType;
    }

    /**
     * 设置请求类型
     *
     * @param type 请求类型
     */
    public void setType(String type) {
        mType = type;
    }
}
