package com.huawei.hicar.services.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.util3.DraleRiaLog;

/**
 * Reads, updates and deletes rows of the park_info table, as the inner provider asks, and tells
 * the observers of the URI about each change.
 */
public class ParkInfoProviderImpl implements ParkInfoProvider {
    private static final String TAG = "ParkInfoProviderImpl ";

    private static final String TABLE_NAME = "park_info";

    private final Context context;

    public ParkInfoProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public Cursor query(SQLiteDatabase database, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(SQLiteDatabase database, Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rows = database.update(TABLE_NAME, values, selection, selectionArgs);
        DraleRiaLog.info(TAG, "update rows: " + rows);
        notifyChange(uri, rows);
        return rows;
    }

    @Override
    public int delete(SQLiteDatabase database, Uri uri, String selection, String[] selectionArgs) {
        int rows = database.delete(TABLE_NAME, selection, selectionArgs);
        DraleRiaLog.info(TAG, "delete rows: " + rows);
        notifyChange(uri, rows);
        return rows;
    }

    private void notifyChange(Uri uri, int rows) {
        if (rows > 0 && context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
