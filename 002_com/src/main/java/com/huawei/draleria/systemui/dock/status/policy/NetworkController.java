package com.huawei.draleria.systemui.dock.status.policy;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * The interface of the NetworkController class.
 */
public interface NetworkController {
    /**
     * Add SignalCallback.
     *
     * @param callBack the SignalCallback
     */
    void addCallback(SignalCallback callBack);

    /**
     * Remove SignalCallback.
     *
     * @param callBack the SignalCallback
     */
    void removeCallback(SignalCallback callBack);

    /**
     * call when DRALERIA Service destroy.
     */
    void onDestroy();

    /**
     * Status indicator
     */
    class IndicatorState {
        /**
         * Immutable, so one instance can be handed to several callbacks.
         */
        private final boolean visible;
        private final int iconId;

        /**
         * Constructor for status indicator
         *
         * @param visible the visible
         * @param iconId the iconId
         */
        public IndicatorState(boolean visible, int iconId) {
            // MobileSignalController passes visible as emergency-only with airplane mode off, and
            // iconId as the current signal icon.
            this.visible = visible;
            this.iconId = iconId;
        }

        /**
         * Get IconId
         *
         * @return iconid
         */
        public int getIconId() {
            return iconId;
        }

        /**
         * return the visible.
         *
         * @return  return the visible.
         */
        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Emergency status changes
     */
    interface EmergencyListener {
        /**
         * Whether there are only emergency calls
         *
         * @param isEmergencyOnly Whether there are only emergency calls
         */
        void setEmergencyCallsOnly(boolean isEmergencyOnly);
    }

    /**
     * Network signal callback
     */
    interface SignalCallback {
        /**
         * Set the current status.
         *
         * @param airplaneMode the airplne mode state
         */
        void setIsAirplaneMode(IndicatorState airplaneMode);

        /**
         * Sets the mobile data indicators of a subscription.
         *
         * @param statusIcon the StatusIcon
         * @param qsType the type icon
         * @param phoneId phoneId
         * @param subId subId
         */
        void setMobileDataIndicators(IndicatorState statusIcon, int qsType, int phoneId, int subId);

        /**
         * Caches SubscriptionInfo.
         *
         * @param subs the SubscriptionInfo
         */
        void setSubs(List<SubscriptionInfo> subs);

        /**
         * Updates the subscription of a slot.
         *
         * @param phoneId phoneId
         * @param subId subId
         */
        void updateSubs(int phoneId, int subId);

        /**
         * Sets whether there are no SIM cards.
         *
         * @param noSim whether there are no SIM cards
         */
        void setNoSims(boolean noSim);

        /**
         * Sets extra data of a subscription.
         */
        void setExtData(int phoneId, int subId, int inetCondition, boolean iconId, int[] extData);
    }
}
