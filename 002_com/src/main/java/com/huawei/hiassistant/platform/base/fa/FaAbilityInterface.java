package com.huawei.hiassistant.platform.base.fa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Reaches the abilities (FA) of installed bundles: whether one is installed, and starting one.
 */
public interface FaAbilityInterface {
    /**
     * Whether the module of a bundle is installed, and its version.
     *
     * @param bundleName the bundle
     * @param moduleName the module
     * @return "isInstalled" and, when installed, "versionName"
     */
    Bundle getModuleInstalledAndVersion(String bundleName, String moduleName);

    /**
     * Starts an ability.
     *
     * @param context the context
     * @param intent the ability to start
     */
    void startFaAbility(Context context, Intent intent);
}
