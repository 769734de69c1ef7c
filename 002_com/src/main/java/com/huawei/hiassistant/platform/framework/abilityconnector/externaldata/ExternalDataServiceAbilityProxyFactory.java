/*
 * Returns the real proxy only when the awareness client class is present and com.huawei.hiai is
 * installed. Otherwise it returns the pseudo proxy, so callers always get an implementation.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import com.huawei.hiassistant.platform.base.module.ability.ExternalDataServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.module.ability.PseudoExternalDataServiceAbilityProxy;
import com.huawei.hiassistant.platform.base.util.PluginUtil;

public class ExternalDataServiceAbilityProxyFactory {
    private final static String HIAI_PKG_NAME = "com.huawei.hiai";

    public static ExternalDataServiceAbilityInterface createDataService() {
        return PluginUtil.hasClass("com.huawei.hiai.awareness.client.AwarenessManager")
                && PluginUtil.checkAppExist(HIAI_PKG_NAME) ? new ExternalDataServiceAbilityProxy()
                : new PseudoExternalDataServiceAbilityProxy();
    }

    /**
     * Private, so the class is used only through createDataService.
     */
    private ExternalDataServiceAbilityProxyFactory() {

    }
}
