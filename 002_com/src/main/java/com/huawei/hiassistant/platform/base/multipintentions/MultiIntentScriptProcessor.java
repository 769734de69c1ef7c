package com.huawei.hiassistant.platform.base.multipintentions;

/**
 * Processor for an utterance of more than two intents: an intent whose text was already spoken in
 * the sequence speaks nothing.
 */
public class MultiIntentScriptProcessor extends BaseScriptProcessor {
    @Override
    public String process(String intentName, String intentId, String result, String oriSpeakText, int index) {
        String newSpeakText = interrupt(oriSpeakText) ? "" : oriSpeakText;
        cacheMultiIntentInfo(new MultiIntentInfo(String.valueOf(index), intentName, intentId, result, oriSpeakText));
        return newSpeakText;
    }
}
