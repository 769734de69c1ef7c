package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.VoiceContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads contacts from the phone book.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    private static final int MAX_LOCAL_CONTACTS = 5000;

    private ContactUtils() {
    }

    /**
     * The contacts whose display name is exactly the given name.
     *
     * @param context     context
     * @param displayName display name
     * @return the contacts, empty when none matches or the phone book cannot be read
     */
    public static List<VoiceContact> getContactByDisplayName(Context context, String displayName) {
        List<VoiceContact> contacts = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(displayName)) {
            return contacts;
        }
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{displayName}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new VoiceContact(cursor.getLong(0), cursor.getString(1)));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            KitLog.error(TAG, "query contacts failed");
        }
        return contacts;
    }

    /**
     * The contact with the given id, with its phone numbers.
     *
     * @param context context
     * @param id      contact id
     * @return the contact, empty when none has that id or the phone book cannot be read
     */
    public static Optional<VoiceContact> getPhoneNumberListById(Context context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return Optional.empty();
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
            VoiceContact contact = null;
            while (cursor != null && cursor.moveToNext()) {
                if (contact == null) {
                    contact = new VoiceContact(cursor.getLong(0), cursor.getString(1));
                }
                contact.getAllNumber().add(cursor.getString(2));
            }
            return Optional.ofNullable(contact);
        } catch (SecurityException | IllegalArgumentException e) {
            KitLog.error(TAG, "query contact failed");
        }
        return Optional.empty();
    }

    /**
     * All contacts of the phone book with their numbers, keyed by contact id.
     *
     * @param context context
     * @return each contact as {"name": ..., "numbers": [...]}, empty when the phone book cannot be read
     */
    public static Map<Long, JSONObject> getAllContactsMapInfo(Context context) {
        Map<Long, JSONObject> contacts = new LinkedHashMap<>();
        if (context == null) {
            return contacts;
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject contact = contacts.get(cursor.getLong(0));
                if (contact == null) {
                    contact = new JSONObject().put("name", cursor.getString(1)).put("numbers", new JSONArray());
                    contacts.put(cursor.getLong(0), contact);
                }
                contact.getJSONArray("numbers").put(cursor.getString(2));
            }
        } catch (SecurityException | IllegalArgumentException | JSONException e) {
            KitLog.error(TAG, "query all contacts failed");
        }
        return contacts;
    }

    /**
     * The contacts as one array; for local upload at most 5000 of them.
     *
     * @param isLocal  whether the contacts are for local upload
     * @param contacts the contacts, as getAllContactsMapInfo gives them
     * @return the contacts array
     */
    public static JSONArray getContactsInfoWithLimit(boolean isLocal, Map<Long, JSONObject> contacts) {
        JSONArray contactArray = new JSONArray();
        for (JSONObject contact : contacts.values()) {
            if (isLocal && contactArray.length() >= MAX_LOCAL_CONTACTS) {
                break;
            }
            contactArray.put(contact);
        }
        return contactArray;
    }

    /**
     * The extension of a contacts upload: the phone's language and the assistant's voice language.
     *
     * @return the extension as a JSON string
     */
    public static String getUploadExtensionInfo() {
        JsonObject extensionInfo = new JsonObject();
        extensionInfo.addProperty("lang", Locale.getDefault().getLanguage());
        extensionInfo.addProperty("hivoice-lang", IAssistantConfig.getCurrentVoiceLang());
        return extensionInfo.toString();
    }
}
