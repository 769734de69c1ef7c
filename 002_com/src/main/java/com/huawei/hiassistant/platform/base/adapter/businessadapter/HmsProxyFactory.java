package com.huawei.hiassistant.platform.base.adapter.businessadapter;

import com.huawei.hiassistant.platform.base.util.HmsDelegateUtil;

/**
 * Gives the sign-in delegate through which the platform asks for the account's login state and
 * access info.
 */
public class HmsProxyFactory {
    private HmsProxyFactory() {
    }

    /**
     * 获取帐号代理类
     *
     * @return the sign-in delegate, one for the process
     */
    public static HmsDelegateUtil getHmsDelegateProxy() {
        return HmsDelegateUtil.getInstance();
    }
}
