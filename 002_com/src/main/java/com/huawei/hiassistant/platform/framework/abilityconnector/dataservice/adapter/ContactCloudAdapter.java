/*
 * Sends a contact list to the cloud store, or deletes it there, through the data operator from
 * IdsManager, reading every input from the bundle held by the base class in mBundle. uploadData
 * takes the "contacts" and "extension" strings out of the "values" JSON. It builds a ContactsInfo
 * with the owner id, this app's package name, a fresh request id and a device id, and passes it
 * with the caller's callback to uploadContacts. deleteData builds the same info without contact
 * data and calls deleteContacts. isCustomizeDataValid requires an ownerId, and queryData is not
 * supported.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.ids.pdk.IdsManager;
import com.huawei.ids.pdk.databean.outer.ContactsInfo;
import com.huawei.ids.pdk.operator.ICloudDataCallback;

import java.util.Optional;

/**
 * 联系人云空间上传和删除的适配类
 *
 */
public class ContactCloudAdapter extends IdsCloudAbstractAdapter {

    ContactCloudAdapter(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void uploadData(ICloudDataCallback callback) {
        KitLog.info("IdsContactCloudAdapter", "uploadData");
        // If the "values" string gives no JSON object, contacts and extension both stay as empty
        // strings and the upload still goes out.
        JsonObject jsonObject = GsonUtils.toBean(BaseUtils.getStringFromBundle(mBundle,
            "values"), JsonObject.class);
        String contacts = "";
        String extension = "";
        if (jsonObject != null) {
            // A missing key gives an empty string, never null. The contacts value is read as a
            // string because ContactUserDataAdapter stores the contact array in its string form.
            contacts = jsonObject.getAsJsonPrimitive("contacts") != null
                ? jsonObject.getAsJsonPrimitive("contacts").getAsString()
                : "";
            extension = jsonObject.getAsJsonPrimitive("extension") != null
                ? jsonObject.getAsJsonPrimitive("extension").getAsString()
                : "";
        }
        String udid = BaseUtils.getStringFromBundle(mBundle, "udid");
        String uuid = BaseUtils.getStringFromBundle(mBundle, "uuid");
        // The uid comes from "udid", else "uuid", else a privacy UUID. For example, with udid
        // empty and uuid "abc", the uid sent is "abc".
        if (TextUtils.isEmpty(uuid)) {
            uuid = UuidUtils.getPrivacyUuid();
        }
        if (TextUtils.isEmpty(udid)) {
            udid = uuid;
        }
        // A new request id is made on each call, so two uploads of the same data carry different
        // ids.
        ContactsInfo contactsInfo = new ContactsInfo.Builder()
            .setOwnerId(BaseUtils.getStringFromBundle(mBundle, "ownerId"))
            .setCallingUid(IAssistantConfig.getInstance().getAppContext().getPackageName())
            .setRequestId(UuidUtils.getUuid())
            .setUid(udid).setContacts(contacts).setExtension(extension).build();
        IdsManager.getInstance().getDataOperator().uploadContacts(contactsInfo, callback);
    }

    @Override
    public boolean isCustomizeDataValid() {
        // Only the ownerId is checked here; empty contacts or extension do not make the data
        // invalid.
        if (TextUtils.isEmpty(BaseUtils.getStringFromBundle(mBundle, "ownerId"))) {
            KitLog.warn("IdsContactCloudAdapter", "ownerId empty");
            return false;
        }
        return true;
    }

    @Override
    public Optional<Bundle> queryData() {
        // Querying contacts is not supported by this adapter, so it only logs a warning and
        // returns empty.
        KitLog.warn("IdsContactCloudAdapter", "queryData unexpected method call");
        return Optional.empty();
    }

    @Override
    public void deleteData(ICloudDataCallback callback) {
        KitLog.info("IdsContactCloudAdapter", "deleteData");
        // The device id falls back the same way as in uploadData, so an upload and a delete for
        // one bundle target the same uid.
        String udid = BaseUtils.getStringFromBundle(mBundle, "udid");
        String uuid =  BaseUtils.getStringFromBundle(mBundle, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UuidUtils.getPrivacyUuid();
        }
        if (TextUtils.isEmpty(udid)) {
            udid = uuid;
        }
        ContactsInfo contactsInfo = new ContactsInfo.Builder()
            .setOwnerId(BaseUtils.getStringFromBundle(mBundle, "ownerId"))
            .setCallingUid(IAssistantConfig.getInstance().getAppContext().getPackageName())
            .setRequestId(UuidUtils.getUuid()).setUid(udid).build();
        IdsManager.getInstance().getDataOperator().deleteContacts(contactsInfo, callback);
    }
}
