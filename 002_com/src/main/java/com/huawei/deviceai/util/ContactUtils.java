/*
 * Bridges contact lookups from the platform base ContactUtils into this package's VoiceContact
 * bean. getPhoneNumberListById asks the platform for the contact matching a name, then builds a
 * fresh local bean field by field, including a nested StructureName when one exists.
 * getUploadExtensionInfo separately packs the default locale's language and the current voice
 * language into a small JSON string.
 */
package com.huawei.deviceai.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.huawei.deviceai.bean.VoiceContact;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;

import java.util.Locale;
import java.util.Optional;

public class ContactUtils {
    /**
     * 获取联系人的所有电话.
     *
     * @param context 上下文
     * @param name 联系人姓名
     * @return 联系人对象
     */
    public static Optional<VoiceContact> getPhoneNumberListById(Context context, String name) {
        // The platform returns its own VoiceContact class, distinct from the imported local one,
        // so it has to be named in full here and in the StructureName line below.
        Optional<com.huawei.hiassistant.platform.base.bean.VoiceContact> phoneNumberListById =
                com.huawei.hiassistant.platform.base.util.ContactUtils.getPhoneNumberListById(context, name);
        if (!phoneNumberListById.isPresent()) {
            return Optional.empty();
        }
        com.huawei.hiassistant.platform.base.bean.VoiceContact contact = phoneNumberListById.get();
        VoiceContact result = new VoiceContact();
        result.setAllNumber(contact.getAllNumber());
        result.setCallLogTime(contact.getCallLogTime());
        result.setContactId(contact.getContactId());
        result.setEmergency(contact.isEmergency());
        result.setIndex(contact.getIndex());
        result.setName(contact.getName());
        result.setNumber(contact.getNumber());
        result.setNumType(contact.getNumType());
        result.setNumberInfoList(contact.getNumberInfoList());
        result.setOneStepSubId(contact.getOneStepSubId());
        result.setRowContactId(contact.getRowContactId());
        // The structured name is optional: when the platform bean has none, setStructureName is
        // never called on the result, so callers must cope with its absence.
        com.huawei.hiassistant.platform.base.bean.VoiceContact.StructureName structureName = contact.getStructureName();
        if (structureName != null) {
            VoiceContact.StructureName name1 = new VoiceContact.StructureName();
            name1.setFamilyName(structureName.getFamilyName());
            name1.setGivenName(structureName.getGivenName());
            name1.setMiddleName(structureName.getMiddleName());
            name1.setPrefix(structureName.getPrefix());
            name1.setSuffix(structureName.getSuffix());
            result.setStructureName(name1);
        }
        // result was just constructed and is never null here, so a present Optional comes back
        // whenever the platform lookup found a contact.
        return Optional.ofNullable(result);
    }

    /**
     * 封装扩展字段.
     *
     * @return 扩展字段
     */
    public static String getUploadExtensionInfo() {
        JsonObject extensionInfo = new JsonObject();
        String lang = Locale.getDefault().getLanguage();
        String voiceLang = IAssistantConfig.getCurrentVoiceLang();
        extensionInfo.addProperty("lang", lang);
        extensionInfo.addProperty("hivoice-lang", voiceLang);
        return extensionInfo.toString();
    }
}
