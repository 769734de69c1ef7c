/*
 * Wraps query and modify calls on the smart-manager recommendation-label table. Both operations
 * take an InterfaceCallImpl assembled elsewhere in this package. execute logs and then delegates:
 * the query to callBaseWithIdsResponseData, which yields the whole response wrapped in an
 * Optional, and the modify to callBase, which yields an int.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * entities 智能管理推荐标签的数据表的操作对象
 */
public class SmartManagerOperation {

    /**
     * smartManager 数据表的查询操作对象
     */
    public static class SmartManagerQueryOperation extends BaseOperation.BaseQueryOperation {
        /**
         * 日志TAG
         */
        private static final String TAG = "SmartManagerQueryOperation";

        /**
         * @param interfaceCall 接口调用对象
         */
        SmartManagerQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 执行查询
         *
         * @param context 上下文
         * @return 结果
         */
        public Optional<IdsResponseData> execute(Context context) {
            HiAILog.i(TAG, "entities smartManager query call");
            // Unlike the other query operations, this one returns the complete IdsResponseData
            // rather than a list of rows. Callers must check that the Optional is present before
            // using the response.
            return callBaseWithIdsResponseData(context);
        }
    }

    /**
     * smartManager 数据表的修改操作对象
     */
    public static class SmartManagerModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * 日志TAG
         */
        private static final String TAG = "SmartManagerModifyOperation";

        /**
         * @param interfaceCall 接口调用对象
         */
        SmartManagerModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 执行修改
         *
         * @param context 上下文
         * @return 结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities smartManager call");
            // The int from callBase is returned unchanged to the caller.
            return callBase(context);
        }
    }
}
