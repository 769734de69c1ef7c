/*
 * Provides the two executable operations produced by DatabusCommonBuilder: a modify operation that
 * returns an int and a query operation that returns a list of data values. Each execute logs a
 * line and delegates to callBase in BaseOperation, passing along the given Context.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

public class DatabusCommonOperation {

    public static class DatabusCommonModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "DatabusCommonModifyOperation";

        public int execute(Context context) {
            HiAILog.i(TAG, "databus common call");
            return callBase(context);
        }

        /**
         * The package-private constructor lets only code in this package, such as the builders,
         * create the operation.
         */
        DatabusCommonModifyOperation(InterfaceCallImpl interfaceCallImpl) {
            super(interfaceCallImpl);
        }
    }

    public static class DatabusCommonQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "DatabusCommonQueryOperation";

        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "databus query common call");
            return callBase(context);
        }

        /**
         * Like the modify constructor, it is package-private and receives the fully built
         * InterfaceCallImpl from a query builder.
         */
        DatabusCommonQueryOperation(InterfaceCallImpl interfaceCallImpl) {
            super(interfaceCallImpl);
        }
    }
}
