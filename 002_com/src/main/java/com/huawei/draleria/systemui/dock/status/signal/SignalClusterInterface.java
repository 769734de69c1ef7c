package com.huawei.draleria.systemui.dock.status.signal;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * This interface defines methods that signal cluster have to implements.
 *
 */
public interface SignalClusterInterface {
    /**
     * update mobile data indicators
     * @param visible visible
     * @param strengthIcon the icon of signal strength
     * @param typeIcon the icon of network type
     * @param slotId slot id
     * @param subId subId
     */
    void updateMobileDataIndicators(boolean visible, int strengthIcon, int typeIcon, int slotId, int subId);
    /**
     * update ext data
     * @param slotId slot id
     * @param subId sub id of this slot
     * @param extType ext type
     * @param extFlag ext flag
     * @param networkData network data
     */
    void updateExtData(int slotId, int subId, int extType, boolean extFlag,
            int[] networkData);
    /**
     * apply signal status
     * @param noSims whether has no sim card
     * @param airPlaneMode whether in airplane mode
     */
    void applySignalStatus(boolean noSims, boolean airPlaneMode);

    /**
     * whether has correct subs or not.
     * @param currentSubs the sub info list
     * @return true if has correct subs
     */
    boolean hasCorrectSubs(List<SubscriptionInfo> currentSubs);

    /**
     * update subscription state
     * @param currentSubs the sub info list
     */
    void updateSubs(List<SubscriptionInfo> currentSubs);

    /**
     * update subscription state
     * @param sub1State state of sub 1
     * @param sub2State state of sub 2
     */
    void updateSubs(int sub1State, int sub2State);

}
