/*
 * Replays a cached full-duplex recognize event for its session on the stored ability interface,
 * skipping it when none is set.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task;

/**
 * 发送识别事件任务
 *
 */
public class RecognizeEventTask extends AbstractCachedTask {

    @Override
    public boolean execute() {
        if (recognizeAbilityInterface != null) {
            recognizeAbilityInterface.sendFullDuplexRecognizeEvent(session);
        }
        return true;
    }
}
