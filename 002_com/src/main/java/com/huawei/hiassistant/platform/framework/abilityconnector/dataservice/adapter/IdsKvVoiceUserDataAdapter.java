/*
 * Reads, writes and deletes one caller's voice user data in a key-value table through
 * CommonKvBuilder requests, using the table named by the bundle's "dataType" and the key map under
 * "dataMap". Each of deleteData, queryData and uploadData first takes the "dataMap" entry if it is
 * a Map, or a new empty HashMap otherwise. Each then adds a "uid" taken from the HMS access info
 * when the map has none. It then sends a request with a fresh random request id and this app's
 * package name as caller and package. Delete and upload report the response's code and description
 * to the callback, and query wraps the returned rows in a Bundle.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.kvsync.CommonKvBuilder;
import com.huawei.hiassistant.platform.base.adapter.businessadapter.HmsProxyFactory;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.ids.pdk.operator.ICloudDataCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class IdsKvVoiceUserDataAdapter extends IdsCloudAbstractAdapter {

    private static final String TAG = "idsKvVoiceUserDataAdapter";

    /**
     * Captured once when the adapter is built and used as the context for every execute call.
     */
    private Context appContext = IAssistantConfig.getInstance().getAppContext();

    /**
     * Filled lazily by getPackageName4 so the package name is looked up once per adapter.
     */
    private String cachedPackageName;

    IdsKvVoiceUserDataAdapter(Bundle bundle) {
        super(bundle);
    }

    private static Serializable getDataMap3(Bundle bundle) {
        return bundle.getSerializable("dataMap");
    }

    @Override
    public void deleteData(ICloudDataCallback iCloudDataCallback) {
        KitLog.info(TAG, "deleteData");
        // The table name comes straight from the bundle; the request is sent even if it is empty.
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");

        Map<String, Object> dataMap = Optional.ofNullable(mBundle)
                .map(IdsKvVoiceUserDataAdapter::getDataMap2)
                .filter(IdsKvVoiceUserDataAdapter::isMap2)
                .map(IdsKvVoiceUserDataAdapter::asMap2)
                .orElse(new HashMap<>()
                );

        // Adds the account uid before the request is built, so the delete targets the current
        // user's rows unless the caller gave its own "uid".
        fillUidIfMissing(dataMap);

        Optional<IdsCommonResponseData> deleteResponse = new CommonKvBuilder.DeleteBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setCaller(getPackageName4())
                .setPackageName(getPackageName4())
                .setTableName(dataType)
                .setValues(dataMap)
                .build()
                .execute(appContext);

        // The delete has already run by this point, so a missing callback only loses the result,
        // not the operation.
        if (iCloudDataCallback == null) {
            KitLog.warn(TAG, "callBack null");
            return;
        }
        // An empty response is reported as code 1 with "ids fail"; otherwise the server's own code
        // and description pass through.
        iCloudDataCallback.onResult(
                deleteResponse.map(IdsCommonResponseData::getRetCode).orElse(1),
                deleteResponse.map(IdsCommonResponseData::getDescription).orElse("ids fail")
        );
    }

    @Override
    protected boolean isCustomizeDataValid() {
        // Valid only when "dataMap" is a Map that holds the key "userDataKey"; a missing entry or
        // a non-Map value both return false.
        Optional<Map> dataMap = Optional.ofNullable(mBundle.getSerializable("dataMap"))
                .filter(IdsKvVoiceUserDataAdapter::isMap4)
                .map(IdsKvVoiceUserDataAdapter::asMap4);
        if (!dataMap.isPresent()) {
            KitLog.warn(TAG, "dataMap null");
            return false;
        }
        if (!dataMap.get().containsKey("userDataKey")) {
            KitLog.warn(TAG, "no dataType");
            return false;
        }
        return true;
    }

    @Override
    public Optional<Bundle> queryData() {
        KitLog.info(TAG, "queryData");
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");

        Map<String, Object> dataMap = Optional.ofNullable(mBundle)
                .map(IdsKvVoiceUserDataAdapter::getDataMap)
                .filter(IdsKvVoiceUserDataAdapter::isMap)
                .map(IdsKvVoiceUserDataAdapter::asMap)
                .orElse(new HashMap<>());

        fillUidIfMissing(dataMap);

        Optional<IdsCommonResponseData> queryResponse = new CommonKvBuilder.QueryBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setCaller(getPackageName4())
                .setPackageName(getPackageName4())
                .setTableName(dataType)
                .setValues(dataMap)
                .build()
                .execute(appContext);

        // Always returns a present Bundle; when the query yields no response, "resultValue" holds
        // an empty list rather than being absent.
        ArrayList<Bundle> results = new ArrayList<>();
        results.addAll(queryResponse.map(IdsCommonResponseData::getDataValues).orElse(new ArrayList<>()));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("resultValue", results);

        return Optional.of(bundle);
    }

    @Override
    public void uploadData(ICloudDataCallback iCloudDataCallback) {
        KitLog.info(TAG, "uploadData");
        Map<String, Object> dataMap = Optional.ofNullable(mBundle)
                .map(IdsKvVoiceUserDataAdapter::getDataMap3)
                .filter(IdsKvVoiceUserDataAdapter::isMap3)
                .map(IdsKvVoiceUserDataAdapter::asMap3)
                .orElse(new HashMap<>());
        // The uid is filled before "pkgName" and "value" are put, and those two keys overwrite any
        // entries of the same name from the caller's map.
        fillUidIfMissing(dataMap);
        String tableName = BaseUtils.getStringFromBundle(mBundle, "dataType");
        // A missing "values" string is sent as an empty value rather than skipping the upload.
        String value = mBundle.getString("values", "");
        dataMap.put("pkgName", getPackageName4());
        dataMap.put("value", value);
        dataMap.forEach((s, o) -> logIdsMapEntry(s, o));
        Optional<IdsCommonResponseData> uploadResponse = new CommonKvBuilder.UpdateBuilder()
                .setRequestId(UUID.randomUUID().toString())
                .setCaller(getPackageName4())
                .setPackageName(getPackageName4())
                .setTableName(tableName)
                .setValues(dataMap)
                .build()
                .execute(appContext);

        if (iCloudDataCallback == null) {
            KitLog.warn(TAG, "callBack null");
            return;
        }
        iCloudDataCallback.onResult(
                uploadResponse.map(IdsCommonResponseData::getRetCode).orElse(1),
                uploadResponse.map(IdsCommonResponseData::getDescription).orElse("ids fail")
        );
    }

    private void fillUidIfMissing(Map<String, Object> dataMap) {
        // Only a map without a "uid" key triggers the synchronous HMS lookup, so a caller-supplied
        // uid is never replaced.
        Optional.ofNullable(dataMap)
                .filter(IdsKvVoiceUserDataAdapter::lacksUid)
                .ifPresent(map -> fillHwid(dataMap, map));
    }

    private static boolean isMap(Serializable serializable) {
        return serializable instanceof Map;
    }

    private static boolean isMap2(Serializable serializable) {
        return serializable instanceof Map;
    }

    private static Map asMap2(Serializable serializable) {
        return (Map) serializable;
    }

    private static boolean isMap3(Serializable serializable) {
        return serializable instanceof Map;
    }

    private static Map asMap3(Serializable serializable) {
        return (Map) serializable;
    }

    private static boolean isMap4(Serializable serializable) {
        return serializable instanceof Map;
    }

    private static Map asMap4(Serializable serializable) {
        return (Map) serializable;
    }

    private static Serializable getDataMap2(Bundle bundle) {
        return bundle.getSerializable("dataMap");
    }

    private static Map asMap(Serializable serializable) {
        return (Map) serializable;
    }

    private String getPackageName4() {
        // Re-reads the package name whenever the cache is null or empty.
        if (TextUtils.isEmpty(cachedPackageName)) {
            cachedPackageName = IAssistantConfig.getInstance().getAppContext().getPackageName();
        }
        return cachedPackageName;
    }

    private static void fillHwid(Map<String, Object> dataMap, Map<String, Object> map) {
        KitLog.info(TAG, "fill hwid");
        // Requests account info synchronously and reads its "uid" JSON field as a string; a null
        // info object or a missing field gives "".
        String hwId = Optional.ofNullable(HmsProxyFactory.getHmsDelegateProxy().requestAccessInfoSynchronize(
                IAssistantConfig.getInstance().getAppContext()))
                .map(IdsKvVoiceUserDataAdapter::getUid)
                .map(JsonElement::getAsString).orElse("");
        // An empty account uid is replaced by a fixed constant, so every map that passes through
        // here ends up with a non-empty "uid".
        if (TextUtils.isEmpty(hwId)) {
            KitLog.warn(TAG, "hwId empty");
            hwId = "00000000000";
        }
        dataMap.put("uid", hwId);
    }

    private static JsonElement getUid(JsonObject obj) {
        return obj.get("uid");
    }

    private static boolean lacksUid(Map map) {
        return !map.containsKey("uid");
    }

    private static Serializable getDataMap(Bundle bundle) {
        return bundle.getSerializable("dataMap");
    }

    private static void logIdsMapEntry(String s, Object o) {
        KitLog.debug(TAG, "to ids map: {} {}", s, o);
    }

}
