package com.huawei.draleria.systemui.dock.status.policy;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.android.util.NoExtAPIException;

import app.util3.DraleRiaLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The signal utils class.
 *
 */
public class SignalUtils {
    private static final String TAG = "SignalUtils ";

    /**
     * Holds three slots' network types, indexed by slot id and keyed by signalMapDefault. Each
     * slot's map is created on its first set, so a slot that was never set stays null.
     */
    private static ConcurrentHashMap<Integer, Integer>[] networkTypes =
            new ConcurrentHashMap[3];

    private static int cdmaSlot = -1;

    private static boolean thirdGCalling = false;

    private static Boolean multiSimEnabled = null;

    /**
     * Get current network type.
     * @param slotId current slot
     * @param signalMapDefault key of the network type map
     * @return current network type.
     */
    public static int getCurrentNetWorkType(int slotId, int signalMapDefault) {
        // A slot id outside 0..2 falls back to GSM instead of throwing.
        if (slotId < 0 || slotId >= networkTypes.length) {
            DraleRiaLog.warn(TAG, "getCurrentNetWorkTypeBySlotId::Beyond the scope of "
                    + "array index");
            return TelephonyManager.NETWORK_TYPE_GSM;
        }
        // A missing map or key falls back to GSM. ConcurrentHashMap never stores null values, so a
        // null from get can only follow a removal between containsKey and get.
        if (networkTypes[slotId] == null || !networkTypes[slotId].containsKey(signalMapDefault)
                || networkTypes[slotId].get(signalMapDefault) == null) {
            return TelephonyManager.NETWORK_TYPE_GSM;
        }
        return networkTypes[slotId].get(signalMapDefault);
    }

    /**
     * Get 4G slot id
     * @return 4G slot id
     */
    public static int get4GSlotId() {
        // Slot 0 is returned when the extension API throws NoExtAPIException.
        int defaultSlotId = 0;
        try {
            defaultSlotId = TelephonyManagerEx.getDefault4GSlotId();
        } catch (NoExtAPIException e) {
            DraleRiaLog.error(TAG, "getDefault4GSlotId card failed");
        }
        return defaultSlotId;
    }

    /**
     * Whether device have multiSim.
     * @param context context
     * @return boolean the result of judgment
     */
    public static boolean isMultiCard(Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "isMultiCard, context is null!");
            return false;
        }
        // A null multiSimEnabled means not yet queried. Once a Boolean is stored it is reused for
        // all later calls. If the service is not a TelephonyManager, nothing is cached and the
        // lookup is retried on the next call.
        if (!isKnownValue(multiSimEnabled)) {
            Object object = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!(object instanceof TelephonyManager)) {
                return false;
            }
            multiSimEnabled = TelephonyManagerEx.isMultiSimEnabled((TelephonyManager) object);
        }
        return Boolean.TRUE.equals(multiSimEnabled);
    }

    /**
     * setThirdGCalling
     * @param isCalling is calling
     * @param cdmaSlot cdma slot id
     */
    public static void setThirdGCalling(boolean isCalling, int cdmaSlot) {
        // One shared call state covers all slots. isThirdGCalling is true only for the cdmaSlot
        // passed in the latest call.
        SignalUtils.thirdGCalling = isCalling;
        SignalUtils.cdmaSlot = cdmaSlot;
    }

    /**
     * isThirdGCalling
     * @param slotId test slotId
     * @return the result of is ThirdG Calling
     */
    public static boolean isThirdGCalling(int slotId) {
        DraleRiaLog.info(TAG, "isThirdGCalling is " + thirdGCalling + ",sCdmaSlot is " + cdmaSlot);
        return thirdGCalling && cdmaSlot == slotId;
    }

    /**
     * Set Current NetWork Type.
     * @param slotId current slotId
     * @param signalMapDefault key of the network type map
     * @param newType NetWork Type
     */
    public static void setCurrentNetWorkType(int slotId, int signalMapDefault, int newType) {
        if (slotId < 0 || slotId >= networkTypes.length) {
            DraleRiaLog.warn(TAG, "setCurrentNetWorkTypeBySlotId::Beyond the scope of array "
                    + "index");
            return;
        }
        // The map for a slot is created on its first write.
        if (networkTypes[slotId] == null) {
            networkTypes[slotId] = new ConcurrentHashMap<>(3);
        }
        networkTypes[slotId].put(signalMapDefault, newType);
    }

    private static boolean isKnownValue(Boolean value) {
        return Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value);
    }
}
