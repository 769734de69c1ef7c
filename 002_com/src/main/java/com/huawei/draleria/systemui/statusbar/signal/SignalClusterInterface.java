/*
 * Contract between SignalClusterView and its subclass: the base class turns network controller
 * callbacks into these calls for subscriptions, slot sub states, icon ids and extended data, and
 * calls applySignalStatus to redraw.
 */
package com.huawei.draleria.systemui.statusbar.signal;

import android.telephony.SubscriptionInfo;

import java.util.List;

public interface SignalClusterInterface {
    void applySignalStatus(boolean isUnSimsVisible, boolean isAirplaneMode);

    boolean hasCorrectSubs(List<SubscriptionInfo> subs);

    void updateExtData(int slotIndex, int subId, int netType, boolean isRoaming, int[] extData);

    void updateMobileDataIndicators(boolean visible, int strengthIcon, int typeIcon, int slotIndex, int subId);

    void updateSubs(int sub1State, int sub2State);

    void updateSubs(List<SubscriptionInfo> subs);
}
