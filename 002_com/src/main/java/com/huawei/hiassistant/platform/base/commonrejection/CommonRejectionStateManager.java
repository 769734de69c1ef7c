/*
 * Records for each interaction whether common-rejection mode is on, in one shared map built with a
 * size of 20. Writes and resets run under a single static lock, but reads do not. A reset also
 * resets the shared calculator, so both start fresh together.
 */
package com.huawei.hiassistant.platform.base.commonrejection;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * CommonRejectionStateManager
 */
class CommonRejectionStateManager implements CommonRejectionStateManagerInterface {
    private static final String TAG = "CommonRejectionStateManager";

    private static final Object STATUS_LOCK = new Object();

    /**
     * Keys are matched through InteractionIdInfo's equals and hashCode.
     */
    private FixedLinkedHashMap<InteractionIdInfo, Boolean> rejectionModeMap = new FixedLinkedHashMap<>(20);

    /**
     * getInstance
     *
     * @return CommonRejectionStateManager
     */
    static CommonRejectionStateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isCommonRejectionMode(InteractionIdInfo interactionIdInfo) {
        boolean isRejectionMode = false;
        // A null key gives false without touching the map, and so does an unknown interaction.
        if (interactionIdInfo == null) {
            KitLog.error(TAG, "isCommonRejectionMode error\uff0c interactionIdInfo is null.");
            return false;
        } else if (rejectionModeMap.containsKey(interactionIdInfo)) {
            // A stored null value also reads as false.
            isRejectionMode = Optional.ofNullable(rejectionModeMap.get(interactionIdInfo)).orElse(false);
        }
        return isRejectionMode;
    }


    @Override
    public void resetState() {
        synchronized (STATUS_LOCK) {
            KitLog.info(TAG, "resetState");
            rejectionModeMap.clear();
            // Runs inside the same lock, so no setRejectionMode call can land between clearing the
            // map and resetting the timestamps and budget.
            CommonRejection.Helper.calculator().reset();
        }
    }

    @Override
    public void setRejectionMode(InteractionIdInfo interactionIdInfo, Boolean isRejectionMode) {
        synchronized (STATUS_LOCK) {
            if (interactionIdInfo == null) {
                KitLog.error(TAG, "setRejectionMode failed, interactionIdInfo is null.");
                return;
            }
            // A second call for the same interaction overwrites the earlier value, and a null is
            // stored as given.
            rejectionModeMap.put(interactionIdInfo, isRejectionMode);
            // The session and interaction IDs pass through KitLog.getSecurityString before
            // logging, with the interaction ID cast to int for the text.
            KitLog.info(TAG, KitLog.getSecurityString(interactionIdInfo.getSessionId() + "_" + (int) interactionIdInfo.getInteractionId())
                    + " setRejectionMode " + isRejectionMode + " finish");
        }
    }

    /**
     * SingletonHolder
     */
    private static class SingletonHolder {
        private static final CommonRejectionStateManager INSTANCE = new CommonRejectionStateManager();

        private SingletonHolder() {
        }
    }
}
