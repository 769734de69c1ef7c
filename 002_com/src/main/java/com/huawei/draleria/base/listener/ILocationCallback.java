/*
 * Delivers a location lookup as a LocationBean on success or an int error code.
 */
package com.huawei.draleria.base.listener;

import com.huawei.draleria.base.entity.LocationBean;

/**
 * 获取定位信息回调
 *
 */
public interface ILocationCallback {

    void onLocationSuccess(LocationBean locationBean);

    void onLocationFail(int errCode);
}
