/*
 * Keeps per-item resource records in a provider table where each row belongs to a package through
 * res_id and is identified within it by origin_id. Single-row operations match both columns, while
 * the resId-only overloads of delete and query act on every item of a package, returning a count
 * or a list. These columns use snake_case names, unlike the resId column of the package table, so
 * the condition keys differ between the two DAOs. Access goes through the lazily created single
 * instance.
 */
package com.huawei.ids.pdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.ArrayMap;

import com.huawei.ids.pdk.databean.local.LocalSingleResInfo;
import com.huawei.ids.pdk.db.local.Contract;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class LocalSingleResInfoDao extends LocalBaseDao {
    private static final String TAG = "LocalSingleResInfoDao";

    private static class SingletonHolder {
        private static final LocalSingleResInfoDao INSTANCE = new LocalSingleResInfoDao();
    }

    /**
     * 获取LocalSingleResInfoDao单例对象
     *
     * @return 返回LocalSingleResInfoDao单例对象
     */
    public static LocalSingleResInfoDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @return {@link Uri}
     */
    @Override
    Optional<Uri> getUri() {
        return Contract.getIdsProviderAuthority("/t_ids_single_res_data");
    }

    /**
     * 删除resId对应的资源
     *
     * @param resId 资源包Id
     * @return 删除的行数
     */
    public int deleteSingleResInfo(String resId) {
        // Deletes every item belonging to the package; a null resId returns -1 without contacting
        // the provider.
        IdsLog.i(TAG, "deleteSingleResInfo");

        Map<String, String> conditions = new ArrayMap<>(1);
        conditions.put("res_id", resId);
        return deleteData(conditions);
    }

    /**
     * 向数据库中插入一项单个资源的信息
     *
     * @param singleResInfo 资源的信息
     * @return 插入行的ID或-1（异常）
     */
    public long insertSingleResInfo(LocalSingleResInfo singleResInfo) {
        IdsLog.i(TAG, "insertSingleResInfo");
        if (singleResInfo == null) {
            IdsLog.e(TAG, "singleResInfo is null");
            return -1L;
        }

        return insertData(singleResInfo.generateContentValues());
    }

    /**
     * 查询单个资源信息
     *
     * @param resId 资源包id
     * @param originId 资源原键值
     * @return 查询得到的单个资源信息或empty
     */
    public Optional<LocalSingleResInfo> querySingleResInfo(String resId, String originId) {
        IdsLog.i(TAG, "querySingleResInfo");
        // Both values must be non-null, or queryCursor returns empty and so does this method.
        Map<String, String> conditions = new ArrayMap<>(2);
        conditions.put("res_id", resId);
        conditions.put("origin_id", originId);
        Optional<Cursor> cursor = queryCursor(conditions);
        if (cursor == null || !cursor.isPresent()) {
            return Optional.empty();
        }

        Optional<LocalSingleResInfo> result = LocalSingleResInfo.parseSingleCursor(cursor.get());
        // The cursor is closed only after parseSingleCursor has read from it.
        closeCursor(cursor.get());
        return result;
    }

    /**
     * 更新一项单个资源的信息
     *
     * @param singleResInfo 更新的信息
     * @return 更新的行数
     */
    public int updateSingleResInfo(LocalSingleResInfo singleResInfo) {
        IdsLog.i(TAG, "updateSingleResInfo");
        if (singleResInfo == null) {
            IdsLog.e(TAG, "singleResInfo is null");
            return -1;
        }

        ContentValues contentValues = singleResInfo.generateContentValues();
        Map<String, String> conditions = new ArrayMap<>();
        // If either resId or originId is null, nothing is updated and -1 is returned.
        conditions.put("res_id", singleResInfo.getResId());
        conditions.put("origin_id", singleResInfo.getOriginId());
        return updateData(contentValues, conditions);
    }

    private LocalSingleResInfoDao() {}

    public int deleteSingleResInfo(String resId, String originId) {
        IdsLog.i(TAG, "deleteSingleResInfo with originId");

        // The capacity of 1 is only an initial size; the map grows to hold both conditions.
        Map<String, String> conditions = new ArrayMap<>(1);
        conditions.put("res_id", resId);
        conditions.put("origin_id", originId);
        // Unlike the single-argument overload, this removes only the item with the given originId
        // within the package.
        return deleteData(conditions);
    }

    /**
     * Returns an empty list rather than null when resId is null or the query yields no cursor;
     * otherwise parseMultiCursor reads every matching row before the cursor is closed.
     */
    public List<LocalSingleResInfo> querySingleResInfo(String resId) {
        IdsLog.i(TAG, "querySingleResInfo list");
        Map<String, String> conditions = new ArrayMap<>(1);
        conditions.put("res_id", resId);
        Optional<Cursor> cursor = queryCursor(conditions);
        if (cursor == null || !cursor.isPresent()) {
            return new ArrayList<>(0);
        }

        List<LocalSingleResInfo> result = LocalSingleResInfo.parseMultiCursor(cursor.get());
        closeCursor(cursor.get());
        return result;
    }
}
