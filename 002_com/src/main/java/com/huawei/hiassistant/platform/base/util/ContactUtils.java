package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.VoiceContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contacts from the phone book.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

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
}
