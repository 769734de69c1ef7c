package com.huawei.draleria.base.voice;

import android.os.Bundle;

import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;

/**
 * 音量控制指令的结果回调
 *
 */
public interface VolumeControlListener {
    /**
     * 提供给上层指令处理的回调
     *
     * @param result 处理结果
     * @param bundle 处理结果对象，可带 responseText
     * @param callback 上层播报完成后执行的回调，可能为null
     */
    void onResult(int result, Bundle bundle, DirectiveTtsCallback callback);
}
