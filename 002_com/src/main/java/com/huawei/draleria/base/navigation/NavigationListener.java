package com.huawei.draleria.base.navigation;

import android.os.Bundle;

import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;

/**
 * 导航指令的执行结果回调
 *
 */
public interface NavigationListener {
    /**
     * 提供给上层指令处理的回调
     *
     * @param result 处理结果，0为成功
     * @param bundle 处理结果对象，可能为null
     * @param callback 上层播报完成后执行的回调，可能为null
     */
    void onResult(int result, Bundle bundle, DirectiveTtsCallback callback);
}
