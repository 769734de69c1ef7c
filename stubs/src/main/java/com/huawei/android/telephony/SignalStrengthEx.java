/*
 * Stand-in for the maker's signal strength helpers (com.huawei.android.telephony.SignalStrengthEx).
 */
package com.huawei.android.telephony;

import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;

import java.util.List;

public class SignalStrengthEx {
    private SignalStrengthEx() {
    }

    /** Returns the CDMA signal level (0 to 4). */
    public static int getCdmaLevel(SignalStrength signalStrength) {
        CellSignalStrengthCdma cdma = getCdma(signalStrength);
        return cdma == null ? 0 : cdma.getCdmaLevel();
    }

    /** Returns the EVDO signal level (0 to 4). */
    public static int getEvdoLevel(SignalStrength signalStrength) {
        CellSignalStrengthCdma cdma = getCdma(signalStrength);
        return cdma == null ? 0 : cdma.getEvdoLevel();
    }

    private static CellSignalStrengthCdma getCdma(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return null;
        }
        List<CellSignalStrengthCdma> list = signalStrength.getCellSignalStrengths(CellSignalStrengthCdma.class);
        return list.isEmpty() ? null : list.get(0);
    }
}
