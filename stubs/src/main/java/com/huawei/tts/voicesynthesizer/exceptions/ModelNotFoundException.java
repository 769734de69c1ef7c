/*
 * Stand-in for the maker's local speech-synthesis engine: its voice model is not on this device.
 */
package com.huawei.tts.voicesynthesizer.exceptions;

/**
 * No voice model.
 */
public class ModelNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public ModelNotFoundException(String message) {
        super(message);
    }
}
