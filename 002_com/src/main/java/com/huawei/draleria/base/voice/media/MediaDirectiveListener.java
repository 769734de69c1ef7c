package com.huawei.draleria.base.voice.media;

import android.os.Bundle;

/**
 * MediaDirectiveListener.java
 * 供需要要处理指令结果数据使用
 *
 */
public interface MediaDirectiveListener {

    /**
     * 提供给上层指令处理的回调
     * @param result 处理结果
     * @param bundle 处理结果对象
     * @param tasks 回调给上层，上层处理完指令处理后的回调
     * @param directiveData 从服务端下发的原始json字符串，可能为null，尽量不要使用
     */
    void onResult(@MediaConstant$MediaErrorType int result, Bundle bundle, DirectiveTtsCallback tasks,
            String directiveData);
}
