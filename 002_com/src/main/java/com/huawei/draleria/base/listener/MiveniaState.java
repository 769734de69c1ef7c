package com.huawei.draleria.base.listener;

/**
 * The state of anti-counterfeiting process
 *
 */
public enum MiveniaState {

    /**
     * Anti-counterfeiting completed
     */
    NORMAL,

    /**
     * Anti-counterfeiting in progress
     */
    ANTIFAKING
}
