package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * This is the operation for entities common<br>
 */
public class EntitiesCommonOperation {
    /**
     * This is the operation EntitiesCommonQueryOperation<br>
     */
    public static class EntitiesCommonQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesCommonQueryOperation";

        /**
         * constructor
         *
         * @param impl impl
         */
        EntitiesCommonQueryOperation(InterfaceCallImpl impl) {
            // The constructor is package-private, so only the builders in this package create
            // query operations.
            super(impl);
        }

        /**
         * execute
         *
         * @param context context
         * @return List
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities common query call");
            // This returns whatever callBase yields for the query. The class adds only the log
            // line.
            return this.callBase(context);
        }
    }

    /**
     * This is the operation EntitiesCommonModifyOperation<br>
     */
    public static class EntitiesCommonModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesCommonModifyOperation";

        /**
         * constructor
         *
         * @param impl impl
         */
        EntitiesCommonModifyOperation(InterfaceCallImpl impl) {
            // The constructor is package-private, so only the builders in this package create
            // modify operations.
            super(impl);
        }

        /**
         * execute
         *
         * @param context context
         * @return int
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities common call");
            // This returns callBase's int result unchanged. The same type serves local and cloud
            // updates and deletes.
            return this.callBase(context);
        }
    }
}
