/*
 * Contract for the park_info work: it receives a database that is already open plus the caller's
 * selection arguments, and runs the query, update or delete, returning a cursor or an affected-row
 * count.
 */
package com.huawei.hicar.services.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public interface ParkInfoProvider {
    Cursor query(SQLiteDatabase database, String[] projection, String selection, String[] selectionArgs,
                 String sortOrder);

    int update(SQLiteDatabase database, Uri uri, ContentValues values, String selection, String[] selectionArgs);

    int delete(SQLiteDatabase database, Uri uri, String selection, String[] selectionArgs);
}
