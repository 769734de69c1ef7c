/*
 * Serves the park_info table of one local database as a content provider under a fixed authority,
 * so other components can read, change or delete rows through a content URI. A static UriMatcher
 * maps each URI to a table type. For a match, the method opens a readable or writable database
 * from the helper and hands the call to a ParkInfoProvider. Insert is refused and getType answers
 * an empty string. onCreate must run first, because it creates both the helper and the delegate;
 * the null guards rely on this.
 */
package com.huawei.hicar.services.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.DraleRiaLog;

public class DraleRiaInnerContentProvider extends ContentProvider {
    private static final String TAG = "DraleRiaInnerContentProvider ";

    private static final int TYPE_PARK_INFO = 1;

    private static final String VALUE_AUTHORITY = "com.huawei.hicar.private.provider";

    private static final String VALUE_TABLE_NAME = "park_info";

    /**
     * NO_MATCH makes any unregistered URI match as -1, so the default branches log "Unknown URI
     * -1".
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private ContentDbHelper dbHelper;

    private ParkInfoProvider parkInfoProvider = null;

    static {
        // The path is registered without wildcards, so only the exact authority/park_info URI maps
        // to TYPE_PARK_INFO; for example, park_info/5 does not match.
        uriMatcher.addURI(VALUE_AUTHORITY, VALUE_TABLE_NAME, TYPE_PARK_INFO);
    }

    @Override
    public boolean onCreate() {
        DraleRiaLog.info(TAG, "onCreate.");
        // Until onCreate has run, dbHelper is null, so query, delete and update return early with
        // null or 0.
        // park_info is a table of Room's phone database, so that is the file the helper opens.
        dbHelper = new ContentDbHelper(getContext(), "safe3_phone.db");
        parkInfoProvider = new ParkInfoProviderImpl(getContext());
        // The helper and the delegate are created together, so once dbHelper is non-null the later
        // calls can also use parkInfoProvider.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        DraleRiaLog.info(TAG, "query.");
        Cursor cursor = null;
        if (uri == null || dbHelper == null) {
            DraleRiaLog.error(TAG, "query uri or db helper is null.");
            return cursor;
        }
        int type = uriMatcher.match(uri);
        // The database is opened before the URI type is checked, so an unmatched URI still opens
        // it and then returns a null cursor.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        switch (type) {
            case TYPE_PARK_INFO:
                cursor = parkInfoProvider.query(database, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                DraleRiaLog.error(TAG, "Unknown URI " + type);
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // An empty string is returned for every URI instead of a MIME type.
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        DraleRiaLog.info(TAG, "insert.");
        // Unlike the other operations, insert has no null guard; matching only chooses which error
        // is logged, and null is returned on every path.
        int type = uriMatcher.match(uri);
        switch (type) {
            case TYPE_PARK_INFO:
                DraleRiaLog.error(TAG, "do not support insert");
                break;
            default:
                DraleRiaLog.error(TAG, "Unknown URI " + type);
                break;
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        DraleRiaLog.info(TAG, "delete.");
        int value = 0;
        if (uri == null || dbHelper == null) {
            DraleRiaLog.error(TAG, "delete uri or db helper is null.");
            return value;
        }
        int type = uriMatcher.match(uri);
        // Delete returns the delegate's affected-row count, or 0 for an unmatched URI.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (type) {
            case TYPE_PARK_INFO:
                value = parkInfoProvider.delete(database, uri, selection, selectionArgs);
                break;
            default:
                DraleRiaLog.error(TAG, "Unknown URI " + type);
                break;
        }
        return value;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        DraleRiaLog.info(TAG, "update.");
        int value = 0;
        // Update also needs non-null values, because without them there is nothing to write.
        if (uri == null || values == null || dbHelper == null) {
            DraleRiaLog.error(TAG, "update uri or values or db helper is null.");
            return value;
        }
        int type = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (type) {
            case TYPE_PARK_INFO:
                value = parkInfoProvider.update(database, uri, values, selection, selectionArgs);
                break;
            default:
                DraleRiaLog.error(TAG, "Unknown URI " + type);
                break;
        }
        return value;
    }
}
