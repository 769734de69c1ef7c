package com.huawei.draleria.hag.bean.base;

import android.os.Build;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;

import java.util.Locale;

/**
 * Builds a hag request body part by part: endpoint, header and inquire. Subclasses supply each
 * part and the body that the parts are set on.
 */
public abstract class BaseAbstractRequestBodyBuilder {
    private BaseRequestBody mRequestBody;

    protected abstract BaseEndpoint buildEndpoint();

    protected abstract BaseEndpoint buildEndpointWithLocation(LocationBean location);

    protected abstract BaseHeader buildHeader();

    protected abstract BaseInquire buildInquire();

    protected abstract BaseInquire buildInquire(RecommendRequestParams requestParams);

    protected abstract BaseInquire buildInquireWithCityCode(String cityCode);

    /**
     * 获取请求体
     *
     * @return 请求体
     */
    public abstract BaseRequestBody getRequestBody();

    protected void setRequestBody(BaseRequestBody requestBody) {
        mRequestBody = requestBody;
    }

    /**
     * Endpoint of this phone: country and locale of the device, and its model and system version.
     *
     * @return endpoint
     */
    protected BaseEndpoint buildDefaultEndpoint() {
        BaseEndpointDevice device = new BaseEndpointDevice();
        device.setPhoneType(Build.MODEL);
        device.setSysVer(Build.VERSION.RELEASE);
        device.setMinApiLevel(Build.VERSION.SDK_INT);
        BaseEndpoint endpoint = new BaseEndpoint();
        endpoint.setCountryCode(Locale.getDefault().getCountry());
        endpoint.setLocale(Locale.getDefault().toLanguageTag());
        endpoint.setDevice(device);
        return endpoint;
    }

    private BaseRequestBody body() {
        BaseRequestBody body = getRequestBody();
        return body != null ? body : mRequestBody;
    }

    /**
     * 设置默认endpoint
     */
    public void buildBodyEndpoint() {
        body().setEndpoint(buildEndpoint());
    }

    /**
     * 设置带位置信息的endpoint
     *
     * @param location 位置
     */
    public void buildBodyEndpoint(LocationBean location) {
        body().setEndpoint(buildEndpointWithLocation(location));
    }

    /**
     * 设置header
     */
    public void buildBodyHeader() {
        body().setHeader(buildHeader());
    }

    /**
     * 设置inquire
     */
    public void buildBodyInquire() {
        body().setInquire(buildInquire());
    }

    /**
     * 设置带城市码的inquire
     *
     * @param cityCode 城市码
     */
    public void buildBodyInquire(String cityCode) {
        body().setInquire(buildInquireWithCityCode(cityCode));
    }

    /**
     * 设置带查询参数的inquire
     *
     * @param requestParams 查询参数
     */
    public void buildBodyInquire(RecommendRequestParams requestParams) {
        body().setInquire(buildInquire(requestParams));
    }
}
