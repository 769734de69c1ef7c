package com.huawei.hiassistant.platform.base.fa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Stands in where the device has no ability runtime: no module is installed and none starts.
 */
public class PseudoFaAbilityProxy implements FaAbilityInterface {
    private static final String TAG = "PseudoFaAbilityProxy";

    @Override
    public Bundle getModuleInstalledAndVersion(String bundleName, String moduleName) {
        KitLog.warn(TAG, "no ability runtime, getModuleInstalledAndVersion");
        return new Bundle();
    }

    @Override
    public void startFaAbility(Context context, Intent intent) {
        KitLog.warn(TAG, "no ability runtime, startFaAbility");
    }
}
