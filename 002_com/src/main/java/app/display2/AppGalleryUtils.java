/*
 * Looks up one fixed installed package through the application's PackageManager to give its icon
 * and label. It also compares an installed package's version code with a number held in
 * AppGalleryDataManager. getPackageInfo is the shared lookup: it turns a null manager or an
 * unknown package into an empty Optional, so the public methods end with an empty result, an empty
 * string or false instead of throwing.
 */
package app.display2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;
import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;

import java.util.Optional;

/**
 * 工具类
 *
 */
public class AppGalleryUtils {
    private static final String TAG = "AppGalleryUtils ";

    private static final String APP_GALLERY_PACKAGE = "com.huawei.appmarket";

    /**
     * 获取appGallery的Icon
     * @return appGallery图标
     */
    public static Optional<Drawable> getAppGalleryIcon() {
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn(TAG, "getAppGalleryIcon, packageManager is null");
            return Optional.empty();
        }

        return getPackageInfo(packageManager, APP_GALLERY_PACKAGE).map(
            packageInfo -> AppGalleryUtils.getIcon(packageManager, packageInfo));
    }

    /**
     * 获取appGallery的名称
     * @return appGallery名称
     */
    public static String getAppGalleryName() {
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        // There is no null check here; getPackageInfo covers a null manager, and the result falls
        // back to an empty string.
        return getPackageInfo(packageManager, APP_GALLERY_PACKAGE).map(
            packageInfo -> AppGalleryUtils.getName(packageManager, packageInfo)).orElse("");
    }

    /**
     * 获取PackageInfo
     * @param packageManager PackageManager
     * @param packageName 包名
     * @return PackageInfo
     */
    private static Optional<PackageInfo> getPackageInfo(PackageManager packageManager, String packageName) {
        if (packageManager == null) {
            DraleRiaLog.warn(TAG, "getPackageInfo, packageManager is null");
            return Optional.empty();
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for basic package info, which includes applicationInfo and the version
            // code used below.
            packageInfo = packageManager.getPackageInfo(packageName, 0) ;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getPackageInfo error, the packageName is not found.");
        }
        return Optional.ofNullable(packageInfo);
    }

    /**
     * 判断App是否是最新版本
     * @param packageName 包名
     * @return true表明是最新版本，false表明不是最新版本
     */
    public static boolean isApkNewVersion(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "isApkNewVersion, packageName is empty");
            return false;
        }

        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn(TAG, "isApkNewVersion, packageManager is empty");
            return false;
        }

        Optional<PackageInfo> packageInfoOptional = getPackageInfo(packageManager, packageName);
        if (!packageInfoOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "packageInfoOptional, packageInfo is empty");
            return false;
        }

        // A package unknown to AppGalleryDataManager gives false even when it is installed.
        Optional<AppGalleryInfo> optionalAppGalleryInfo = AppGalleryDataManager.getInstance().getAppInfo(packageName);
        if (!optionalAppGalleryInfo.isPresent()) {
            return false;
        }

        // The value from getDownloadUrl is parsed as the version number. If it is not a valid
        // long, appGalleryVersion stays 0 and any installed version code of 0 or more passes the
        // check below.
        String appGalleryVersionStr = optionalAppGalleryInfo.get().getDownloadUrl();
        long appGalleryVersion = 0;
        try {
            appGalleryVersion = Long.parseLong(appGalleryVersionStr);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "appGalleryVersionStr parseLong NumberFormatException exception."
                    + " appGalleryVersionStr: " + appGalleryVersionStr);
        }

        long currentVersion = packageInfoOptional.get().getLongVersionCode();
        DraleRiaLog.info(TAG, "isApkNewVersion, packageName: " + packageName + ", currentVersion: "
            + currentVersion + ", appGalleryVersion: " + appGalleryVersion);
        // Equal versions count as newest: installed 12 against stored 12 returns true, while
        // installed 11 against 12 returns false.
        return currentVersion >= appGalleryVersion;
    }

    private static Drawable getIcon(PackageManager manager, PackageInfo info) {
        return info.applicationInfo.loadIcon(manager);
    }

    private static String getName(PackageManager manager, PackageInfo info) {
        return info.applicationInfo.loadLabel(manager).toString();
    }
}
