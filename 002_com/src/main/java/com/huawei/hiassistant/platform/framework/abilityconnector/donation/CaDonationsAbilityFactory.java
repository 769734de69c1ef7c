/*
 * Picks the donation ability implementation at runtime by probing for the awareness SDK class and
 * the com.huawei.hiai app, so callers always get an object that implements the donation interface,
 * whichever way the probe goes.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.donation;

import com.huawei.hiassistant.platform.base.module.ability.CaDonationsServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.PseudoCaDonationsServiceAbilityProxy;
import com.huawei.hiassistant.platform.base.util.PluginUtil;

/**
 * CA数据捐献能力工厂
 */
public class CaDonationsAbilityFactory {
    /**
     * 创建CA数据捐献能力，感知服务不可用时返回空实现
     *
     * @return CA数据捐献能力实例
     */
    public static CaDonationsServiceAbilityInterface createDonationAbility() {
        // Both conditions must hold: the class must be loadable and the app installed; if either
        // check fails, the pseudo proxy is returned.
        if (PluginUtil.hasClass("com.huawei.hiai.awareness.dataaccess.AwarenessClient")
                && PluginUtil.checkAppExist("com.huawei.hiai")) {
            // This proxy uses AwarenessClient directly, so it is created only once the class check
            // has passed.
            return new CaDonationsServiceAbilityProxy();
        }
        return new PseudoCaDonationsServiceAbilityProxy();
    }
}
