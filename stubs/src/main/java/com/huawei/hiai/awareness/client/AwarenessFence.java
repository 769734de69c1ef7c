/*
 * Stand-in for the maker's context-awareness SDK: a fence, that is a kind of state change (its
 * name) with conditions (its arguments), and its state once it fires.
 */
package com.huawei.hiai.awareness.client;

import android.content.Intent;
import android.os.Bundle;

/**
 * A fence.
 */
public class AwarenessFence extends AwarenessEnvelope {
    private static final String EXTRA_TYPE = "awareness_fence_type";

    private static final String EXTRA_IDENTIFIER = "awareness_fence_identifier";

    private static final String EXTRA_ARGS = "awareness_fence_args";

    private static final String EXTRA_STATE = "awareness_fence_state";

    private static final String EXTRA_STATE_EXTRAS = "awareness_fence_state_extras";

    private String identifier;

    private FenceState state;

    private AwarenessFence(String type) {
        super(type);
    }

    /**
     * Creates a fence of that kind.
     *
     * @param type the kind of state change
     * @return the fence
     */
    public static AwarenessFence create(String type) {
        return new AwarenessFence(type);
    }

    /**
     * Reads the fence that a fence event carries.
     *
     * @param envelope the envelope received
     * @return the fence, with its state
     */
    public static AwarenessFence parseFrom(AwarenessEnvelope envelope) {
        if (envelope instanceof AwarenessFence) {
            return (AwarenessFence) envelope;
        }
        AwarenessFence fence = new AwarenessFence(envelope == null ? null : envelope.getName());
        if (envelope != null) {
            fence.getArgs().putAll(envelope.getArgs());
        }
        return fence;
    }

    static AwarenessFence parseFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return null;
        }
        AwarenessFence fence = new AwarenessFence(intent.getStringExtra(EXTRA_TYPE));
        fence.identifier = intent.getStringExtra(EXTRA_IDENTIFIER);
        Bundle args = intent.getBundleExtra(EXTRA_ARGS);
        if (args != null) {
            fence.getArgs().putAll(args);
        }
        fence.state = new FenceState(fence.identifier, intent.getIntExtra(EXTRA_STATE, 0),
                intent.getBundleExtra(EXTRA_STATE_EXTRAS));
        return fence;
    }

    Intent writeTo(Intent intent) {
        intent.putExtra(EXTRA_TYPE, getName());
        intent.putExtra(EXTRA_IDENTIFIER, identifier);
        intent.putExtra(EXTRA_ARGS, getArgs());
        if (state != null) {
            intent.putExtra(EXTRA_STATE, state.getCurrentState());
            intent.putExtra(EXTRA_STATE_EXTRAS, state.getExtras());
        }
        return intent;
    }

    AwarenessFence withState(int currentState, Bundle extras) {
        AwarenessFence fired = new AwarenessFence(getName());
        fired.identifier = identifier;
        fired.getArgs().putAll(getArgs());
        fired.state = new FenceState(identifier, currentState, extras);
        return fired;
    }

    @Override
    public AwarenessFence putArg(String key, int value) {
        getArgs().putInt(key, value);
        return this;
    }

    public AwarenessFence putArg(String key, long value) {
        getArgs().putLong(key, value);
        return this;
    }

    public AwarenessFence putArg(String key, float value) {
        getArgs().putFloat(key, value);
        return this;
    }

    public AwarenessFence putArg(String key, String value) {
        getArgs().putString(key, value);
        return this;
    }

    public AwarenessFence putArg(String key, int[] value) {
        getArgs().putIntArray(key, value);
        return this;
    }

    public AwarenessFence putArg(String key, String[] value) {
        getArgs().putStringArray(key, value);
        return this;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public FenceState getState() {
        return state;
    }
}
