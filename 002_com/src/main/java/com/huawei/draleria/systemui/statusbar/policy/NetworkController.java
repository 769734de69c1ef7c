package com.huawei.draleria.systemui.statusbar.policy;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Network controller interface
 *
 */
public interface NetworkController {
    /**
     * DataIndicators info
     */
    class DataIndicators {
        /**
         * Immutable. In this package, MobileSignalController builds it as enabled only when mobile
         * is enabled and airplane mode is off.
         */
        private final boolean enabled;
        private final int iconId;

        public DataIndicators(boolean enabled, int iconId) {
            this.enabled = enabled;
            this.iconId = iconId;
        }

        public int getIconId() {
            return this.iconId;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }

    /**
     * EmergencyListener
     */
    interface EmergencyListener {
        /**
         * Implementations receive the emergency-calls-only flag when it is recomputed.
         */
        void setEmergencyCallsOnly(boolean enable);
    }

    /**
     * SignalCallback
     */
    interface SignalCallback {
        /**
         * Update sim state
         * @param simState sim state
         * @param subId sub id
         */
        void updateSubs(int simState, int subId);

        /**
         * Update available sub list
         * @param nList subInfo list
         */
        void setSubs(List<SubscriptionInfo> nList);

        /**
         * Update no sim
         * @param noSims is no sim
         */
        void setNoSims(boolean noSims);

        /**
         * Set airplane mode
         * @param data DataIndicators
         */
        void setIsAirplaneMode(DataIndicators data);

        /**
         * Set mobile data
         * @param data DataIndicators
         * @param iconid type icon
         * @param slotIndex slot index
         * @param subscriptionId subId
         */
        void setMobileDataIndicators(DataIndicators data, int iconid, int slotIndex, int subscriptionId);

        /**
         * updateMobileDataState
         * @param slotIndex slot index
         * @param type type
         * @param subscriptionId subId
         * @param mobileDataState mobile data state
         * @param iconIds icon id
         */
        void setExtData(int slotIndex, int type, int subscriptionId, boolean mobileDataState, int[] iconIds);
    }

    /**
     * Add a callback to listener for changes in connectivity
     *
     * @param signalCallback the callback to add
     */
    void addCallback(SignalCallback signalCallback);

    /**
     * Removes the given listener
     *
     * @param signalCallback the callback to remove
     */
    void removeCallback(SignalCallback signalCallback);

    /**
     * Called when the controller is destroyed
     */
    void onDestroy();
}
