package com.huawei.hiassistant.platform.base.report.offlinemode;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Version 1 must equal the version passed to the open helper delegate in OfflineReportDatabase_Impl.
 */
@Database(entities = {OfflineReportInfo.class}, version = 1, exportSchema = false)
public abstract class OfflineReportDatabase extends RoomDatabase {
    public abstract OfflineReportDao getOfflineReportDao();
}
