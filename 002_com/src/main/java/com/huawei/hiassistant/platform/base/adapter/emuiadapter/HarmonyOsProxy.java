package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

/**
 * 系统代理 for HarmonyOS with the EMUI jar devices. It reads each system service the way ThirdPartyProxy does.
 */
class HarmonyOsProxy extends ThirdPartyProxy {
}
