/*
 * Provides the shared content-provider plumbing for the local DAO singletons. Each subclass
 * supplies only its table Uri through getUri. The protected insert, query, update and delete
 * helpers turn an equality-condition map into a parameterised selection and run it through the
 * application ContentResolver. Conditions are always ANDed column equalities; a null or empty map,
 * or any null value, makes a helper return -1 or an empty Optional without touching the provider,
 * so no call here runs without a where clause. A returned cursor belongs to the caller, who must
 * release it with closeCursor.
 */
package com.huawei.ids.pdk.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.huawei.ids.pdk.util.EnvironmentUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

abstract class LocalBaseDao {
    private static final String TAG = "LocalBaseDao";

    /**
     * Length of the trailing " and " separator that getSelection trims off the built clause.
     */
    private static final int ENTITIES_SELECTION_SPLIT_NUM = 5;

    /**
     * An empty result means the table location could not be resolved, and every helper then fails
     * with -1 or an empty Optional.
     */
    abstract Optional<Uri> getUri();

    /**
     * Builds one "key = ?" per entry joined by " and ". For example, keys a and b produce "a = ?
     * and b = ? and ", which is trimmed by 5 characters to "a = ? and b = ?". Values never enter
     * the SQL text; they travel separately as arguments.
     */
    private Optional<String> getSelection(Map<String, String> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            return Optional.empty();
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> item : conditions.entrySet()) {
            if (item.getValue() == null) {
                IdsLog.e(TAG, "value is null");
                return Optional.empty();
            }
            builder.append(item.getKey()).append(" = ? and ");
        }
        return Optional.of(builder.substring(0, builder.length() - ENTITIES_SELECTION_SPLIT_NUM));
    }

    /**
     * Walks the same map in the same entry order as getSelection, so the i-th value binds to the
     * i-th placeholder; the map must not change between the two calls.
     */
    private Optional<String[]> getSelectionArgs(Map<String, String> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            return Optional.empty();
        }

        List<String> args = new ArrayList<>(conditions.size());
        for (Map.Entry<String, String> item : conditions.entrySet()) {
            if (item.getValue() == null) {
                IdsLog.e(TAG, "value is null");
                return Optional.empty();
            }
            args.add(item.getValue());
        }
        return Optional.of(args.toArray(new String[0]));
    }

    /**
     * Swallows SQLiteException from close so that cleanup cannot abort the caller's return path.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLiteException e) {
                IdsLog.e(TAG, "close cursor error");
            }
        }
    }

    /**
     * Returns the provider's deleted-row count, or -1 when the Uri or the selection cannot be
     * built. A result of 0 therefore means the delete ran but no row matched.
     */
    protected int deleteData(Map<String, String> conditions) {
        IdsLog.i(TAG, "deleteData");

        Optional<Uri> uri = getUri();
        if (!uri.isPresent()) {
            IdsLog.e(TAG, "uri null");
            return -1;
        }

        Optional<String> selection = getSelection(conditions);
        Optional<String[]> selectionArgs = getSelectionArgs(conditions);
        if (selection.isPresent() && selectionArgs.isPresent()) {
            return EnvironmentUtil.getAppContext()
                    .getContentResolver()
                    .delete(uri.get(), selection.get(), selectionArgs.get());
        }
        IdsLog.i(TAG, "selection error");
        return -1;
    }

    protected long insertData(ContentValues contentValues) {
        IdsLog.i(TAG, "insertData");

        Optional<Uri> uri = getUri();
        if (!uri.isPresent() || contentValues == null) {
            IdsLog.e(TAG, "uri or content values null");
            return -1L;
        }

        Uri result =
                EnvironmentUtil.getAppContext()
                        .getContentResolver()
                        .insert(uri.get(), contentValues);
        if (result == null) {
            IdsLog.i(TAG, "insertData result null");
            return -1L;
        }

        // parseId reads the new row id from the last path segment of the Uri the provider
        // returned.
        return ContentUris.parseId(result);
    }

    protected Optional<Cursor> queryCursor(Map<String, String> conditions) {
        IdsLog.i(TAG, "queryCursor");

        Optional<Uri> uri = getUri();
        if (!uri.isPresent()) {
            IdsLog.e(TAG, "uri null");
            return Optional.empty();
        }

        Optional<String> selection = getSelection(conditions);
        Optional<String[]> selectionArgs = getSelectionArgs(conditions);
        if (selection.isPresent() && selectionArgs.isPresent()) {
            Cursor cursor =
                    EnvironmentUtil.getAppContext()
                            .getContentResolver()
                            .query(uri.get(), null, selection.get(), selectionArgs.get(), null);
            // The resolver may return null, which becomes an empty Optional, so callers only need
            // to check isPresent.
            return Optional.ofNullable(cursor);
        }
        IdsLog.e(TAG, "selection error");
        return Optional.empty();
    }

    /**
     * Follows the same rules as deleteData, with a null contentValues also giving -1 before any
     * selection is built.
     */
    protected int updateData(ContentValues contentValues, Map<String, String> conditions) {
        IdsLog.i(TAG, "updateData");

        Optional<Uri> uri = getUri();
        if (!uri.isPresent() || contentValues == null) {
            IdsLog.e(TAG, "uri or content values null");
            return -1;
        }

        Optional<String> selection = getSelection(conditions);
        Optional<String[]> selectionArgs = getSelectionArgs(conditions);
        if (selection.isPresent() && selectionArgs.isPresent()) {
            return EnvironmentUtil.getAppContext()
                    .getContentResolver()
                    .update(uri.get(), contentValues, selection.get(), selectionArgs.get());
        }
        IdsLog.i(TAG, "selection error");
        return -1;
    }
}
