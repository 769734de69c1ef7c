/*
 * Keeps an in-memory list of trusted (paired) car devices, loaded from the database when the
 * singleton is built, and keeps that list, the database, device profiles and per-device image
 * files in step. saveOrUpdateDevice is the main path: it inserts or updates a record, names the
 * car picture and app-list files, then posts any pending car picture save to a background handler.
 * Car pictures and brand icons arrive as bytes through setCarPicture and setBrandIconParams and
 * are held in Runnable tasks. Each task writes to a fixed temporary file and renames it under a
 * per-kind lock, which readers and deleters also take. Because the pending picture task and the
 * isSaved flag are shared, a picture follows its device only when setCarPicture comes before
 * saveOrUpdateDevice, and a brand icon is stored only after a saveOrUpdateDevice that succeeded.
 */
package app.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.deviceprofile.DeviceProfileManager;

import app.connect.ConnectNotificationManager;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.FileProtectedUtil;

import app.thread.TaskExecutor;

import bitmap.util.BitmapHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import app.park2.ProviderOperations;
import com.huawei.hicar.common.CommonUtil;

public class DeviceInfoManager {
    /**
     * Cap on cached devices. enforceDeviceLimit checks it before each insert, so the list does not
     * grow past it once the new device is added.
     */
    private static final int MAX_DEVICE_LIST_NUM = 10;

    private static final String LOG_TAG = "DeviceInfoManager ";

    private static final String EMPTY_STR = "";

    private static final String KEY_CAR_PICTURE_NAME = "carPictureName";

    private static final String KEY_BRAND_ICON_NAME = "brandIconName";

    private static final String TYPE_PNG_SUFFIX = "_car_img.png";

    private static final String TYPE_JPEG_SUFFIX = "_car_img.jpg";

    private static final String STR_DEFAULT_APP_LIST_NAV = "app_list_navi";

    private static final String KEY_APP_LIST_NAV = "applistNavName";

    private static final String STR_DEFAULT_APP_LIST_MUSIC = "app_list_music";

    private static final String KEY_APP_LIST_MUSIC = "applistMusicName";

    private static final String CAR_PICTURE_NAME = "car_img_bk";

    private static final String BRAND_ICON_NAME = "brand_icon_bk";

    private static final String BRAND_ICON_SUFFIX = "_brand_icon.png";

    /**
     * Created lazily by getInstance and dropped by release. Both are synchronized on the class, so
     * only one instance is built at a time.
     */
    private static DeviceInfoManager instance;

    /**
     * Held while a car picture temp file is renamed into place and for every read or delete of a
     * car picture file, so no reader runs between the delete of the old file and the rename of the
     * new one.
     */
    private final Object carPictureLock = new Object();

    /**
     * Plays the same role as carPictureLock, but for brand icon files, in saveBrandIconLocal,
     * getBrandIconBitmap and deleteBrandIcon.
     */
    private final Object brandIconLock = new Object();

    /**
     * Cache of paired devices, kept in database order until a sort reorders it. Copy-on-write lets
     * callers iterate without a ConcurrentModificationException while other threads add or remove.
     * getTrustedDevices hands out this same list.
     */
    private CopyOnWriteArrayList<DeviceInfo> trustedDevices;

    /**
     * Pending car picture set by setCarPicture. Its type picks the file suffix in
     * saveOrUpdateDevice. postCarPictureSave posts and clears it only for a saved version 4
     * device; otherwise it stays for the next call. A later setCarPicture replaces a task that was
     * never posted.
     */
    private CarPictureSaveTask pictureSaveThread = null;

    /**
     * Result of the most recent saveOrUpdateDevice. postBrandIconSave reads it, so a brand icon is
     * stored only after the last device save or update succeeded.
     */
    private boolean isSaved;

    /**
     * Volatile so a change made on one thread is seen on others. It stops the receiver from being
     * registered twice and lets unregister do nothing when nothing is registered.
     */
    private volatile boolean isReceiverRegistered = false;

    /**
     * Handles the launcher-load-finished local broadcast that notifyLauncherUpdate waits for. It
     * refreshes the exit app icon and then unregisters itself, so it acts once per registration.
     * It always requests UPDATE_ICON, even when the deferred change was a rename.
     */
    private BroadcastReceiver launcherLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DraleRiaLog.i(LOG_TAG, "receive broadcast");
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.w(LOG_TAG, "intent is invalid.");
                return;
            }
            if ("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH".equals(intent.getAction())) {
                DraleRiaLog.i(LOG_TAG, "launcher load finish");
                ConnectionManager.getInstance().updateExitAppIcon(LauncherModel.AppUpdateState.UPDATE_ICON);
                unregisterLaunchReceiver();
            }
        }
    };

    /**
     * Private, so getInstance is the only way to get an instance. The first construction reads
     * every stored device into the cache.
     */
    private DeviceInfoManager() {
        this.trustedDevices = new CopyOnWriteArrayList<>();
        loadPairedDevices();
    }

    /**
     * Clears the cache and drops the singleton, so the next getInstance builds a new one and
     * reloads from the database. Database rows and image files are left as they are.
     */
    public static synchronized void release() {
        if (instance == null) {
            return;
        }
        instance.clearTrustedDevices();
        instance = null;
    }

    private static void removeDeviceProfile(DeviceInfo device) {
        DeviceProfileManager.getInstance().removeDevice(device.getHashedDeviceId());
    }

    public static synchronized DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    /**
     * Sorts oldest first, then asks ConnectionManager to remove the device at index 0, overCount +
     * 1 times. It does nothing while the list is below the cap.
     */
    private synchronized void enforceDeviceLimit() {
        DraleRiaLog.i(LOG_TAG, "limit num = " + trustedDevices.size());
        if (trustedDevices.size() >= MAX_DEVICE_LIST_NUM) {
            sortTrustedDevices();
            // Example: with 10 devices overCount is 0 and the loop runs once, making room for the
            // 11th. With 12 devices overCount is 2 and the loop runs three times.
            int overCount = trustedDevices.size() - MAX_DEVICE_LIST_NUM;
            for (int i = 0; i <= overCount; i++) {
                DeviceInfo toBeRemoved = trustedDevices.get(0);
                if (toBeRemoved != null) {
                    ConnectionManager.getInstance().removeDevice(toBeRemoved.getHashedDeviceId());
                }
            }
        }
    }

    /**
     * 从数据库加载已配对设备信息到缓存
     *
     * @return 是否有已配对设备信息
     */
    private boolean loadPairedDevices() {
        // Clearing first makes this a full replacement of the cache. An empty query result leaves
        // the cache empty and returns false.
        trustedDevices.clear();
        Context context = CarApplication.getAppContext();
        List<DeviceInfo> devices = ProviderOperations.queryAllDeviceInfo(context);
        if (devices.isEmpty()) {
            DraleRiaLog.w(LOG_TAG, "load paired device from db is empty");
            return false;
        }
        trustedDevices.addAll(devices);
        return true;
    }

    /**
     * Only records the bytes in a pending task; nothing is written until saveOrUpdateDevice names
     * the file and postCarPictureSave posts the task. Type 1 leads to a png name and type 2 to a
     * jpg name. An empty id, empty bytes or any other type returns early and keeps the previous
     * pending task.
     */
    public void setCarPicture(byte[] carPicture, int pictureType, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "id is null.");
            return;
        }
        if ((carPicture == null) || (carPicture.length == 0)) {
            DraleRiaLog.w(LOG_TAG, "picture is null or not exist");
            return;
        }
        if ((pictureType != 1) && (pictureType != 2)) {
            DraleRiaLog.w(LOG_TAG, "picture type is wrong");
            return;
        }
        pictureSaveThread = new CarPictureSaveTask(deviceId, carPicture, pictureType);
    }

    /**
     * Stores one detail on a cached device and writes the whole record back. The cached object is
     * changed before the write, so after a failed write it still holds the new value.
     */
    public void setDeviceParam(String deviceId, String key, String value) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "device id is null");
            return;
        }
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            DraleRiaLog.w(LOG_TAG, "key or value name is null");
            return;
        }

        DeviceInfo deviceInfo = findDeviceById(deviceId);
        if (deviceInfo == null) {
            DraleRiaLog.w(LOG_TAG,
                    "Error:pref name = " + CommonUtil.maskNumber(value));
            return;
        }
        deviceInfo.putDetail(key, value);
        Context context = CarApplication.getAppContext();
        // A non-zero result from ProviderOperations is treated as failure, as in the other
        // database calls in this class.
        if (ProviderOperations.updateDeviceInfo(context, deviceInfo) != 0) {
            DraleRiaLog.w(LOG_TAG, "Error:update new pref name to db failed");
            return;
        }
        DraleRiaLog.i(LOG_TAG, "save success : " + key);
    }

    /**
     * Returns false for null. Otherwise it returns the save or update result, which is also stored
     * in isSaved for postBrandIconSave. It always writes a display name to system settings,
     * whichever branch ran and whether or not the write succeeded.
     */
    public boolean saveOrUpdateDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // Looked up by hashed id in the cache. Null means this is a first pairing and the record
        // must be inserted.
        DeviceInfo tempDeviceInfo = findDeviceById(deviceInfo.getHashedDeviceId());

        // A new device with a pending png gets current millis followed by _car_img.png. With no
        // pending task the type is 0, so a new device gets an empty name. A known device keeps its
        // stored name whatever the type.
        String pictureName = createCarPictureName(deviceInfo.getHashedDeviceId(), tempDeviceInfo,
                pictureSaveThread == null ? 0 : pictureSaveThread.getPictureType());
        DraleRiaLog.i(LOG_TAG, "picture name:" + pictureName);

        // For a new device both names come back empty, because createAppListFileName needs an
        // existing record. A known device keeps its stored names or gets fresh timestamped ones.
        String appListNavName = createAppListFileName(tempDeviceInfo, 1);
        String appListMusicName = createAppListFileName(tempDeviceInfo, 2);
        // The address doubles as the display name written to settings at the end, unless a version
        // 1 update replaces it with the generic connect text.
        String toastName = deviceInfo.getAddress();

        if (tempDeviceInfo == null) {
            DraleRiaLog.i(LOG_TAG, "add deviceInfo to db, name=" + CommonUtil.maskNumber(deviceInfo.getAddress()));
            deviceInfo.putDetail(KEY_CAR_PICTURE_NAME, pictureName);
            deviceInfo.putDetail(KEY_APP_LIST_NAV, appListNavName);
            deviceInfo.putDetail(KEY_APP_LIST_MUSIC, appListMusicName);
            // saveDeviceInfo may evict the oldest entries before inserting. The profile entry is
            // then added marked as connected and not as an update.
            isSaved = saveDeviceInfo(deviceInfo);
            updateProfile(deviceInfo, true, false);
        } else {
            DraleRiaLog.i(LOG_TAG, "update deviceInfo to db, name=" + CommonUtil.maskNumber(deviceInfo.getAddress()));
            // The cached object, not the incoming one, is changed and persisted, so details
            // already on it, such as a brand icon name, are kept. Of the incoming fields only the
            // version is copied across.
            tempDeviceInfo.putDetail(KEY_CAR_PICTURE_NAME, pictureName);
            tempDeviceInfo.putDetail(KEY_APP_LIST_NAV, appListNavName);
            tempDeviceInfo.putDetail(KEY_APP_LIST_MUSIC, appListMusicName);

            int deviceVersion = deviceInfo.getVersion();
            tempDeviceInfo.setVersion(deviceVersion);
            // Version 1 sets connect status "0" and the generic name. Any other version first
            // re-registers every cached device with the profile manager and then sets status "1".
            if (deviceVersion == 1) {
                toastName = CarApplication.getAppContext().getString(R.string.connect_to_phone);
                DeviceProfileManager.getInstance().updateConnectStatusAsync(deviceInfo.getHashedDeviceId(), "0");
            } else {
                DeviceProfileManager.getInstance().addDevices(trustedDevices);
                DeviceProfileManager.getInstance().updateConnectStatusAsync(deviceInfo.getHashedDeviceId(), "1");
            }
            isSaved = updateDeviceInfo(tempDeviceInfo, true);
        }
        // Runs for both branches with the name chosen above, so the written file matches the
        // stored detail. It uses the incoming object's version.
        postCarPictureSave(isSaved, deviceInfo, pictureName);
        setConnectDeviceName(toastName);
        return isSaved;
    }

    /**
     * 先清空再将当前连接设备名写入系统设置
     */
    private void setConnectDeviceName(String name) {
        clearConnectDeviceName();
        // Writes under a global settings key. removeDevice and renameDevice also write this key.
        Settings.Global.putString(CarApplication.getAppContext().getContentResolver(),
                "draleria_connect_device_name", name);
    }

    private void clearConnectDeviceName() {
        Settings.Global.putString(CarApplication.getAppContext().getContentResolver(),
                "draleria_connect_device_name", EMPTY_STR);
    }

    /**
     * 删除已配对设备及其车图、品牌图等数据
     *
     * @param dev 需要删除的设备信息
     */
    private synchronized void removeDevice(DeviceInfo dev) {
        if (dev == null) {
            return;
        }

        Context context = CarApplication.getAppContext();
        ProviderOperations.deleteDeviceInfo(context, dev);
        // The picture and icon deletes find their file names through the cache, so they must run
        // before the remove below; in the other order the lookups would fail and the files would
        // stay.
        deleteCarPicture(dev.getHashedDeviceId());
        deleteBrandIcon(dev.getHashedDeviceId());
        trustedDevices.remove(dev);
        // Profile removal runs later on the background handler. The captured dev still carries its
        // id after it leaves the cache.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> removeDeviceProfile(dev));
        ConnectionManager.getInstance().notifyDeviceRemove(dev);
        // After any removal the global name falls back to the generic connect text, whether or not
        // the removed device was the connected one.
        setConnectDeviceName(CarApplication.getAppContext().getString(R.string.connect_to_phone));
    }

    /**
     * Matches against the hashed device name and skips null entries. An empty address gives false
     * without scanning.
     */
    public boolean hasDeviceByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        for (DeviceInfo dev : trustedDevices) {
            if (dev == null) {
                continue;
            }
            if (TextUtils.equals(address, dev.getHashedDeviceName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts by timestamp, oldest first, and returns the last element, the newest. Because
     * getTrustedDevices returns the cache itself, this reorders trustedDevices in place. An empty
     * cache gives an empty Optional.
     */
    private Optional<DeviceInfo> findLatestDevice() {
        List<DeviceInfo> devices = getTrustedDevices();
        if (devices == null || devices.size() == 0) {
            return Optional.empty();
        }

        Collections.sort(devices, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo infoA, DeviceInfo infoB) {
                if (infoA == null || infoB == null) {
                    return 1;
                }
                if (infoA.getTimestamp() <= infoB.getTimestamp()) {
                    return -1;
                }
                return 1;
            }
        });
        return Optional.ofNullable(devices.get(devices.size() - 1));
    }

    /**
     * Returns the empty string only when no device is cached. Otherwise it returns whatever the
     * newest device holds under DEVICE_TYPE.
     */
    public String getDeviceType() {
        Optional<DeviceInfo> device = findLatestDevice();
        return device.isPresent() ? device.get().getDetail("DEVICE_TYPE") : "";
    }

    /**
     * 获取最近连接的信任设备id
     *
     * @return 设备id，无信任设备时为空串
     */
    public String getCurrentDeviceId() {
        Optional<DeviceInfo> device = findLatestDevice();
        return device.isPresent() ? device.get().getHashedDeviceId() : EMPTY_STR;
    }

    /**
     * Returns the hashed name, the same value that hasDeviceByAddress and findDeviceByAddress
     * match on.
     */
    public String getLatestDeviceAddress() {
        Optional<DeviceInfo> device = findLatestDevice();
        return device.isPresent() ? device.get().getHashedDeviceName() : EMPTY_STR;
    }

    /**
     * Oldest first, so enforceDeviceLimit can take index 0 as the eviction candidate. When the
     * list is empty the method only logs.
     */
    private void sortTrustedDevices() {
        if (trustedDevices.isEmpty()) {
            DraleRiaLog.w(LOG_TAG, "mTrustPeerDeviceInfos is empty");
            return;
        }
        Collections.sort(trustedDevices, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo a, DeviceInfo b) {
                if (a == null || b == null) {
                    return 1;
                }
                if (a.getTimestamp() <= b.getTimestamp()) {
                    return -1;
                }
                return 1;
            }
        });
    }

    /**
     * Room is made and stale profiles are cleaned before the insert. The profile manager gets the
     * list without the new device, which saveOrUpdateDevice then adds through updateProfile. The
     * device joins the cache and listeners are told only when the insert returns 0.
     */
    private boolean saveDeviceInfo(DeviceInfo deviceInfo) {
        enforceDeviceLimit();
        DeviceProfileManager.getInstance().cleanStaleDevicesAsync();
        DeviceProfileManager.getInstance().addDevices(trustedDevices);
        Context context = CarApplication.getAppContext();
        if (ProviderOperations.insertDeviceInfo(context, deviceInfo) != 0) {
            DraleRiaLog.w(LOG_TAG, "save deviceInfo to db failed, name="
                    + CommonUtil.maskNumber(deviceInfo.getAddress()));
            return false;
        }
        trustedDevices.add(deviceInfo);
        ConnectionManager.getInstance().notifyDeviceAdd(deviceInfo);
        return true;
    }

    /**
     * Writes the record first. Then, if isUpdateConnect is true and the device is in the cache and
     * counts as a personal-screen device, it resets the screen width to 0 before notifying
     * listeners. That reset comes after the database write, so it does not change the stored
     * width.
     */
    private boolean updateDeviceInfo(DeviceInfo deviceInfo, boolean isUpdateConnect) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.w(LOG_TAG, "update trust peer device param invalid");
            return false;
        }
        Context context = CarApplication.getAppContext();
        if (ProviderOperations.updateDeviceInfo(context, deviceInfo) != 0) {
            DraleRiaLog.w(LOG_TAG,
                    "update deviceInfo to db failed, name=" + CommonUtil.maskNumber(deviceInfo.getAddress()));
            return false;
        }

        int deviceWidthVersion = deviceInfo.getVersion();
        // Example: version 4 with width 3 qualifies, as does any version with width 1 or 14.
        // Version 2 with width 3 does not.
        boolean showPersonalScreen =
                (deviceWidthVersion == 4) || (deviceInfo.getScreenWidth() == 1)
                        || (deviceInfo.getScreenWidth() == 14);
        for (DeviceInfo tempDevice : trustedDevices) {
            if (TextUtils.equals(deviceInfo.getHashedDeviceId(), tempDevice.getHashedDeviceId()) && isUpdateConnect
                    && showPersonalScreen) {
                DraleRiaLog.i(LOG_TAG, "clear connected status.");
                deviceInfo.setScreenWidth(0);
                break;
            }
        }
        ConnectionManager.getInstance().notifyDeviceStatusChanged(deviceInfo);
        return true;
    }

    /**
     * Fills the profile fields from the device before adding its profile entry by hashed id.
     * isConnect and isUpdate are passed through unchanged.
     */
    private void updateProfile(DeviceInfo deviceInfo, boolean isConnect, boolean isUpdate) {
        if (deviceInfo == null) {
            DraleRiaLog.w(LOG_TAG, "profile device info is wrong");
            return;
        }
        DeviceProfileManager.getInstance().fillDeviceInfo(deviceInfo);
        DeviceProfileManager.getInstance().addDevice(deviceInfo.getHashedDeviceId(), isConnect, isUpdate);
    }

    /**
     * Accepts exactly the strings "1" to "7". Anything else, including null, empty, " 3" or "8",
     * becomes "0".
     */
    public String normalizeScreenMode(String screenMode) {
        if (TextUtils.isEmpty(screenMode)) {
            DraleRiaLog.w(LOG_TAG, "input features empty");
            return "0";
        }

        switch (screenMode) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
                return screenMode;
            default:
                DraleRiaLog.w(LOG_TAG, "wrong screen input mode");
                return "0";
        }
    }

    /**
     * Accepts exactly "1", "2" or "3". Null, empty or any other string becomes "0".
     */
    public String normalizePrimaryMode(String deviceType) {
        if (TextUtils.isEmpty(deviceType)) {
            DraleRiaLog.w(LOG_TAG, "input primary features empty");
            return "0";
        }

        switch (deviceType) {
            case "1":
            case "2":
            case "3":
                return deviceType;
            default:
                DraleRiaLog.w(LOG_TAG, "wrong screen input primary mode");
                return "0";
        }
    }

    /**
     * Type 1 is the navigation list and type 2 the music list. A stored name is reused so the same
     * file stays addressed. Otherwise a new name is built from current millis, for example the
     * millis followed by _app_list_music. A missing record or any other type gives an empty
     * string.
     */
    private String createAppListFileName(DeviceInfo tempDeviceInfo, int pictureType) {
        String appListName;
        if (tempDeviceInfo == null) {
            DraleRiaLog.w(LOG_TAG, "create file name fail, tempDeviceInfo is null");
            return EMPTY_STR;
        }
        if (pictureType == 1) {
            appListName = tempDeviceInfo.getDetail(KEY_APP_LIST_NAV);
            if (!TextUtils.isEmpty(appListName)) {
                return appListName;
            }
            appListName = String.valueOf(System.currentTimeMillis()) + "_" + STR_DEFAULT_APP_LIST_NAV;
        } else if (pictureType == 2) {
            appListName = tempDeviceInfo.getDetail(KEY_APP_LIST_MUSIC);
            if (!TextUtils.isEmpty(appListName)) {
                return appListName;
            }
            appListName = String.valueOf(System.currentTimeMillis()) + "_" + STR_DEFAULT_APP_LIST_MUSIC;
        } else {
            appListName = EMPTY_STR;
            DraleRiaLog.w(LOG_TAG, "create file name fail, type is not defined. type" + pictureType);
        }
        return appListName;
    }

    /**
     * 生成照片名
     *
     * @param id          传入的deviceId，为空时返回空名
     * @param deviceInfo  已配对的设备信息，其中保存已有图片名
     * @param pictureType 图片类型，1为png型，2为jpg型
     * @return 已有或者新生成的图片名
     */
    private String createCarPictureName(String id, DeviceInfo deviceInfo, int pictureType) {
        if (id == null) {
            DraleRiaLog.w(LOG_TAG, "create picture name fail, deviceId is null");
            return EMPTY_STR;
        }
        String pictureName;
        // A stored name wins over the requested type, so a jpg sent later for a device first saved
        // as png is still written under the png-suffixed name.
        if ((deviceInfo == null) || TextUtils.isEmpty(deviceInfo.getDetail(KEY_CAR_PICTURE_NAME))) {
            String longTime = String.valueOf(System.currentTimeMillis());
            DraleRiaLog.i(LOG_TAG, "picture name new");
            if (pictureType == 2) {
                pictureName = longTime + TYPE_JPEG_SUFFIX;
            } else if (pictureType == 1) {
                pictureName = longTime + TYPE_PNG_SUFFIX;
            } else {
                // Type 0, used when no picture is pending, ends here with an empty name for a
                // device with no stored name.
                return EMPTY_STR;
            }
        } else {
            DraleRiaLog.i(LOG_TAG, "picture name old");
            pictureName = deviceInfo.getDetail(KEY_CAR_PICTURE_NAME);
        }
        return pictureName;
    }

    /**
     * Returns true only when the bytes were written and renamed into place under pictureFileName.
     * On any failure an existing destination file is kept unless its delete already succeeded.
     */
    public boolean saveCarPictureLocal(String pictureFileName, @NonNull byte[] pictureBytes) {
        if ((pictureBytes == null) || (pictureBytes.length == 0)) {
            DraleRiaLog.w(LOG_TAG, "picture is null or not exist");
            return false;
        }
        if (TextUtils.isEmpty(pictureFileName)) {
            DraleRiaLog.w(LOG_TAG, "picture name is not exist");
            return false;
        }
        Context context = CarApplication.getAppContext();
        // Bytes go first to the fixed temp name in app-private storage. The write itself is
        // outside the lock; only the swap below is locked.
        try (FileOutputStream outPngStream = context.openFileOutput(CAR_PICTURE_NAME, Context.MODE_PRIVATE)) {
            outPngStream.write(pictureBytes, 0, pictureBytes.length);
            outPngStream.flush();
        } catch (IOException ignored) {
            DraleRiaLog.w(LOG_TAG, "save car bitmap IOException");
            return false;
        }

        File bitmapFile = context.getFileStreamPath(CAR_PICTURE_NAME);
        File destFile = context.getFileStreamPath(pictureFileName);
        synchronized (carPictureLock) {
            // An existing destination is deleted first, since File.renameTo can fail when the
            // target exists. A failed delete aborts and leaves the old picture in place.
            if (destFile.exists() && (!destFile.delete())) {
                DraleRiaLog.w(LOG_TAG, "delete car bitmap file failed!");
                return false;
            }

            if (!bitmapFile.renameTo(destFile)) {
                DraleRiaLog.w(LOG_TAG, "rename car bitmap file failed!");
                // On rename failure the temp file is left behind and given the protection level
                // instead of the destination.
                FileProtectedUtil.setInternalFileLevelToS2(CAR_PICTURE_NAME);
                return false;
            }
        }
        DraleRiaLog.w(LOG_TAG, " save car bitmap file success");
        FileProtectedUtil.setInternalFileLevelToS2(pictureFileName);
        return true;
    }

    private void postCarPictureSave(boolean save, DeviceInfo deviceInfo, String pictureName) {
        if (pictureSaveThread == null) {
            DraleRiaLog.w(LOG_TAG, "picture loader is null");
            return;
        }
        if (!save) {
            return;
        }
        // Only a version 4 device gets its picture posted. The task is cleared after posting so it
        // runs once. For other versions it stays pending.
        if (deviceInfo.getVersion() == 4) {
            pictureSaveThread.setPictureName(pictureName);
            DraleRiaLog.i(LOG_TAG, "post save car pic loader");
            TaskExecutor.getInstance().getBackgroundHandler().post(pictureSaveThread);
            pictureSaveThread = null;
        }
    }

    /**
     * Reuses the stored name so a new icon overwrites the old file. Otherwise it builds current
     * millis followed by _brand_icon.png.
     */
    private String genBrandIconName(DeviceInfo device) {
        if ((device == null) || TextUtils.isEmpty(device.getDetail(KEY_BRAND_ICON_NAME))) {
            String longTime = String.valueOf(System.currentTimeMillis());
            DraleRiaLog.i(LOG_TAG, "genBrandIconName: new icon name gen");
            return longTime + BRAND_ICON_SUFFIX;
        }

        DraleRiaLog.i(LOG_TAG, "genBrandIconName: icon name already exits");
        return device.getDetail(KEY_BRAND_ICON_NAME);
    }

    /**
     * Needs the device still in the cache to find its file name. A missing device or empty name
     * returns without touching any file.
     */
    public void deleteCarPicture(@NonNull String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "device null, can't delete car bitmap from current!");
            return;
        }
        Context context = CarApplication.getAppContext();
        DeviceInfo device = findDeviceById(deviceId);
        if (device == null) {
            DraleRiaLog.w(LOG_TAG, "get deviceInfo from database is null");
            return;
        }
        String carImgName = device.getDetail(KEY_CAR_PICTURE_NAME);
        if (TextUtils.isEmpty(carImgName)) {
            DraleRiaLog.w(LOG_TAG, "deleteCarBitmap from database file time name is null");
            return;
        }
        synchronized (carPictureLock) {
            File pngFile = context.getFileStreamPath(carImgName);
            if (pngFile.exists()) {
                if (pngFile.delete()) {
                    DraleRiaLog.w(LOG_TAG, "delete car bitmap png file success");
                } else {
                    DraleRiaLog.w(LOG_TAG, "delete car bitmap png file fail");
                }
            } else {
                DraleRiaLog.w(LOG_TAG, "file is not exist");
            }
        }
    }

    /**
     * 根据传入的deviceId 获取已有车辆照片
     *
     * @param id 需要获取车图的设备id
     * @return 该设备的车图bitmap，没有则返回empty
     */
    public Optional<Bitmap> getCarBitmap(@NonNull String id) {
        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.w(LOG_TAG, "device null, can't get car bitmap from current!");
            return Optional.empty();
        }

        // When the id is the connected device and ConnectionManager already holds its picture,
        // that in-memory bitmap is returned and no file is read.
        if ((ConnectionManager.getInstance().getCurrentDevice() != null)
                && (id.equals(ConnectionManager.getInstance().getCurrentDevice().getHashedDeviceId()))
                && (ConnectionManager.getInstance().getCarPicture() != null)) {
            DraleRiaLog.i(LOG_TAG, "getCarBitmap use currentDeviceBitmap");
            return Optional.ofNullable(ConnectionManager.getInstance().getCarPicture());
        }
        DeviceInfo tempDeviceInfo = findDeviceById(id);
        if (tempDeviceInfo == null) {
            DraleRiaLog.w(LOG_TAG, "tempDeviceInfo is null");
            return Optional.empty();
        }
        String fileName = tempDeviceInfo.getDetail(KEY_CAR_PICTURE_NAME);
        DraleRiaLog.i(LOG_TAG, " getCarBitmap fileName: " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            DraleRiaLog.w(LOG_TAG, "from database file time name is null");
            return Optional.empty();
        }

        Context context = CarApplication.getAppContext();
        // Holding carPictureLock keeps this read out of the gap between delete and rename in
        // saveCarPictureLocal. decodeStream returns null for data it cannot decode, which becomes
        // an empty Optional.
        synchronized (carPictureLock) {
            File file = context.getFileStreamPath(fileName);
            if (!file.exists()) {
                DraleRiaLog.w(LOG_TAG, "bitmap file is not exist");
                return Optional.empty();
            }
            DraleRiaLog.i(LOG_TAG, "begin read file");
            try (FileInputStream inputStream = new FileInputStream(file)) {
                DraleRiaLog.i(LOG_TAG, "read file success");
                return Optional.ofNullable(BitmapFactory.decodeStream(inputStream));
            } catch (FileNotFoundException ignored) {
                DraleRiaLog.e(LOG_TAG, "get car png bitmap FileNotFoundException");
                return Optional.empty();
            } catch (IOException ignored) {
                DraleRiaLog.e(LOG_TAG, "get car png bitmap IOException");
                return Optional.empty();
            }
        }
    }

    /**
     * 获取默认车辆图片
     *
     * @return 默认车辆图片
     */
    public Optional<Drawable> getDefaultCarDrawable() {
        // If the drawable converts to a bitmap, the optimized icon is returned. Otherwise the raw
        // drawable is wrapped as it is.
        Drawable drawable = CarApplication.getAppContext().getDrawable(R.drawable.default_car);
        Optional<Bitmap> bitmap = BitmapHelper.drawableToBitmap(drawable);
        if (bitmap.isPresent()) {
            return CommonUtil.getOptimizedIcon(bitmap.get(), CarApplication.getAppContext());
        } else {
            return Optional.ofNullable(drawable);
        }
    }

    /**
     * Sets the connected flag that hasAutoConnectDevice reads and shows a notification only for
     * the current device. It persists through updateDeviceInfo with isUpdateConnect true, which
     * may also reset the screen width.
     */
    public boolean setAutoConnect(String id, boolean isConnect) {
        if (TextUtils.isEmpty(id)) {
            DraleRiaLog.w(LOG_TAG, "update connect auto param deviceId is empty");
            return false;
        }

        DeviceInfo deviceInfo = findDeviceById(id);
        if (deviceInfo == null) {
            DraleRiaLog.w(LOG_TAG, "update device isn't exit");
            return false;
        }

        deviceInfo.setConnected(isConnect);
        DeviceInfo deviceInfoNow = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfoNow != null && id.equals(deviceInfoNow.getHashedDeviceId())) {
            ConnectNotificationManager.getInstance()
                    .showNotification(CarApplication.getAppContext(), id, deviceInfo.getAddress());
        }
        return updateDeviceInfo(deviceInfo, true);
    }

    /**
     * The new name is stored as the device address. For the connected device the global name, the
     * notification (only while the show is running) and the launcher label change before the
     * database write. So they and the cache keep the new name even if the write fails.
     */
    public boolean renameDevice(String id, String newDeviceName) {
        if (TextUtils.isEmpty(newDeviceName)) {
            DraleRiaLog.w(LOG_TAG, "new name is null or empty");
            return false;
        }

        DeviceInfo deviceInfo = findDeviceById(id);
        if (deviceInfo == null) {
            DraleRiaLog.w(LOG_TAG, "Error:to rename a nonpaired device, newName="
                    + CommonUtil.maskNumber(newDeviceName));
            return false;
        }

        deviceInfo.setAddress(newDeviceName);
        DeviceInfo deviceInfoNow = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfoNow != null && deviceInfo.getHashedDeviceId().equals(deviceInfoNow.getHashedDeviceId())) {
            setConnectDeviceName(newDeviceName);
            if (ConnectionManager.getInstance().isDraleRiaShowRunning()) {
                ConnectNotificationManager.getInstance()
                        .showNotification(CarApplication.getAppContext(), id, newDeviceName);
            }
            notifyLauncherUpdate(false);
        }
        Context context = CarApplication.getAppContext();
        if (ProviderOperations.updateDeviceInfo(context, deviceInfo) != 0) {
            DraleRiaLog.w(LOG_TAG, "Error:update new dev name to db failed");
            return false;
        }
        ConnectionManager.getInstance().notifyDeviceNameChanged(deviceInfo);
        // Runs on the background handler after listeners are told. It passes whether the device is
        // current as the connect flag and true as the update flag.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> refreshProfile(deviceInfo));
        return true;
    }

    private void refreshProfile(DeviceInfo deviceInfo) {
        updateProfile(deviceInfo, isCurrentDevice(deviceInfo.getHashedDeviceId()), true);
    }

    /**
     * Compares the argument with the current device's hashed id. Returns false when nothing is
     * connected.
     */
    private boolean isCurrentDevice(String macAddress) {
        return ConnectionManager.getInstance().getCurrentDevice() != null && ConnectionManager
                .getInstance()
                .getCurrentDevice()
                .getHashedDeviceId()
                .equals(macAddress);
    }

    /**
     * Linear scan of the cache; the first match wins. An empty id or no match gives null.
     */
    public DeviceInfo findDeviceById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        DeviceInfo device = null;
        for (DeviceInfo dev : trustedDevices) {
            if (deviceId.equals(dev.getHashedDeviceId())) {
                device = dev;
                break;
            }
        }
        return device;
    }

    /**
     * Same scan as findDeviceById, but matched on the hashed device name.
     */
    public DeviceInfo findDeviceByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        DeviceInfo device = null;
        for (DeviceInfo dev : trustedDevices) {
            if (address.equals(dev.getHashedDeviceName())) {
                device = dev;
                break;
            }
        }
        return device;
    }

    /**
     * Mirrors deleteCarPicture for the brand icon, taking brandIconLock so the delete cannot
     * interleave with a save or read.
     */
    private void deleteBrandIcon(@NonNull String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "deleteBrandIcon: deviceId is null or empty");
            return;
        }

        DeviceInfo mDeviceInfo = findDeviceById(deviceId);
        if (mDeviceInfo == null) {
            DraleRiaLog.w(LOG_TAG, "deleteBrandIcon: get device info from db is null");
            return;
        }

        String deviceBrandIconName = mDeviceInfo.getDetail(KEY_BRAND_ICON_NAME);
        if (TextUtils.isEmpty(deviceBrandIconName)) {
            DraleRiaLog.w(LOG_TAG, "deleteBrandIcon: get file name from db error");
            return;
        }

        synchronized (brandIconLock) {
            Context context = CarApplication.getAppContext();
            File brandIconFile = context.getFileStreamPath(deviceBrandIconName);
            if (brandIconFile.exists()) {
                if (brandIconFile.delete()) {
                    DraleRiaLog.i(LOG_TAG, "deleteBrandIcon: delete brand icon success");
                } else {
                    DraleRiaLog.w(LOG_TAG, "deleteBrandIcon: delete brand icon fail");
                }
            } else {
                DraleRiaLog.w(LOG_TAG, "deleteBrandIcon: brand icon file not exits");
            }
        }
    }

    /**
     * Uses the same temp-then-rename steps as saveCarPictureLocal under brandIconLock. On success
     * it also asks the launcher to refresh the icon, at once or after loading finishes.
     */
    private boolean saveBrandIconLocal(String brandIconName, @NonNull byte[] iconBytes) {
        if ((iconBytes == null) || (iconBytes.length == 0)) {
            DraleRiaLog.w(LOG_TAG, "saveBrandIconLocal: bytes is null or length is 0");
            return false;
        }
        if (TextUtils.isEmpty(brandIconName)) {
            DraleRiaLog.w(LOG_TAG, "saveBrandIconLocal: brand icon name is error");
            return false;
        }
        Context context = CarApplication.getAppContext();
        try (FileOutputStream outPngStream = context.openFileOutput(BRAND_ICON_NAME, Context.MODE_PRIVATE)) {
            outPngStream.write(iconBytes, 0, iconBytes.length);
            outPngStream.flush();
        } catch (IOException ignored) {
            DraleRiaLog.w(LOG_TAG, "saveBrandIconLocal: save icon bitmap IOException");
            return false;
        }

        File bitmapFile = context.getFileStreamPath(BRAND_ICON_NAME);
        File destFile = context.getFileStreamPath(brandIconName);
        synchronized (brandIconLock) {
            if (destFile.exists() && (!destFile.delete())) {
                DraleRiaLog.w(LOG_TAG, "saveBrandIconLocal: delete icon bitmap file failed!");
                return false;
            }

            if (!bitmapFile.renameTo(destFile)) {
                FileProtectedUtil.setInternalFileLevelToS2(BRAND_ICON_NAME);
                DraleRiaLog.w(LOG_TAG, "saveBrandIconLocal: rename icon bitmap file failed!");
                return false;
            }
        }
        DraleRiaLog.i(LOG_TAG, "saveBrandIconLocal: save icon bitmap success");
        FileProtectedUtil.setInternalFileLevelToS2(brandIconName);
        notifyLauncherUpdate(true);
        return true;
    }

    /**
     * 通知launcher更新图标或名称，launcher未加载完成时注册广播等待加载完成
     */
    private void notifyLauncherUpdate(boolean isIcon) {
        LauncherAppState launchAppState = LauncherAppState.getInstance();
        // Each step is null-checked, so any missing launcher state counts as not loaded and the
        // update waits for the receiver.
        if (launchAppState != null && launchAppState.getModel() != null && launchAppState.getModel().isLoadFinished()) {
            DraleRiaLog.i(LOG_TAG, "has launched");
            ConnectionManager.getInstance()
                    .updateExitAppIcon(isIcon ? LauncherModel.AppUpdateState.UPDATE_ICON
                            : LauncherModel.AppUpdateState.UPDATE_NAME);
            return;
        }
        // 注册广播，launcher加载完成后更新退出app的icon
        registerLaunchReceiver();
    }

    /**
     * Whether any car has been paired.
     *
     * @return true when the trusted list holds a car
     */
    public boolean hasPairedDevice() {
        return !this.trustedDevices.isEmpty();
    }

    public boolean isPaired(String id) {
        return findDeviceById(id) != null;
    }

    /**
     * Returns true in every case, even when no device matches and nothing is removed.
     */
    public boolean removeDeviceById(String id) {
        removeDevice(findDeviceById(id));
        return true;
    }

    /**
     * Returns the live cache, not a copy. findLatestDevice sorts it in place, and callers see
     * later changes.
     */
    public List<DeviceInfo> getTrustedDevices() {
        return this.trustedDevices;
    }

    private void clearTrustedDevices() {
        this.trustedDevices.clear();
    }

    public Optional<Bitmap> getBrandIconBitmap(@NonNull String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "getBrandIconBitmap brand icon is null");
            return Optional.empty();
        }

        DeviceInfo device = findDeviceById(deviceId);
        if (device == null) {
            DraleRiaLog.w(LOG_TAG, "getBrandIconBitmap: device info is null");
            return Optional.empty();
        }

        String deviceBrandIconName = device.getDetail(KEY_BRAND_ICON_NAME);
        DraleRiaLog.i(LOG_TAG, " getBrandIconBitmap file name " + deviceBrandIconName);
        if (TextUtils.isEmpty(deviceBrandIconName)) {
            DraleRiaLog.w(LOG_TAG, "brand icon file name is error");
            return Optional.empty();
        }

        // Holding brandIconLock keeps this read out of the gap between delete and rename in
        // saveBrandIconLocal. Undecodable data becomes an empty Optional.
        synchronized (brandIconLock) {
            Context context = CarApplication.getAppContext();
            File file = context.getFileStreamPath(deviceBrandIconName);
            if (!file.exists()) {
                DraleRiaLog.w(LOG_TAG, "getBrandIconBitmap: bitmap not exit");
                return Optional.empty();
            }

            DraleRiaLog.i(LOG_TAG, "getBrandIconBitmap: begin read file local");
            try (FileInputStream inputStream = new FileInputStream(file)) {
                DraleRiaLog.i(LOG_TAG, "getBrandIconBitmap: read file success");
                return Optional.ofNullable(BitmapFactory.decodeStream(inputStream));
            } catch (FileNotFoundException ignored) {
                DraleRiaLog.e(LOG_TAG, "get brand icon bitmap FileNotFoundException");
                return Optional.empty();
            } catch (IOException ignored) {
                DraleRiaLog.e(LOG_TAG, "get brand icon bitmap IOException");
                return Optional.empty();
            }
        }
    }

    /**
     * isDeviceIdValid repeats the id and cache checks that getBrandIconBitmap also makes, so both
     * paths give the same empty result for unknown ids.
     */
    public Optional<Bitmap> getValidBrandIcon(String deviceId) {
        if (!isDeviceIdValid(deviceId)) {
            return Optional.empty();
        }
        DraleRiaLog.i(LOG_TAG, "get brand icon from local");
        return getBrandIconBitmap(deviceId);
    }

    private boolean isDeviceIdValid(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "isDeviceIdValid device id error");
            return false;
        }
        if (findDeviceById(deviceId) == null) {
            DraleRiaLog.w(LOG_TAG, "isDeviceIdValid device info is null");
            return false;
        }

        return true;
    }

    /**
     * Empty bytes are logged but not rejected. The task is still built and handed to
     * postBrandIconSave, and saveBrandIconLocal later refuses them.
     */
    public void setBrandIconParams(byte[] pngBrandIcon, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w(LOG_TAG, "setBrandIconParams device is null");
            return;
        }
        if ((pngBrandIcon == null) || (pngBrandIcon.length == 0)) {
            DraleRiaLog.w(LOG_TAG, "setBrandIconParams brand icon bytes is error");
        }

        DraleRiaLog.i(LOG_TAG, "create brand icon loader and save");
        postBrandIconSave(new BrandIconSaveTask(deviceId, pngBrandIcon));
    }

    /**
     * True if any cached device has its connected flag set. An empty cache gives false.
     */
    public boolean hasAutoConnectDevice() {
        for (DeviceInfo device : trustedDevices) {
            if (device.isConnected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works on ConnectionManager's current device, not the id in the task; the task checks at run
     * time that they match. The name is stored and persisted with isUpdateConnect false, so the
     * screen width is left alone, and then the write is posted.
     */
    private void postBrandIconSave(BrandIconSaveTask brandIconLoader) {
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }

        if (isSaved && (device.getVersion() == 4)) {
            String iconName = genBrandIconName(device);
            brandIconLoader.setIconName(iconName);
            device.putDetail(KEY_BRAND_ICON_NAME, iconName);
            updateDeviceInfo(device, false);

            DraleRiaLog.i(LOG_TAG, "post save brand pic loader");
            TaskExecutor.getInstance().getBackgroundHandler().post(brandIconLoader);
        }
    }

    /**
     * Registers through the local broadcast manager, so only broadcasts sent inside this app
     * through that manager reach the receiver.
     */
    private void registerLaunchReceiver() {
        if (!isReceiverRegistered) {
            DraleRiaLog.i(LOG_TAG, "register receiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                    .registerReceiver(launcherLoadReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    public void unregisterLaunchReceiver() {
        if (isReceiverRegistered) {
            DraleRiaLog.i(LOG_TAG, "unregister broad cast");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(launcherLoadReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * 车辆图异步保存
     */
    private class CarPictureSaveTask implements Runnable {
        private String deviceId;

        private byte[] pictureBytes;

        private int pictureType;

        private String pictureName;

        CarPictureSaveTask(String id, byte[] carPicture, int pictureType) {
            this.deviceId = id;
            this.pictureBytes = carPicture;
            this.pictureType = pictureType;
            // Stays empty until postCarPictureSave sets it. An empty name makes
            // saveCarPictureLocal return false.
            this.pictureName = EMPTY_STR;
        }

        @Override
        public void run() {
            DraleRiaLog.i(LOG_TAG, "begin save car picture");
            DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
            if (device == null) {
                DraleRiaLog.w(LOG_TAG, "deviceInfo is null when save car bitmap");
                return;
            }
            if (TextUtils.isEmpty(device.getHashedDeviceId())) {
                DraleRiaLog.w(LOG_TAG, "deviceInfo's deviceId is null when save car bitmap");
                return;
            }
            // The connection may change between posting and running, so the picture is written
            // only if the same device is still current.
            if (!device.getHashedDeviceId().equals(deviceId)) {
                DraleRiaLog.w(LOG_TAG, "deviceInfo's deviceId not equals deviceId");
                return;
            }
            boolean saved = saveCarPictureLocal(pictureName, pictureBytes);
            if (saved) {
                DraleRiaLog.i(LOG_TAG, "end save car picture and success");
            }
        }

        /**
         * Read by saveOrUpdateDevice to choose the png or jpg suffix before the task is posted.
         */
        public int getPictureType() {
            return pictureType;
        }

        public void setPictureName(String pictureName) {
            this.pictureName = pictureName;
        }
    }

    /**
     * 品牌图异步保存
     */
    private class BrandIconSaveTask implements Runnable {
        private String deviceId;

        private byte[] iconBytes;

        private String iconName;

        BrandIconSaveTask(String id, byte[] pngBrandIcon) {
            this.deviceId = id;
            this.iconBytes = pngBrandIcon;
            this.iconName = EMPTY_STR;
        }

        @Override
        public void run() {
            DraleRiaLog.i(LOG_TAG, "BrandIconSaveThread: begin save brand icon");
            DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
            if (device == null) {
                DraleRiaLog.w(LOG_TAG, "BrandIconSaveThread: deviceInfo is null when save car bitmap");
                return;
            }
            if (TextUtils.isEmpty(device.getHashedDeviceId())) {
                DraleRiaLog.w(LOG_TAG, "BrandIconSaveThread: deviceInfo's deviceId is null when save car bitmap");
                return;
            }
            if (!device.getHashedDeviceId().equals(deviceId)) {
                DraleRiaLog.w(LOG_TAG, "BrandIconSaveThread: deviceInfo's deviceId not equals deviceId");
                return;
            }

            // postBrandIconSave sets iconName before posting. saveBrandIconLocal rejects an empty
            // name or empty bytes.
            boolean saved = saveBrandIconLocal(iconName, iconBytes);
            if (saved) {
                DraleRiaLog.i(LOG_TAG, "BrandIconSaveThread: end save car picture and success");
            }
        }

        public void setIconName(String iconName) {
            this.iconName = iconName;
        }
    }
}
