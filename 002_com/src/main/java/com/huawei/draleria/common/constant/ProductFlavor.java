/*
 * Lists the build flavors, each tied to a string name that getValue reads, and looks a flavor up
 * from that name.
 */
package com.huawei.draleria.common.constant;

import java.util.Arrays;
import java.util.Optional;

public enum ProductFlavor {
    /**
     * HiCar集成在手机内的版本
     */
    HW_ROM_INTEGRATED("hwRomIntegrated"),
    /**
     * 手机安装仓库版本
     */
    HW_MARKET_RELEASE("hwMarketRelease"),
    /**
     * SuperHiCar集成在手机内的版本
     */
    SUPER_HW_ROM_INTEGRATED("superHwRomIntegrated"),
    /**
     * SuperHiCar推送仓库版本
     */
    SUPER_HW_MARKET_RELEASE("superHwMarketRelease"),
    /**
     * 测试版本
     */
    BETA("beta");

    private final String mValue;

    ProductFlavor(String value) {
        mValue = value;
    }

    /**
     * Case-sensitive exact match that returns the first hit; "beta" gives BETA, while "Beta" or
     * null gives empty.
     */
    public Optional<ProductFlavor> fromValue(String value) {
        return Arrays.stream(ProductFlavor.values()).filter(v -> v.mValue.equals(value)).findFirst();
    }

    public String getValue() {
        return mValue;
    }
}
