/*
 * Maps four build flavor constants to their flavor name strings.
 */
package com.huawei.draleria.base.constant;

import java.util.Arrays;
import java.util.Optional;

/**
 * 产品包
 *
 */
public enum ProductFlavor {
    SUPER_HW_MARKET_RELEASE("superHwMarketRelease"),
    SUPER_HW_MARKET_PLUGIN("superHwMarketPlugin"),
    BETA("beta"),
    SUPER_HONOR_MARKET("superHonorMarket");

    final private String mValue;

    ProductFlavor(String value) {
        this.mValue = value;
    }

    /**
     * An instance method, so it must be called on some constant. It scans values() in declaration
     * order and returns the first exact, case-sensitive match, or empty for unknown values or
     * null.
     */
    public Optional<ProductFlavor> fromValue(String needValue) {
        return Arrays.stream(ProductFlavor.values()).filter(item -> item.mValue.equals(needValue)).findFirst();
    }

    public String getValue() {
        return mValue;
    }
}
