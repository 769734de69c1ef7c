/*
 * Receives the agent's output, each call tagged with the source type of the request being served.
 * onStart, onTts and onCancel default to doing nothing. The other four methods must be
 * implemented. The callback arguments let the agent's caller learn when speech has finished.
 */
package com.huawei.perception.reasoning;

import android.os.Bundle;

import com.huawei.perception.sdk.IPerceptionCallBack;

import java.util.List;

public interface BusinessListener {
    default void onStart(String sourceType) {
    }

    void onResult(String sourceType, int searchMapType, List<ReasoningResult> reasoningResults, String outcome,
            int requestSearchMapType);

    void onResponse(String sourceType, String responseText, boolean isAddStop,
            IPerceptionCallBack.TtsCompleteCallback2 callback);

    default void onTts(String sourceType, String ttsText, IPerceptionCallBack.TtsCompleteCallback2 callback) {
    }

    void onFinish(String sourceType, String responseText, boolean isAddStop,
            IPerceptionCallBack.TtsCompleteCallback2 callback);

    void onBundle(String sourceType, Bundle bundle);

    default void onCancel(String sourceType, String ttsText, boolean isAddStop,
            IPerceptionCallBack.TtsCompleteCallback2 callback) {
    }
}
