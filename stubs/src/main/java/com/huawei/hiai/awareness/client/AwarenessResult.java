/*
 * Stand-in for the maker's context-awareness SDK: the result of one dispatched request.
 */
package com.huawei.hiai.awareness.client;

/**
 * Whether a request was accepted, with a note on what was done.
 */
public class AwarenessResult {
    private final boolean successful;

    private final String extra;

    AwarenessResult(boolean successful, String extra) {
        this.successful = successful;
        this.extra = extra;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getExtra() {
        return extra;
    }
}
