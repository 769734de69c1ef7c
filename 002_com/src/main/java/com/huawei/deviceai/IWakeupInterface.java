package com.huawei.deviceai;

import android.content.Intent;

/**
 *  Wakeup Interface
 *
 */
public interface IWakeupInterface {

    /**
     *  Initialize wakeup
     *
     * @param bundle: Wake up the caller's context Bundle
     * @param wakeupListener: Wake up the callback after Listener
     */
    void initWakeupEngine(Intent bundle, IDeviceAiWakeupListener wakeupListener);

    /**
     *  wakeup recycle
     */
    void recycleWakeupEngine();

    /**
     *  upload update words
     *
     *  @param tone the language of update words
     *  @param wakeupWords the wakeupWords
     *  Wakeup words format: ["wakeupWords1", "wakeupWords2", "wakeupWords3"]
     *  If only one wake-up word is uploaded,
     *  in the format of ["wakeupWords1"].
     */
    void uploadWakeupWords(final String tone, final String wakeupWords);
}
