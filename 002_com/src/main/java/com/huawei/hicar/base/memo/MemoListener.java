package com.huawei.hicar.base.memo;

import android.os.Bundle;

import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;

/**
 * 备忘录操作结果监听
 *
 */
public interface MemoListener {
    /**
     * 备忘录操作结果
     *
     * @param errType 结果类型，见MemoConstant$MemoErrorType
     * @param bundle 播报内容，可为空
     * @param callback 播报完成后的回调，可为空
     */
    void onResult(@MemoConstant$MemoErrorType int errType, Bundle bundle, DirectiveTtsCallback callback);
}
