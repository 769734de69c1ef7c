/*
 * Holds the query and modify operations that the respackages builders produce. Each operation
 * wraps an InterfaceCallImpl already assembled by a builder, and execute only logs and then
 * delegates to callBase. The query returns the raw rows without parsing, and the modify returns
 * callBase's int result unchanged. The constructors are package-private, so instances come from
 * the builders in this package.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * entities respackages 操作对象
 */
public class EntitiesResPackagesOperation {

    /**
     * respackages 数据表的查询操作对象
     */
    public static class EntitiesResPackagesQueryOperation extends BaseOperation.BaseQueryOperation {

        /**
         * 日志TAG
         */
        private static final String TAG = "EntitiesResPackagesQueryOperation";

        /**
         * @param interfaceCall 接口调用对象
         */
        EntitiesResPackagesQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 执行查询
         *
         * @param context 上下文
         * @return 结果
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities respackages query execute");
            // Rows are returned exactly as callBase gives them. Unlike the metadata query, their
            // value strings are not parsed and empty rows are not filtered out.
            return callBase(context);
        }
    }

    /**
     * respackages 数据表的修改操作对象
     */
    public static class EntitiesResPackagesModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * 日志TAG
         */
        private static final String TAG = "EntitiesResPackagesModifyOperation";

        /**
         * @param interfaceCall 接口调用对象
         */
        EntitiesResPackagesModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 执行修改
         *
         * @param context 上下文
         * @return 结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities respackages execute");
            // The int from callBase is passed through without interpretation.
            return callBase(context);
        }
    }
}
