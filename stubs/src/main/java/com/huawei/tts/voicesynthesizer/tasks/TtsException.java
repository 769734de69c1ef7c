/*
 * Stand-in for the maker's local speech-synthesis engine: a synthesis failure with its code and a
 * tip for the user.
 */
package com.huawei.tts.voicesynthesizer.tasks;

/**
 * A synthesis failure.
 */
public class TtsException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public TtsException(int errorCode, String tip) {
        super(tip);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getTip() {
        return getMessage();
    }
}
