/*
 * Static helpers that read device and package state through Android system services. They check
 * whether the current user is unlocked, read an enable flag from a content provider, read int or
 * string manifest meta-data of a package, and test whether a package is installed. Each method
 * checks its arguments first and returns a fallback (false, 0 or an empty string) instead of
 * throwing when input is missing or the lookup fails. isHiCallEnabled calls isUserUnlocked first
 * and queries the provider only once that returns true.
 */
package app.launch;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * App通用处理工具类
 *
 */
public class AppInfoUtils {
    /**
     * 换行符
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private static final String TAG = AppInfoUtils.class.getSimpleName();

    /**
     * All members are static; the private constructor blocks instances.
     */
    private AppInfoUtils() {
    }

    /**
     * 判断系统是否开启HiCall功能
     *
     * @param context    上下文信息
     * @param contentUri 存储HiCall状态的数据库URI
     * @return HiCall功能开启状态，true:开启状态，false:关闭状态
     */
    public static boolean isHiCallEnabled(Context context, Uri contentUri) {
        if (context == null || contentUri == null) {
            Log.e(TAG, "getHiCallEnableState: param is invalid");
            return false;
        }

        // While the user is locked, the method returns false without touching the provider.
        if (!isUserUnlocked(context)) {
            Log.e(TAG, "getHiCallEnableState userUnlocked, return");
            return false;
        }
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        String enabled = "hiCall_enable";
        String[] selectionArgs = {"1"};
        String selection = "_id = ?";
        Cursor cursor = null;
        boolean isEnable = false;
        try {
            // Asks only for the flag column, limited to the row whose _id is 1, with no sort
            // order.
            cursor = cr.query(contentUri, new String[]{enabled}, selection, selectionArgs, null);
            // A null cursor or an empty result leaves isEnable false.
            if (cursor != null && cursor.moveToFirst()) {
                // Only a stored 1 counts as enabled; 0 or any other integer gives false.
                isEnable = (cursor.getInt(cursor.getColumnIndex(enabled)) == 1);
                Log.d(TAG, "getHiCallEnableState isEnable: " + isEnable);
            }
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "query HiCall enable state fail.");
        } catch (Exception e) {
            Log.e(TAG, "query HiCall enable state fail. catch Exception");
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return isEnable;
    }


    /**
     * 获取AndroidManifest.xml中子项（metaData）中的内容
     *
     * @param context  上下文
     * @param pkgName  包名
     * @param metaName 属性的key值
     * @return 需要获取的属性值
     */
    public static int getIntMetaData(Context context, String pkgName, String metaName) {
        // The fallback 0 looks the same to callers as a stored meta-data value of 0.
        if (context == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(metaName)) {
            Log.e(TAG, "Get metadata fail, parameter is null.");
            return 0;
        }

        int value = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Log.e(TAG, "Get metadata appInfo:" + appInfo);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getInt yields 0 when the key is absent or holds a non-int value.
                value = appInfo.metaData.getInt(metaName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Get metadata fail, package not exist.");
        }

        return value;
    }

    /**
     * 获取AndroidManifest.xml中子项（metaData）中的内容
     *
     * @param context  上下文
     * @param pkgName  包名
     * @param metaName 属性的key值
     * @return 需要获取的属性值
     */
    public static String getStringMetaData(Context context, String pkgName, String metaName) {
        if (context == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(metaName)) {
            Log.e(TAG, "Get metadata fail, parameter is null.");
            // Invalid arguments give an empty string.
            return "";
        }

        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Log.e(TAG, "Get metadata appInfo:" + appInfo);
            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getString yields null when the key is absent or not a String, so a found
                // package can still make this method return null rather than "".
                value = appInfo.metaData.getString(metaName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Get metadata fail, package not exist.");
        }

        return value;
    }

    /**
     * 检测该包名所对应的应用是否存在
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 是否存在
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "Check package fail, parameter is null.");
            return false;
        }

        // Starts true; only a null PackageInfo or NameNotFoundException turns it false.
        boolean isPackageExist = true;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager
                    .GET_META_DATA);
            if (packageInfo == null) {
                isPackageExist = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isPackageExist = false;
            Log.e(TAG, "Check package fail, package not exist.");
        }

        return isPackageExist;
    }

    /**
     * 判断当前设备是否解密
     *
     * @param context 传入的context
     * @return “true” if the device is unlocked, otherwise “false"
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static boolean isUserUnlocked(Context context) {
        if (context == null) {
            Log.w(TAG, "isUserUnlocked: param is invalid");
            return false;
        }
        UserManager userManager = null;
        // The instanceof check means a null or unexpected service object gives false rather than a
        // ClassCastException.
        Object userManagerObj = context.getSystemService(Context.USER_SERVICE);
        if (userManagerObj instanceof UserManager) {
            userManager = (UserManager) userManagerObj;
        }
        // UserManager.isUserUnlocked reports whether the current user's credential-encrypted
        // storage is unlocked.
        return userManager != null && userManager.isUserUnlocked();
    }
}
