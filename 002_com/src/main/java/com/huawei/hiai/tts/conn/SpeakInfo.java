/*
 * Immutable pairing of a speak type with its string, which holds text, an audio URL or an audio
 * file depending on the type.
 */
package com.huawei.hiai.tts.conn;

public class SpeakInfo {
    private final SpeakType speakType;
    private final String speakText;

    public SpeakInfo(SpeakType speakType, String speakText) {
        this.speakType = speakType;
        this.speakText = speakText;
    }

    public String getSpeakText() {
        return speakText;
    }

    public SpeakType getSpeakType() {
        return speakType;
    }

    public enum SpeakType {
        TEXT,
        AUDIO_URL,
        AUDIO_FILE,
    }
}
