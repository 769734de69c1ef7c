package com.huawei.hiassistant.platform.base.adapter.emuiadapter;

/**
 * 系统代理 for Honor devices. It reads each system service the way ThirdPartyProxy does.
 */
class HonorProxy extends ThirdPartyProxy {
}
