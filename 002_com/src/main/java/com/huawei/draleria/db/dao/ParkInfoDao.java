/*
 * Declares access to the park_info table created by the database class, whose rows map to
 * ParkRecord. Lookups go by device, by full scan, or by full scan newest first.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.park2.ParkRecord;

@Dao
public interface ParkInfoDao {
    /**
     * Rows are matched by primary key, the _id column.
     */
    @Delete
    void deleteParkInfoEntity(ParkRecord... parkRecords);

    /**
     * Returns null when no row has that device_id, or the first row read when several do.
     */
    @Query("SELECT * FROM park_info WHERE device_id =:deviceId")
    ParkRecord findParkInfoByDeviceId(String deviceId);

    @Insert(onConflict = 1)
    void insertParkInfoEntity(ParkRecord... parkRecords);

    @Query("SELECT * FROM park_info")
    List<ParkRecord> queryAllParkInfo();

    /**
     * Sorted by park_time with the largest value first.
     */
    @Query("SELECT * FROM park_info ORDER BY park_time DESC")
    List<ParkRecord> queryOrderByParktime();

    @Update
    void updateParkInfoEntity(ParkRecord... parkRecords);
}
