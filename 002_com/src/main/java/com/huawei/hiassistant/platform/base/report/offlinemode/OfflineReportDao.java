package com.huawei.hiassistant.platform.base.report.offlinemode;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the kit_offline_report_info table; OfflineReportDao_Impl implements it.
 */
@Dao
public interface OfflineReportDao {
    /**
     * Inserts the record, replacing the row of the same id.
     *
     * @param info the record
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReportInfo(OfflineReportInfo info);

    /**
     * Deletes the row of the record's id.
     *
     * @param info the record
     */
    @Delete
    void deleteReportInfo(OfflineReportInfo info);

    /**
     * Reads every kept record.
     *
     * @return the records, empty when none is kept
     */
    @Query("SELECT * FROM kit_offline_report_info")
    List<OfflineReportInfo> getAllReportInfo();
}
