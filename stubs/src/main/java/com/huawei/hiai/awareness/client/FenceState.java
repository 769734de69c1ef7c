/*
 * Stand-in for the maker's context-awareness SDK: the state of a fence when it fires.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * The current state of a fence (1 when its condition holds) and the values of the change.
 */
public class FenceState {
    private final String identifier;

    private final int currentState;

    private final transient Bundle extras;

    FenceState(String identifier, int currentState, Bundle extras) {
        this.identifier = identifier;
        this.currentState = currentState;
        this.extras = extras;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getCurrentState() {
        return currentState;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Reads a value of the change.
     *
     * @param key the key
     * @return the value, or null
     */
    public String getString(String key) {
        return extras == null ? null : extras.getString(key);
    }
}
