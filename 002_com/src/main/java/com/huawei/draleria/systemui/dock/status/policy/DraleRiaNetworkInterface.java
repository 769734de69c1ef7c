package com.huawei.draleria.systemui.dock.status.policy;

import android.content.Intent;
import android.telephony.ServiceState;

/**
 * What the car's network controller adds to NetworkControllerImpl: the local broadcasts of the
 * signal views and the state of the SIM slots while one of them is switched.
 */
public interface DraleRiaNetworkInterface {
    /**
     * Start receiving the local broadcasts.
     */
    void registerLocalBroadcast();

    /**
     * Stop receiving the local broadcasts.
     */
    void unRegisterLocalBroadcast();

    /**
     * Handle a broadcast that may change the SIM state.
     *
     * @param intent the broadcast
     */
    void handleLocalBroadcast(Intent intent);

    /**
     * Reset the last state of each SIM, so the next state is sent to the views.
     */
    void initMobileState();

    /**
     * Whether a SIM's data is suspended: it is registered while another slot is switched.
     *
     * @param subId the slot
     * @param cardSubId the subscription
     * @param isVirtSimPlugin true for a virtual SIM, which is never suspended
     * @param testServiceState the SIM's service state
     * @return true when suspended
     */
    boolean isSuspend(int subId, int cardSubId, boolean isVirtSimPlugin, ServiceState testServiceState);

    /**
     * A slot starts (flag not 0) or ends (flag 0) being switched.
     *
     * @param slotId the slot, 0 to 2
     * @param subId the subscription
     * @param updateFlag the flag
     */
    void updateOtherSubState(int slotId, int subId, int updateFlag);
}
