/*
 * Stand-in for the maker's power kit connection callback (com.huawei.android.powerkit.PowerKitConnection).
 */
package com.huawei.android.powerkit;

public interface PowerKitConnection {
    /** Called when the power kit service is connected. */
    void onServiceConnected();

    /** Called when the power kit service is disconnected. */
    void onServiceDisconnected();
}
