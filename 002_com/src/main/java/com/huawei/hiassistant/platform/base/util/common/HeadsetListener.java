package com.huawei.hiassistant.platform.base.util.common;

/**
 * Hears whether the audio connection (SCO) to a Bluetooth headset came up.
 */
public interface HeadsetListener {
    /**
     * The SCO connection changed.
     *
     * @param isScoSuccess whether it is connected
     */
    void onNotifyHeadsetScoStateChanged(boolean isScoSuccess);
}
