/*
 * Turns the client's contact JSON, taken from bundle key "values", into upload bundles keyed by
 * upload method, "cloud" and/or "local". Each bundle has the fixed owner "PHONE", the data type
 * "entities_contacts" and toIdsType 1001. assembleIdsData calls handleUploadMethod, which calls
 * compressContacts. compressContacts rewraps the contact array as a contacts string plus an
 * extension and trims it with CollectionRegistry.split when it is over a size or count limit. The
 * dm plugin version decides the local form: below 1000016201, local is computed on its own with a
 * cap of 5000 contacts; otherwise it reuses the cloud result.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.ContactUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PluginUtil;
import com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.CharsetConstants;
import com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.CollectionRegistry;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人用户数据的适配类
 *
 */
public class ContactUserDataAdapter implements IdsUserDataAdapterInterface {
    /**
     * This is the client bundle as passed to the constructor; every method reads from it and none
     * writes to it.
     */
    private Bundle bundle;

    ContactUserDataAdapter(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public Bundle assembleIdsData(String toIdsType, String dataMap) {
        KitLog.debug("IdsContactUserDataAdapter", "uploadMethod:" + toIdsType);
        if (TextUtils.equals("all", toIdsType)) {
            String cloudValue = handleUploadMethod("cloud");
            // The local value starts as the cloud result and is computed again only for an older
            // dm plugin. This saves a second compression pass on newer versions.
            String localValue = cloudValue;
            if (PluginUtil.getHiAiPluginVersionCode(IAssistantConfig.getInstance().getAppContext(), "dm")
                    < 1000016201) {
                localValue = handleUploadMethod("local");
            }
            Bundle result = new Bundle();
            Bundle cloudBundle = buildUploadBundle("cloud",
                cloudValue);
            result.putBundle("cloud", cloudBundle);
            // The local bundle is a deep copy, so it shares uuid, ownerId and dataMap with the
            // cloud bundle but gets its own values and uploadMethod. Changing one bundle does not
            // touch the other.
            Bundle localBundle = cloudBundle.deepCopy();
            localBundle.putString("values", localValue);
            localBundle.putString("uploadMethod", "local");
            result.putBundle("local", localBundle);
            return result;
        } else {
            Bundle result = new Bundle();
            // Any other type gives a single entry keyed by that type. An unknown method gets "" as
            // its values from handleUploadMethod.
            result.putBundle(toIdsType, buildUploadBundle(toIdsType, handleUploadMethod(toIdsType)));
            return result;
        }
    }

    @Override
    public boolean isDataValid(String toIdsType) {
        // A missing or empty "values" counts as valid. Only a non-empty string must parse to an
        // object whose "contacts" is a JSON array.
        String dataMap = BaseUtils.getStringFromBundle(bundle, "values");
        if (!TextUtils.isEmpty(dataMap)) {
            try {
                JSONObject tempJsonObj = new JSONObject(dataMap);
                if (!tempJsonObj.has("contacts")
                        || !(tempJsonObj.get("contacts") instanceof JSONArray)) {
                    KitLog.warn("IdsContactUserDataAdapter", "value invalid!");
                    return false;
                }
            } catch (JSONException e) {
                KitLog.warn("IdsContactUserDataAdapter", "value parse error!");
                return false;
            }
        }
        return true;
    }

    @Override
    public String handleUserData() {
        return BaseUtils.getStringFromBundle(bundle, "values");
    }

    /**
     * 按上传方式处理联系人数据
     *
     * @param uploadMethod 上传方式
     * @return 处理后的联系人数据
     */
    private String handleUploadMethod(String uploadMethod) {
        KitLog.info("IdsContactUserDataAdapter", "handleMethodData uploadMethod:" + uploadMethod);
        String dataMap = BaseUtils.getStringFromBundle(bundle, "values");
        // Empty input is returned as it is, with no compression and no report.
        if (TextUtils.isEmpty(dataMap)) {
            KitLog.warn("IdsContactUserDataAdapter", "user data empty");
            return dataMap;
        }
        if (TextUtils.equals("cloud", uploadMethod)) {
            // The cloud path is the only one that records upload counts, and it applies no
            // contact-count cap.
            return compressContacts(true, false, dataMap);
        } else if (TextUtils.equals("local", uploadMethod)) {
            // local下版本兼容策略，如果dm插件版本小于1000016201，那么按照原来的压缩策略压缩
            if (PluginUtil.getHiAiPluginVersionCode(IAssistantConfig.getInstance().getAppContext(), "dm")
                    < 1000016201) {
                KitLog.info("IdsContactUserDataAdapter", "dm low version");
                // For an older dm plugin, the local data is split with the 5000-contact cap.
                return compressContacts(false, true, dataMap);
            }
            return compressContacts(false, false, dataMap);
        } else {
            KitLog.warn("IdsContactUserDataAdapter", "invalid uploadMehtod");
            return "";
        }
    }

    /**
     * This builds the bundle shape shared by both upload methods. The method string goes in
     * "uploadMethod", while toIdsType is always the int 1001.
     */
    private Bundle buildUploadBundle(String toIdsType, String dataMapString) {
        Bundle idsDolphinBundle = new Bundle();
        idsDolphinBundle.putString("ownerId", "PHONE");
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("ownerid", "PHONE");
        idsDolphinBundle.putSerializable("dataMap", dataMap);
        idsDolphinBundle.putString("uuid",
            BaseUtils.getStringFromBundle(bundle, "uuid"));
        idsDolphinBundle.putString("dataType", "entities_contacts");
        idsDolphinBundle.putInt("toIdsType", 1001);
        idsDolphinBundle.putString("values", dataMapString);
        idsDolphinBundle.putString("uploadMethod", toIdsType);
        return idsDolphinBundle;
    }

    private String compressContacts(boolean reportTag, boolean isLocal, String dataMapString) {
        try {
            JSONObject contactJson = new JSONObject(dataMapString);
            JSONArray contactArray = contactJson.getJSONArray("contacts");
            if (contactArray == null) {
                KitLog.warn("IdsContactUserDataAdapter", "contact empty!");
                return dataMapString;
            }
            int originalCount = contactArray.length();
            int contactCount = originalCount;
            String assembledContactJson = assembleContactJson(contactArray);
            // The size is measured in bytes of the rewrapped JSON in CharsetConstants.charset, not
            // in characters, so multi-byte names count more.
            int byteLength = assembledContactJson.getBytes(CharsetConstants.charset).length;
            // 压缩逻辑
            if (byteLength > 1400000 || needsSplit(isLocal, contactArray)) {
                JSONArray splitArray = CollectionRegistry.split(contactArray, isLocal,
                    isLocal ? 5000 : 0, 1399924, 16);
                // If split gives null, the upload count is 0 and the assembled JSON becomes "".
                contactCount = splitArray == null ? 0 : splitArray.length();
                assembledContactJson = assembleContactJson(splitArray);
            }
            // The size after compression is computed only when debug logging is on, to avoid
            // encoding the string a second time.
            if (IAssistantConfig.getInstance().isLogDebug()) {
                int afterByteLength = assembledContactJson.getBytes(CharsetConstants.charset).length;
                KitLog.debug("IdsContactUserDataAdapter", "byteLength:{}", afterByteLength);
            }
            KitLog.info("IdsContactUserDataAdapter", "originalContactCount: " + originalCount + " uploadContactCount:"
                    + contactCount);
            // The report holds the original contact count next to the count actually uploaded.
            if (reportTag) {
                OperationReportUtils.getInstance().getContactUploadInfoRecord()
                    .setContactNum(contactArray.length()).setUploadNum(contactCount);
            }
            return assembledContactJson;
        } catch (JSONException e) {
            KitLog.error("IdsContactUserDataAdapter", "json parse error");
            // Bad JSON, including a missing or non-array "contacts", returns the input unchanged.
            return dataMapString;
        }
    }

    /**
     * This applies only to local uploads; cloud uploads are limited by size alone.
     */
    private boolean needsSplit(boolean islocal, JSONArray contactArray) {
        // 对local方式上传联系人数量拦截
        return islocal && contactArray != null && contactArray.length() > 5000;
    }

    private String assembleContactJson(JSONArray contactArray) {
        if (contactArray == null) {
            KitLog.warn("IdsContactUserDataAdapter", "contactArray null!");
            return "";
        }
        JSONObject assembleJsonObject = new JSONObject();
        try {
            // The array is stored as a JSON string rather than a nested array, which is the form
            // ContactCloudAdapter reads back with getAsString.
            assembleJsonObject.put("contacts", contactArray.toString());
            assembleJsonObject.put("extension", ContactUtils.getUploadExtensionInfo());
        } catch (JSONException e) {
            KitLog.error("IdsContactUserDataAdapter", "assemble contact error");
            // A failure here returns "", so the caller uploads empty values rather than partial
            // JSON.
            return "";
        }
        return assembleJsonObject.toString();
    }
}
