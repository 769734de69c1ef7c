package com.huawei.draleria.base.router;

import android.content.Context;
import android.content.Intent;

/**
 * 分屏接口类
 *
 */
public interface ISplitScreenRouterProvider {
    /**
     * 按需切换到当前导航应用
     */
    default void switchToCurrentNavAppIfNeed() {
    }

    /**
     * 发送语音关闭应用的通知。
     *
     * @param extras 通知内容
     */
    default void sendVoiceCloseAppNotify(String extras) {
    }

    /**
     * 判断当前手机是否支持自动分屏
     *
     * @return true 支持自动分屏
     */
    default boolean isCurrentRomSupportAutoSplit() {
        // Without an override, auto split is reported as unsupported, so callers take the
        // non-split path. The void defaults in this interface do nothing.
        return false;
    }

    /**
     * 拉起三方app
     *
     * @param context context
     * @param intent  intent
     */
    default void openThirdApp(Context context, Intent intent) {
    }

    /**
     * 拉起三方app
     *
     * @param context  context
     * @param intent   intent
     * @param isVoiceCall isVoiceCall
     */
    default void openThirdApp(Context context, Intent intent, boolean isVoiceCall) {
    }
}
