/*
 * Stand-in for the maker's service manager access (com.huawei.android.os.ServiceManagerEx).
 */
package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    /** Returns the system service binder registered under the name, or null. */
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
