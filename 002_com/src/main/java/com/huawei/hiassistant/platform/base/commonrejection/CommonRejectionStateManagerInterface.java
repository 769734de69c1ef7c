package com.huawei.hiassistant.platform.base.commonrejection;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;

/**
 * Whether each turn is in common rejection mode.
 */
public interface CommonRejectionStateManagerInterface {
    boolean isCommonRejectionMode(InteractionIdInfo interactionIdInfo);

    void resetState();

    void setRejectionMode(InteractionIdInfo interactionIdInfo, Boolean isRejectionMode);
}
