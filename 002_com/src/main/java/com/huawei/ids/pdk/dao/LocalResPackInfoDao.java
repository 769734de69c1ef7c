/*
 * Reads and writes resource-package records in a provider table keyed by the resId column, using
 * the shared helpers of LocalBaseDao. Delete, query and update each match on resId alone, while
 * insert passes the object's generated ContentValues straight to the provider. Callers reach it
 * through the single lazily created instance.
 */
package com.huawei.ids.pdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.ArrayMap;

import com.huawei.ids.pdk.databean.local.LocalResPackInfo;
import com.huawei.ids.pdk.db.local.Contract;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Map;
import java.util.Optional;

public class LocalResPackInfoDao extends LocalBaseDao {
    private static final String TAG = "LocalResPackInfoDao";

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final LocalResPackInfoDao INSTANCE = new LocalResPackInfoDao();
    }

    /**
     * 获取LocalResPackInfoDao单例对象
     *
     * @return 返回LocalResPackInfoDao单例对象
     */
    public static LocalResPackInfoDao getInstance() {
        return LocalResPackInfoDao.SingletonHolder.INSTANCE;
    }

    /**
     * @return {@link Uri}
     */
    @Override
    Optional<Uri> getUri() {
        return Contract.getIdsProviderAuthority("/t_ids_resPackage_data");
    }

    private LocalResPackInfoDao() {}

    /**
     * 删除资源包信息
     *
     * @param resId 资源包Id
     * @return 删除的行数
     */
    public int deleteResPackInfo(String resId) {
        // Removes every row with this resId; a null resId makes the base helper return -1 without
        // contacting the provider.
        IdsLog.i(TAG, "deleteResPackInfo");

        Map<String, String> conditions = new ArrayMap<>(1);
        conditions.put("resId", resId);
        return deleteData(conditions);
    }

    /**
     * 插入资源包信息
     *
     * @param resPackInfo 资源的信息
     * @return 插入行的ID
     */
    public long insertResPackInfo(LocalResPackInfo resPackInfo) {
        IdsLog.i(TAG, "insertResPackInfo");
        if (resPackInfo == null) {
            IdsLog.e(TAG, "resPackInfo is null");
            return -1L;
        }

        return insertData(resPackInfo.generateContentValues());
    }

    /**
     * 查询资源包信息
     *
     * @param resId 资源包id
     * @return 查询得到的资源包信息
     */
    public Optional<LocalResPackInfo> queryResPackageInfo(String resId) {
        IdsLog.i(TAG, "queryResPackageInfo");
        Map<String, String> conditions = new ArrayMap<>(1);
        conditions.put("resId", resId);
        // A null resId leaves the selection unbuilt, so the result is empty rather than a query.
        Optional<Cursor> cursor = queryCursor(conditions);
        if (cursor == null || !cursor.isPresent()) {
            return Optional.empty();
        }

        Optional<LocalResPackInfo> result = LocalResPackInfo.parseSingleCursor(cursor.get());
        // The cursor is closed only after parseSingleCursor has read from it.
        closeCursor(cursor.get());
        return result;
    }

    /**
     * 更新资源包信息
     *
     * @param resPackInfo 更新的信息
     * @return 更新的行数
     */
    public int updateResPackInfo(LocalResPackInfo resPackInfo) {
        IdsLog.i(TAG, "updateResPackInfo");
        if (resPackInfo == null) {
            IdsLog.e(TAG, "resPackInfo is null");
            return -1;
        }

        ContentValues contentValues = resPackInfo.generateContentValues();
        Map<String, String> conditions = new ArrayMap<>();
        // Every row whose resId equals the object's is updated; a null resId returns -1.
        conditions.put("resId", resPackInfo.getResId());
        return updateData(contentValues, conditions);
    }
}
