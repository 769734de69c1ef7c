package com.huawei.draleria.base.voice.media;

/**
 * 供需要进行播报的指令结果数据使用
 *
 */

public interface DirectiveTtsCallback {

    /**
     * 上层处理完tts播放的回调
     */
    void onTtsComplete();
}
