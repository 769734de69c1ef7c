/*
 * Keeps one card connector per key in a static, process-wide map, where the key is the connector's
 * getPackageName(). Every read and write runs under CONNECTOR_STORE_LOCK, so the check-then-insert
 * in addConnector is atomic; the removal paths call disconnect on each connector they drop.
 */
package com.huawei.hicar.launcher.util;

import android.text.TextUtils;

import com.huawei.draleria.base.listener.ICardConnector;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ThirdAppConnectorStore {
    private static final Map<String, ICardConnector> CONNECTOR_STORE = new ConcurrentHashMap(10);
    private static final Object CONNECTOR_STORE_LOCK = new Object();
    private static final int DEFAULT_SIZE = 10;
    private static final String TAG = "ThirdAppConnectorStore ";

    public static ICardConnector addConnector(ICardConnector iCardConnector) {
        // Null or unnamed connectors are logged and handed back without being stored.
        if (iCardConnector == null || TextUtils.isEmpty(iCardConnector.getPackageName())) {
            DraleRiaLog.error(TAG, "addConnector error!,connector is null");
            return iCardConnector;
        }
        synchronized (CONNECTOR_STORE_LOCK) {
            // Nested synchronized on the same lock is allowed because Java monitors are reentrant.
            ICardConnector connector = getConnector(iCardConnector.getPackageName());
            if (connector != null) {
                DraleRiaLog.error(TAG, "connector is already exist.");
                // An existing entry wins; callers get back the stored connector, which may differ
                // from the one passed in.
                return connector;
            }
            CONNECTOR_STORE.put(iCardConnector.getPackageName(), iCardConnector);
            return iCardConnector;
        }
    }

    public static void cleanConnector() {
        synchronized (CONNECTOR_STORE_LOCK) {
            for (ICardConnector iCardConnector : CONNECTOR_STORE.values()) {
                iCardConnector.disconnect();
            }
            CONNECTOR_STORE.clear();
        }
    }

    public static boolean containsConnector(ICardConnector iCardConnector) {
        boolean containsValue;
        synchronized (CONNECTOR_STORE_LOCK) {
            containsValue = CONNECTOR_STORE.containsValue(iCardConnector);
        }
        return containsValue;
    }

    public static ICardConnector getConnector(String packageName) {
        ICardConnector iCardConnector;
        synchronized (CONNECTOR_STORE_LOCK) {
            iCardConnector = CONNECTOR_STORE.get(packageName);
        }
        return iCardConnector;
    }

    public static void removeConnector(String packageName) {
        ICardConnector remove;
        synchronized (CONNECTOR_STORE_LOCK) {
            remove = CONNECTOR_STORE.remove(packageName);
        }
        // Disconnects outside the lock, after the entry is already gone from the map.
        if (remove != null) {
            remove.disconnect();
        }
    }

    // Removes connectors whose key equals the package name, either directly or with the connector tag stripped.
    public static void removeConnectorsByPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            ArrayList matchedConnectors = new ArrayList(10);
            synchronized (CONNECTOR_STORE_LOCK) {
                for (ICardConnector iCardConnector : CONNECTOR_STORE.values()) {
                    // Matches when the key equals packageName, or does once every occurrence of
                    // the tag is deleted; replaceAll treats the tag as a regular expression.
                    // Connectors with a null tag are skipped.
                    if (!(iCardConnector == null || iCardConnector.getTag() == null || (!packageName.equals(iCardConnector.getPackageName()) && !packageName.equals(iCardConnector.getPackageName().replaceAll(iCardConnector.getTag(), ""))))) {
                        matchedConnectors.add(iCardConnector);
                    }
                }
                // Removal happens in a second pass over the collected matches, still under the
                // lock, and each removed connector is disconnected.
                Iterator it = matchedConnectors.iterator();
                while (it.hasNext()) {
                    ICardConnector connector = (ICardConnector) it.next();
                    CONNECTOR_STORE.remove(connector.getPackageName());
                    connector.disconnect();
                }
            }
        }
    }
}
