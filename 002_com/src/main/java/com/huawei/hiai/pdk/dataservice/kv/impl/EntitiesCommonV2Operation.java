package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * This is the operation for entities common v2<br>
 */
public class EntitiesCommonV2Operation {
    /**
     * This is the operation entities common v2 ModifyOperation<br>
     */
    public static class EntitiesCommonV2ModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * Log lines from this operation appear under this tag, not under the class name.
         */
        private static final String TAG = "EntitiesCommonCloudModifyOperation";

        /**
         * constructor
         *
         * @param impl impl
         */
        EntitiesCommonV2ModifyOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * execute
         *
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities contacts call");
            // This returns callBase's int result unchanged. Only the log line is added.
            return this.callBase(context);
        }
    }
}
