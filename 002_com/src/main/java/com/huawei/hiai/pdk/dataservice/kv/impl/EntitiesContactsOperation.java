/*
 * Wraps a prepared InterfaceCallImpl in a query or a modify operation for contact entries; each
 * execute logs one info line and returns what the inherited callBase gives for the given Context:
 * a list of data values for the query, an int for the modify.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

public class EntitiesContactsOperation {
    public static class EntitiesContactsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesContactsQueryOperation";

        /**
         * Package-private constructor, so instances come from code in this package such as
         * EntitiesContactsBuilder's build methods.
         */
        EntitiesContactsQueryOperation(InterfaceCallImpl callImpl) {
            super(callImpl);
        }

        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities contacts query call");
            return callBase(context);
        }

    }

    public static class EntitiesContactsModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesContactsModifyOperation";

        EntitiesContactsModifyOperation(InterfaceCallImpl callImpl) {
            super(callImpl);
        }

        public int execute(Context context) {
            HiAILog.i(TAG, "entities contacts call");
            return callBase(context);
        }
    }
}
