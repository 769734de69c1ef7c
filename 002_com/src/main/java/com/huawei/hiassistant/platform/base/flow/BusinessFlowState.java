package com.huawei.hiassistant.platform.base.flow;

/**
 * The stage that a voice turn is in, as the voice ball shows it.
 */
public enum BusinessFlowState {
    PSEUDO("PSEUDO"),
    READYING("READYING"),
    DATA_ACQUISITION("DATA_ACQUISITION"),
    DATA_PROCESS("DATA_PROCESS"),
    INTENTION_UNDERSTAND("INTENTION_UNDERSTAND"),
    INTENTION_HANDLE("INTENTION_HANDLE");

    private final String businessFlowState;

    BusinessFlowState(String businessFlowState) {
        this.businessFlowState = businessFlowState;
    }

    public String getBusinessFlowState() {
        return businessFlowState;
    }
}
