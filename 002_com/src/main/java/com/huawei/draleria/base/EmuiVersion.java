/*
 * Exposes, through one shared instance, the EMUI SDK level that is read once from BuildEx when the
 * class loads.
 */
package com.huawei.draleria.base;

import com.huawei.android.os.BuildEx;

public final class EmuiVersion {
    public static final EmuiVersion instance = new EmuiVersion();
    private static final int emuiSdkInt = BuildEx.VERSION.EMUI_SDK_INT;

    private EmuiVersion() {
    }

    public int getEmuiSdkInt() {
        return emuiSdkInt;
    }
}
