/*
 * Wraps the query and modify calls on the resource-metadata table. The query operation takes the
 * rows from callBase and parses each row's JSON value into a ResMetaQueryValue, pairing it with
 * that row's data version. The modify operation passes the int result of callBase straight
 * through. Both constructors are package-private, so instances are created from within this
 * package.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaQueryValue;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * entities resmetadatas 操作对象
 */
public class EntitiesResMetaDataOperation {
    /**
     * resmetadatas 数据表的查询操作对象
     */
    public static class EntitiesResMetaDatasQueryOperation extends BaseOperation.BaseQueryOperation {

        /**
         * 日志TAG
         */
        private static final String TAG = "EntitiesResMetaDatasQueryOperation";

        /**
         * @param interfaceCall 接口调用对象
         */
        EntitiesResMetaDatasQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 执行查询
         *
         * @param context 上下文
         * @return 结果
         */
        public List<ResMetaDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities resmetadatas query execute");
            List<IdsMainData.IdsDataValues> idsDatasValuesList = callBase(context);
            // Only a null result is turned into an empty list here. An empty result also ends up
            // as an empty list, because the loop below adds nothing.
            if (idsDatasValuesList == null) {
                HiAILog.e(TAG, "idsDataValuesList is null");
                return new ArrayList<>(0);
            }

            List<ResMetaDataValues> resMetaDataValues = new ArrayList<>();
            for (IdsMainData.IdsDataValues resMetaDatas : idsDatasValuesList) {
                String metaDataStr = resMetaDatas.getValue();
                // The version is read before the empty check, but it is kept only for rows whose
                // value is non-empty.
                int dataVersion = resMetaDatas.getDataVersion();
                // Rows with a null or empty value are skipped, so the output can be shorter than
                // the service result. For example, three rows with one empty value give two
                // entries.
                if (TextUtils.isEmpty(metaDataStr)) {
                    HiAILog.e(TAG, "execute value is null or empty");
                    continue;
                }
                Gson gson = new Gson();
                // Each non-empty JSON string becomes one ResMetaDataValues that holds both the
                // parsed object and the row's dataVersion.
                ResMetaQueryValue resMetaQueryValue = gson.fromJson(metaDataStr, ResMetaQueryValue.class);
                resMetaDataValues.add(new ResMetaDataValues(resMetaQueryValue, dataVersion));
            }
            return resMetaDataValues;
        }
    }

    /**
     * resmetadatas 数据表的修改操作对象
     */
    public static class EntitiesResMetaDatasModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * 日志TAG
         */
        private static final String TAG = "EntitiesResMetaDatasModifyOperation";

        /**
         * @param interfaceCall 接口调用对象
         */
        EntitiesResMetaDatasModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 执行修改
         *
         * @param context 上下文
         * @return 结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities resmetadatas execute");
            return callBase(context);
        }
    }
}
