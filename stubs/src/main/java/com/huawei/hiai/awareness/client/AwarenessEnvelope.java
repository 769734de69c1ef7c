/*
 * Stand-in for the maker's context-awareness SDK: a named bundle of arguments passed to and from
 * the awareness service.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * A name with its arguments.
 */
public class AwarenessEnvelope {
    private final String name;

    private final Bundle args = new Bundle();

    AwarenessEnvelope(String name) {
        this.name = name;
    }

    /**
     * Creates an envelope of that name.
     *
     * @param name the name
     * @return the envelope
     */
    public static AwarenessEnvelope create(String name) {
        return new AwarenessEnvelope(name);
    }

    public AwarenessEnvelope putArg(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Bundle getArgs() {
        return args;
    }
}
