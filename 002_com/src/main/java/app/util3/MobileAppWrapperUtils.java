/*
 * Looks up installed apps through the application's PackageManager and builds the intent that
 * opens the app store deep link. Package names come either from a replacement mapping or from a
 * search over launcher activity labels, and installation is checked by requesting the package
 * info. On empty input or a missing PackageManager, lookups log and return "", false or an empty
 * Optional instead of throwing.
 */
package app.util3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.R;

import app.constants.AppConstants;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class MobileAppWrapperUtils {
    /**
     * 获取应用市场跳转Intent
     *
     * @return Intent 应用市场跳转Intent
     */
    public static Intent getAppGalleryIntent() {
        Uri uri = null;
        // The deep link string resource is picked by a device flag from AppConstants. If that
        // resource is empty, uri stays null and the intent is built with no data, carrying only
        // the VIEW action.
        String targetUrl = AppContext.getAppContext().getResources().getString(
                AppConstants.isHonorDevice ? R.string.deep_link_hornor_app_gallery : R.string.deep_link_app_gallery);
        // Every whitespace character is stripped, not just spaces, so "a b\tc" becomes "abc".
        if (TextUtils.isEmpty(targetUrl)) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "get AppGallery link failed");
        } else {
            // 将空格替换成空字符串
            uri = Uri.parse(targetUrl.replaceAll("[\\s]", ""));
        }
        Intent appGalleryIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required when starting from a non-Activity context, such as the app context
        // that startDraleRiaMarket uses; together with it, CLEAR_TASK clears the target's existing
        // task first. setFlags replaces any flags already set.
        appGalleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return appGalleryIntent;
    }

    /**
     * 获取对应的应用信息。
     *
     * @param packageName 应用包名
     * @return 应用详情
     */
    public static Optional<PackageInfo> getPackageInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "packageName empty");
            return Optional.empty();
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "packageManager null");
            return Optional.empty();
        }
        try {
            // Flags 0 ask for basic package data only; a NameNotFoundException for an uninstalled
            // package becomes an empty Optional.
            return Optional.ofNullable(packageManager.getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("MobileAppWrapperUtils ", "getPackageInfoByPackageName, app not exist");
            return Optional.empty();
        }
    }

    /**
     * 根据 appLabel / 替换包名获取真正的包名
     *
     * @param appName 应用名称
     * @param replacedPackageName 替换包名
     * @return 返回替换后的包名
     */
    public static String resolvePackageName(String appName, String replacedPackageName) {
        String resultPackageName;
        // A non-empty replacement name always wins and appName is then ignored; the label search
        // runs only when no replacement is given.
        if (!TextUtils.isEmpty(replacedPackageName)) {
            resultPackageName = PackageNameUtil.getReplacementPackage(replacedPackageName);
        } else {
            resultPackageName = findPackageByAppName(appName);
        }
        return resultPackageName;
    }

    /**
     * Find package by name
     *
     * @param appName App name
     * @return Package name
     */
    public static String findPackageByAppName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "app name is null");
            return "";
        }
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        if (pm == null) {
            return "";
        }
        // Only launcher entries are searched, so a package without a launcher activity is never
        // matched.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        if (resolveInfos == null) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "resolveInfos null");
            return "";
        }
        // Only ASCII spaces are removed, on both sides of the comparison; tabs and other
        // whitespace still take part.
        String temp = appName.replace(" ", "");
        // Stays null when nothing matches, so after a full scan the method returns null, not "".
        String resultPackageName = null;
        for (ResolveInfo resolveInfo : resolveInfos) {
            // 获取应用名称
            CharSequence loadLabel = resolveInfo.loadLabel(pm);
            // A label returned as another CharSequence type, such as a styled string, is skipped
            // rather than converted.
            String appLabel = loadLabel instanceof String ? (String) loadLabel : null;
            if (appLabel != null && resolveInfo.activityInfo != null
                    && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                // 去除空格
                appLabel = appLabel.replace(" ", "");
                // An exact case-insensitive match returns at once. Otherwise each label that
                // contains the query overwrites the candidate, so the last such entry wins: for
                // the query "note", labels "Notes" and then "Sticky Note" give the second package,
                // unless a label equal to "note" appears.
                if (!TextUtils.isEmpty(appLabel)) {
                    // 忽略大小写相等
                    if (TextUtils.equals(appLabel.toUpperCase(Locale.ENGLISH), temp.toUpperCase(Locale.ENGLISH))) {
                        resultPackageName = resolveInfo.activityInfo.packageName;
                        DraleRiaLog.info("MobileAppWrapperUtils ",
                                "return packageName = " + resultPackageName + ", appLabel = " + appLabel);
                        return resultPackageName;
                    }
                    // 忽略大小写包含
                    if (appLabel.toUpperCase(Locale.ENGLISH).contains(temp.toUpperCase(Locale.ENGLISH))) {
                        resultPackageName = resolveInfo.activityInfo.packageName;
                    }
                }
            }
        }
        DraleRiaLog.info("MobileAppWrapperUtils ", "package name result " + resultPackageName);
        return resultPackageName;
    }

    /**
     * 根据包名判断应用是否存在
     *
     * @param packageName 包名
     * @return 是否已安装
     */
    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "isAppExist, packageName is null");
            return false;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn("MobileAppWrapperUtils ", "isAppExist, packageManager is null");
            return false;
        }
        try {
            // The returned info is discarded; only whether NameNotFoundException is thrown decides
            // the answer.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error("MobileAppWrapperUtils ", "isAppExist, app not exist");
            return false;
        }
    }

    /**
     * 跳转车机商店
     */
    public static void startDraleRiaMarket() {
        DraleRiaLog.info("MobileAppWrapperUtils ", "startDraleRiaMarket");
        Intent intent = getAppGalleryIntent();
        ComponentUtils2.startActivitySafely(AppContext.getAppContext(), intent);
    }
}
