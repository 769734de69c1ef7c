/*
 * Wraps an ids data service for two kinds of records. Address records use the
 * "entities_Voicememotable" or "entities_memories" main key; they are written by updateIdsData and
 * read by queryIdsAddress. Navigation POI selections use "entities_navigationPOI" and are stored
 * only as SHA-256 hashes of the query and of name_detail. As a result, markLastSelected can match
 * them only by hashing candidate results the same way. After each successful POI update, a
 * background task counts the POI records and deletes the oldest one once the count passes
 * MAX_SIZE.
 */
package app.voice2;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.voicemodule.client.ProfileAddressListener;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import app.util3.StringUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import voice.assistant.VoiceThreadPoolManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileIdsUtil {
    /**
     * Put into the bundle as "encryptMode" only for "local" uploads.
     */
    private static final int ENCRYPTION_MODE = 1;
    /**
     * Pruning starts only when the count is strictly greater than this. 1001 records trigger one
     * deletion per check, and 1000 trigger none.
     */
    private static final int MAX_SIZE = 1000; // 此处最大上限为1000
    /**
     * Caches the hashed device id. An empty cached value is not treated as a hit, so a failed
     * lookup is retried on the next call.
     */
    private static String sDeviceId;

    /**
     * 清除已选地址
     */
    public static void clearSelectedAddress() {
        // Sends the base POI bundle with no exKey1 and a null listener, so no result is reported
        // back.
        DraleRiaLog.info("ProfileIdsUtil ", "clear Selected Address");
        Bundle fieldBundle = createBaseBundle();
        VoiceClientProxy.getInstance().deleteVoiceData(fieldBundle, null);
    }

    /**
     * Holds the fields shared by every POI query, update and delete; callers add exKey1 and values
     * when needed.
     */
    private static Bundle createBaseBundle() {
        Bundle baseBundle = new Bundle();
        baseBundle.putString("dataType", "t_entities_common");
        baseBundle.putString("mainKey", "entities_navigationPOI");
        baseBundle.putString("ownerId", "HiVoice");
        baseBundle.putString("udid", getDeviceUdid());
        baseBundle.putString("uploadMethod", "local");
        baseBundle.putString("dataMethod", "entities");
        return baseBundle;
    }

    /**
     * The udid parameter is the record key and goes into "exKey1"; the hashed device id goes into
     * "udid". A method of "local" selects "entities_Voicememotable", and any other method selects
     * "entities_memories".
     */
    private static Bundle createUpdateBundle(String udid, String method, String value) {
        Bundle fieldBundle = new Bundle();
        fieldBundle.putString("dataType", "t_entities_common");
        fieldBundle.putString("mainKey",
                "local".equals(method) ? "entities_Voicememotable"
                        : "entities_memories");
        fieldBundle.putString("ownerId", "HiVoice");
        fieldBundle.putString("exKey1", udid);
        fieldBundle.putString("values", value);
        fieldBundle.putString("uploadMethod", method);
        fieldBundle.putString("udid", getDeviceUdid());
        if (TextUtils.equals("local", method)) {
            fieldBundle.putInt("encryptMode", ENCRYPTION_MODE);
        }
        return fieldBundle;
    }

    /**
     * Returns lower-case hex. It returns "" for empty input, and also when SHA-256 is unavailable,
     * because result stays "" in that case.
     */
    private static String sha256(String srcStr) {
        if (TextUtils.isEmpty(srcStr)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "sha256 data is empty");
            return "";
        }
        String result = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.update(srcStr.getBytes(StandardCharsets.UTF_8));
            result = StringUtils2.toHexString(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            DraleRiaLog.error("ProfileIdsUtil ", "SHA-256 algorithm NOT found.");
        }
        return result.toLowerCase(Locale.ROOT);
    }

    private static String getDeviceUdid() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        String deviceId = DeviceUtil.getCompatUdid();
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.error("ProfileIdsUtil ", "deviceId is null");
            sDeviceId = "";
        } else {
            sDeviceId = sha256(deviceId);
        }
        return sDeviceId;
    }

    /**
     * Deletes at most one record per call. A count of 1003 therefore needs further successful POI
     * updates to trigger more checks.
     */
    private static void scheduleIdsCheck() {
        // 记录数超过上限时，删除最早更新的地址
        Bundle baseBundle = createBaseBundle();
        Optional<Bundle> bundleOptional = VoiceClientProxy.getInstance().queryVoiceData(baseBundle);
        if (!bundleOptional.isPresent()) {
            return;
        }
        List<IdsMainData.IdsDataValues> idsDataValue = extractIdsValues(bundleOptional.get());
        if (CommonWrapperUtil.isListEmpty(idsDataValue)) {
            return;
        }
        DraleRiaLog.info("ProfileIdsUtil ", "queryResult size=" + idsDataValue.size());
        if (idsDataValue.size() <= MAX_SIZE) {
            return;
        }
        selectLatestAddress(idsDataValue);
    }

    // 设置最后选择位置
    public static void markLastSelected(String placeName, List<NavigationFindResultPayload> datas) {
        if (CommonWrapperUtil.isListEmpty(datas)) {
            return;
        }
        Optional<String> detailAddressOpt = queryDetailAddress(placeName);
        if (!detailAddressOpt.isPresent()) {
            return;
        }

        for (int i = 0; i < datas.size(); i++) {
            NavigationFindResultPayload item = datas.get(i);
            if (TextUtils.isEmpty(item.getDetailAddress())) {
                continue;
            }
            if (TextUtils.equals(sha256(item.getName() + "_" + item.getDetailAddress()), detailAddressOpt.get())) {
                item.setIsLastSelect(true);
                // Changing the list inside the index loop works only because the method returns
                // immediately afterwards.
                datas.remove(i);
                datas.add(0, item);
                return;
            }
        }
    }

    /**
     * Returns an empty list when the bundle has no IdsResponseData under "idsresponsedata";
     * otherwise it returns the service's own list.
     */
    private static List<IdsMainData.IdsDataValues> extractIdsValues(Bundle bundle) {
        Object responseData = bundle.get("idsresponsedata");
        if (!(responseData instanceof IdsResponseData)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "empty IdsResponseData");
            return new ArrayList<>(0);
        }
        IdsResponseData idsResponseData = (IdsResponseData) responseData;
        return idsResponseData.getIdsDataValues();
    }

    /**
     * Uses the first non-null entry whose value parses as JSON. optString gives "" for a missing
     * field, so that entry yields a present Optional holding "" rather than an empty one.
     */
    private static Optional<String> parseJsonField(List<IdsMainData.IdsDataValues> idsDataValue, String queryAddress) {
        if (idsDataValue == null) {
            return Optional.empty();
        }
        for (IdsMainData.IdsDataValues idsValue : idsDataValue) {
            if (idsValue == null) {
                continue;
            }
            try {
                JSONObject jsonObj = new JSONObject(idsValue.getValue());
                return Optional.ofNullable(jsonObj.optString(queryAddress, ""));
            } catch (JSONException e) {
                DraleRiaLog.error("ProfileIdsUtil ", "parseValue data JSONException");
            }
        }
        return Optional.empty();
    }

    /**
     * Query the detail address last selected for a place
     *
     * @param placeName place name
     * @return detail address
     */
    private static Optional<String> queryDetailAddress(String placeName) {
        if (TextUtils.isEmpty(placeName)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "empty placeName");
            return Optional.empty();
        }
        Bundle baseBundle = createBaseBundle();
        // The place name is hashed here so it matches the jsonKey that updatePoiData stores in
        // exKey1.
        baseBundle.putString("exKey1", sha256(placeName));
        Optional<Bundle> bundleOptional = VoiceClientProxy.getInstance().queryVoiceData(baseBundle);
        if (!bundleOptional.isPresent()) {
            DraleRiaLog.warn("ProfileIdsUtil ", "empty result");
            return Optional.empty();
        }
        List<IdsMainData.IdsDataValues> idsDataValue = extractIdsValues(bundleOptional.get());
        if (CommonWrapperUtil.isListEmpty(idsDataValue)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "empty IdsDataValues");
            return Optional.empty();
        }
        Optional<String> detailAddressOpt = parseJsonField(idsDataValue, "detailAddress");
        DraleRiaLog.info("ProfileIdsUtil ", "query POI data is empty: " + !detailAddressOpt.isPresent());
        return detailAddressOpt;
    }

    /**
     * query ids data
     *
     * @param tagName key
     * @return value
     */
    public static String queryIdsAddress(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "key empty");
            return "";
        }
        DraleRiaLog.info("ProfileIdsUtil ", "queryIdsAddress key = " + tagName);
        Bundle queryBundle = new Bundle();
        queryBundle.putString("dataType", "t_entities_common");
        queryBundle.putString("mainKey", "entities_Voicememotable");
        queryBundle.putString("ownerId", "HiVoice");
        queryBundle.putString("exKey1", tagName);
        queryBundle.putString("uploadMethod", "local");
        // Queries the data service directly with the local Voicememotable key, the same record
        // written by updateIdsData("local", ...), and without a device udid.
        Optional<Bundle> bundleOptional = ModuleInstanceFactory.Ability.dataService().queryData("ids_entities_query", queryBundle);
        if (!bundleOptional.isPresent()) {
            DraleRiaLog.warn("ProfileIdsUtil ", "query no address");
            return "";
        }
        IdsResponseData responseData = null;
        for (String key : bundleOptional.get().keySet()) {
            if (TextUtils.equals(key, "idsresponsedata")
                    && bundleOptional.get().get(key) instanceof IdsResponseData) {
                responseData = (IdsResponseData) bundleOptional.get().get(key);
                break;
            }
        }
        if (responseData == null || CommonWrapperUtil.isListEmpty(responseData.getIdsDataValues())) {
            DraleRiaLog.warn("ProfileIdsUtil ", "ids response null");
            return "";
        }
        // The loop returns during its first pass, so only the first entry's value is ever used.
        for (IdsMainData.IdsDataValues item : responseData.getIdsDataValues()) {
            return item.getValue();
        }
        return "";
    }

    /**
     * 删除最早更新的地址
     */
    private static void selectLatestAddress(List<IdsMainData.IdsDataValues> idsDataValue) {
        if (idsDataValue == null || idsDataValue.isEmpty()) {
            return;
        }
        // Sorts the caller's list in place in ascending order, so the oldest entry comes first.
        // For example, times 300, 100 and 200 become 100, 200, 300, and the entry at 100 is parsed
        // first.
        idsDataValue.sort(Comparator.comparingLong(IdsMainData.IdsDataValues::getLastUpdateTime));
        Optional<String> queryAddressOpt = parseJsonField(idsDataValue, "queryAddress");
        if (!queryAddressOpt.isPresent()) {
            DraleRiaLog.warn("ProfileIdsUtil ", "placeName empty");
            return;
        }
        Bundle baseBundle = createBaseBundle();
        // The stored queryAddress is already a hash, so it is used as exKey1 without hashing it
        // again.
        baseBundle.putString("exKey1", queryAddressOpt.get());
        VoiceClientProxy.getInstance().deleteVoiceData(baseBundle, null);
    }

    /**
     * UPDATE Ids data
     */
    public static void updateIdsData(String uploadMethod, String statusHome, String saveInfo) {
        DraleRiaLog.info("ProfileIdsUtil ", "updateData exKey = " + statusHome);
        if (TextUtils.isEmpty(saveInfo)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "saveInfo is null");
            return;
        }
        Bundle bundleInfo = createUpdateBundle(statusHome, uploadMethod, saveInfo);
        ModuleInstanceFactory.Ability.dataService().updateData("ids_entities_update", bundleInfo,
                new ProfileAddressListener(statusHome));
    }

    /**
     * 记录选中的搜索结果
     */
    public static void updatePoiData(String key, String poiName, String poiDetailAddress) {
        // Only the key and the detail address are checked. A null poiName is still joined by
        // string concatenation and becomes the text "null".
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(poiDetailAddress)) {
            DraleRiaLog.warn("ProfileIdsUtil ", "empty placeName or poiDetailAddress");
            return;
        }
        String value = poiName + "_" + poiDetailAddress;
        Bundle fieldBundle = createBaseBundle();
        JSONObject json = new JSONObject();
        String jsonKey = sha256(key);
        try {
            json.put("queryAddress", jsonKey); // key
            json.put("detailAddress", sha256(value)); // value
        } catch (JSONException e) {
            DraleRiaLog.error("ProfileIdsUtil ", "JSONException");
        }
        DraleRiaLog.info("ProfileIdsUtil ", "updatePoiData");
        fieldBundle.putString("exKey1", jsonKey);
        fieldBundle.putString("values", json.toString());
        // Pruning is requested only when the service reports status 0; any other status is logged
        // and stops there.
        VoiceClientProxy.getInstance().updateVoiceData(fieldBundle, new BaseDataServiceListener() {
            @Override
            public void onResult(int status, String msg) {
                if (status != 0) {
                    DraleRiaLog.warn("ProfileIdsUtil ", "poi update error");
                    return;
                }
                DraleRiaLog.info("ProfileIdsUtil ", "updatePoiData success");
                refreshSelectedAddress();
            }
        });
    }

    /**
     * Package-private entry point that only posts the size check to a background handler.
     */
    static void refreshSelectedAddress() {
        postIdsCheck();
    }

    private static void postIdsCheck() {
        VoiceThreadPoolManager.getInstance().getBackgroundHandler().post(() -> scheduleIdsCheck());
    }
}
