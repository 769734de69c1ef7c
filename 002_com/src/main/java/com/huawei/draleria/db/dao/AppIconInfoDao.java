/*
 * Declares queries and writes on the APP_ICON_INFO table of per-app icon records. Writes take
 * varargs so that several records go through in one call, and lookups can be by package name, by a
 * LIKE pattern on package or display name, or by checked flag.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

import java.util.List;

@Dao
public interface AppIconInfoDao {
    /**
     * onConflict 1 is REPLACE, so inserting a record whose key already exists overwrites the
     * stored row.
     */
    @Insert(onConflict = 1)
    void insertAppIconInfo(AppIconInfo... appIconInfos);

    @Delete
    void deleteAppIconInfo(AppIconInfo... appIconInfos);

    @Update
    void updateAppIconInfo(AppIconInfo... appIconInfos);

    @Query("SELECT * FROM APP_ICON_INFO")
    List<AppIconInfo> queryAllAppIconInfo();

    /**
     * Returns null when no row has that package name.
     */
    @Query("SELECT * FROM APP_ICON_INFO WHERE packageName = :packageName")
    AppIconInfo queryAppIconInfoByPackageName(String packageName);

    /**
     * The same pattern is tried against both packageName and name; callers must add % wildcards
     * themselves to get partial matches. Results are sorted by name, Z to A.
     */
    @Query("SELECT * FROM APP_ICON_INFO WHERE packageName LIKE :queryContent OR name LIKE :queryContent ORDER BY name DESC")
    List<AppIconInfo> queryAllAppIconInfoOrderDesc(String queryContent);

    /**
     * The query has no ORDER BY, so rows come back in whatever order SQLite yields.
     */
    @Query("SELECT * FROM APP_ICON_INFO WHERE isChecked LIKE :isCheck")
    List<AppIconInfo> queryAllAppIconInfoByIsCheckOrderAsc(int isCheck);
}
