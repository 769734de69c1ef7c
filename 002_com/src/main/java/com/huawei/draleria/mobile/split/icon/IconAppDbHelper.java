/*
 * Static helpers that read and write app icon records through the DAO of the Safe2PhoneDatabase
 * that DatabaseManager hands out, looked up afresh on every call. When no database is available,
 * reads return an empty Optional and writes do nothing but still return true. Reads keep only
 * packages that MobileAppUtils reports as present, and sort by app id. Writes reject null or empty
 * input and turn an android SQLException into a logged false or empty result.
 * updateAppIconInfoList stores each item's list position as its app id, which is the key the two
 * sorting reads order by.
 */
package com.huawei.draleria.mobile.split.icon;

import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.draleria.db.Safe2PhoneDatabase;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

import app.db.DatabaseManager;

import app.util3.DraleRiaLog;

import mobile.app.MobileAppUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import com.huawei.hicar.common.CommonUtil;

public class IconAppDbHelper {
    /**
     * Deduplicates by package name. A record whose package already has a row is skipped, not
     * merged, so the first stored row for a package wins.
     */
    private static void insertIfAbsent(AppIconInfo appIconInfo, Safe2PhoneDatabase safe2PhoneDatabase) {
        if (safe2PhoneDatabase.appIconInfoDao().queryAppIconInfoByPackageName(appIconInfo.getPackageName()) == null) {
            safe2PhoneDatabase.appIconInfoDao().insertAppIconInfo(appIconInfo);
        }
    }

    private static boolean isQueriedAppExist(AppIconInfo appIconInfo) {
        return MobileAppUtils.checkAppExist(appIconInfo.getPackageName());
    }

    private static boolean isDefaultAppExist(AppIconInfo appIconInfo) {
        return MobileAppUtils.checkAppExist(appIconInfo.getPackageName());
    }

    private static void insertIntoDatabase(AppIconInfo appIconInfo, Safe2PhoneDatabase safe2PhoneDatabase) {
        safe2PhoneDatabase.appIconInfoDao().insertAppIconInfo(appIconInfo);
    }

    private static void deleteFromDatabase(AppIconInfo appIconInfo, Safe2PhoneDatabase safe2PhoneDatabase) {
        safe2PhoneDatabase.appIconInfoDao().deleteAppIconInfo(appIconInfo);
    }

    private static void deleteItemFromDatabase(AppIconInfo appIconInfo, Safe2PhoneDatabase safe2PhoneDatabase) {
        safe2PhoneDatabase.appIconInfoDao().deleteAppIconInfo(appIconInfo);
    }

    private static void updateItemInDatabase(AppIconInfo appIconInfo, Safe2PhoneDatabase safe2PhoneDatabase) {
        safe2PhoneDatabase.appIconInfoDao().updateAppIconInfo(appIconInfo);
    }

    private static void updateInDatabase(AppIconInfo appIconInfo, Safe2PhoneDatabase safe2PhoneDatabase) {
        safe2PhoneDatabase.appIconInfoDao().updateAppIconInfo(appIconInfo);
    }

    /**
     * A present Optional can still hold an empty list, when rows match the text but none of their
     * packages is reported as present.
     */
    public static Optional<List<AppIconInfo>> fuzzyQueryByName(String name) {
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.warn("IconAppDbHelper", "fuzzyQueryByName queryContent is null");
            return Optional.empty();
        }
        try {
            Optional<Safe2PhoneDatabase> safe2PhoneDatabase = DatabaseManager.getInstance().getSafe2PhoneDatabase();
            if (!safe2PhoneDatabase.isPresent()) {
                return Optional.empty();
            }
            // The text is wrapped in % signs before it reaches the DAO, so "map" is passed as
            // "%map%".
            List<AppIconInfo> appIconInfos = safe2PhoneDatabase.get().appIconInfoDao().queryAllAppIconInfoOrderDesc("%" + name + "%");
            if (CommonUtil.isCollectionEmpty(appIconInfos)) {
                return Optional.empty();
            }
            // Filtering runs after the query, so the DAO's descending order is kept among the
            // surviving entries.
            return Optional.of(appIconInfos.stream().filter(info -> isQueriedAppExist(info)).collect(Collectors.toList()));
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "fuzzyQueryByName Exception");
            return Optional.empty();
        }
    }

    /**
     * Unlike the other two reads, no installed-package filter is applied here. Every stored row is
     * returned.
     */
    public static Optional<List<AppIconInfo>> getAppIconList() {
        try {
            Optional<Safe2PhoneDatabase> safe2PhoneDatabase = DatabaseManager.getInstance().getSafe2PhoneDatabase();
            if (!safe2PhoneDatabase.isPresent()) {
                return Optional.empty();
            }
            List<AppIconInfo> appIconInfos = safe2PhoneDatabase.get().appIconInfoDao().queryAllAppIconInfo();
            if (CommonUtil.isCollectionEmpty(appIconInfos)) {
                return Optional.empty();
            }
            // The DAO's list is sorted in place by app id, the position that updateAppIconInfoList
            // last assigned.
            appIconInfos.sort(Comparator.comparing(AppIconInfo::getAppId));
            return Optional.of(appIconInfos);
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "getAppIconList Exception is SQLException");
            return Optional.empty();
        }
    }

    /**
     * No empty check is made. When no rows qualify or none are installed, the result is a present
     * Optional holding an empty list, not Optional.empty().
     */
    public static Optional<List<AppIconInfo>> getDefaultList() {
        try {
            Optional<Safe2PhoneDatabase> safe2PhoneDatabase = DatabaseManager.getInstance().getSafe2PhoneDatabase();
            if (!safe2PhoneDatabase.isPresent()) {
                return Optional.empty();
            }
            // Only the rows the DAO returns for argument 1 are considered, then filtered to
            // packages reported as present.
            List<AppIconInfo> list = safe2PhoneDatabase.get().appIconInfoDao().queryAllAppIconInfoByIsCheckOrderAsc(1).stream().filter(info -> isDefaultAppExist(info)).collect(Collectors.toList());
            list.sort(Comparator.comparing(AppIconInfo::getAppId));
            return Optional.of(list);
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "getDefaultList Exception is SQLException");
            return Optional.empty();
        }
    }

    /**
     * Inserts every item with no existence check, unlike addAppIconInfo. The database is fetched
     * again for each item.
     */
    private static void insertAppIconInfos(List<AppIconInfo> list) {
        for (AppIconInfo appIconInfo : list) {
            DraleRiaLog.debug("IconAppDbHelper", "appIconInfo-->" + appIconInfo.getName());
            DatabaseManager.getInstance().getSafe2PhoneDatabase().ifPresent(database -> insertIntoDatabase(appIconInfo, database));
        }
    }

    /**
     * Returns true even when a row for the package already existed and nothing was inserted.
     */
    public static boolean addAppIconInfo(AppIconInfo appIconInfo) {
        if (appIconInfo == null) {
            DraleRiaLog.warn("IconAppDbHelper", " isAddAppIconDb appIconBean is null");
            return false;
        }
        try {
            DatabaseManager.getInstance().getSafe2PhoneDatabase().ifPresent(database -> insertIfAbsent(appIconInfo, database));
            return true;
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "isAddAppIconDb Exception");
            return false;
        }
    }

    public static boolean deleteAppIconInfo2(AppIconInfo appIconInfo) {
        if (appIconInfo == null) {
            DraleRiaLog.warn("IconAppDbHelper", " isDeleteAppIconDb is null");
            return false;
        }
        try {
            DatabaseManager.getInstance().getSafe2PhoneDatabase().ifPresent(database -> deleteFromDatabase(appIconInfo, database));
            return true;
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "isDeleteAppIconDb Exception");
            return false;
        }
    }

    /**
     * Deletes one item at a time. If an SQLException occurs partway, the loop stops, and no
     * transaction here undoes the earlier deletes.
     */
    public static boolean deleteAppIconInfoList(List<AppIconInfo> list) {
        if (CommonUtil.isCollectionEmpty(list)) {
            DraleRiaLog.warn("IconAppDbHelper", "isDeleteAppIconDbList appIconBean is null");
            return false;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                AppIconInfo appIconInfo = list.get(i);
                DatabaseManager.getInstance().getSafe2PhoneDatabase().ifPresent(database -> deleteItemFromDatabase(appIconInfo, database));
            }
            return true;
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "isDeleteAppIconDbList Exception");
            return false;
        }
    }

    public static boolean insertAppIconInfoList(List<AppIconInfo> list) {
        if (CommonUtil.isCollectionEmpty(list)) {
            DraleRiaLog.warn("IconAppDbHelper", " isInsertAppIconDb iconBeanList is null");
            return false;
        }
        try {
            insertAppIconInfos(list);
            return true;
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "isInsertAppIconDb Exception");
            return false;
        }
    }

    /**
     * Rewrites the ordering. A three-item list gets app ids 0, 1 and 2 in list order, and each
     * item is then updated.
     */
    public static boolean updateAppIconInfoList(List<AppIconInfo> list) {
        if (CommonUtil.isCollectionEmpty(list)) {
            DraleRiaLog.warn("IconAppDbHelper", "isUpdateAppIconDbList appIconBean is null");
            return false;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                AppIconInfo appIconInfo = list.get(i);
                // The app id is assigned before the id check. An item without an id therefore
                // still has its in-memory app id changed, and the items before it have already
                // been written when false is returned.
                appIconInfo.setAppId(i);
                if (appIconInfo.getId() == null) {
                    DraleRiaLog.warn("IconAppDbHelper", "isUpdateAppIconDbList appIconBean mid is null");
                    return false;
                }
                DatabaseManager.getInstance().getSafe2PhoneDatabase().ifPresent(database -> updateItemInDatabase(appIconInfo, database));
            }
            return true;
        } catch (SQLException unused) {
            DraleRiaLog.error("IconAppDbHelper", "isUpdateAppIconDbList Exception");
            return false;
        }
    }

    /**
     * An item without an id is refused before any database access, because the update needs an
     * existing row's id.
     */
    public static boolean updateAppIconInfo2(AppIconInfo appIconInfo) {
        if (appIconInfo == null) {
            DraleRiaLog.warn("IconAppDbHelper", "isUpdateAppInfo appIconBean is null");
            return false;
        } else if (appIconInfo.getId() == null) {
            DraleRiaLog.warn("IconAppDbHelper", "isUpdateAppInfo appIconBean mid is null");
            return false;
        } else {
            try {
                DatabaseManager.getInstance().getSafe2PhoneDatabase().ifPresent(database -> updateInDatabase(appIconInfo, database));
                return true;
            } catch (SQLException unused) {
                DraleRiaLog.error("IconAppDbHelper", "isUpdateAppInfo Exception");
                return false;
            }
        }
    }
}
