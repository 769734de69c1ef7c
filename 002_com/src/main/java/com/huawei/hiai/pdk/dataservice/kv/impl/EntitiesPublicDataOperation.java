/*
 * Validates a public-data query and turns each row the service returns into a
 * PublicDataResponseNameSpace. execute first calls checkPublicDataQueryInfo, which checks in turn
 * the main data's namespaces (through checkPublicDataNameSpace and checkListMapValues), the
 * calling uid and the callback. Only when every check passes does it call callBase and parse each
 * returned value string as JSON with Gson. Any failed check, or a null or empty service result,
 * gives an immutable empty list.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.dataservice.kv.bean.PublicDataResponseNameSpace;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * entities 共有数据表操作对象
 */
public class EntitiesPublicDataOperation {
    /**
     * 共有数据表的查询操作对象
     */
    public static class EntitiesPublicDataQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesPublicDataQueryOperation";

        public EntitiesPublicDataQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 参数检查 判断Map<String, String> publicDataCommon中的值是否合法
         *
         * @param publicDataCommon 包含一条查询信息
         * @return 不存在非法值，则返回true
         */
        private boolean checkListMapValues(List<Map<String, String>> publicDataCommon) {
            // A null or empty list is rejected, so a namespace with no key maps never counts as
            // valid.
            if (publicDataCommon == null || publicDataCommon.isEmpty()) {
                return false;
            }
            // Passes only if no map is null and no entry in any map has an empty key or value. An
            // empty map passes, because anyMatch over no entries is false. For example,
            // [{"a":"1"}, {}] passes, while [{"a":""}] fails on the empty value.
            return publicDataCommon.stream().noneMatch(keyValue -> keyValue == null
                    || keyValue.entrySet().stream().anyMatch(
                    item -> TextUtils.isEmpty(item.getKey()) || TextUtils.isEmpty(item.getValue())));
        }

        /**
         * 参数检查 判断查询信息中的每个PublicDataNameSpace中的值是否合法
         *
         * @param publicDataNameSpaces 包含所有查询信息
         * @return 返回true，若不存在一条信息的值存在错误
         */
        private boolean checkPublicDataNameSpace(List<IdsMainData.PublicDataNameSpace> publicDataNameSpaces) {
            if (publicDataNameSpaces == null || publicDataNameSpaces.isEmpty()) {
                return false;
            }
            // Each namespace must be non-null, have a non-empty data type and a non-empty keys
            // list, and every key map must pass checkListMapValues. One bad namespace makes the
            // whole list fail.
            return publicDataNameSpaces.stream()
                    .noneMatch(nameSpaceKeys -> nameSpaceKeys == null
                    || TextUtils.isEmpty(nameSpaceKeys.getDataType())
                    || nameSpaceKeys.getKeys() == null
                    || nameSpaceKeys.getKeys().isEmpty()
                    || !checkListMapValues(nameSpaceKeys.getKeys()));
        }

        /**
         * 共有数据查询业务的参检,他包括：
         * 1. 创建接口调用封装类时，组装的本地参数是否合规
         * 2. 调用接口时由客户指定的外部参数是否合规
         *
         * @param call {@link InterfaceCallImpl}
         * @return true如果参检通过
         */
        private boolean checkPublicDataQueryInfo(InterfaceCallImpl call) {
            // 检查publicDataNameSpaces的有效性
            IdsMainData mainData = call.getIdsMainData();
            // The checks run in a fixed order: namespaces, then calling uid, then callback. The
            // first failure logs its own reason and stops, so only one reason is logged per call.
            if (mainData == null || !checkPublicDataNameSpace(mainData.getPublicDataNameSpaces())) {
                HiAILog.e(TAG, "publicDataNameSpaces is invalid");
                return false;
            }
            // 检查callingUid的有效性
            IdsEntitiesMetadata metadata = call.getIdsEntitiesMetadata();
            if (metadata == null || TextUtils.isEmpty(metadata.getCallingUid())) {
                HiAILog.e(TAG, "callingUid is invalid");
                return false;
            }

            // 检查调用方callback的有效性
            if (call.getCallback() == null) {
                HiAILog.e(TAG, "callback is null");
                return false;
            }

            return true;
        }

        /**
         * 执行共有数据查询，并将每条结果解析为PublicDataResponseNameSpace
         *
         * @param context 上下文
         * @return 查询结果，参数异常或无结果时返回空列表
         */
        public List<PublicDataResponseNameSpace> execute(Context context) {
            HiAILog.i(TAG, "EntitiesPublicDataQueryOperation execute");
            // 接口参数异常，返回结果
            InterfaceCallImpl interfaceCall = getInterfaceCall();
            // Invalid parameters return before callBase, so the service is not called at all.
            if (!checkPublicDataQueryInfo(interfaceCall)) {
                HiAILog.e(TAG, "param is invalid");
                return Collections.emptyList();
            }

            // A null result and an empty result are handled the same way, so callers see an empty
            // list in both cases.
            List<IdsMainData.IdsDataValues> idsDataValuesList = callBase(context);
            if (idsDataValuesList == null || idsDataValuesList.isEmpty()) {
                HiAILog.e(TAG, "idsDataValuesList is null or empty");
                return Collections.emptyList();
            }
            // Maps each row's value string one to one, so the output keeps the size and order of
            // the returned rows.
            return idsDataValuesList.stream().map(value -> {
                return (PublicDataResponseNameSpace) GsonUtil.getGson().fromJson(value.getValue(),
                        new TypeToken<PublicDataResponseNameSpace>() { }.getType());
            }).collect(Collectors.toList());
        }
    }
}
