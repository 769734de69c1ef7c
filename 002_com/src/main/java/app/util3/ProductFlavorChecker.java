/*
 * Both methods evaluate the same test: true when any of four ProductFlavor constants carries the
 * plugin flavor string, so the answer depends only on those constants' values.
 */
package app.util3;

import com.huawei.draleria.base.constant.ProductFlavor;

public final class ProductFlavorChecker {
    /**
     * 超级互联  华为市场
     *
     * @return 如果当前是超级互联包则返回true
     */
    public static boolean isSuperHwMarketBuild() {
        // The literal is on the left, so a null getValue gives false for that term instead of
        // throwing.
        return "superHwMarketPlugin".equals(ProductFlavor.SUPER_HW_MARKET_RELEASE.getValue())
            || "superHwMarketPlugin".equals(ProductFlavor.SUPER_HW_MARKET_PLUGIN.getValue())
            || "superHwMarketPlugin".equals(ProductFlavor.BETA.getValue())
            || "superHwMarketPlugin".equals(ProductFlavor.SUPER_HONOR_MARKET.getValue());
    }

    /**
     * @return 如果当前是超级互联包则返回true
     */
    public static boolean isSuperHwMarketVariant() {
        // Same four comparisons as isSuperHwMarketBuild, so both methods always agree.
        return "superHwMarketPlugin".equals(ProductFlavor.SUPER_HW_MARKET_RELEASE.getValue())
            || "superHwMarketPlugin".equals(ProductFlavor.SUPER_HW_MARKET_PLUGIN.getValue())
            || "superHwMarketPlugin".equals(ProductFlavor.BETA.getValue())
            || "superHwMarketPlugin".equals(ProductFlavor.SUPER_HONOR_MARKET.getValue());
    }
}
