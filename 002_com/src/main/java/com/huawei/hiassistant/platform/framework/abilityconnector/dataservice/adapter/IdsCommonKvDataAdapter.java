/*
 * Reads, writes and deletes rows of an IDS key-value table named by the bundle's dataType, using
 * the CommonKvBuilder query, update and delete builders. Each operation takes the bundle's dataMap
 * as the row values and fills in a uid where needed. It tags the request with a random request id
 * and the app's own package name as caller, then executes it on the app context. Query results
 * come back as a JSON string in a bundle; update and delete report a return code and description
 * to the callback.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.kvsync.CommonKvBuilder;
import com.huawei.hiassistant.platform.base.adapter.businessadapter.HmsProxyFactory;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.ids.pdk.operator.ICloudDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class IdsCommonKvDataAdapter extends IdsCloudAbstractAdapter {
    /**
     * Cached lazily by getCallerPackageName and empty until first use.
     */
    private String packageName;

    IdsCommonKvDataAdapter(Bundle bundle) {
        super(bundle);
    }

    @Override
    public boolean isDataValid(int flow) {
        if (mBundle == null) {
            KitLog.warn("IdsCommonKvDataAdapter", "bundle invalid");
            return false;
        }
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");
        return !TextUtils.isEmpty(dataType);
    }

    private String getCallerPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = IAssistantConfig.getInstance().getAppContext().getPackageName();
        }
        return packageName;
    }

    @Override
    public Optional<Bundle> queryData() {
        KitLog.debug("IdsCommonKvDataAdapter", "queryData");
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");
        HashMap<String, Object> commonMap = getDataMap();
        // The three listed tables skip uid resolution, so their query carries exactly the caller's
        // keys. Every other table gets a uid entry, which is resolved if it is missing.
        if (shouldAttachUid(dataType)) {
            final String uid = resolveUid(commonMap.get("uid"));
            commonMap.put("uid", uid);
        }
        commonMap.forEach(IdsCommonKvDataAdapter::logQueryEntry);
        // A new random request id per call tags both the request and its log line; the id is
        // logged through KitLog.getSecurityString.
        String entryRequestId = UUID.randomUUID().toString();
        KitLog.info("IdsCommonKvDataAdapter", "requestId:" + KitLog.getSecurityString(entryRequestId)
                + " dataType:" + dataType);
        Optional<IdsCommonResponseData> idsCommonResponseData = new CommonKvBuilder
                .QueryBuilder()
                .setRequestId(entryRequestId)
                .setCaller(getCallerPackageName())
                .setPackageName(getCallerPackageName())
                .setTableName(dataType)
                .setValues(commonMap).build()
                .execute(IAssistantConfig.getInstance().getAppContext());
        // An absent response is treated as no rows, so a failed query and an empty result both
        // yield a bundle holding an empty list.
        List<HashMap<String, Object>> dataList = idsCommonResponseData.map(IdsCommonResponseData::getDataValues).orElse(new ArrayList<>());
        KitLog.debug("IdsCommonKvDataAdapter", "query resultData size:{}", dataList.size());
        // Each row map becomes a JSONObject before Gson serialises the list into resultValue.
        List<JSONObject> dataReq = dataList
                .stream()
                .map(IdsCommonKvDataAdapter::toJsonObject)
                .collect(Collectors.toList());
        Bundle bundle = new Bundle();
        bundle.putString("resultValue", GsonUtils.toJson(dataReq));
        return Optional.of(bundle);
    }

    private boolean shouldAttachUid(String dataType) {
        return !(TextUtils.equals(dataType, "t_ids_kv_va_visible_system_appscene")
                || TextUtils.equals(dataType, "t_ids_kv_va_visible_response")
                || TextUtils.equals(dataType, "t_ids_kv_va_visible_appaccess"));
    }

    private static void logQueryEntry(String key, Object value) {
        KitLog.debug("IdsCommonKvDataAdapter", "to ids map: {} {}", key, value);
    }

    @Override
    public void uploadData(ICloudDataCallback callback) {
        KitLog.debug("IdsCommonKvDataAdapter", "uploadData");
        HashMap<String, Object> commonMap = getDataMap();
        // Uploads and deletes always carry a uid, unlike queries on the three excluded tables.
        final String uid = resolveUid(commonMap.get("uid"));
        commonMap.put("uid", uid);
        commonMap.forEach(IdsCommonKvDataAdapter::logUploadEntry);
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");
        String entryRequestId = UUID.randomUUID().toString();
        KitLog.info("IdsCommonKvDataAdapter", "requestId:" + KitLog.getSecurityString(entryRequestId)
                + " dataType:" + dataType);
        Optional<IdsCommonResponseData> idsCommonResponseData = new CommonKvBuilder
                .UpdateBuilder()
                .setRequestId(entryRequestId)
                .setCaller(getCallerPackageName())
                .setPackageName(getCallerPackageName())
                .setTableName(dataType)
                .setValues(commonMap)
                .build()
                .execute(IAssistantConfig.getInstance().getAppContext());
        // The update has already run by this point; a null callback only loses the result.
        if (callback == null) {
            KitLog.warn("IdsCommonKvDataAdapter", "callBack null");
            return;
        }
        // No response maps to code 1 with the description "ids fail"; otherwise the service's own
        // code and description are passed on.
        Integer retCode = idsCommonResponseData.map(IdsCommonResponseData::getRetCode).orElse(1);
        String retDescription = idsCommonResponseData.map(IdsCommonResponseData::getDescription).orElse("ids fail");
        callback.onResult(retCode, retDescription);
    }

    @Override
    public void deleteData(ICloudDataCallback callback) {
        KitLog.debug("IdsCommonKvDataAdapter", "deleteData");
        HashMap<String, Object> commonMap = getDataMap();
        final String uid = resolveUid(commonMap.get("uid"));
        commonMap.put("uid", uid);
        commonMap.forEach(IdsCommonKvDataAdapter::logDeleteEntry);
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");
        String entryRequestId = UUID.randomUUID().toString();
        KitLog.info("IdsCommonKvDataAdapter", "requestId:" + KitLog.getSecurityString(entryRequestId)
                + " dataType:" + dataType);
        Optional<IdsCommonResponseData> idsCommonResponseData = new CommonKvBuilder
                .DeleteBuilder()
                .setRequestId(entryRequestId)
                .setCaller(getCallerPackageName())
                .setPackageName(getCallerPackageName())
                .setTableName(dataType)
                .setValues(commonMap)
                .build()
                .execute(IAssistantConfig.getInstance().getAppContext());
        // As with upload, the delete is executed even when nobody will receive its result.
        if (callback == null) {
            KitLog.warn("IdsCommonKvDataAdapter", "callBack null");
            return;
        }
        Integer retCode = idsCommonResponseData.map(IdsCommonResponseData::getRetCode).orElse(1);
        String retDescription = idsCommonResponseData.map(IdsCommonResponseData::getDescription).orElse("ids fail");
        callback.onResult(retCode, retDescription);
    }

    private static void logUploadEntry(String key, Object value) {
        KitLog.debug("IdsCommonKvDataAdapter", "to ids map: {} {}", key, value);
    }

    private static void logDeleteEntry(String key, Object value) {
        KitLog.debug("IdsCommonKvDataAdapter", "to ids map: {} {}", key, value);
    }

    private static JSONObject toJsonObject(Map<String, Object> commonMap) {
        return new JSONObject(commonMap);
    }

    /**
     * Only a HashMap counts. A null bundle, or a dataMap that is missing or of another type,
     * yields a new empty map, so the request then has no caller keys beyond any uid added later.
     */
    private HashMap<String, Object> getDataMap() {
        if (mBundle == null) {
            KitLog.debug("IdsCommonKvDataAdapter", "data map null");
            return new HashMap<>();
        }
        Object object = mBundle.getSerializable("dataMap");
        if (object instanceof HashMap) {
            return (HashMap<String, Object>) object;
        }
        return new HashMap<>();
    }

    // Falls back to the account uid, then to a fixed placeholder uid
    private <T> String resolveUid(T uid) {
        // The null test comes first because String.valueOf(null) gives "null", which is not empty.
        // A non-null uid of any type is kept and returned in its string form, so 12345 becomes
        // "12345".
        if (uid == null || TextUtils.isEmpty(String.valueOf(uid))) {
            // This blocking account lookup runs only when the map has no usable uid.
            JsonObject accountInfoJson = HmsProxyFactory.getHmsDelegateProxy().requestAccessInfoSynchronize(
                    IAssistantConfig.getInstance().getAppContext());
            // A null account object and a missing uid element both give "", just like an empty uid
            // string, and that triggers the placeholder below.
            uid = (T) Optional.ofNullable(accountInfoJson).map(IdsCommonKvDataAdapter::extractUid)
                    .map(JsonElement::getAsString).orElse("");
            if (TextUtils.isEmpty(String.valueOf(uid))) {
                uid = (T) "00000000000";
            }
        }
        return String.valueOf(uid);
    }

    private static JsonElement extractUid(JsonObject jsonObject) {
        return jsonObject.get("uid");
    }
}
