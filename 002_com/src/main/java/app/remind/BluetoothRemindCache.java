/*
 * Keeps Bluetooth device remind records in a process-wide singleton that mirrors the
 * Safe2PhoneDatabase remind table in a ConcurrentHashMap keyed by MAC address. init must run
 * before the query and removal methods return anything. It copies device pairs saved in
 * SharedPreferences through saveRemindInfo, loads every database row into the map, then drops
 * records for devices the system no longer reports as paired. Each write changes the map first and
 * then the database, and database work is skipped whenever DatabaseManager has no database. Rows
 * are stored with the MAC and IV fields produced by BluetoothInfoHelper.findDeviceNames.
 */
package app.remind;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.db.Safe2PhoneDatabase;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import app.db.DatabaseManager;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 管理存储蓝牙信任设备列表的数据库，包括存储、查询、删除操作
 */
public class BluetoothRemindCache {
    private static final String TAG = "BluetoothDatabaseHelper ";

    /**
     * findDeviceNames must return exactly this many items: the encrypted MAC, then its IV.
     */
    private static final int CONFIG_ITEM_COUNT = 2;

    /**
     * Created lazily by getInstance under the class monitor.
     */
    private static BluetoothRemindCache instance;

    /**
     * Set only as the last step of init, after copying, loading and pruning, so isInitialized
     * turns true only once the map is complete; until then the query and removal methods return
     * nothing.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Null until init creates it. Values hold the MAC and IV fields as written to the database.
     * saveRemindInfo keys entries by the caller's MAC, while initDeviceMap keys them by
     * BluetoothInfoHelper.combineNames over the stored MAC and IV.
     */
    private ConcurrentHashMap<String, RemindInfoEntity> deviceMap;

    // 私有化构造器
    private BluetoothRemindCache() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized BluetoothRemindCache getInstance() {
        if (instance == null) {
            instance = new BluetoothRemindCache();
        }
        return instance;
    }

    /**
     * 初始化表格和数据
     */
    public synchronized void init() {
        // A second call returns at once, so copying and loading run once per instance.
        // isInitialized locks the same monitor, so other threads calling it wait while init runs.
        if (isInitialized()) {
            return;
        }
        // The map must exist before transferDataFromSp, because that step writes through
        // saveRemindInfo, which returns early while deviceMap is null.
        deviceMap = new ConcurrentHashMap<>(10);
        DraleRiaLog.info(TAG, "initialized");
        // 检查是否需要从sp中迁移数据
        transferDataFromSp();
        // 初始化设备Map
        initDeviceMap();
        // 过滤未配对的设备Map
        deleteUnpairedDevices();
        initialized.set(true);
    }

    /**
     * 从数据库中获取记录
     *
     * @return optional record entity
     */
    public Optional<List<RemindInfoEntity>> queryAllFromDatabase() {
        // Never returns an empty Optional: a missing database or a null DAO result both give an
        // empty list, so callers can use orElse without a presence check.
        Optional<Safe2PhoneDatabase> database = DatabaseManager.getInstance()
            .getSafe2PhoneDatabase();
        if (!database.isPresent()) {
            // 当前无法从数据库中获取，返回空列表
            return Optional.of(new ArrayList<>(0));
        }
        List<RemindInfoEntity> result = database.get()
            .remindInfoDao()
            .queryAllRemindInfoEntity();
        if (result == null) {
            return Optional.of(new ArrayList<>(0));
        }
        return Optional.of(result);
    }

    /**
     * 通过MAC地址索引设备信息
     *
     * @param macAddress mac地址
     * @return optional entity
     */
    public Optional<RemindInfoEntity> queryEntity(String macAddress) {
        // Any call before init finishes, an empty MAC, or a MAC absent from the map gives an empty
        // Optional.
        if (!isInitialized()) {
            return Optional.empty();
        }
        if (deviceMap == null) {
            return Optional.empty();
        }
        if (TextUtils.isEmpty(macAddress) || !deviceMap.containsKey(macAddress)) {
            return Optional.empty();
        }
        // 不能直接返回内部值，防止发生修改
        RemindInfoEntity result = deviceMap.get(macAddress);
        // ConcurrentHashMap holds no null values, so null here means another thread removed the
        // key between containsKey and get.
        if (result == null) {
            DraleRiaLog.info(TAG, "queryEntity is null");
            return Optional.empty();
        }
        return Optional.of(new RemindInfoEntity(result));
    }

    /**
     * 保存设备信息进数据库
     *
     * @param infoEntity 待保存的信息
     */
    public void saveRemindInfo(RemindInfoEntity infoEntity) {
        DraleRiaLog.info(TAG, "saveRemindEntity");
        // Before init deviceMap is null, so a save at that time is dropped entirely, including the
        // database write.
        if (infoEntity == null || deviceMap == null) {
            return;
        }
        // 已在数据库中存在，修改信息；否则作为新记录存入数据库
        if (CommonUtil.isMacAddress(infoEntity.getMacAddress())) {
            DraleRiaLog.info(TAG, "before save mac length: " + infoEntity.getMacAddress()
                .length());
            // During init the flag is still false, so queryEntity returns empty here and every
            // copied item takes the insert branch.
            Optional<RemindInfoEntity> oldRecord = queryEntity(infoEntity.getMacAddress());
            if (oldRecord.isPresent()) {
                DraleRiaLog.info(TAG,
                    "exist in database mac length : " + oldRecord.get()
                        .getMacAddress()
                        .length());
                // The update takes the caller's fields but keeps the existing record's stored MAC
                // and IV, so the row keeps its stored MAC fields; the map key stays the caller's
                // MAC.
                RemindInfoEntity newInfo = new RemindInfoEntity(infoEntity);
                newInfo.setMacAddress(oldRecord.get()
                    .getMacAddress());
                newInfo.setMacIv(oldRecord.get()
                    .getMacIv());
                // 此处不能直接返回内部值，防止发生修改
                deviceMap.put(infoEntity.getMacAddress(), newInfo);
                // 更新数据库中的数据
                updateDatabase(newInfo);
            } else {
                // A new record is stored with the MAC and IV from encryptRemindInfo. If that gives
                // nothing, neither the map nor the database changes.
                Optional<RemindInfoEntity> newInfo = encryptRemindInfo(infoEntity);
                if (!newInfo.isPresent()) {
                    return;
                }
                deviceMap.put(infoEntity.getMacAddress(), newInfo.get());
                // 插入数据库中
                DatabaseManager.getInstance()
                    .getSafe2PhoneDatabase()
                    .ifPresent(database -> insertIntoDb(newInfo, database));
            }
        }
    }

    /**
     * The only call comes after newInfo was checked as present, so get() here does not throw.
     */
    private static void insertIntoDb(Optional<RemindInfoEntity> newInfo, Safe2PhoneDatabase database) {
        database.remindInfoDao()
            .insertRemindInfoEntity(newInfo.get());
    }

    /**
     * 从白名单中删除蓝牙设备
     *
     * @param macAddress 待删除mac地址
     */
    public void removeDevice(String macAddress) {
        // Nothing is removed for an empty MAC or before init finishes.
        if (TextUtils.isEmpty(macAddress) || !isInitialized()) {
            return;
        }
        if (deviceMap == null || !deviceMap.containsKey(macAddress)) {
            return;
        }
        RemindInfoEntity remove = deviceMap.get(macAddress);
        if (remove == null) {
            return;
        }
        // The entity is copied before its map entry goes, and that copy, which carries the stored
        // MAC and IV fields, is what the DAO deletes.
        RemindInfoEntity target = new RemindInfoEntity(remove);
        deviceMap.remove(macAddress);
        // 查询数据库，删除db中的数据
        DatabaseManager.getInstance()
            .getSafe2PhoneDatabase()
            .ifPresent(database -> removeEntityFromDb(target, database));
    }

    private static void removeEntityFromDb(RemindInfoEntity target, Safe2PhoneDatabase database) {
        database.remindInfoDao()
            .deleteRemindInfoEntity(target);
    }

    /**
     * 获取所有白名单中的配置信息
     *
     * @return 配置信息
     */
    public List<RemindInfoEntity> getWhitelistDevices() {
        // Returns the cached entity objects themselves, not copies, keeping only those whose
        // isInWhiteList is true; before init the list is empty.
        if (!isInitialized() || deviceMap == null) {
            return new ArrayList<>(0);
        }
        List<RemindInfoEntity> result = new ArrayList<>(deviceMap.size());
        // 只获取在白名单中的配置信息
        for (RemindInfoEntity entity : deviceMap.values()) {
            if (entity.isInWhiteList()) {
                result.add(entity);
            }
        }
        DraleRiaLog.info(TAG, "devices in whitelist: " + result.size());
        return result;
    }

    public synchronized boolean isInitialized() {
        return initialized.get();
    }

    /**
     * 从数据库中获取记录后，解密MAC地址，映射 mac地址 - 设备信息的哈希表，可减少查询范围，提升查询效率。
     */
    private void initDeviceMap() {
        DraleRiaLog.info(TAG, "initDeviceMap");
        // An empty table leaves the map as the copying step filled it.
        List<RemindInfoEntity> result = queryAllFromDatabase().orElse(null);
        if (CommonUtil.isCollectionEmpty(result)) {
            return;
        }
        DraleRiaLog.info(TAG, "initDeviceMap, device num: " + result.size());
        int maxLength = 0;
        for (RemindInfoEntity entity : result) {
            // Each row's key is the combineNames result over its stored MAC and IV, and the row
            // itself is the value; maxLength is only logged.
            String realMac = BluetoothInfoHelper.combineNames(entity.getMacAddress(), entity.getMacIv());
            if (!TextUtils.isEmpty(realMac) && realMac.length() > maxLength) {
                maxLength = realMac.length();
            }
            // If two rows, or a row and an entry from the copying step, give the same key, the
            // later put replaces the earlier value.
            deviceMap.put(realMac, entity);
        }
        DraleRiaLog.info(TAG, "max mac length: " + maxLength);
    }

    /**
     * 数据库加解密
     * 将原文的RemindInfoEntity加密
     *
     * @param plainRecord 原文
     * @return 密文，加密失败时返回空
     */
    private Optional<RemindInfoEntity> encryptRemindInfo(RemindInfoEntity plainRecord) {
        if (plainRecord == null) {
            return Optional.empty();
        }
        // findDeviceNames must return exactly two strings. A null, empty or differently sized list
        // makes the save fail; for example, a three-item list is rejected rather than cut down.
        List<String> config = BluetoothInfoHelper.findDeviceNames(plainRecord.getMacAddress());
        if (CommonUtil.isCollectionEmpty(config) || (config.size() != CONFIG_ITEM_COUNT)) {
            DraleRiaLog.warn(TAG, "encryptRemindInfo fail");
            return Optional.empty();
        }
        // The input is copied, so the caller's entity keeps its plain MAC.
        RemindInfoEntity newInfo = new RemindInfoEntity(plainRecord);
        // 加密存储
        newInfo.setMacAddress(config.get(0));
        newInfo.setMacIv(config.get(1));
        return Optional.of(newInfo);
    }

    /**
     * 数据库加解密方法
     * 将密文的RemindInfoEntity解密
     *
     * @param encRecord 密文
     * @return Optional<RemindInfoEntity>
     */
    public Optional<RemindInfoEntity> decryptRemindInfo(RemindInfoEntity encRecord) {
        if (encRecord == null) {
            return Optional.empty();
        }
        // Only the MAC field is replaced; the IV field is carried over unchanged. Unlike
        // queryEntity, this works on any record and does not need init.
        RemindInfoEntity plainInfo = new RemindInfoEntity(encRecord);
        // 用存储的IV进行解密
        String originMac = BluetoothInfoHelper.combineNames(encRecord.getMacAddress(), encRecord.getMacIv());
        plainInfo.setMacAddress(originMac);
        return Optional.of(plainInfo);
    }

    private void updateDatabase(RemindInfoEntity infoEntity) {
        DatabaseManager.getInstance()
            .getSafe2PhoneDatabase()
            .ifPresent(database -> updateInDb(infoEntity, database));
    }

    /**
     * Copies each saved pair of name and MAC into the database as a whitelisted, never-remind
     * record with refusedTimes 0 and the current time as last remind time. Null entries and
     * entries that are not exactly two strings are skipped.
     */
    private void transferDataFromSp() {
        DraleRiaLog.info(TAG, "transferDataFromSp");
        // 读取sp中保存的设备
        List<String[]> pairedDevices = BluetoothInfoHelper.loadSavedDevices();
        if (CommonUtil.isCollectionEmpty(pairedDevices)) {
            return;
        }
        for (String[] item : pairedDevices) {
            if (item == null || item.length != 2) {
                continue;
            }
            RemindInfoEntity infoEntity = new RemindInfoEntity();
            // item[0]:名称，item[1]:MAC地址
            infoEntity.setMacAddress(item[1]);
            infoEntity.setDeviceName(item[0]);
            infoEntity.setIsInWhiteList(true);
            infoEntity.setIsInBlackList(false);
            infoEntity.setLastRemindTime(System.currentTimeMillis());
            infoEntity.setRefusedTimes(0);
            infoEntity.setIsNeverRemind(true);
            // 转写进数据库
            saveRemindInfo(infoEntity);
        }
        // The logged count covers all loaded items, skipped ones included. The whole preferences
        // file is cleared afterwards, so a later init finds nothing to copy even if some saves
        // were dropped.
        DraleRiaLog.info(TAG, "restore data num: " + pairedDevices.size());
        clearPreferences();
    }

    private void deleteAllData() {
        DraleRiaLog.info(TAG, "delete all data");
        // Deletes row by row through the DAO, fetching the database again for each row; the map is
        // not touched here.
        List<RemindInfoEntity> allInfo = queryAllFromDatabase().orElse(null);
        if (CommonUtil.isCollectionEmpty(allInfo)) {
            return;
        }
        for (RemindInfoEntity target : allInfo) {
            DatabaseManager.getInstance()
                .getSafe2PhoneDatabase()
                .ifPresent(database -> deleteEntityFromDb(target, database));
        }
    }

    private static void deleteEntityFromDb(RemindInfoEntity target, Safe2PhoneDatabase database) {
        database.remindInfoDao()
            .deleteRemindInfoEntity(target);
    }

    private static void updateInDb(RemindInfoEntity infoEntity, Safe2PhoneDatabase database) {
        database.remindInfoDao()
            .updateRemindInfoEntity(infoEntity);
    }

    /**
     * Clears every key in the preferences file named by main_preference_key, not just the device
     * list; apply() writes to disk asynchronously.
     */
    public void clearPreferences() {
        // 停用sp，清空sharedPreference
        SharedPreferences sp = CarApplication.getAppContext()
            .getSharedPreferences(CarApplication.getAppContext()
                .getString(R.string.main_preference_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    private void deleteUnpairedDevices() {
        // With Bluetooth off the paired list is not read, so no records are pruned.
        if (!BluetoothInfoHelper.isBluetoothEnabled()) {
            DraleRiaLog.info(TAG, "bluetooth is not enabled");
            return;
        }
        DraleRiaLog.info(TAG, "deleteDeviceNotPaired");
        List<String[]> pairedDevices = BluetoothInfoHelper.getPairedDevices();
        if (pairedDevices == null || deviceMap == null) {
            return;
        }
        // 系统取不到配对设备，清空表格
        if (pairedDevices.size() == 0) {
            // An empty paired list empties both the map and the table, and the loop below then
            // finds nothing left to remove.
            deviceMap.clear();
            deleteAllData();
        }
        // 减少重复遍历，构造HashSet，提升查找速度
        Set<String> set = new HashSet<>(10);
        // Only device[1], the MAC, goes into the lookup set.
        for (String[] device : pairedDevices) {
            // device: item[0]:名称，item[1]:MAC地址
            set.add(device[1]);
        }
        // 删除关联映射以及数据库中的数据，移除不属于已配对的Device
        for (String mac : deviceMap.keySet()) {
            // Entries are removed from deviceMap while its key set is being iterated, which
            // ConcurrentHashMap allows.
            if (!set.contains(mac)) {
                // For example, with paired MACs {A, B} and map keys {A, C}, only C is removed from
                // the map and its row deleted from the database.
                RemindInfoEntity remove = deviceMap.remove(mac);
                if (remove != null) {
                    DatabaseManager.getInstance()
                        .getSafe2PhoneDatabase()
                        .ifPresent(database -> removeEntityFromDb(remove, database));
                }
            }
        }
    }
}
