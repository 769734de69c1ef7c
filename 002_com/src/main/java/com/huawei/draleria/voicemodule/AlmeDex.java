package com.huawei.draleria.voicemodule;

import com.huawei.draleria.base.CarUi;

/**
 * 语音引擎切换制式使用的Ui
 *
 */
public class AlmeDex extends CarUi {
    /**
     * Starting this UI sets up the car voice views; destroying it releases them.
     */
    @Override
    public void start() {
        VoiceEngine.getInstance().releaseSimplexViews();
    }

    @Override
    public void destroy() {
        VoiceEngine.getInstance().releaseAlmeDexViews();
    }
}
