/*
 * Process-wide singleton that builds the Room database kit_offline_report.db from the application
 * context on first use and passes insert, delete and read calls straight to its DAO. Keeping a
 * single instance means every caller shares one database object and one DAO.
 */
package com.huawei.hiassistant.platform.base.report.offlinemode;

import androidx.room.Room;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;

/***
 * OfflineReportRepository
 *
 */
public class OfflineReportRepository {
    private static final String TAG = "OfflineReportRepository";

    private static final Object LOCK = new Object();

    private static final String DATABASE_NAME = "kit_offline_report.db";

    private final OfflineReportDao offlineReportDao;

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * repository.
     */
    private static volatile OfflineReportRepository offlineReportRepository;

    private OfflineReportRepository() {
        KitLog.debug(TAG, "init");
        // The app context in IAssistantConfig must already be set before the first getInstance
        // call.
        offlineReportDao = Room.databaseBuilder(IAssistantConfig.getInstance().getAppContext(),
            OfflineReportDatabase.class, DATABASE_NAME).build().getOfflineReportDao();
    }

    /**
     * 获取实例方法
     *
     * @return OfflineReportRepository实例对象
     */
    public static OfflineReportRepository getInstance() {
        if (offlineReportRepository == null) {
            synchronized (LOCK) {
                // The second check, inside the lock, keeps concurrent first calls from building
                // two databases.
                if (offlineReportRepository == null) {
                    offlineReportRepository = new OfflineReportRepository();
                }
            }
        }
        return offlineReportRepository;
    }

    public void deleteReportInfo(OfflineReportInfo info) {
        offlineReportDao.deleteReportInfo(info);
    }

    public List<OfflineReportInfo> getAllReportInfo() {
        return offlineReportDao.getAllReportInfo();
    }

    public void insertReportInfo(OfflineReportInfo info) {
        offlineReportDao.insertReportInfo(info);
    }
}
