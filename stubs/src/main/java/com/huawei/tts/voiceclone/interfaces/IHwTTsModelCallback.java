/*
 * Stand-in for the maker's voice-clone speech service: the events of voice model tasks. Values
 * whose types the service defines are passed as objects.
 */
package com.huawei.tts.voiceclone.interfaces;

import android.content.Intent;

/**
 * Voice model task events.
 */
public interface IHwTTsModelCallback {
    void onModelLoad(int code, String message);

    void onModelUnload(int code, String message);

    void onModelUpdate(int code, String message);

    void onModelDelete(int code, String message);

    void onModelQuery(int code, String message, Object modelInfo);

    void onModelGetCorpus(int code, String message, Object corpus);

    void onModelInvite(int code, String message, Object inviteId, Object inviteCode, Object inviteTime);

    void onTaskCreate(int code, String message, Object taskId, Object taskInfo);

    void onTaskCommit(int code, String message, Intent intent);

    void onEnhanceTaskCommit(int code, String message, Intent intent);

    void onNoiseDetect(int code, String message);

    void onNoiseDetectResult(int code, String message);

    void onRecording(int code, String message);

    void onRecordingResult(int code, String message);
}
