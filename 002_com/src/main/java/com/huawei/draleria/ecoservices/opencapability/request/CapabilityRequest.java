package com.huawei.draleria.ecoservices.opencapability.request;

import android.os.Bundle;

/**
 * 输入请求接口
 *
 */
public interface CapabilityRequest {
    /**
     * 初始化参数
     *
     * @param bundle bundle
     */
    void initRequest(Bundle bundle);
}
