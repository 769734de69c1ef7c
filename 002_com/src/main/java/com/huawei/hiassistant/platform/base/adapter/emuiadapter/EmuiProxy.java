package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

/**
 * 系统代理 for EMUI devices. It reads each system service the way ThirdPartyProxy does.
 */
class EmuiProxy extends ThirdPartyProxy {
}
