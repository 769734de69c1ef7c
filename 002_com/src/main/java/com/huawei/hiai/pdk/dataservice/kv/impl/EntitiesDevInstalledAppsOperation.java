/*
 * Wraps a prepared InterfaceCallImpl in a query or a modify operation for installed-app entries.
 * Each execute writes one info log line and then returns callBase(context) unchanged: a list of
 * data values for the query, an int for the modify.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

public class EntitiesDevInstalledAppsOperation {
    public static class EntitiesDevInstalledAppsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesDevInstalledAppsQueryOperation";

        /**
         * Package-private, so only code in this package, such as EntitiesDevInstalledAppsBuilder,
         * can create it.
         */
        EntitiesDevInstalledAppsQueryOperation(InterfaceCallImpl callImpl) {
            super(callImpl);
        }

        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities devinstalledapps query execute");
            return callBase(context);
        }
    }

    public static class EntitiesDevInstalledAppsModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesDevInstalledAppsModifyOperation";

        EntitiesDevInstalledAppsModifyOperation(InterfaceCallImpl callImpl) {
            super(callImpl);
        }

        public int execute(Context context) {
            HiAILog.i(TAG, "entities devinstalledapps execute");
            return callBase(context);
        }

    }
}
