/*
 * Declares a Room database at version 6, without an exported schema, storing ParkRecord rows
 * reached through parkInfoDao.
 */
package com.huawei.draleria.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.huawei.draleria.db.dao.ParkInfoDao;

import app.park2.ParkRecord;

@Database(entities = {ParkRecord.class}, exportSchema = false, version = 6)
public abstract class Safe3PhoneDatabase extends RoomDatabase {
    public abstract ParkInfoDao parkInfoDao();
}
