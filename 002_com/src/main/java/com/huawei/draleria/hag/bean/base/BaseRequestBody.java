/*
 * Combines the three sections of a standard request (endpoint, header and inquire) under their
 * JSON keys. It inherits toJson, so the assembled body serializes as one object. Builders such as
 * HotelRequestBodyBuilder supply each section, and any section never set stays null.
 */
package com.huawei.draleria.hag.bean.base;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.hag.bean.HagRequestBody;

/**
 * 基础请求参数的class类。
 *
 */
public class BaseRequestBody extends HagRequestBody {
    @SerializedName("endpoint")
    private BaseEndpoint mEndpoint;

    @SerializedName("header")
    private BaseHeader mHeader;

    @SerializedName("inquire")
    private BaseInquire mInquire;

    public BaseEndpoint getEndpoint() {
        return mEndpoint;
    }

    public BaseHeader getHeader() {
        return mHeader;
    }

    public BaseInquire getInquire() {
        return mInquire;
    }

    /**
     * 设置endpoint值
     *
     * @param endpoint 参数值
     */
    public void setEndpoint(BaseEndpoint endpoint) {
        mEndpoint = endpoint;
    }

    /**
     * 设置header值
     *
     * @param header header
     */
    public void setHeader(BaseHeader header) {
        mHeader = header;
    }

    /**
     * 设置inquire值
     *
     * @param inquire 请求参数
     */
    public void setInquire(BaseInquire inquire) {
        mInquire = inquire;
    }
}
