/*
 * Reads, writes and clears a user's home or company address, which lives either in an ids data
 * store reached through ProfileIdsUtil or in the content provider at PROFILE_URI. Writes and
 * deletes pick the store by CommonWrapperUtil.isHiVoiceAvailable(): the ids store when it is true,
 * the provider otherwise. Reads through getAddress try the ids store first and fall back to the
 * provider. A usable provider result is then copied into the ids store on a background handler, so
 * later reads find it there. Each provider method acquires its own unstable ContentProviderClient
 * and closes it before returning.
 */
package app.voice2;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ProfileAddress;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

public class ProfileAddressUtil {

    /**
     * 对应的uri
     */
    private static final Uri PROFILE_URI =
        Uri.parse("content://com.huawei.ziri.profile/profileData");

    /**
     * Row id 1 under PROFILE_URI; deleteAddressByProvider compares the Uri returned by its insert
     * against this value.
     */
    private static final Uri PROFILE_ITEM_URI = ContentUris.withAppendedId(PROFILE_URI, 1);

    /**
     * Both READ and WRITE must be granted, and they are checked for the package
     * "com.huawei.draleria". If PackageManager is missing, this counts as no permission.
     */
    public static boolean hasProfilePermission() {
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        if (pm == null) {
            DraleRiaLog.warn("ProfileAddressUtil ", "PackageManager is null");
            return false;
        }
        boolean readPerm = pm.checkPermission("com.huawei.ziri.profile.profileData.permission.READ", "com.huawei.draleria")
            == PackageManager.PERMISSION_GRANTED;
        boolean writePerm =
            pm.checkPermission("com.huawei.ziri.profile.profileData.permission.WRITE", "com.huawei.draleria")
                == PackageManager.PERMISSION_GRANTED;
        // Both checks run against the same fixed package name, so the answer does not depend on
        // which process calls this.
        return readPerm && writePerm;
    }

    /**
     * Returns nothing, so callers cannot tell which store was used or whether the write took
     * effect. Provider failures are only logged, and ids results arrive later through a listener.
     */
    public static void writeAddress(String placeName, String placeValue) {
        if (!TextUtils.isEmpty(placeName) && !TextUtils.isEmpty(placeValue)) {
            // The same flag picks the ids store in deleteAddress, so writes and deletes for a
            // place always go to the same store.
            if (CommonWrapperUtil.isHiVoiceAvailable()){
                saveAddressToIds(placeName, placeValue);
            }else{
                saveAddressToProvider(placeName, placeValue);
            }

        } else {
            DraleRiaLog.warn("ProfileAddressUtil ", "write value null");
        }
    }

    /**
     * Returns the ids value when its JSON has a non-empty name; otherwise it returns the provider
     * value as it came back, even "". For example, if ids yields "" and the provider yields JSON
     * with a name, that JSON is returned and a sync to ids is posted.
     */
    public static String getAddress(String address) {
        String placeValue = ProfileIdsUtil.queryIdsAddress(getAddressKey(address));
        if (isEmptyAddress(placeValue)) {
            placeValue = queryAddressFromProvider(address);
            boolean isEmpty = isEmptyAddress(placeValue);
            if (!isEmpty) {
                // The lambda needs an effectively final copy because placeValue is reassigned
                // above.
                String finalPlaceValue = placeValue;
                TaskExecutor.getInstance().getBackgroundHandler().post(() -> {
                    syncAddressToIds(address, finalPlaceValue);
                });
            }
        }
        return placeValue;
    }

    /**
     * Any type other than the two known ones returns "" without touching either store. When the
     * flag is true the result can still come from the provider, through getAddress's fallback.
     */
    public static String getAddressByType(String address, boolean isIdsAvailable) {

        if (!isValidAddressType(address)) {
            DraleRiaLog.warn("ProfileAddressUtil ", "is invalid VoiceMemo placetype");
            return "";
        }

        if (isIdsAvailable){
            return getAddress(address);
        } else {
            return queryAddressFromProvider(address);
        }

    }

    /**
     * Every value except "companyAddress", including null and unknown types, maps to the home key.
     */
    public static String getAddressKey(String placeType) {
        if ("companyAddress".equals(placeType)) {
            return "key_profile_company_address";
        }

        return "key_profile_home_address";
    }


    /**
     * A value counts as empty when the string is empty, when GsonUtils.toBean returns null, or
     * when the parsed ProfileAddress has an empty name.
     */
    private static boolean isEmptyAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            DraleRiaLog.info("ProfileAddressUtil ", "detailAddress is null");
            return true;
        } else {
            ProfileAddress profileAddress = GsonUtils.toBean(address, ProfileAddress.class);
            return profileAddress == null || TextUtils.isEmpty(profileAddress.getName());
        }
    }

    private static boolean isValidAddressType(String placeName) {
        return !TextUtils.isEmpty(placeName) && (TextUtils.equals("companyAddress", placeName) || TextUtils.equals("homeAddress", placeName));
    }


    /**
     * Same two updates as saveAddressToIds but without its empty checks. The local record keeps
     * the address JSON under the derived key, while the cloud record is keyed by the raw place
     * name with flag "1".
     */
    private static void syncAddressToIds(String placeName, String address) {
        String key = getAddressKey(placeName);
        ProfileIdsUtil.updateIdsData("local", key, address);
        ProfileIdsUtil.updateIdsData("cloud", placeName, "1");
    }

    /**
     * 通过 key 来获取地址
     *
     * @param key 键
     * @return value 值
     */
    public static String queryAddressFromProvider(String key) {
        // The key is passed as the projection, and the named column of the first row is read.
        // Every other outcome yields "": empty key, missing permission, null client or cursor, no
        // rows, or any caught exception.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // 判断是否有权限
        boolean profilePermission = hasProfilePermission();
        if (!profilePermission) {
            DraleRiaLog.warn("ProfileAddressUtil ", "no access permission");
            return "";
        }
        Cursor query = null;
        ContentProviderClient providerClient = null;
        try {
            // An unstable client makes the death of the provider's process show up as a
            // DeadObjectException here instead of ending this process.
            providerClient = AppContext.getAppContext().getContentResolver()
                    .acquireUnstableContentProviderClient(PROFILE_URI.getAuthority());
            if (providerClient == null) {
                DraleRiaLog.warn("ProfileAddressUtil ", "get ProfileMemoryProvider failed");
                return "";
            }
            query = providerClient.query(PROFILE_URI, new String[] {key}, null,
                    null, null);
            if (query == null) {
                DraleRiaLog.warn("ProfileAddressUtil ", "get ProfileMemoryProvider cursor failed");
                return "";
            }
            if (query.moveToNext()) {
                String value = query.getString(query.getColumnIndex(key));
                DraleRiaLog.info("ProfileAddressUtil ", "cursor getString isEmpty " + TextUtils.isEmpty(
                    value));
                return value;
            }
        } catch (DeadObjectException deadObjectException) {
            DraleRiaLog.error("ProfileAddressUtil ", "DeadObjectException error");

        } catch (Exception exception) {
            DraleRiaLog.error("ProfileAddressUtil ", "Exception error");
        } finally {
            if (providerClient != null) {
                providerClient.close();
            }
            if (query != null) {
                query.close();
            }
        }
        return "";
    }

    /**
     * Writes two records. The full value goes under getAddressKey(placeName) in the local store,
     * and flag "1" goes under the raw placeName in the cloud store. Both complete asynchronously,
     * so this returns before they are stored.
     */
    public static void saveAddressToIds(String placeName, String placeValue) {
        if (TextUtils.isEmpty(placeName) || TextUtils.isEmpty(placeValue)) {
            return;
        }

        String key = getAddressKey(placeName);
        ProfileIdsUtil.updateIdsData("local", key, placeValue);
        ProfileIdsUtil.updateIdsData("cloud", placeName, "1");
    }

    /**
     * Stores the value in a single column named after placeName. The inserted Uri is ignored, and
     * failures are only logged.
     */
    public static void saveAddressToProvider(String placeName, String placeValue) {
        if (TextUtils.isEmpty(placeName) || TextUtils.isEmpty(placeValue)) {
            return;
        }
        // 判断是否有权限
        boolean profilePermission = hasProfilePermission();
        if (!profilePermission) {
            DraleRiaLog.warn("ProfileAddressUtil ", "no access provider permission");
            return;
        }
        ContentValues values = new ContentValues();
        DraleRiaLog.info("ProfileAddressUtil ", "save address");
        values.put(placeName, placeValue);
        ContentProviderClient providerClient = null;
        try {
            providerClient = AppContext.getAppContext().getContentResolver()
                    .acquireUnstableContentProviderClient(PROFILE_URI);
            if (providerClient != null) {
                providerClient.insert(PROFILE_URI, values);
            }
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("ProfileAddressUtil ", "invalid uri");
        } catch (SecurityException e) {
            DraleRiaLog.error("ProfileAddressUtil ", "no permission");
        } catch (RemoteException e) {
            DraleRiaLog.error("ProfileAddressUtil ", "remote exception");
        } finally {
            if (providerClient != null) {
                providerClient.close();
            }
        }
    }

    /**
     * 删除地址
     *
     * @param placeName 地址值
     * @return 删除结果
     */
    public static boolean deleteAddressByProvider(String placeName) {
        if (TextUtils.isEmpty(placeName)) {
            return false;
        }
        // Deletion is done as an insert that writes an empty string into the column named after
        // placeName.
        ContentValues values = new ContentValues();
        DraleRiaLog.info("ProfileAddressUtil ", "delete address");
        values.put(placeName, "");
        ContentProviderClient providerClient = null;
        try {
            providerClient = AppContext.getAppContext().getContentResolver()
                .acquireUnstableContentProviderClient(PROFILE_URI);

            if (providerClient == null){
                DraleRiaLog.warn("ProfileAddressUtil ", "providerClient get fail !");
                return false;
            }
            Uri insert = providerClient.insert(PROFILE_URI, values);
            // The result is true whenever the returned Uri is not equal to PROFILE_ITEM_URI, and a
            // null return also gives true.
            return !PROFILE_ITEM_URI.equals(insert);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("ProfileAddressUtil ", "invalid uri");
        } catch (SecurityException e) {
            DraleRiaLog.error("ProfileAddressUtil ", "no permission");
        } catch (RemoteException e) {
            DraleRiaLog.error("ProfileAddressUtil ", "remote exception");
        } finally {
            if (providerClient != null) {
                providerClient.close();
            }
        }
        return false;
    }

    /**
     * Rather than removing the record, this overwrites the local record with a serialized new
     * ProfileAddress and sets the cloud flag to "0". That JSON is non-empty, so updateIdsData does
     * not skip it.
     */
    public static void deleteAddressByIds(String placeName) {
        if (TextUtils.isEmpty(placeName)) {
            return;
        }
        DraleRiaLog.info("ProfileAddressUtil ", "delete address ids");
        String key = getAddressKey(placeName);

        ProfileAddress data = new ProfileAddress();
        ProfileIdsUtil.updateIdsData("local", key, GsonUtils.toJson(data));
        ProfileIdsUtil.updateIdsData("cloud", placeName, "0");
    }

    /**
     * On the ids path this returns true at once, without waiting for the asynchronous updates; the
     * provider path returns deleteAddressByProvider's result.
     */
    public static boolean deleteAddress(String placeName) {
        if (TextUtils.isEmpty(placeName)) {
            DraleRiaLog.warn("ProfileAddressUtil ", "delete value null");
            return false;
        }
        if (CommonWrapperUtil.isHiVoiceAvailable()){
            deleteAddressByIds(placeName);
            return true;
        }
        return deleteAddressByProvider(placeName);
    }

}
