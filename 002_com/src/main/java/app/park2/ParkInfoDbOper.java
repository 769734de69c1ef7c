/*
 * Reads and writes parking records through the DAO of the optional phone database that
 * DatabaseManager supplies, behind a lazily created singleton. Inserts and updates go through a
 * dispatch step. On the main thread the write is posted to the background handler of TaskExecutor;
 * otherwise it runs at once on the caller's thread. Reads and deletes always run on the calling
 * thread. When the database is absent, writes do nothing and reads give an empty Optional.
 * convertToEntity builds the record to store by laying fields of a ParkInfo over an existing
 * record.
 */
package app.park2;

import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.draleria.db.Safe3PhoneDatabase;
import com.huawei.draleria.services.provider.ParkInfo;

import app.db.DatabaseManager;
import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class ParkInfoDbOper {
    private static final String TAG = ":ParkInfoDbOper ";

    /**
     * Private so that the only instance is the one InstanceHolder creates.
     */
    private ParkInfoDbOper() {
    }

    private static void updateEntity(ParkRecord entity, Safe3PhoneDatabase db) {
        db.parkInfoDao().updateParkInfoEntity(entity);
    }

    /**
     * Returns 0 whichever branch runs, so on the main thread it returns before the posted insert
     * has executed.
     */
    private int dispatchInsert(ParkRecord entity) {
        // Database work is kept off the main thread: there the insert is posted, and insertInDb
        // looks the database up again when the task runs.
        if (CommonWrapperUtil.isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> insertInDb(entity));
        } else {
            // Already off the main thread, so the insert runs synchronously on the caller's
            // thread.
            DatabaseManager.getInstance().getSafe3PhoneDatabase().ifPresent(db -> insertEntityNow(entity, db));
        }
        return 0;
    }

    /**
     * Runs as the posted task and fetches the database at run time, so it does nothing if the
     * database is absent by then.
     */
    private static void updateInDb(ParkRecord entity) {
        DatabaseManager.getInstance().getSafe3PhoneDatabase().ifPresent(db -> updateEntity(entity, db));
    }

    private static void deleteEntity(ParkRecord entity, Safe3PhoneDatabase db) {
        db.parkInfoDao().deleteParkInfoEntity(entity);
    }

    private static void insertEntity(ParkRecord entity, Safe3PhoneDatabase db) {
        db.parkInfoDao().insertParkInfoEntity(entity);
    }

    /**
     * Posted-path counterpart of insertEntityNow; both end in the same DAO insert call.
     */
    private static void insertInDb(ParkRecord entity) {
        DatabaseManager.getInstance().getSafe3PhoneDatabase().ifPresent(db -> insertEntity(entity, db));
    }

    private static void insertEntityNow(ParkRecord entity, Safe3PhoneDatabase db) {
        db.parkInfoDao().insertParkInfoEntity(entity);
    }

    /**
     * ParkInfo转ParkRecord
     *
     * @param info     停车信息接口对象
     * @param baseInfo 作为基础的entity对象，为空时转换失败
     * @return 自定义数据库的entity对象
     */
    public static Optional<ParkRecord> convertToEntity(ParkInfo info, ParkRecord baseInfo) {
        // Both arguments are required because the builder starts from baseInfo, so any field this
        // method does not set keeps the base record's value.
        if (info == null || baseInfo == null) {
            DraleRiaLog.warn(TAG, "transforms error params");
            return Optional.empty();
        }
        // Each with call below replaces one field with the ParkInfo value, and each value is
        // copied together with its matching Iv field.
        ParkRecord.ParkRecordBuilder builder = new ParkRecord.ParkRecordBuilder(baseInfo);
        builder.withDeviceId(info.getDeviceId());
        builder.withDeviceIdIv(info.getDeviceIv());
        builder.withLatitude(info.getLatitude());
        builder.withLatitudeIv(info.getLatitudeIv());
        builder.withLocation(info.getLocation());
        builder.withLocationIv(info.getLocationIv());
        builder.withLongitude(info.getLongitude());
        builder.withLongitudeIv(info.getLongitudeIv());
        builder.withParkTime(info.getParkTime());
        builder.withParkDuration(info.getParkDuration());
        // The thumbnail name is stored as the record's location snap.
        builder.withLocationSnap(info.getThumbnailName());
        return Optional.of(builder.build());
    }

    /**
     * Same threading split as dispatchInsert, also returning 0 in both branches.
     */
    private int dispatchUpdate(ParkRecord entity) {
        if (CommonWrapperUtil.isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> updateInDb(entity));
        } else {
            DatabaseManager.getInstance().getSafe3PhoneDatabase().ifPresent(db -> updateEntityNow(entity, db));
        }
        return 0;
    }

    private static void updateEntityNow(ParkRecord entity, Safe3PhoneDatabase db) {
        db.parkInfoDao().updateParkInfoEntity(entity);
    }

    /**
     * 删除停车信息
     *
     * @param entity 停车信息
     */
    public int deleteParkInfo(ParkRecord entity) {
        // Null gives -1. Otherwise 0 is returned even when no database is present, since ifPresent
        // then skips the delete.
        if (entity == null) {
            return -1;
        }
        try {
            DatabaseManager.getInstance().getSafe3PhoneDatabase()
                    .ifPresent(db -> deleteEntity(entity, db));
            return 0;
        } catch (SQLException exception) {
            DraleRiaLog.error(TAG, "deleteParkInfo error");
            return -1;
        }
    }

    /**
     * 获取停车信息
     *
     * @return ParkInfo
     */
    public Optional<ParkRecord> getParkInfo() {
        Optional<Safe3PhoneDatabase> safe3PhoneDatabaseOptional =
                DatabaseManager.getInstance().getSafe3PhoneDatabase();
        if (!safe3PhoneDatabaseOptional.isPresent()) {
            return Optional.empty();
        }
        List<ParkRecord> infoList = null;
        try {
            // The DAO returns the records ordered by park time, and the caller gets whichever
            // record that order places first.
            infoList = safe3PhoneDatabaseOptional.get().parkInfoDao().queryOrderByParktime();
        } catch (SQLException exception) {
            DraleRiaLog.error(TAG, "getParkInfo error");
        }
        if (CommonUtil.isCollectionEmpty(infoList)) {
            return Optional.empty();
        }
        // With several records, only index 0 is returned; ofNullable turns a null element into an
        // empty Optional.
        return Optional.ofNullable(infoList.get(0));
    }

    /**
     * 通过device unique id来获取停车信息
     *
     * @param deviceId 设备标识
     * @return ParkInfo
     */
    public Optional<ParkRecord> getParkInfoByDeviceId(String deviceId) {
        // A null or empty id returns empty without touching the database.
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        Optional<Safe3PhoneDatabase> safe3PhoneDatabaseOptional =
                DatabaseManager.getInstance().getSafe3PhoneDatabase();
        if (!safe3PhoneDatabaseOptional.isPresent()) {
            return Optional.empty();
        }
        try {
            // ofNullable turns a null lookup result into an empty Optional.
            return Optional.ofNullable(
                    safe3PhoneDatabaseOptional.get().parkInfoDao().findParkInfoByDeviceId(deviceId));
        } catch (SQLException exception) {
            DraleRiaLog.error(TAG, "getParkInfoByDeviceId error");
            return Optional.empty();
        }
    }

    /**
     * 更新或插入停车信息
     *
     * @param entity 停车信息
     * @return 成功-0，失败-1
     */
    public int insertOrReplace(ParkRecord entity) {
        if (entity == null) {
            DraleRiaLog.warn(TAG, "insertOrReplace info is null");
            return -1;
        }
        try {
            // On the main thread dispatchInsert only posts the task, so an SQLException thrown
            // later on the background thread does not reach this catch.
            return dispatchInsert(entity);
        } catch (SQLException exception) {
            DraleRiaLog.error(TAG, "insertOrReplace error");
            return -1;
        }
    }

    /**
     * 更新停车信息
     *
     * @param entity 停车信息
     * @return 成功-0，失败-1
     */
    public int updateParkInfo(ParkRecord entity) {
        if (entity == null) {
            DraleRiaLog.warn(TAG, "updateParkInfo info is null");
            return -1;
        }
        try {
            // As in insertOrReplace, only the synchronous branch of the dispatch can throw into
            // this catch.
            return dispatchUpdate(entity);
        } catch (SQLException exception) {
            DraleRiaLog.error(TAG, "updateParkInfo error");
            return -1;
        }
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final ParkInfoDbOper INSTANCE = new ParkInfoDbOper();

        static ParkInfoDbOper get() {
            return INSTANCE;
        }
    }

    public static final ParkInfoDbOper getInstance() {
        return InstanceHolder.get();
    }

}
