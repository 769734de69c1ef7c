package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import java.util.List;

/**
 * A recognition result of the device's ASR engine, as JSON: the candidates, best first, each with
 * its text: {"results":[{"word":"..."}]}.
 */
public class AsrResult {
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    /**
     * One candidate.
     */
    public static class Result {
        private String word;

        public String getWord() {
            return word;
        }
    }
}
