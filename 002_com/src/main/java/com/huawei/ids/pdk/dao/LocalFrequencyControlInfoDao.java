/*
 * Stores frequency-control records in a provider table where each row is identified by a dataTag
 * text plus a dataKeys text holding a JSON object. Insert, query and update match both columns by
 * exact string equality through the base helpers. Deletion branches: with no dataKeys it removes
 * every row of the tag; with dataKeys it scans the tag's rows, compares the requested JSON keys
 * against each stored JSON and deletes with a condition built per row. All access goes through the
 * lazily created single instance.
 */
package com.huawei.ids.pdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.ids.pdk.databean.local.LocalFrequencyControlInfo;
import com.huawei.ids.pdk.db.local.Contract;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFrequencyControlInfoDao extends LocalBaseDao {
    private static final String TAG = "FrequencyControlInfoDao";

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final LocalFrequencyControlInfoDao INSTANCE =
                new LocalFrequencyControlInfoDao();
    }

    /**
     * 获取LocalFrequencyControlInfoDao单例对象
     *
     * @return 返回LocalFrequencyControlInfoDao单例对象
     */
    public static LocalFrequencyControlInfoDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @return {@link Uri}
     */
    @Override
    Optional<Uri> getUri() {
        return Contract.getIdsProviderAuthority("/t_ids_frequency_control_data");
    }

    private LocalFrequencyControlInfoDao() {}

    /**
     * Returns the sum of rows deleted across the tag's rows, 0 when the tag has no rows, or -1
     * when the query fails. Once any row's JSON parse or delete fails, the result stays -1 for the
     * remaining rows. For example, deletes of 1 then 1 give 2, but 1 followed by a failed delete
     * gives -1.
     */
    private int deleteWithDataKeys(LocalFrequencyControlInfo frequencyInfo) {
        IdsLog.i(TAG, "deleteFrequencyControlInfoExtra");
        Map<String, String> tagConditions = new ArrayMap<>();
        tagConditions.put("dataTag",
                frequencyInfo.getDataTag());
        Optional<Cursor> cursorOptional = queryCursor(tagConditions);
        if (cursorOptional == null || !cursorOptional.isPresent()) {
            IdsLog.i(TAG, "no need delete");
            return -1;
        }
        int result = 0;
        while (cursorOptional.get().moveToNext()) {
            int columnIndex = cursorOptional.get()
                    .getColumnIndex("dataKeys");
            String allDataKeys =
                    columnIndex != -1 ? cursorOptional.get().getString(columnIndex) : "";
            if ("".equals(allDataKeys)) {
                continue;
            }

            // A fresh map is built per row because parseDataKeys writes this row's chosen dataKeys
            // text into it.
            Map<String, String> conditions = new ArrayMap<>(1);
            conditions.put("dataTag",
                    frequencyInfo.getDataTag());

            try {
                // A JSONException, including one from a requested key absent from the stored JSON,
                // marks the whole result -1 but lets the loop continue with the next row.
                parseDataKeys(allDataKeys, frequencyInfo.getDataKeys(), conditions);
            } catch (JSONException e) {
                IdsLog.i(TAG, "JSON Exception");
                result = -1;
                continue;
            }
            int curResult = deleteData(conditions);

            if (result < 0 || curResult < 0) {
                result = -1;
                continue;
            }
            result = result + curResult;
        }
        closeCursor(cursorOptional.get());
        return result;
    }

    // Uses the stored keys when every requested key matches them, otherwise the requested keys
    private void parseDataKeys(String allDataKeys, String deleteDataKey,
            Map<String, String> conditions) throws JSONException {
        // Example: stored {"a":"1","b":"2"} with requested {"a":"1"} matches on every requested
        // key, so the stored text becomes the condition and that row is deleted. Requested
        // {"a":"3"} puts the requested text in the condition instead, which matches only a row
        // whose dataKeys text equals it exactly.
        JSONObject allDataKeyObject = new JSONObject(allDataKeys);
        JSONObject deleteDataKeyObject = new JSONObject(deleteDataKey);

        Iterator<String> iterator = deleteDataKeyObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Values are compared as strings, and getString throws JSONException when the stored
            // object lacks the key, which ends the parse for this row.
            if (!deleteDataKeyObject.getString(key).equals(allDataKeyObject.getString(key))) {
                conditions.put("dataKeys", deleteDataKey);
                return;
            }
        }
        conditions.put("dataKeys", allDataKeys);
    }

    /**
     * 删除频率管控信息
     *
     * @param frequencyControlInfo 待删除的频率管控信息
     * @return 删除的行数
     */
    public int deleteFrequencyControlInfo(LocalFrequencyControlInfo frequencyControlInfo) {
        IdsLog.i(TAG, "deleteFrequencyControlInfo");
        if (frequencyControlInfo == null) {
            IdsLog.e(TAG, "frequencyControlInfo is null");
            return -1;
        }

        // Empty or null dataKeys deletes every row for the tag, while a null tag makes deleteData
        // return -1.
        if (TextUtils.isEmpty(frequencyControlInfo.getDataKeys())) {
            Map<String, String> conditions = new ArrayMap<>(1);
            conditions.put("dataTag",
                    frequencyControlInfo.getDataTag());
            return deleteData(conditions);
        }
        return deleteWithDataKeys(frequencyControlInfo);
    }

    /**
     * 插入频率管控信息
     *
     * @param frequencyControlInfo 待插入的频率管控信息
     * @return 插入行的ID
     */
    public long insertFrequencyControlInfo(LocalFrequencyControlInfo frequencyControlInfo) {
        IdsLog.i(TAG, "insertFrequencyControlInfoInfo");
        if (frequencyControlInfo == null) {
            IdsLog.e(TAG, "resPackInfo is null");
            return -1L;
        }

        return insertData(frequencyControlInfo.generateContentValues());
    }

    /**
     * 查询频率管控信息
     *
     * @param tag 频率管控信息tag
     * @param allDataKeys 频率管控信息allDataKeys
     * @return 查询得到的频率管控信息对象
     */
    public Optional<LocalFrequencyControlInfo> queryFrequencyControlInfo(String tag,
            String allDataKeys) {
        IdsLog.i(TAG, "queryFrequencyControlInfo");
        // Both values are matched as exact text, so JSON with the same content in a different key
        // order or spacing finds no row. A null tag or null keys yields empty without querying.
        Map<String, String> conditions = new ArrayMap<>(1);
        conditions.put("dataTag", tag);
        conditions.put("dataKeys", allDataKeys);

        Optional<Cursor> cursor = queryCursor(conditions);
        if (cursor == null || !cursor.isPresent()) {
            return Optional.empty();
        }

        Optional<LocalFrequencyControlInfo> result =
                LocalFrequencyControlInfo.parseSingleCursor(cursor.get());
        // The cursor is closed only after parseSingleCursor has read from it.
        closeCursor(cursor.get());
        return result;
    }

    /**
     * 更新频率管控信息
     *
     * @param frequencyControlInfo 待更新的频率管控信息
     * @return 更新的行数
     */
    public int updateFrequencyControlInfo(LocalFrequencyControlInfo frequencyControlInfo) {
        IdsLog.i(TAG, "updateFrequencyControlInfo");
        if (frequencyControlInfo == null) {
            IdsLog.e(TAG, "resPackInfo is null");
            return -1;
        }

        ContentValues contentValues = frequencyControlInfo.generateContentValues();
        Map<String, String> conditions = new ArrayMap<>();
        conditions.put("dataTag",
                frequencyControlInfo.getDataTag());
        // Rows are located by their stored dataKeys text, so the update reaches only rows whose
        // text equals this object's; a null value returns -1.
        conditions.put("dataKeys",
                frequencyControlInfo.getDataKeys());
        return updateData(contentValues, conditions);
    }
}
