/*
 * A timer task that asks the collection registered as "ha_default_collection" to report with
 * argument 1. It does nothing while the device user is still locked or when no such collection is
 * registered, so a later run will try again.
 */
package com.huawei.hianalytics;

import com.huawei.hianalytics.core.log.HiLog;

import java.util.TimerTask;

public final class DefaultCollectionTask extends TimerTask {
    @Override
    public void run() {
        if (!UserManager2.instance
                         .isUserUnlocked()) {
            HiLog.d("HACU", "userManager.isUserUnlocked() == false.TAG : ha_default_collection");
            return;
        }
        AppConfigCache collectionInstance = CollectionRegistry.getInstance()
                                                              .getCollection(
                                                                  "ha_default_collection");
        if (collectionInstance == null) {
            HiLog.sw("HACU", "collectionInstance is null,report failed!TAG:ha_default_collection");
            return;
        }
        collectionInstance.onReport(1);
    }
}
