package com.huawei.hiassistant.platform.base.multipintentions;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;

/**
 * Rewrites what is spoken for each intent of an utterance that holds several, so the answers do
 * not repeat one another, and reports the sequence at its end.
 */
public interface ScriptProcessorInterface {
    /**
     * Starts a sequence.
     *
     * @param session the session of the utterance
     * @param totalIndex how many intents it holds
     */
    void init(Session session, int totalIndex);

    /**
     * Whether a sequence is started.
     *
     * @return true once init ran, until destroy
     */
    boolean isInit();

    /**
     * The text to speak for one intent of the sequence.
     *
     * @param intentName the intent's name
     * @param intentId the intent's id
     * @param result how the intent ran
     * @param oriSpeakText the text it would speak
     * @param index its place in the sequence, from 1
     * @return the text to speak, empty to speak nothing
     */
    String process(String intentName, String intentId, String result, String oriSpeakText, int index);

    /**
     * Reports the sequence and ends it.
     */
    void destroy();
}
