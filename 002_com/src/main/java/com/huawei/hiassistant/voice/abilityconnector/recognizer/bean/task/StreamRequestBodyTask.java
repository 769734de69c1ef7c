/*
 * Replays a cached full-duplex StreamRequestBody event, passing the stored session and intent to
 * the ability interface if one is set, and always reports true.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task;

import android.content.Intent;

/**
 * 发送StreamRequestBody任务
 *
 */
public class StreamRequestBodyTask extends AbstractCachedTask {
    /**
     * intent
     */
    private Intent intent;

    @Override
    public boolean execute() {
        if (recognizeAbilityInterface != null) {
            recognizeAbilityInterface.sendFullDuplexStreamRequestBodyEvent(session, intent);
        }
        return true;
    }

    /**
     * 设置intent
     *
     * @param requestIntent requestIntent
     * @return StreamRequestBodyTask
     */
    public StreamRequestBodyTask setIntent(Intent requestIntent) {
        // Returns this so it can be chained with the session and interface setters.
        intent = requestIntent;
        return this;
    }
}
