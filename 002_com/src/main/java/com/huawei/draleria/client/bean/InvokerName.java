/*
 * Maps each known calling component to its plain class name, returned by getValue().
 */
package com.huawei.draleria.client.bean;

public enum InvokerName {
    CLASS_CARAPPLICATION("CarApplication"),
    CLASS_CARSERVICE("CarService"),
    CLASS_LAUNCHERACTIVITY("LauncherActivity"),
    CLASS_SPLITWINDOWACTIVITY("SplitWindowActivity"),
    CLASS_BLUETOOTHAWARESERVICE("BluetoothAwareService");
    
    /**
     * Set once by the constructor and never changed.
     */
    private String mValue;

    InvokerName(String name) {
        this.mValue = name;
    }

    public String getValue() {
        return this.mValue;
    }
}
