/*
 * Declares a Room database at schema version 7, without an exported schema, holding
 * RemindInfoEntity and AppIconInfo rows and reached through two abstract DAO accessors.
 */
package com.huawei.draleria.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.huawei.draleria.db.dao.AppIconInfoDao;
import com.huawei.draleria.db.dao.RemindInfoDao;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

@Database(entities = {RemindInfoEntity.class, AppIconInfo.class}, exportSchema = false, version = 7)
public abstract class Safe2PhoneDatabase extends RoomDatabase {
    public abstract AppIconInfoDao appIconInfoDao();

    public abstract RemindInfoDao remindInfoDao();
}
