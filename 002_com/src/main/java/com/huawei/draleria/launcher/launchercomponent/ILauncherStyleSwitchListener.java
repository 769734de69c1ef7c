/*
 * Callback that receives the int type of a launcher style switch.
 */
package com.huawei.draleria.launcher.launchercomponent;

public interface ILauncherStyleSwitchListener {
    /**
     * on style switch
     */
    void onStyleSwitch(int type);
}
