/*
 * Stand-in for the maker's power kit (com.huawei.android.powerkit.HuaweiPowerKit), a device
 * service: the connection is told at once that it is connected, and the resources that are
 * applied for are kept until they are given back or time out.
 */
package com.huawei.android.powerkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HuaweiPowerKit {
    private static final String VERSION = "1.0";
    private static HuaweiPowerKit sInstance;

    private final Map<String, Long> resources = new ConcurrentHashMap<>();

    private HuaweiPowerKit() {
    }

    /** Returns the power kit and connects the connection. */
    public static synchronized HuaweiPowerKit getInstance(Context context, PowerKitConnection connection) {
        if (sInstance == null) {
            sInstance = new HuaweiPowerKit();
        }
        if (connection != null) {
            new Handler(Looper.getMainLooper()).post(connection::onServiceConnected);
        }
        return sInstance;
    }

    /** Applies for the use of the resource type by the package, for the timeout in ms. */
    public boolean applyForResourceUse(String packageName, int resourceType, long timeout, String reason)
            throws RemoteException {
        resources.put(packageName + "/" + resourceType, System.currentTimeMillis() + timeout);
        return true;
    }

    /** Gives back the resource type used by the package. */
    public boolean unapplyForResourceUse(String packageName, int resourceType) throws RemoteException {
        return resources.remove(packageName + "/" + resourceType) != null;
    }

    /** Returns the version of the power kit. */
    public String getPowerKitVersion() throws RemoteException {
        return VERSION;
    }
}
