/*
 * Wraps a prepared InterfaceCallImpl in query and modify operations for supported-app entries. The
 * modify execute returns the int from callBase unchanged. The query execute takes the list of raw
 * values from callBase and turns each into a DevSupportedAppDataValues, parsing the value string
 * from JSON with Gson and keeping its data version.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.dataservice.kv.bean.DevSupportedAppDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.DevSupportedAppOperateValue;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

public class EntitiesDevSupportedAppsOperation {
    public static class EntitiesDevSupportedAppsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesDevSupportedAppsQueryOperation";

        EntitiesDevSupportedAppsQueryOperation(InterfaceCallImpl callImpl) {
            super(callImpl);
        }

        public List<DevSupportedAppDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities devsupportedapps query execute");

            List<IdsMainData.IdsDataValues> idsDataValuesList = callBase(context);
            // A null result from the base call becomes an empty list, so this method never returns
            // null.
            if (idsDataValuesList == null) {
                HiAILog.e(TAG, "idsDataValuesList is null");
                return new ArrayList<DevSupportedAppDataValues>(0);
            }
            List<DevSupportedAppDataValues> devSupportedAppDataValuesList = new ArrayList<DevSupportedAppDataValues>();
            for(IdsMainData.IdsDataValues idsDataValues : idsDataValuesList) {
                String value = idsDataValues.getValue();
                int dataVersion = idsDataValues.getDataVersion();
                // Entries with a null or empty value are skipped; for example, three entries with
                // values "", a JSON string and null give a one-element list.
                if (TextUtils.isEmpty(value)) {
                    HiAILog.e(TAG, "execute value is null or empty");
                    continue;
                }
                // A new Gson instance is made for each entry; a value that is not valid JSON makes
                // fromJson throw, which ends the whole call rather than skipping that entry.
                DevSupportedAppOperateValue operateValue =
                        new Gson().fromJson(value, DevSupportedAppOperateValue.class);
                devSupportedAppDataValuesList.add(new DevSupportedAppDataValues(
                        operateValue, dataVersion));
            }
            return devSupportedAppDataValuesList;
        }
    }

    public static class EntitiesDevSupportedAppsModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesDevSupportedAppsModifyOperation";

        EntitiesDevSupportedAppsModifyOperation(InterfaceCallImpl callImpl) {
            super(callImpl);
        }

        public int execute(Context context) {
            HiAILog.i(TAG, "entities devsupportedapps execute");
            return callBase(context);
        }
    }
}
