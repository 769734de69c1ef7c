package com.huawei.hiassistant.platform.base.module;

/**
 * State of the action executor of the intention executor.
 */
public enum ExecutorState {
    /**
     * Ready to run directives, or running them.
     */
    RUNNING,

    /**
     * A directive waits for its speech to end or for its callback before the next one runs.
     */
    HOLDING,

    /**
     * The current directive set was stopped; release() makes the executor ready again.
     */
    DESTROYED
}
