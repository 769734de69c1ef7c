package com.huawei.draleria.systemui.dock.status.policy;

import android.telephony.TelephonyManager;

/**
 * Sorts network types and bandwidths into the kinds of icons the status bar draws.
 */
public final class SignalIconUtils {
    private static final int TYPE_UNKNOWN = 0;

    private static final int TYPE_2G = 1;

    private static final int TYPE_3G = 2;

    private static final int TYPE_4G = 3;

    private static final int LEVEL_LOW = 1;

    private static final int LEVEL_FULL = 2;

    private static final int LEVEL_DC = 3;

    /**
     * One WCDMA carrier, in MHz; dual-carrier HSPA+ uses two.
     */
    private static final int CARRIER_BANDWIDTH = 5;

    private SignalIconUtils() {
    }

    /**
     * The icon kind of a network type.
     *
     * @param networkType a TelephonyManager.NETWORK_TYPE_* value (19 is LTE with carrier aggregation)
     * @return 1 for 2G, 2 for 3G, 3 for 4G and newer, 0 for an unknown type
     */
    public static int getTypeIcon(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /**
     * The HSPA+ icon level of a WCDMA bandwidth.
     *
     * @param bandwidth the bandwidth in MHz
     * @return 3 for dual carrier, 2 for one full carrier, 1 below that
     */
    public static int getSignalLevel(int bandwidth) {
        if (bandwidth >= CARRIER_BANDWIDTH * 2) {
            return LEVEL_DC;
        }
        return bandwidth >= CARRIER_BANDWIDTH ? LEVEL_FULL : LEVEL_LOW;
    }
}
