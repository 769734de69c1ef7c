package com.huawei.ids.pdk.databean.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.ids.pdk.db.local.Contract;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Optional;

/**
 * A row of the frequency-control table: the data it controls (tag and keys), the hash of the
 * data last fetched, when it was last queried, and how often it was and may be queried.
 */
public class LocalFrequencyControlInfo {
    private static final String TAG = "LocalFrequencyControlInfo";

    private String dataTag;

    private String dataKeys;

    private String hashedValue;

    private long lastTime;

    private int queryFrequency;

    private int maxFrequency;

    /**
     * Reads the next row of the cursor; the caller owns and closes the cursor.
     *
     * @param cursor the query result
     * @return the row, or empty when no row is left
     */
    public static Optional<LocalFrequencyControlInfo> parseSingleCursor(Cursor cursor) {
        if (cursor == null || !cursor.moveToNext()) {
            return Optional.empty();
        }
        IdsLog.i(TAG, "cursor iterator");
        LocalFrequencyControlInfo info = new LocalFrequencyControlInfo();
        int columnIndex = cursor.getColumnIndex(Contract.FrequencyControlData.DATA_TAG);
        info.dataTag = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.FrequencyControlData.DATA_KEYS);
        info.dataKeys = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.FrequencyControlData.HASHED_VALUE);
        info.hashedValue = columnIndex != -1 ? cursor.getString(columnIndex) : null;
        columnIndex = cursor.getColumnIndex(Contract.FrequencyControlData.LAST_TIME);
        info.lastTime = columnIndex != -1 ? cursor.getLong(columnIndex) : 0L;
        columnIndex = cursor.getColumnIndex(Contract.FrequencyControlData.QUERY_FREQUENCY);
        info.queryFrequency = columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
        columnIndex = cursor.getColumnIndex(Contract.FrequencyControlData.MAX_FREQUENCY);
        info.maxFrequency = columnIndex != -1 ? cursor.getInt(columnIndex) : 0;
        return Optional.of(info);
    }

    /**
     * The row as table values.
     *
     * @return the values to insert or update
     */
    public ContentValues generateContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.FrequencyControlData.DATA_TAG, dataTag);
        values.put(Contract.FrequencyControlData.DATA_KEYS, dataKeys);
        values.put(Contract.FrequencyControlData.HASHED_VALUE, hashedValue);
        values.put(Contract.FrequencyControlData.LAST_TIME, lastTime);
        values.put(Contract.FrequencyControlData.QUERY_FREQUENCY, queryFrequency);
        values.put(Contract.FrequencyControlData.MAX_FREQUENCY, maxFrequency);
        return values;
    }

    public String getDataTag() {
        return dataTag;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public String getDataKeys() {
        return dataKeys;
    }

    public void setDataKeys(String dataKeys) {
        this.dataKeys = dataKeys;
    }

    public String getHashedValue() {
        return hashedValue;
    }

    public void setHashedValue(String hashedValue) {
        this.hashedValue = hashedValue;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getQueryFrequency() {
        return queryFrequency;
    }

    public void setQueryFrequency(int queryFrequency) {
        this.queryFrequency = queryFrequency;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }
}
