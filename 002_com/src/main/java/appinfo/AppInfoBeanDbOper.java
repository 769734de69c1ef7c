/*
 * Stores, changes and reads app info records in the app's database through the app info DAO. Save,
 * update and delete check the entity for null on the caller's thread. They then post a task to the
 * shared background handler, which looks up the database and calls the DAO. The two queries run
 * synchronously on the caller's thread. They return an empty Optional or a fresh empty list when a
 * key is empty or no database is available. Writes are asynchronous, so a query made right after a
 * save or update may run before the posted task has changed the row.
 */
package appinfo;

import android.text.TextUtils;

import com.huawei.draleria.db.Safe2CarDatabase;
import com.huawei.draleria.mdmp.integration.databean.AppInfoBeanEntity;

import app.db.DatabaseManager;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 应用信息Bean的数据库操作
 */
public class AppInfoBeanDbOper {
    private static final String TAG = ":AppInfoBeanDbOper ";

    /**
     * Runs on the background handler, and the database is looked up only when the task runs. If no
     * database is present at that moment, the insert is dropped without any log.
     */
    private static void postInsert(AppInfoBeanEntity appInfoBeanEntity) {
        Optional<Safe2CarDatabase> safe2CarDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        safe2CarDatabase.ifPresent(database -> insertEntityToDb(appInfoBeanEntity, database));
    }

    private static void postUpdate(AppInfoBeanEntity appInfoBeanEntity) {
        Optional<Safe2CarDatabase> safe2CarDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        safe2CarDatabase.ifPresent(database -> updateEntityInDb(appInfoBeanEntity, database));
    }

    private static void postDelete(AppInfoBeanEntity appInfoBeanEntity) {
        Optional<Safe2CarDatabase> safe2CarDatabase = DatabaseManager.getInstance().getSafe2CarDatabase();
        safe2CarDatabase.ifPresent(database -> deleteEntityFromDb(appInfoBeanEntity, database));
    }

    /**
     * 新增AppInfoBeanEntity类型的数据
     *
     * @param appInfoBeanEntity AppInfoBeanEntity
     */
    public static void saveAppInfoBean(AppInfoBeanEntity appInfoBeanEntity) {
        // Rejecting null here, before posting, means the posted task and the DAO never receive a
        // null entity.
        if (appInfoBeanEntity == null) {
            DraleRiaLog.warn(TAG, "saveAppInfoBean: appInfoBeanEntity is null");
            return;
        }

        // Returns at once without reporting success or failure; the insert happens later through
        // postInsert.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> postInsert(appInfoBeanEntity));
    }

    /**
     * 更新AppInfoBeanEntity的数据
     *
     * @param appInfoBeanEntity AppInfoBeanEntity
     */
    public static void updateAppInfoBean(AppInfoBeanEntity appInfoBeanEntity) {
        if (appInfoBeanEntity == null) {
            DraleRiaLog.warn(TAG, "updateAppInfoBean: appInfoBeanEntity is null");
            return;
        }

        TaskExecutor.getInstance().getBackgroundHandler().post(() -> postUpdate(appInfoBeanEntity));
    }

    /**
     * 删除AppInfoBeanEntity数据
     *
     * @param appInfoBeanEntity AppInfoBeanEntity
     */
    public static void deleteAppInfoBean(AppInfoBeanEntity appInfoBeanEntity) {
        if (appInfoBeanEntity == null) {
            DraleRiaLog.warn(TAG, "deleteAppInfoBean: appInfoBeanEntity is null");
            return;
        }

        TaskExecutor.getInstance().getBackgroundHandler().post(() -> postDelete(appInfoBeanEntity));
    }

    /**
     * 根据deviceId和packageName查询AppInfoBeanEntity数据
     *
     * @param deviceId deviceId
     * @param packageName packageName
     * @return Optional<AppInfoBeanEntity>
     */
    public static Optional<AppInfoBeanEntity> queryAppInfoBeanByDeviceIdAndPkgName(String deviceId, String packageName) {
        // TextUtils.isEmpty covers both null and "", so either missing key gives an empty result
        // without touching the database.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "queryAppInfoBeanByDeviceIdAndPkgName: deviceId or pkgName is null");
            return Optional.empty();
        }
        Optional<Safe2CarDatabase> safe2CarDatabaseOptional = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!safe2CarDatabaseOptional.isPresent()) {
            return Optional.empty();
        }
        // The DAO call runs on the caller's thread. ofNullable turns a null DAO result for a
        // missing row into Optional.empty().
        return Optional.ofNullable(safe2CarDatabaseOptional.get().appInfoBeanDao()
                .queryAppInfoBeanByDeviceIdAndPkgName(deviceId, packageName));
    }

    /**
     * 根据deviceId查询AppInfoBeanEntity的列表数据
     *
     * @param deviceId deviceId
     * @return List<AppInfoBeanEntity>
     */
    public static List<AppInfoBeanEntity> queryAppInfoBeanEntityList(String deviceId) {
        // Returns a new mutable list rather than null on bad input or no database, so callers can
        // always iterate the result.
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.warn(TAG, "queryAppInfoBeanEntityList: deviceId is null");
            return new ArrayList<>();
        }

        Optional<Safe2CarDatabase> safe2CarDatabaseOptional = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!safe2CarDatabaseOptional.isPresent()) {
            return new ArrayList<>();
        }

        // The DAO's list is passed through unchanged, with no copy or null check here.
        return safe2CarDatabaseOptional.get().appInfoBeanDao().queryAppInfoBeanEntityList(deviceId);
    }

    private static void insertEntityToDb(AppInfoBeanEntity appInfoBeanEntity, Safe2CarDatabase safe2CarDatabase) {
        safe2CarDatabase.appInfoBeanDao().insertAppInfoBeanEntity(appInfoBeanEntity);
    }

    private static void updateEntityInDb(AppInfoBeanEntity appInfoBeanEntity, Safe2CarDatabase safe2CarDatabase) {
        safe2CarDatabase.appInfoBeanDao().updateAppInfoBean(appInfoBeanEntity);
    }

    private static void deleteEntityFromDb(AppInfoBeanEntity appInfoBeanEntity, Safe2CarDatabase safe2CarDatabase) {
        safe2CarDatabase.appInfoBeanDao().deleteAppInfoBean(appInfoBeanEntity);
    }
}
