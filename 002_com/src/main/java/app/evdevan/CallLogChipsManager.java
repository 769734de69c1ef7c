/*
 * Builds the label for a call chip by choosing a name: the first starred contact with a non-empty
 * display name wins, then the newest call log entry whose name plus number is not in the voice
 * contacts list, and otherwise a generic text with no name. Both lookups share one
 * ContentResolver, taken from the voice engine's app context when the singleton is first created.
 * Each lookup checks its permission first and gives an empty result on denial, a null cursor, or a
 * cancelled or illegal-argument query, so getChipText reaches the next option instead.
 */
package app.evdevan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.OperationCanceledException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.voicemodule.VoiceEngine;
import com.huawei.draleria.voicemodule.client.VoiceContactsManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class CallLogChipsManager {
    private static final String TAG = "CallLogChipsManager ";
    private static CallLogChipsManager instance;

    /**
     * Captured once when the singleton is constructed, so VoiceEngine must already have an app
     * context before the first getInstance call.
     */
    private ContentResolver resolver = VoiceEngine.getInstance().getAppContext().getContentResolver();

    private CallLogChipsManager() {
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance and one resolver.
     */
    public static synchronized CallLogChipsManager getInstance() {
        if (instance == null) {
            instance = new CallLogChipsManager();
        }
        return instance;
    }

    /**
     * A favorite always beats the call log: with starred "Ann" and a newest call from "Bob", the
     * chip reads call_callcard_btn_text formatted with "Ann".
     */
    public String getChipText() {
        String favoriteContact = queryFavoriteContactName();
        if (!TextUtils.isEmpty(favoriteContact)) {
            return VoiceStringUtil.getFormattedString(R.string.call_callcard_btn_text, favoriteContact);
        }
        Optional<String> lastCallRecordName = queryRecentCallName();
        if (lastCallRecordName.isPresent() && !TextUtils.isEmpty(lastCallRecordName.get())) {
            return VoiceStringUtil.getFormattedString(R.string.call_callcard_btn_text, lastCallRecordName.get());
        }
        return VoiceStringUtil.getString(R.string.tool_noti_btn_text);
    }

    /**
     * Returns the cached name of the newest call entry that is not already in the voice contacts
     * list, or empty.
     */
    private Optional<String> queryRecentCallName() {
        if (!CommonWrapperUtil.hasReadCallLogPermission()) {
            return Optional.empty();
        }
        // The projection order fixes column 0 as the name and 1 as the number read below, and DATE
        // DESC makes the first match the most recent call.
        try (Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null,
                CallLog.Calls.DATE + " DESC")) {
            if (cursor == null) {
                DraleRiaLog.warn(TAG, "get cursor failed");
                return Optional.empty();
            }
            List<String> contactsList = VoiceContactsManager.getInstance().getContactsList();
            // With no contacts list the scan is skipped entirely, so no call log name is offered;
            // try-with-resources still closes the cursor.
            if (CommonUtil.isCollectionEmpty(contactsList)) {
                return Optional.empty();
            }
            while (cursor.moveToNext()) {
                String lastCallName = cursor.getString(0);
                String lastCallNum = cursor.getString(1);
                // Entries lacking a cached name or a number, such as unknown callers, are passed
                // over rather than ending the search.
                if (TextUtils.isEmpty(lastCallName) || TextUtils.isEmpty(lastCallNum)) {
                    continue;
                }
                // The lookup key is name and number joined with no separator, so "Ann" with "123"
                // is checked as "Ann123"; the first entry not found there is returned.
                if (!contactsList.contains(lastCallName + lastCallNum)) {
                    return Optional.ofNullable(lastCallName);
                }
            }
        } catch (OperationCanceledException e) {
            // Cancelled queries and bad arguments are logged and fall through to the empty result;
            // other exceptions are not caught here.
            DraleRiaLog.error(TAG, "getCallRecords OperationCanceledException error");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "getCallRecords IllegalArgumentException error");
        }
        return Optional.empty();
    }

    /**
     * Returns the display name of the first starred contact with a non-empty name, or "" on any
     * failure so the caller's isEmpty check covers every path.
     */
    private String queryFavoriteContactName() {
        if (!CommonWrapperUtil.hasReadContactsPermission()) {
            DraleRiaLog.warn(TAG, "getFavoriteContacts::has no permission");
            return "";
        }
        // A null projection returns all columns, the selection keeps only starred contacts, and
        // rows come back ordered by the starred_order column.
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.STARRED + "=1", null, "starred_order")) {
            if (cursor == null) {
                return "";
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (OperationCanceledException e) {
            DraleRiaLog.error(TAG, "getFavoriteContacts OperationCanceledException error");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "getFavoriteContacts IllegalArgumentException error");
        }
        return "";
    }
}
