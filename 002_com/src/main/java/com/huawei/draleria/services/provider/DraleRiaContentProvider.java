/*
 * Exposes a SQLite database through one authority with four URI patterns: the device table as a
 * whole, one device selected by a path segment, service notifications, and config. Each of query,
 * insert, update and delete maps the URI to a match code and switches on it to pick the table.
 * Writes that reach a table call notifyChange on the request URI when a context is available. A
 * per-device query first decrypts every stored deviceId with its deviceid_iv through queryDeviceId
 * to find the stored form, while insert and per-device update use countDevices to require zero or
 * exactly one matching row. All calls share the one CarDatabaseHelper built in onCreate.
 */
package com.huawei.draleria.services.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.crypto.CryptUtils;
import app.util3.FileProtectedUtil;
import app.util3.DraleRiaLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Car provider class
 *
 */
public class DraleRiaContentProvider extends ContentProvider {
    /**
     * Serves device, service notification and config rows from DraleRiaContentProvider.db. Every
     * devices_info URI reads and writes the new_devices_info table.
     */
    private static final String TAG = "DraleRiaContentProvider ";

    /**
     * Match codes returned by MATCHER_INSTANCE; each code picks one table and one branch in the
     * CRUD switches, with DEVICE_ALL for .../devices_info and DEVICE_ONLY for devices_info plus
     * one more path segment.
     */
    private static final int DEVICE_ALL = 1;

    private static final int DEVICE_ONLY = 2;

    private static final int SERVICE_ALL = 3;

    private static final int CONFIG_ALL = 4;

    /**
     * Any URI outside the four patterns yields UriMatcher.NO_MATCH (-1); query, update and delete
     * then log it and return null or 0, but insert's final else branch also accepts it.
     */
    private static final UriMatcher MATCHER_INSTANCE = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Filled in the static block with each device column name mapped to the same name.
     */
    private static final HashMap<String, String> DEVICE_PROJECTION_MAP;

    /**
     * Set in onCreate; every CRUD method dereferences it without a null check, so they depend on
     * onCreate having run first.
     */
    private CarDatabaseHelper databaseHelper = null;

    static {
        MATCHER_INSTANCE.addURI("com.huawei.draleria.hicarprovider", "devices_info", DEVICE_ALL);
        // "*" matches exactly one segment, e.g. .../devices_info/abc has path segments
        // [devices_info, abc], so the device id is segment index 1.
        MATCHER_INSTANCE.addURI("com.huawei.draleria.hicarprovider", "devices_info/*", DEVICE_ONLY);
        MATCHER_INSTANCE.addURI("com.huawei.draleria.hicarprovider", "service_notification_info", SERVICE_ALL);
        MATCHER_INSTANCE.addURI("com.huawei.draleria.hicarprovider", "config_table", CONFIG_ALL);
        DEVICE_PROJECTION_MAP = new HashMap<>(10);
        DEVICE_PROJECTION_MAP.put("_id", "_id");
        DEVICE_PROJECTION_MAP.put("deviceId", "deviceId");
        DEVICE_PROJECTION_MAP.put("deviceName", "deviceName");
        DEVICE_PROJECTION_MAP.put("deviceType", "deviceType");
        DEVICE_PROJECTION_MAP.put("isConnectAuto", "isConnectAuto");
        DEVICE_PROJECTION_MAP.put("lastConnectTime", "lastConnectTime");
        DEVICE_PROJECTION_MAP.put("screenWidth", "screenWidth");
        DEVICE_PROJECTION_MAP.put("screenHeight", "screenHeight");
        DEVICE_PROJECTION_MAP.put("screenDensity", "screenDensity");
        DEVICE_PROJECTION_MAP.put("mac", "mac");
        DEVICE_PROJECTION_MAP.put("deviceDetail", "deviceDetail");
        DEVICE_PROJECTION_MAP.put("mac_iv", "mac_iv");
        DEVICE_PROJECTION_MAP.put("random_deviceid", "random_deviceid");
        DEVICE_PROJECTION_MAP.put("deviceid_iv", "deviceid_iv");
    }

    /**
     * Counts new_devices_info rows whose deviceId column equals the argument exactly, with no
     * decryption; insert requires a count of 0 and per-device update a count of 1.
     */
    private int countDevices(SQLiteDatabase database, String deviceId) {
        Cursor cursor = null;
        try {
            String[] selectionArgs = {deviceId};
            cursor = database.query("new_devices_info", null, "deviceId = ?", selectionArgs,
                    null, null, null);
            // A null cursor counts as no rows; the finally block closes the cursor even if query
            // throws.
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs a selection-based update on tableName inside a transaction and returns the number of
     * rows SQLiteDatabase.update reports as changed, despite the variable name.
     */
    private int updateWithNotify(
            String tableName, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int primaryKey;
        try {
            database.beginTransaction();
            primaryKey = database.update(tableName, values, selection, selectionArgs);
            Context mContext = getContext();
            if (mContext != null) {
                // The change notification goes out before endTransaction ends the transaction.
                mContext.getContentResolver().notifyChange(uri, null);
                database.setTransactionSuccessful();
            }
        } finally {
            database.endTransaction();
        }
        return primaryKey;
    }

    // Returns the stored (encrypted) device id whose decrypted value equals deviceId, or "" if none.
    private String queryDeviceId(SQLiteDatabase database, String[] projection, String deviceId) {
        Cursor queryCursor = null;
        try {
            // Reads every row with all columns (the caller passes a null projection), so both
            // deviceId and deviceid_iv can be found; cost grows with table size because each row
            // is decrypted until the first match.
            queryCursor = database.query("new_devices_info", projection, null, null, null, null,
                    null, null);
            if (queryCursor == null) {
                return "";
            }
            while (queryCursor.moveToNext()) {
                String targetDeviceId = queryCursor.getString(queryCursor.getColumnIndex("deviceId"));
                String deviceIvId = queryCursor.getString(
                        queryCursor.getColumnIndex("deviceid_iv"));

                // Rows missing either the stored id or its IV cannot be decrypted and are skipped
                // rather than failing the scan.
                if (TextUtils.isEmpty(targetDeviceId) || TextUtils.isEmpty(deviceIvId)) {
                    continue;
                }

                String decryptTcpDeviceId = CryptUtils.decryptData(targetDeviceId, deviceIvId);
                if (!TextUtils.isEmpty(decryptTcpDeviceId) && decryptTcpDeviceId.equals(deviceId)) {
                    return targetDeviceId;
                }
            }
        } catch (SQLException | IllegalStateException e) {
            // A database or cursor-state exception ends the scan; the method then falls through to
            // the empty-string result, the same as finding no match.
            DraleRiaLog.warn(TAG, "query database has an exception");
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        return "";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DraleRiaLog.info(TAG, "delete");
        if (uri == null) {
            DraleRiaLog.warn(TAG, "delete input uri is null");
            return 0;
        }
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int matchValue = MATCHER_INSTANCE.match(uri);
        int primaryKey = 0;
        switch (matchValue) {
            case DEVICE_ALL:
                // Selection and its arguments pass straight to SQLite, so a null selection deletes
                // every row of the table.
                primaryKey = database.delete("new_devices_info", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // 带路径参数的删除Uri走这里,该路径的参数为deviceid.
            case DEVICE_ONLY:
                List<String> segments = uri.getPathSegments();
                if (segments == null || segments.size() < 2) {
                    break;
                }

                String deviceId = uri.getPathSegments().get(1);
                DraleRiaLog.info(TAG, "delete device");
                // Compares the stored deviceId column with the path value exactly as given, e.g.
                // .../devices_info/abc deletes rows whose deviceId is abc.
                primaryKey = database.delete("new_devices_info", "deviceId=?",
                        new String[] {deviceId});
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case SERVICE_ALL:
                primaryKey = database.delete("service_notification_info", selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case CONFIG_ALL:
                primaryKey = database.delete("config_table", selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                DraleRiaLog.warn(TAG, "Unknow URI " + matchValue);
                break;
        }
        return primaryKey;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the new row's URI, or null for null input, a rejected device row or a failed
        // insert.
        if (uri == null || values == null) {
            DraleRiaLog.warn(TAG, "insert input uri or values is null");
            return null;
        }
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // Validate the requested uri
        int matchValue = MATCHER_INSTANCE.match(uri);
        long primaryKey = -1L;
        // Service and config rows are inserted as given, with no duplicate check.
        if (matchValue == SERVICE_ALL) {
            primaryKey = database.insert("service_notification_info", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id yields a URI,
            // e.g. id 7 gives .../service_notification_info/7.
            if (primaryKey > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, primaryKey);
            }
        } else if (matchValue == CONFIG_ALL) {
            primaryKey = database.insert("config_table", null, values);
            if (primaryKey > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, primaryKey);
            }
        } else {
            // Reached for DEVICE_ALL, DEVICE_ONLY and unmatched URIs alike; the row always goes to
            // new_devices_info.
            String deviceId = values.getAsString("deviceId");
            // A null deviceId or an existing row with the same deviceId rejects the insert, e.g.
            // inserting deviceId abc twice returns null the second time.
            if (deviceId != null && countDevices(database, deviceId) == 0) {
                primaryKey = database.insert("new_devices_info", null, values);
                if (primaryKey > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    return ContentUris.withAppendedId(uri, primaryKey);
                }
            } else {
                DraleRiaLog.warn(TAG, "Failed to add a record into " + uri);
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        DraleRiaLog.info(TAG, "onCreate");
        // The helper is built with the provider's context and a fixed file name; the existence
        // check below uses the application context's database path for the same name.
        databaseHelper = new CarDatabaseHelper(getContext(), "DraleRiaContentProvider.db");
        // 数据库文件不存在时创建数据库文件
        File databaseFile = CarApplication.getAppContext().getDatabasePath("DraleRiaContentProvider.db");
        if (databaseFile == null || !databaseFile.exists()) {
            // Opens the database once so the file exists, passes its path to
            // FileProtectedUtil.setFileLevelToS2, then closes this connection. Later calls reopen through
            // databaseHelper.
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            FileProtectedUtil.setFileLevelToS2(database.getPath());
            database.close();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The readable database is opened before the null-URI check.
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        if (uri == null) {
            DraleRiaLog.warn(TAG, "query input uri is null");
            return null;
        }
        Cursor cursor = null;
        int matchValue = MATCHER_INSTANCE.match(uri);
        switch (matchValue) {
            case DEVICE_ALL:
                // This branch, like the service and config branches, ignores selection,
                // selectionArgs and sortOrder.
                cursor = database.query("new_devices_info", projection, null, null,
                        null, null, null, null);
                break;
            // 带路径参数查询走这里,该路径的参数为deviceid.
            case DEVICE_ONLY:
                try {
                    // The id lookup and the final query run in one transaction; the early break
                    // and return null skip setTransactionSuccessful, but finally still ends the
                    // transaction.
                    database.beginTransaction();
                    List<String> segments = uri.getPathSegments();
                    if (segments == null || segments.size() < 2) {
                        break;
                    }
                    String deviceId = uri.getPathSegments().get(1);
                    // Translates the plain id from the path into the stored deviceId value, so the
                    // query below can match the column exactly.
                    String tcpDeviceId = queryDeviceId(database, null, deviceId);
                    if (TextUtils.isEmpty(tcpDeviceId)) {
                        return null;
                    }
                    cursor = database.query("new_devices_info", projection, "deviceId=?",
                            new String[] {tcpDeviceId}, null, null, sortOrder, null);
                    if (cursor != null) {
                        // Only per-device cursors register for change notifications on the request
                        // URI.
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            case SERVICE_ALL:
                cursor = database.query("service_notification_info",
                        projection, null, null, null, null, null, null);
                break;
            case CONFIG_ALL:
                cursor = database.query("config_table", projection, null, null,
                        null, null, null, null);
                break;
            default:
                DraleRiaLog.warn(TAG, "Unknow URI " + matchValue);
                break;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri == null || values == null) {
            DraleRiaLog.warn(TAG, "update input uri or values is null");
            return 0;
        }
        int primaryKey = 0;
        int matchValue = MATCHER_INSTANCE.match(uri);
        DraleRiaLog.info(TAG, "update matchValue " + matchValue);
        switch (matchValue) {
            case DEVICE_ALL:
                primaryKey = updateWithNotify("new_devices_info",
                uri, values, selection, selectionArgs);
                break;
            case DEVICE_ONLY:
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                try {
                    database.beginTransaction();
                    // The per-device branch takes deviceId from the values, not from the path
                    // segment, and ignores selection and selectionArgs.
                    String deviceId = values.getAsString("deviceId");
                    // Updates only when exactly one row has this deviceId; zero or several matches
                    // log a warning and leave primaryKey at 0.
                    if (deviceId != null && countDevices(database, deviceId) == 1) {
                        primaryKey = database.update("new_devices_info", values,
                                "deviceId=?", new String[] {deviceId});
                        getContext().getContentResolver().notifyChange(uri, null);
                    } else {
                        DraleRiaLog.warn(TAG, "Unknow URI " + matchValue);
                    }
                    // The transaction is marked successful whether or not a row was updated.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                break;
            case SERVICE_ALL:
            primaryKey = updateWithNotify("service_notification_info",
            uri, values, selection, selectionArgs);
                break;
            case CONFIG_ALL:
            primaryKey = updateWithNotify("config_table",
            uri, values, selection, selectionArgs);
                break;
            default:
                DraleRiaLog.warn(TAG, "Unknow URI " + matchValue);
                break;
        }
        return primaryKey;
    }
}
