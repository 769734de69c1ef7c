package com.huawei.hiassistant.platform.base.module.ability;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 伪管理能力代理: stands in until the ability connector registers the real manage ability. Every
 * method only logs at error level.
 */
public class PseudoManageAbilityProxy implements ManageAbilityInterface {
    @Override
    public void initConnector() {
        KitLog.error("PseudoManageAbilityProxy", "initConnector: unexpected method call");
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoManageAbilityProxy", "destroy: unexpected method call");
    }
}
