/*
 * Stand-in for the maker's context-awareness SDK: a snapshot query (the Data-ID and Mode to read).
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * A snapshot query.
 */
public class AwarenessSnapshot {
    private final int type;

    private final Bundle args = new Bundle();

    private AwarenessSnapshot(int type) {
        this.type = type;
    }

    /**
     * Creates a snapshot query of that type.
     *
     * @param type the snapshot type
     * @return the query
     */
    public static AwarenessSnapshot create(int type) {
        return new AwarenessSnapshot(type);
    }

    public AwarenessSnapshot putArg(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    int getType() {
        return type;
    }

    Bundle getArgs() {
        return args;
    }
}
