/*
 * Reads user profile fields from a content provider and returns the string stored in the uriValue
 * column of the first row. Every failure path, from a missing context to a query exception,
 * returns an empty string instead of throwing, which the caller's JSON check then rejects.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecurityComponentUtils;

/**
 * Queries user profile fields from the pengine content provider.
 */
public class UserProfileHelper {
    private static final String TAG = "UserProfile";

    private static final String URI_USER_PROFILE = "content://com.huawei.pengine.UserProfileProvider/BatchQuery";

    private static final String COLUMN_NAME = "uriValue";

    /**
     * The field names go in as selection arguments with no projection or selection, so the
     * provider alone decides how they map to the result.
     */
    protected static String queryUserProfile(Context context, String[] fields) {
        if (context == null) {
            KitLog.warn(TAG, "context null");
            return "";
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(URI_USER_PROFILE);
        // The URI is checked before a client is acquired, so a rejected URI never opens a provider
        // connection.
        if (!SecurityComponentUtils.isValidUri(uri)) {
            KitLog.warn(TAG, "uri invalid");
            return "";
        }
        // An unstable client is used, so a crash of the provider process does not take this
        // process down with it.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        if (client == null) {
            KitLog.warn(TAG, "client invalid");
            return "";
        }
        try (Cursor cursor = client.query(uri, null, null, fields, null)) {
            if (cursor == null) {
                KitLog.warn(TAG, "no data");
                return "";
            }
            // Only the first row is read; the row count is logged but later rows are ignored.
            if (!cursor.moveToNext()) {
                KitLog.warn(TAG, "no next");
                return "";
            }
            int columnIndex = cursor.getColumnIndex(COLUMN_NAME);
            KitLog.debug(TAG, "index:{} count:{}", columnIndex, cursor.getCount());
            if (columnIndex < 0) {
                KitLog.warn(TAG, "column index invalid");
                return "";
            }
            String result = cursor.getString(columnIndex);
            KitLog.debug(TAG, "result:{}", result);
            return result;
        } catch (RemoteException | CursorIndexOutOfBoundsException | SecurityException
            | IllegalArgumentException | SQLiteException exception) {
            KitLog.error(TAG, "query error:" + BaseUtils.getSecureExceptionName(exception));
            return "";
        } finally {
            // Runs on every exit, including the early returns inside the try, so the acquired
            // client is always released.
            client.release();
        }
    }
}
