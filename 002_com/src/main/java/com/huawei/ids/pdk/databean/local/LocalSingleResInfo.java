package com.huawei.ids.pdk.databean.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.ids.pdk.db.local.Contract;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A row of the single-resource table: a resource of an origin, its value or path, how it is
 * encrypted, and its version.
 */
public class LocalSingleResInfo {
    private String originId;

    private String resId;

    private String resValue;

    private String resPath;

    private int encryptMode;

    private String dataVersion;

    /**
     * Reads the next row of the cursor; the caller owns and closes the cursor.
     *
     * @param cursor the query result
     * @return the row, or empty when no row is left
     */
    public static Optional<LocalSingleResInfo> parseSingleCursor(Cursor cursor) {
        if (cursor == null || !cursor.moveToNext()) {
            return Optional.empty();
        }
        return Optional.of(readRow(cursor));
    }

    /**
     * Reads every row left in the cursor; the caller owns and closes the cursor.
     *
     * @param cursor the query result
     * @return the rows
     */
    public static List<LocalSingleResInfo> parseMultiCursor(Cursor cursor) {
        List<LocalSingleResInfo> infos = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            infos.add(readRow(cursor));
        }
        return infos;
    }

    private static LocalSingleResInfo readRow(Cursor cursor) {
        LocalSingleResInfo info = new LocalSingleResInfo();
        int columnIndex = cursor.getColumnIndex(Contract.SingleResData.ORIGIN_ID);
        info.originId = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.SingleResData.RES_ID);
        info.resId = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.SingleResData.RES_VALUE);
        info.resValue = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.SingleResData.RES_PATH);
        info.resPath = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.SingleResData.ENCRYPT_MODE);
        info.encryptMode = columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
        columnIndex = cursor.getColumnIndex(Contract.SingleResData.DATA_VERSION);
        info.dataVersion = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        return info;
    }

    /**
     * The row as table values.
     *
     * @return the values to insert or update
     */
    public ContentValues generateContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.SingleResData.ORIGIN_ID, originId);
        values.put(Contract.SingleResData.RES_ID, resId);
        values.put(Contract.SingleResData.RES_VALUE, resValue);
        values.put(Contract.SingleResData.RES_PATH, resPath);
        values.put(Contract.SingleResData.ENCRYPT_MODE, encryptMode);
        values.put(Contract.SingleResData.DATA_VERSION, dataVersion);
        return values;
    }

    public String getOriginId() {
        return originId;
    }

    public String getResId() {
        return resId;
    }
}
