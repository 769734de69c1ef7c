package com.huawei.decision;

/**
 * Told when a call to the decision service gets no result in time.
 */
public interface TimeoutCallback {
    /**
     * The call timed out; no result follows.
     */
    void onTimeout();
}
