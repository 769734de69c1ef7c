package simcard;

import android.content.Context;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.draleria.systemui.dock.status.policy.SignalUtils;

import app.util3.DraleRiaLog;

/**
 * SimCard Method
 *
 */
public class SimCardUtils {
    /**
     * Obtain call status. This method supports the dock in single-card and dual-card modes.
     *
     * @param context context
     * @return phoneState
     */
    public static int getPhoneState(Context context) {
        // A null context or a null manager is reported as idle, not as an error.
        if (context == null) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        TelephonyManager telephonyManager = TelephonyManagerEx.from(context);
        if (telephonyManager == null) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        // With several cards, the state of the first non-idle slot in slot order is returned. If
        // every slot is idle, the result is idle.
        if (!SignalUtils.isMultiCard(context)) {
            return telephonyManager.getCallState();
        } else {
            int simCount = telephonyManager.getPhoneCount();
            for (int slot = 0; slot < simCount; slot++) {
                int simPhoneState = MSimTelephonyManager.getDefault().getCallState(slot);
                if (simPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                    DraleRiaLog.debug("SimCardMethod ", "getPhoneState simCount:" + simCount + " phoneState:"
                            + simPhoneState);
                    return simPhoneState;
                }
            }
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Specify whether the SIM card slot does not have a SIM card.
     *
     * @param telePhonyManager TelePhonyManager
     * @param slot slot number
     * @return true:no SIM card, false:has SIM card
     */
    public static boolean isCardAbsent(TelephonyManager telePhonyManager, int slot) {
        // A null manager counts as "absent" here but as "not present" in isCardPresent.
        if (telePhonyManager == null) {
            DraleRiaLog.warn("SimCardMethod ", "isCardAbsent,telePhonyManager is null");
            return true;
        }

        int slotState = telePhonyManager.getSimState(slot);
        DraleRiaLog.debug("SimCardMethod ", "isCardAbsent slot:" + slot + " slotState:" + slotState);
        return slotState == TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Returns true if the SIM card slot has a SIM card that is locked or ready.
     *
     * @param telePhonyManager TelePhonyManager
     * @param slot slot number
     * @return true:has SIM card, false:does not
     */
    public static boolean isCardPresent(TelephonyManager telePhonyManager, int slot) {
        if (telePhonyManager == null) {
            DraleRiaLog.warn("SimCardMethod ", "isCardPresent,telePhonyManager is null");
            return false;
        }

        int slotState = telePhonyManager.getSimState(slot);
        // Only PIN required, PUK required, network locked and ready count as present. Any other
        // state counts as no card, so this method and isCardAbsent can both be false for the same
        // slot.
        boolean hasCard = slotState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || slotState == TelephonyManager.SIM_STATE_PUK_REQUIRED;
        if (!hasCard) {
            hasCard = slotState == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                    || slotState == TelephonyManager.SIM_STATE_READY;
        }

        return hasCard;
    }

    /**
     * Get the network type.
     *
     * @param subId subId
     * @return NetworkType
     */
    public static int getNetworkType(int subId) {
        // Passes the subscription id through with no range check.
        return MSimTelephonyManager.getNetworkType(subId);
    }

    /**
     * Get slot index.
     *
     * @param subId subId
     * @return slotId
     */
    public static int getSlotIndex(int subId) {
        return SubscriptionManagerEx.getSlotIndex(subId);
    }

}
