package com.huawei.perception.reasoning;

import android.os.Bundle;

import com.huawei.perception.sdk.IPerceptionCallBack;

import java.util.List;

/**
 * What a running story tells the business agent (BusinessAgent.getCallback()): spoken text, the final reply or
 * outcome, the reasoning results and page bundles, and the end of the job.
 */
public interface AgentCallback {
    /**
     * The final reply of the job; the agent dispatches the next request after it.
     *
     * @param responseText the reply
     * @param isAddStop whether the dialogue stops after it
     * @param callback called when the reply has been spoken, may be null
     */
    void sendResponse(String responseText, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 callback);

    /**
     * The final outcome of the job; the agent dispatches the next request after it.
     *
     * @param responseText the outcome text
     * @param isAddStop whether the dialogue stops after it
     * @param callback called when the text has been spoken, may be null
     */
    void sendOutcome(String responseText, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 callback);

    /**
     * Text spoken when the job is cancelled.
     *
     * @param ttsText the text
     * @param isAddStop whether the dialogue stops after it
     * @param callback called when the text has been spoken, may be null
     */
    void sendTts(String ttsText, boolean isAddStop, IPerceptionCallBack.TtsCompleteCallback2 callback);

    /**
     * The reasoning results of the job.
     *
     * @param searchMapType the result code of the reasoning
     * @param reasoningResults the addresses found, null on failure
     * @param outcome the package of the page they come from
     */
    void onResult(int searchMapType, List<ReasoningResult> reasoningResults, String outcome);

    /**
     * Text spoken while the job runs.
     *
     * @param tts the text
     * @param callback called when the text has been spoken, may be null
     */
    void speakTts(String tts, IPerceptionCallBack.TtsCompleteCallback2 callback);

    /**
     * A page notice of the job.
     *
     * @param bundle the notice
     */
    void onBundle(Bundle bundle);

    /**
     * The job has ended.
     */
    void notifyEnd();
}
