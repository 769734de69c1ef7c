package com.huawei.draleria.ecoservices.opencapability.response;

import android.os.Bundle;

/**
 * 能力网关输出类型
 *
 */
public interface CapabilityResponse {
    /**
     * bundle转换
     *
     * @return Bundle
     */
    Bundle toBundle();
}
