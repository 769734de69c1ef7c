/*
 * Static helpers that move device, notification and config file rows through a ContentResolver on
 * three provider URIs, and park records through the ParkInfoDbOper singleton. Most insert, update
 * and delete methods return 0 on success and -1 on failure, while the delete-by-name and
 * delete-by-package methods return a row count with 0 on failure. IllegalArgumentException and
 * SQLException from the provider are logged, not thrown. Device rows pass through toContentValues,
 * which runs CryptUtils.encryptEntry on the mac and device id when no iv is present and writes the
 * results back into the DeviceInfo. Every successful park change notifies the registered
 * ParkListeners, kept in one static list shared by all callers.
 */
package app.park2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.crypto.CryptUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.entity.ConfigFileInfo;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.draleria.services.provider.ParkListener;

import notification2.BaseNotificationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads and writes device, notification, config file and park data.
 */
public class ProviderOperations
{
    private static final String LOGTAG = "DraleRiaProviderOperate ";

    /**
     * Base URI for device rows; update and delete append the device id salt as a path segment to
     * address one row.
     */
    private static final Uri DEVICES_URI =
            Uri.parse("content://com.huawei.draleria.hicarprovider/devices_info");

    private static final Uri NOTIFICATION_URI =
            Uri.parse("content://com.huawei.draleria.hicarprovider/service_notification_info");

    private static final Uri CONFIG_URI =
            Uri.parse("content://com.huawei.draleria.hicarprovider/config_table");

    /**
     * Shared process-wide; CopyOnWriteArrayList lets notifyParkListeners iterate over a snapshot,
     * so a listener that removes itself inside onDataChanged does not disturb the loop.
     */
    private static List<ParkListener> parkListeners = new CopyOnWriteArrayList<>();


    /**
     * Returns 0 only when the provider hands back a row Uri, and -1 for bad arguments, empty
     * values or a caught exception; toContentValues may also fill iv, salt and uuid fields on
     * deviceInfo as a side effect.
     */
    public static int insertDeviceInfo(Context context, DeviceInfo deviceInfo)
    {
        if (context == null || deviceInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "addByDeviceInfo invalid param");

            return -1;
        }

        ContentResolver resolver = context.getContentResolver();

        ContentValues values = toContentValues(deviceInfo);

        // Values are empty when the mac or device id could not be encrypted.
        if (values.size() == 0)
        {
            return -1;
        }

        Uri insert = null;

        try
        {
            insert = resolver.insert(DEVICES_URI, values);
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.warn(LOGTAG, "insert failed.IllegalArgumentException SQLException");
        }

        // A null Uri from the provider counts as failure, the same as a caught exception.
        return insert != null ? 0 : -1;
    }


    /**
     * Same 0 or -1 contract as insertDeviceInfo, with the values coming from
     * ConfigFileInfo.buildContentValue.
     */
    public static int insertConfigFileInfo(Context context, ConfigFileInfo configFileInfo)
    {
        if (context == null || configFileInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "addConfigFileInfo invalid param");

            return -1;
        }

        ContentValues values = configFileInfo.buildContentValue();

        DraleRiaLog.info(LOGTAG, " addConfigFileInfo values.size(): " + values.size());

        if (values.size() == 0)
        {
            return -1;
        }

        ContentResolver resolver = context.getContentResolver();

        Uri insert = null;

        try
        {
            insert = resolver.insert(CONFIG_URI, values);
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, " addConfigFileInfo failed get exception.");
        }

        return insert != null ? 0 : -1;
    }


    /**
     * Adds one notification row built by notificationInfo.toContentValues; returns 0 only when the
     * insert yields a Uri.
     */
    public static int insertNotificationInfo(Context context, BaseNotificationInfo notificationInfo)
    {
        if (context == null || notificationInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "updateNotificationInfo invalid param");

            return -1;
        }

        ContentValues values = notificationInfo.toContentValues();

        DraleRiaLog.info(LOGTAG, " updateNotificationInfo values.size(): " + values.size());

        if (values.size() == 0)
        {
            return -1;
        }

        ContentResolver resolver = context.getContentResolver();

        Uri insert = null;

        try
        {
            insert = resolver.insert(NOTIFICATION_URI, values);
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, " updateNotificationInfo failed get exception.");
        }

        return insert != null ? 0 : -1;
    }


    /**
     * Treats getDeviceId as the iv and getDeviceIdSalt as the stored value. When the iv is empty,
     * the hashed device id goes through CryptUtils.encryptEntry, whose first part becomes the
     * value and second part the iv. Both are written back to info so later calls reuse them
     * instead of encrypting again. Returns false and leaves values untouched when the entry is not
     * valid.
     */
    private static boolean fillDeviceIdValues(DeviceInfo info, ContentValues values)
    {
        String iv = info.getDeviceId();
        String deviceId = info.getDeviceIdSalt();

        if (TextUtils.isEmpty(iv))
        {
            DraleRiaLog.info(LOGTAG, "deviceIdIv is null");

            CryptUtils.CacheEntry entry = CryptUtils.encryptEntry(info.getHashedDeviceId());

            if (!entry.isValid())
            {
                DraleRiaLog.info(LOGTAG, "device info is null");

                return false;
            }

            iv = entry.getSecond();
            deviceId = entry.getFirst();

            // Writing back means a later deleteDeviceInfo on this same object builds its row Uri
            // from the value that was stored.
            info.setDeviceIdSalt(deviceId);
            info.setDeviceId(iv);
        }

        values.put("deviceId", deviceId);
        values.put("deviceid_iv", iv);

        return true;
    }


    /**
     * Same scheme as fillDeviceIdValues for the mac columns: getDeviceName holds the iv and
     * getDeviceNameSalt the value, and the hashed device name goes to CryptUtils.encryptEntry only
     * when the iv is empty.
     */
    private static boolean fillMacValues(DeviceInfo info, ContentValues values)
    {
        String iv = info.getDeviceName();
        String mac = info.getDeviceNameSalt();

        if (TextUtils.isEmpty(iv))
        {
            DraleRiaLog.info(LOGTAG, "deviceMacIv is null");

            CryptUtils.CacheEntry entry = CryptUtils.encryptEntry(info.getHashedDeviceName());

            if (!entry.isValid())
            {
                DraleRiaLog.info(LOGTAG, "device info is null");

                return false;
            }

            iv = entry.getSecond();
            mac = entry.getFirst();

            info.setDeviceNameSalt(mac);
            info.setDeviceName(iv);
        }

        values.put("mac", mac);
        values.put("mac_iv", iv);

        return true;
    }


    /**
     * Reverses toContentValues for the cursor's current row: each column goes to the setter paired
     * with its getter there, so screenWidth feeds setDeviceType and mac feeds setDeviceNameSalt. A
     * null cursor yields a fresh DeviceInfo, and the caller must have moved the cursor onto a row.
     */
    public static DeviceInfo buildDeviceInfo(Cursor cursor)
    {
        DeviceInfo deviceInfo = new DeviceInfo();

        if (cursor == null)
        {
            return deviceInfo;
        }

        deviceInfo.setDeviceIdSalt(cursor.getString(cursor.getColumnIndex("deviceId")));
        deviceInfo.setAddress(cursor.getString(cursor.getColumnIndex("deviceName")));
        deviceInfo.setTransportType(cursor.getInt(cursor.getColumnIndex("deviceType")));
        deviceInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex("lastConnectTime")));
        // Only the text "1" counts as connected; any other stored value, including null, reads as
        // false.
        deviceInfo.setConnected("1".equals(cursor.getString(cursor.getColumnIndex("isConnectAuto"))));

        deviceInfo.setDeviceType(cursor.getInt(cursor.getColumnIndex("screenWidth")));

        deviceInfo.setScreenHeight(cursor.getInt(cursor.getColumnIndex("screenHeight")));

        deviceInfo.setDeviceNameSalt(cursor.getString(cursor.getColumnIndex("mac")));
        deviceInfo.setScreenScale(cursor.getFloat(cursor.getColumnIndex("screenDensity")));

        deviceInfo.setDetailsFromBytes(cursor.getBlob(cursor.getColumnIndex("deviceDetail")));

        // The three optional columns are looked up through getColumnIndexOrMinusOne and skipped
        // when absent, so rows lacking iv or uuid columns leave those fields as a new DeviceInfo
        // has them.
        int deviceNameIv = getColumnIndexOrMinusOne(cursor, "mac_iv");

        if (deviceNameIv != -1)
        {
            deviceInfo.setDeviceName(cursor.getString(deviceNameIv));
        }

        int deviceIdIv = getColumnIndexOrMinusOne(cursor, "deviceid_iv");

        if (deviceIdIv != -1)
        {
            deviceInfo.setDeviceId(cursor.getString(deviceIdIv));
        }

        int uuidIndex = getColumnIndexOrMinusOne(cursor, "random_deviceid");

        if (uuidIndex != -1)
        {
            deviceInfo.setUuid(cursor.getString(uuidIndex));
        }

        return deviceInfo;
    }


    /**
     * Returns empty values for null input or a failed mac or device id encryption.
     */
    public static ContentValues toContentValues(DeviceInfo deviceInfo)
    {
        ContentValues values = new ContentValues();

        if (deviceInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "device info is null");

            return values;
        }

        // The mac goes first; if it fails nothing has been put yet, so values is already empty.
        if (!fillMacValues(deviceInfo, values))
        {
            DraleRiaLog.warn(LOGTAG, "change mac is failed");

            return values;
        }

        if (!fillDeviceIdValues(deviceInfo, values))
        {
            DraleRiaLog.warn(LOGTAG, "change device id is failed");

            // Clearing drops the mac pair already added, keeping the rule that any failure yields
            // empty values, which callers test with size() == 0.
            values.clear();

            return values;
        }

        // The uuid is generated once and kept on deviceInfo, so repeated inserts or updates of the
        // same object store the same random_deviceid.
        if (TextUtils.isEmpty(deviceInfo.getUuid()))
        {
            deviceInfo.setUuid(UUID.randomUUID().toString());
        }

        // deviceName carries the address and screenWidth carries the device type; buildDeviceInfo
        // reads them back the same way, so both sides must change together.
        values.put("deviceName", deviceInfo.getAddress());
        values.put("deviceType", deviceInfo.getTransportType());
        values.put("lastConnectTime", deviceInfo.getTimestamp());
        values.put("isConnectAuto", deviceInfo.isConnected());
        values.put("screenWidth", deviceInfo.getDeviceType());
        values.put("screenHeight", deviceInfo.getScreenHeight());
        values.put("screenDensity", deviceInfo.getScreenScale());
        values.put("deviceDetail", deviceInfo.toDbBytes());
        values.put("random_deviceid", deviceInfo.getUuid());

        return values;
    }


    /**
     * Deletes the row addressed by the device id salt and returns 0 only when at least one row was
     * removed.
     */
    public static int deleteDeviceInfo(Context context, DeviceInfo deviceInfo)
    {
        if (context == null || deviceInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "deleteByDeviceId invalid param");

            return -1;
        }

        Uri uri = DEVICES_URI.buildUpon().appendPath(deviceInfo.getDeviceIdSalt()).build();

        ContentResolver resolver = context.getContentResolver();

        int contentResult = 0;

        try
        {
            contentResult = resolver.delete(uri, null, null);
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.warn(LOGTAG, "delete failed.IllegalArgumentException SQLException");
        }

        // Runs whatever the delete did, including after a caught exception or a count of 0.
        CryptUtils.removeForDevice(deviceInfo);

        return contentResult > 0 ? 0 : -1;
    }


    /**
     * Returns the provider's deleted-row count, and 0 for bad input or a caught exception, so 0
     * does not tell failure apart from no match.
     */
    public static int deleteConfigFileInfoByName(Context context, String fileName)
    {
        if (context == null || TextUtils.isEmpty(fileName))
        {
            DraleRiaLog.warn(LOGTAG, "deleteConfigFileInfoByName get null context or package name.");

            return 0;
        }

        DraleRiaLog.info(LOGTAG, "deleteConfigFileInfoByName " + fileName);

        ContentResolver resolver = context.getContentResolver();

        try
        {
            return resolver.delete(CONFIG_URI, "name = ? ", new String[]{fileName});
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, "deleteConfigFileInfoByName failed. get exception.");
        }

        return 0;
    }


    /**
     * Removes every notification row for one package via a bound selection argument; returns the
     * count, or 0 on bad input or a caught exception.
     */
    public static int deleteNotificationInfoByPackage(Context context, String packageName)
    {
        if (context == null || TextUtils.isEmpty(packageName))
        {
            DraleRiaLog.warn(LOGTAG, "deleteNotificationInfoByPackage get null context or package name.");

            return 0;
        }

        ContentResolver resolver = context.getContentResolver();

        try
        {
            return resolver.delete(NOTIFICATION_URI, "package_name = ? ", new String[]{packageName});
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, "deleteNotificationInfoByPackage failed. get exception.");
        }

        return 0;
    }


    /**
     * Matches create_timestamp as text through String.valueOf; a timestamp of 1700 becomes the
     * argument "1700". Returns 0 if any row was removed, otherwise -1.
     */
    public static int deleteNotificationByTimestamp(Context context, BaseNotificationInfo notificationInfo)
    {
        if (context == null || notificationInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "deleteParkInfo get null context.");

            return -1;
        }

        Uri uri = NOTIFICATION_URI;

        DraleRiaLog.info(LOGTAG, "delete uri: " + uri);

        ContentResolver resolver = context.getContentResolver();

        int deleteNum = 0;

        try
        {
            deleteNum = resolver.delete(uri, "create_timestamp = ? ", new String[]{String.valueOf(notificationInfo.getCreateTimestamp())});
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, "deleteNotificationInfoByTimestamp failed. get exception.");
        }

        return deleteNum > 0 ? 0 : -1;
    }


    /**
     * With a ParkInfo, the record is found by its device id; with null, whatever getParkInfo
     * returns is used unless its id is below 0. Returns -1 when no record is found or
     * ParkInfoDbOper.deleteParkInfo returns -1. Any other result counts as success, notifies
     * listeners and returns 0.
     */
    public static int deleteParkInfo(ParkInfo parkInfo)
    {
        Optional<ParkRecord> optionalRecord;

        if (parkInfo != null)
        {
            optionalRecord = ParkInfoDbOper.getInstance().getParkInfoByDeviceId(parkInfo.getDeviceId());

            if (!optionalRecord.isPresent())
            {
                return -1;
            }
        }
        else
        {
            optionalRecord = ParkInfoDbOper.getInstance().getParkInfo();

            if (!optionalRecord.isPresent() || optionalRecord.get().getId() < 0)
            {
                return -1;
            }
        }

        if (ParkInfoDbOper.getInstance().deleteParkInfo(optionalRecord.get()) == -1)
        {
            return -1;
        }

        notifyParkListeners();

        return 0;
    }


    /**
     * Turns a thrown IllegalStateException or SQLException into -1, the same value getColumnIndex
     * returns for an absent column, so callers need one check.
     */
    private static int getColumnIndexOrMinusOne(Cursor cursor, String columnName)
    {
        int index;

        try
        {
            index = cursor.getColumnIndex(columnName);
        }
        catch (IllegalStateException | SQLException ex)
        {
            DraleRiaLog.warn(LOGTAG, "it does not exist :" + columnName);

            return -1;
        }

        return index;
    }


    /**
     * Returns Integer so it fits the Optional.map chain in updateParkInfo; only a 0 from
     * insertOrReplace counts as success and notifies listeners.
     */
    private static Integer insertParkRecord(ParkRecord parkRecord)
    {
        int insertedResult = ParkInfoDbOper.getInstance().insertOrReplace(parkRecord);

        DraleRiaLog.info(LOGTAG, " insertRecord result: " + insertedResult);

        if (insertedResult == 0)
        {
            notifyParkListeners();

            return 0;
        }

        return -1;
    }


    /**
     * Listeners run on the calling thread in registration order, and an exception from one skips
     * the rest.
     */
    private static void notifyParkListeners()
    {
        for (ParkListener parkListener : parkListeners)
        {
            parkListener.onDataChanged();
        }
    }


    /**
     * Reads every device row through buildDeviceInfo. The list is empty for a null context or a
     * null cursor, and after a caught exception it holds the rows read before it. The finally
     * block closes the cursor on every path.
     */
    public static List<DeviceInfo> queryAllDeviceInfo(Context context)
    {
        List<DeviceInfo> result = new ArrayList<>(10);

        if (context == null)
        {
            DraleRiaLog.warn(LOGTAG, "queryAll invalid param");

            return result;
        }

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = null;

        try
        {
            cursor = resolver.query(DEVICES_URI, null, null, null, null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    DeviceInfo deviceInfo = buildDeviceInfo(cursor);

                    result.add(deviceInfo);
                }
            }
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.warn(LOGTAG, "query failed.IllegalArgumentException | SQLException");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * Same read loop as queryAllDeviceInfo using BaseNotificationInfo.fromCursor; a null context
     * returns the immutable Collections.emptyList, so callers cannot add to the result in that
     * case.
     */
    @NonNull
    public static List<BaseNotificationInfo> queryAllNotificationInfo(Context context)
    {
        if (context == null)
        {
            DraleRiaLog.warn(LOGTAG, "queryAll get invalid param.");

            return Collections.emptyList();
        }

        List<BaseNotificationInfo> result = new ArrayList<>(10);

        Cursor cursor = null;

        ContentResolver resolver = context.getContentResolver();

        try
        {
            cursor = resolver.query(NOTIFICATION_URI, null, null, null, null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    BaseNotificationInfo notificationInfo = BaseNotificationInfo.fromCursor(cursor);

                    result.add(notificationInfo);
                }
            }
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, "query failed. get exception.");
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }


    /**
     * 根据配置文件的名称，从配置文件表中查询文件数据.
     *
     * @param context  上下文
     * @param fileName 配置文件的名字
     * @return 配置文件表的信息
     */
    public static Optional<ConfigFileInfo> queryConfigFileInfoByName(Context context, String fileName)
    {
        if (context == null || TextUtils.isEmpty(fileName))
        {
            DraleRiaLog.warn(LOGTAG, "queryConfigFileInfoByName get invalid param.");

            return Optional.empty();
        }

        ContentResolver resolver = context.getContentResolver();

        // try-with-resources closes the cursor on every return, including the early return on a
        // match.
        try (Cursor cursor = resolver.query(CONFIG_URI, null, null, null, null))
        {
            if (cursor == null)
            {
                return Optional.empty();
            }

            // Matching happens here rather than in a selection, so rows are converted one by one
            // until the name matches, up to the whole table.
            while (cursor.moveToNext())
            {
                ConfigFileInfo configFileInfo = ConfigFileInfo.buildNotificationInfoByCursor(cursor);

                if (fileName.equals(configFileInfo.getName()))
                {
                    return Optional.ofNullable(configFileInfo);
                }
            }
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.error(LOGTAG, "queryConfigFileInfoByName query failed. get exception.");
        }

        return Optional.empty();
    }


    /**
     * Ignores null and any listener already present by equals, so each listener is notified once
     * per change.
     */
    public static void addParkListener(ParkListener parkListener)
    {
        if (parkListener == null)
        {
            return;
        }

        if (parkListeners.contains(parkListener))
        {
            return;
        }

        parkListeners.add(parkListener);
    }


    /**
     * Returns 0 only when the provider reports at least one updated row.
     */
    public static int updateDeviceInfo(Context context, DeviceInfo info)
    {
        if (context == null || info == null)
        {
            DraleRiaLog.warn(LOGTAG, "updateByDeviceInfo invalid param");

            return -1;
        }

        String deviceId = info.getDeviceIdSalt();

        // The Uri is built from the salt before toContentValues runs; when the iv is empty that
        // call replaces the salt on info, while the Uri keeps the earlier value.
        Uri uri = DEVICES_URI.buildUpon().appendPath(deviceId).build();

        ContentValues values = toContentValues(info);

        if (values.size() == 0)
        {
            return -1;
        }

        ContentResolver resolver = context.getContentResolver();

        int updated = 0;

        try
        {
            updated = resolver.update(uri, values, null, null);
        }
        catch (IllegalArgumentException | SQLException ex)
        {
            DraleRiaLog.warn(LOGTAG, "update failed.IllegalArgumentException SQLException");
        }

        return updated > 0 ? 0 : -1;
    }


    /**
     * Keeps a single park record: parkInfo.toContentValues serves here only as a non-empty check.
     * The record returned by getParkInfo is updated if its id is above 0, otherwise a fresh
     * ParkRecord is converted and inserted. Listeners are notified only when the update or insert
     * returns 0.
     */
    public static int updateParkInfo(ParkInfo parkInfo)
    {
        if (parkInfo == null)
        {
            DraleRiaLog.warn(LOGTAG, "updateParkInfo invalid param");

            return -1;
        }

        ContentValues values = parkInfo.toContentValues();

        DraleRiaLog.info(LOGTAG, " updateParkInfo values.size(): " + values.size());

        if (values.size() == 0)
        {
            return -1;
        }

        Optional<ParkRecord> optionalRecord = ParkInfoDbOper.getInstance().getParkInfo();

        if (optionalRecord.isPresent())
        {
            ParkRecord parkRecord = optionalRecord.get();

            long recordId = parkRecord.getId();

            // An id of 0 or below, such as 0, falls through to the insert path, as does an empty
            // Optional.
            if (recordId > 0)
            {
                DraleRiaLog.info(LOGTAG, " update begin. firstRecordId: " + recordId);

                // Whatever id the conversion leaves, the read id is set again so the update
                // targets the row that was read.
                Optional<ParkRecord> convertParkRecord = ParkInfoDbOper.convertToEntity(parkInfo, parkRecord);

                if (!convertParkRecord.isPresent())
                {
                    return -1;
                }

                ParkRecord record = convertParkRecord.get();

                record.setId(recordId);

                int insertResult = ParkInfoDbOper.getInstance().updateParkInfo(record);

                if (insertResult == 0)
                {
                    notifyParkListeners();

                    return 0;
                }

                return -1;
            }
        }

        // No existing record: insert a new one
        return ParkInfoDbOper.convertToEntity(parkInfo, new ParkRecord())
            .map(parkRecord -> insertParkRecord(parkRecord)).orElse(-1);
    }


    /**
     * Removing a listener that was never added changes nothing; removal matches by equals, like
     * the duplicate check in addParkListener.
     */
    public static void removeParkListener(ParkListener parkListener)
    {
        if (parkListener == null)
        {
            return;
        }

        parkListeners.remove(parkListener);
    }
}
