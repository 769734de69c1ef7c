package com.huawei.hiassistant.platform.base.hiaiplugin.asr;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.ability.AbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;
import java.util.Optional;

/**
 * checkFeatures returns an Optional<Bundle> rather than a boolean, so callers must handle an empty
 * result as well as a present Bundle.
 */
public interface HiaiAsrAbilityInterface extends AbilityInterface {
    /**
     * VAD策略类型
     */
    enum VadAdapt {
        /**
         * The chosen strategy is passed to vadAdapt together with endRangeInMills, which gives how
         * long that strategy lasts.
         */
        STOP,
        DELAY
    }
    /**
     * 初始化ASR引擎
     */
    void initAsrEngine();

    /**
     * 写入音频
     *
     * @param data 音频数据源，内容为byte数组
     */
    void writeAudio(byte[] data);

    /**
     * start recognize
     *
     * @param session    会话信息Session
     * @param intent     工作模式
     */
    void startRecognize(Session session, Intent intent);

    /**
     * stop recognize
     */
    void stopRecognize();

    /**
     * cancel recognize
     */
    void cancelRecognize();

     /**
     * vad adapt
     *
     * @param vadAdapt  vad策略
     * @param endRangeInMills vad策略类型的持续时间
     */
    void vadAdapt(VadAdapt vadAdapt, int endRangeInMills);

    /**
     *  update hotwords key:session
     *
     *  @param session 会话信息
     *  @param hotword 热词
     */
    default void updateHotWords(Session session, String hotword) {
        // The default only logs, so an engine that does not override this ignores hotword updates
        // without any error.
        KitLog.info("HiaiAsrAbilityInterface", "updateHotWords");
    }

    /**
     * 更新lexicon.
     *
     * @param resultLexiconList lexicon列表
     */
    void updateLexicon(List<String> resultLexiconList);


    /**
     * 检查参数
     *
     * @param inParams 参数
     * @return 是否符合参数
     */
    Optional<Bundle> checkFeatures(Bundle inParams);
}
