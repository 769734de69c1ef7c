package com.huawei.hicar.mdmp.cardata.evlebex.interfaces;

/**
 * 车机蓝牙通话接口
 */
public interface IEvleBex {
    /**
     * 车机是否支持虚拟电话
     *
     * @return ture 支持 false 不支持
     */
    default boolean isSupportVirtualModem() {
        // Implementations that do not override this report no virtual modem support.
        return false;
    }

    /**
     * 查询车机是否支持虚拟电话
     */
    default void querySupportVirtualModem() {
    }

    /**
     * 设置手机通话通知是否显示
     *
     * @param showNotification true:显示 false：隐藏
     */
    default void reshowCallNotification(boolean showNotification) {
    }

    /**
     * 隐藏通话通知
     */
    default void hideCallNotification() {
    }

    /**
     * 是否支持语音助手、截图、手机投屏按钮功能
     *
     * @return ture 支持 false 不支持
     */
    default boolean isEnableVoiceAndCapsule() {
        // Implementations that do not override this keep these buttons enabled.
        return true;
    }
}
