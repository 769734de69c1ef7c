package com.huawei.draleria.base.voice;

import android.os.Bundle;

/**
 * 车控指令的结果回调
 *
 */
public interface CarControlDirectiveListener {
    /**
     * 提供给上层指令处理的回调
     *
     * @param result 处理结果
     * @param bundle 处理结果对象，可能为null
     */
    void onResult(int result, Bundle bundle);
}
