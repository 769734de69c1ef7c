/*
 * Picks the implementation at runtime: a new FaAbilityProxy when PluginUtil.hasClass reports
 * either local-ability class, otherwise a new PseudoFaAbilityProxy. Each call builds a fresh
 * instance.
 */
package com.huawei.hiassistant.platform.base.fa;

import com.huawei.hiassistant.platform.base.util.PluginUtil;

/**
 * Fa Ability Proxy Factory(工厂决定返回包裹和真实调用)
 */
public class FaAbilityProxyFactory {
    private FaAbilityProxyFactory() {
    }

    public static FaAbilityInterface getFaAbility() {
        if (!(PluginUtil.hasClass("com.huawei.ohos.localability.AbilityUtils")
                || PluginUtil.hasClass("com.huawei.ohos.localability.BundleAdapter"))) {
            return new PseudoFaAbilityProxy();
        } else {
            return new FaAbilityProxy();
        }
    }
}
