package com.huawei.hiassistant.platform.framework.decision;

/**
 * An event that the decision dispatcher hands on.
 * (Written on the assistant-start branch only so that the north interface builds; the decision
 * side's own issue fills it.)
 */
public class DecisionEvent {
}
