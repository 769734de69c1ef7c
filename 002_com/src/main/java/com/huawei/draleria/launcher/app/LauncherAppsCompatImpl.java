/*
 * Wraps the Android LauncherApps service and PackageManager to answer launcher questions about
 * installed apps: which activities handle each car-specific intent, how many distinct permitted
 * packages offer a feature, and an app's metadata, version name and signing certificates. Intent
 * builders pair an action and a category with an optional package. Single lookups resolve one
 * best-match activity, while list lookups pass a null package so every matching activity is
 * returned. The count methods walk those lists, keep each package name once, and ask
 * ThirdAppAuthMgr whether that package holds the matching permission. App-change callbacks are
 * wrapped in adapters kept in a synchronized map, so the same adapter instance can later be
 * unregistered.
 */
package com.huawei.draleria.launcher.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.ArrayMap;

import app.router.ExternalUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.launcher.app.model.AppSignatures;

import app.util3.DraleRiaLog;

import com.huawei.draleria.common.app.CarDefaultAppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Launcher apps compat impl
 */
public class LauncherAppsCompatImpl extends LauncherAppsCompat {
    private static final String TAG = "LauncherAppsCompatImpl ";
    protected final Context context;
    /**
     * Null when the system service is missing or of another type; every method that uses it checks
     * first and returns nothing, an empty list or null instead of throwing.
     */
    protected final LauncherApps launcherApps;
    /**
     * Keys are caller callbacks and values are the adapters actually registered with LauncherApps.
     * unregisterCallback needs that same adapter instance. Access is guarded by synchronizing on
     * the map itself. Adding the same callback twice overwrites the entry, so a later remove
     * unregisters only the newest adapter.
     */
    private final Map<OnAppsChangedCallbackCompat, AppsCallbackAdapter> callbackMap = new ArrayMap<>(8);
    protected final PackageManager packageManager;

    LauncherAppsCompatImpl(Context context) {
        this.context = context;
        // getSystemService can return null or an unexpected object; the instanceof check covers
        // both cases and leaves launcherApps null.
        Object systemService = context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (systemService instanceof LauncherApps) {
            launcherApps = (LauncherApps) systemService;
        } else {
            DraleRiaLog.error(TAG, "mLauncherApps is null");
            launcherApps = null;
        }
        packageManager = context.getPackageManager();
    }

    /**
     * Builds the same shape as buildIntent, with an entertainment action and category; a null or
     * empty package leaves the intent open to all packages.
     */
    private Intent entertainmentIntent(String packageName) {
        Intent intent = new Intent("huawei.intent.action.draleria.ENTERTAINMENT");
        intent.addCategory("huawei.intent.category.draleria.ENTERTAINMENT");
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    /**
     * Shared builder for the lookups below. A null or empty package leaves the intent
     * unrestricted, so queryIntentActivities returns matches from every package. A non-empty
     * package limits resolution to activities inside that package.
     */
    private Intent buildIntent(String packageName, String action, String category) {
        Intent intent = new Intent(action);
        intent.addCategory(category);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    @Override
    public void addOnAppsChangedCallback(OnAppsChangedCallbackCompat callback, Handler handler) {
        // Without LauncherApps the callback is neither stored nor registered, so it will never
        // fire.
        if (launcherApps == null) {
            return;
        }
        // A fresh adapter is made per call. The map entry is written under the lock, but
        // registration happens outside it.
        AppsCallbackAdapter callbackAdapter = new AppsCallbackAdapter(callback);
        synchronized (callbackMap) {
            callbackMap.put(callback, callbackAdapter);
        }
        launcherApps.registerCallback(callbackAdapter, handler);
    }

    @Override
    public Drawable getActivityIcon(ResolveInfo ri) {
        // Loads the icon through the shared PackageManager; a missing ResolveInfo or activityInfo
        // yields null plus a warning rather than an exception.
        if (ri != null && ri.activityInfo != null) {
            return ri.activityInfo.loadIcon(packageManager);
        }
        DraleRiaLog.warn(TAG, "getActivityIcon fail ri or activityInfo null");
        return null;
    }

    @Override
    public String getActivityLabel(ResolveInfo ri) {
        if (ri != null && ri.activityInfo != null) {
            // loadLabel returns a CharSequence; String.valueOf flattens it, and a missing
            // ResolveInfo gives the empty string.
            return String.valueOf(ri.activityInfo.loadLabel(packageManager));
        }
        DraleRiaLog.warn(TAG, "getActivityLabel fail ri or activityInfo null");
        return "";
    }

    @Override
    public List<LauncherActivityInfo> getActivityList(String packageName, UserHandle user) {
        if (launcherApps == null) {
            // Returns an empty list rather than null, so callers can iterate without a null check.
            return new ArrayList<>(0);
        }
        return launcherApps.getActivityList(packageName, user);
    }

    @Override
    public String getApplicationMetaData(String packageName, String metaDataKey) {
        // A null or empty package or key short-circuits to the empty string before any
        // PackageManager call.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(metaDataKey)) {
            return "";
        }
        try {
            ApplicationInfo info = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data entries. Bundle.getString
            // returns null when the key is absent or holds a non-String value, so callers can
            // receive null as well as "".
            if (info != null && (info.metaData != null)) {
                return info.metaData.getString(metaDataKey);
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getApplicationMetaData fail " + packageName);
            return "";
        }
    }

    @Override
    public Object getApplicationMetaDataObject(String packageName, String metaDataKey) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(metaDataKey)) {
            return "";
        }
        try {
            ApplicationInfo info = packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null && (info.metaData != null)) {
                // Returns the raw Bundle value, such as an Integer or Boolean. "" signals a bad
                // argument, an unknown package or no metadata at all, while null means the key is
                // absent from existing metadata.
                return info.metaData.get(metaDataKey);
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getApplicationMetaData fail " + packageName);
            return "";
        }
    }

    @Override
    public int getCarControlAppCount() {
        // Distinct-package count. Example: if the list holds A, A and B, and B lacks the
        // car-control permission, A is added once, the duplicate is skipped, B is rejected, and
        // the result is 1.
        List<String> packageNames = new ArrayList<>(10);
        List<ResolveInfo> resolveInfos = getCarControlActivityList();
        List<ResolveInfo> finalResolveInfos = resolveInfos == null ? Collections.emptyList() : resolveInfos;
        for (ResolveInfo info : finalResolveInfos) {
            // The contains check runs before the permission check, so a package is only queried
            // for permission until it has been counted once. Each non-null entry's activityInfo is
            // dereferenced directly.
            if (null != info && !packageNames.contains(info.activityInfo.packageName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.CAR_CONTROL_PERMISSION)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        int size = packageNames.size();
        // Clearing the list only empties this local list; the count has already been taken.
        packageNames.clear();
        return size;
    }

    @Override
    public int getCarInsuranceAppCount() {
        List<String> packageNames = new ArrayList<>(10);
        // Same counting rule as the car-control count, using the insurance intent and the car
        // owner service permission.
        List<ResolveInfo> resolveInfos = getCarInsuranceServiceActivityList();
        List<ResolveInfo> finalResolveInfos = resolveInfos == null ? Collections.emptyList() : resolveInfos;
        for (ResolveInfo info : finalResolveInfos) {
            if (null != info && !packageNames.contains(info.activityInfo.packageName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        int size = packageNames.size();
        packageNames.clear();
        return size;
    }

    @Override
    public int getCarMapAppCount() {
        List<String> packageNames = new ArrayList<>(10);
        // Map apps are counted under the icon access permission rather than a map-specific one.
        List<ResolveInfo> resolveInfos = getCarMapActivityList();
        List<ResolveInfo> finalResolveInfos = resolveInfos == null ? Collections.emptyList() : resolveInfos;
        for (ResolveInfo info : finalResolveInfos) {
            if (null != info && !packageNames.contains(info.activityInfo.packageName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.ICON_ACCESS_PERMISSION)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        int size = packageNames.size();
        packageNames.clear();
        return size;
    }

    @Override
    public int getCarMediaAppCount() {
        // Media apps come from four sources added into one deduplicated list: media-intent
        // activities, entertainment-intent activities, voice app packages and a resource filter
        // list.
        List<String> packageNames = new ArrayList<>(10);
        List<ResolveInfo> resolveInfos = getCarMediaActivityList();
        List<ResolveInfo> finalResolveInfos = resolveInfos == null ? Collections.emptyList() : resolveInfos;
        for (ResolveInfo info : finalResolveInfos) {
            if (null != info && !packageNames.contains(info.activityInfo.packageName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.MEDIA_CARD_PERMISSION)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        // Entertainment activities need the same media card permission as media activities. A
        // package already counted from the media list is skipped.
        List<ResolveInfo> entertainmentInfos = getCarEntertainmentActivityList();
        List<ResolveInfo> finalEntertainmentInfos = entertainmentInfos == null ? Collections.emptyList() : entertainmentInfos;
        for (ResolveInfo info : finalEntertainmentInfos) {
            if (null != info && !packageNames.contains(info.activityInfo.packageName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.MEDIA_CARD_PERMISSION)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        // Voice app packages are counted without a permission check. Each needs a launcher
        // activity and must not already be counted. A package with no launcher activity resolves
        // to null and is left out.
        List<String> packages = ExternalUtils.getVoiceAppPackages();
        for (String packagename : packages) {
            ResolveInfo resolveInfo = getLauncherActivity(packagename);
            // The launcher intent is restricted to packagename, so the resolved package name
            // equals packagename, and adding packagename keeps the duplicate check consistent.
            if (resolveInfo != null && !packageNames.contains(resolveInfo.activityInfo.packageName)) {
                packageNames.add(packagename);
            }
        }
        // Package names from the mobile_media_filter string array follow the voice-app rule.
        // Example: media A and B, entertainment B and C, voice V with no launcher activity, and
        // filter D with one give A, B, C and D, so the result is 4 when A, B and C are permitted.
        List<String> mobileMediaFilter = new ArrayList<>(Arrays.asList(
            CarApplication.getAppContext().getResources().getStringArray(R.array.mobile_media_filter)));
        for (String packagename : mobileMediaFilter) {
            ResolveInfo resolveInfo = getLauncherActivity(packagename);
            if (resolveInfo != null && !packageNames.contains(resolveInfo.activityInfo.packageName)) {
                packageNames.add(packagename);
            }
        }
        int size = packageNames.size();
        packageNames.clear();
        return size;
    }

    @Override
    public int getCarServiceAppCount() {
        List<String> packageNames = new ArrayList<>(10);
        // Maintenance service apps share the car owner service permission with the insurance count
        // but use a different intent.
        List<ResolveInfo> resolveInfos = getCarMaintenanceServiceActivityList();
        List<ResolveInfo> finalResolveInfos = resolveInfos == null ? Collections.emptyList() : resolveInfos;
        for (ResolveInfo info : finalResolveInfos) {
            if (null != info && !packageNames.contains(info.activityInfo.packageName)
                    && ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION)) {
                packageNames.add(info.activityInfo.packageName);
            }
        }
        int size = packageNames.size();
        packageNames.clear();
        return size;
    }

    /**
     * Maps the dialer, contacts and prilavia packages to their DialtactsActivity so the phone entry
     * opens the dial pad; any other package returns the given ResolveInfo unchanged. The
     * ResolveInfo and its activityInfo must be non-null.
     */
    @Override
    public ResolveInfo getPhoneActivityByContactAcitvity(ResolveInfo ri) {
        String pkgName = ri.activityInfo.packageName;
        boolean isHuaweiDialer =
                CarDefaultAppManager.DEFAULT_CONTACTS_PACKAGE.equals(pkgName) || "com.android.contacts".equals(pkgName) || (
                        "com.huawei.prilavia".equals(pkgName));
        if (!isHuaweiDialer) {
            return ri;
        }
        Intent intent = new Intent();
        intent.setClassName(pkgName, "com.android.contacts.activities.DialtactsActivity");
        // Flags of 0 apply no extra filtering. When the explicit class is not present in the
        // package, resolveActivity returns null and the original entry is kept.
        ResolveInfo newRi = packageManager.resolveActivity(intent, 0);
        return newRi == null ? ri : newRi;
    }

    @Override
    public AppSignatures getSignatures(String pkgName) {
        try {
            // GET_SIGNING_CERTIFICATES fills signingInfo. An installed package returns here, and
            // only a NameNotFoundException falls through to the plugin lookup.
            PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
            // System apps and updated system apps
            int flags = pkgInfo.applicationInfo.flags;
            // Updated system apps have FLAG_UPDATED_SYSTEM_APP set, so they still count as system
            // apps after an update.
            boolean isSystemApp = ((flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    || ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
            // getApkContentsSigners gives the certificates that currently sign the APK contents.
            Signature[] signers = pkgInfo.signingInfo.getApkContentsSigners();
            return new AppSignatures(isSystemApp, signers);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getSignatures NameNotFoundException :" + pkgName);
        }

        try {
            // Not installed, so the package is looked up as a plugin APK on disk.
            // getPackageArchiveInfo returns null for a file it cannot parse, which leads to an
            // empty signer array. Plugin apps are always marked as non-system.
            PackageInfo pkgInfoByPlugin = packageManager.getPackageArchiveInfo(
                    PluginManager.getInstance().getPluginApkPath(pkgName),
                    PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
            Signature[] signers = (pkgInfoByPlugin != null && pkgInfoByPlugin.signingInfo != null)
                    ? pkgInfoByPlugin.signingInfo.getApkContentsSigners()
                    : new Signature[0];
            return new AppSignatures(false, signers);
        } catch (UnsupportedOperationException e) {
            DraleRiaLog.error(TAG, "getSignatures UnsupportedOperationException :" + pkgName);
        }
        // Reached only when the plugin lookup threw UnsupportedOperationException. The result
        // never carries a null signer array.
        return new AppSignatures(false, new Signature[0]);
    }

    @Override
    public String getVersionName(String packageName) {
        try {
            // Flags of 0 request only basic package info. An unknown package logs an error and
            // returns the empty string.
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            return pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getVersionName fail :" + packageName);
        }
        return "";
    }

    @Override
    public void removeOnAppsChangedCallback(OnAppsChangedCallbackCompat callback) {
        // Nothing was registered when LauncherApps is absent, so there is nothing to remove.
        if (launcherApps == null) {
            return;
        }
        AppsCallbackAdapter adapter;
        synchronized (callbackMap) {
            // The entry is removed under the lock and unregistered outside it. An unknown or
            // already removed callback yields null and is ignored.
            adapter = callbackMap.remove(callback);
        }
        if (adapter != null) {
            launcherApps.unregisterCallback(adapter);
        }
    }

    @Override
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        if (launcherApps == null) {
            return null;
        }
        // Delegates to LauncherApps for the given user; returns null when the service is
        // unavailable.
        return launcherApps.resolveActivity(intent, user);
    }

    /**
     * Each builder below only fixes an action and category pair for buildIntent. The package
     * argument decides whether a lookup is single-package or global.
     */
    private Intent carControlIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.DRALERIA_CAR_CONTROL",
                "huawei.intent.category.DRALERIA_CAR_CONTROL");
    }

    private Intent carInsuranceIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.DRALERIA_CAR_INSURANCE",
                "huawei.intent.category.DRALERIA_CAR_INSURANCE");
    }

    /**
     * The base car intent, used by getCarActivity and getCommonCarActivityList.
     */
    private Intent carIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.DRALERIA", "huawei.intent.category.DRALERIA");
    }

    private Intent carServiceIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.DRALERIA_CAR_SERVICE",
                "huawei.intent.category.DRALERIA_CAR_SERVICE");
    }

    /**
     * The COMMON intent, which feeds getCarCommonActivity and getOtherCommonCarActivityList.
     */
    private Intent carCommonIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.draleria.COMMON", "huawei.intent.category.draleria.COMMON");
    }

    private Intent carContactIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.draleria.CONTACT",
                "huawei.intent.category.draleria.CONTACT");
    }

    /**
     * The standard main and launcher pair; the media count uses it to check that a package has a
     * launchable entry.
     */
    private Intent launcherIntent(String packageName) {
        return buildIntent(packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    private Intent carMapIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.draleria.MAP", "huawei.intent.category.draleria.MAP");
    }

    private Intent carMediaIntent(String packageName) {
        return buildIntent(packageName, "huawei.intent.action.draleria.MEDIA", "huawei.intent.category.draleria.MEDIA");
    }

    /**
     * Used to find apps that declare the template media permission intent, rather than the draleria
     * media intent.
     */
    private Intent templateMediaIntent(String packageName) {
        return buildIntent(packageName,
                "com.huawei.draleria.Media.Permission", "com.huawei.draleria.category.Media.Permission");
    }

    @Override
    public ResolveInfo getCarActivity(String packageName) {
        // resolveActivity picks one best match for the intent, or null when no activity in the
        // package declares it.
        return packageManager.resolveActivity(carIntent(packageName), 0);
    }

    @Override
    public ResolveInfo getCarCommonActivity(String packageName) {
        return packageManager.resolveActivity(carCommonIntent(packageName), 0);
    }

    @Override
    public ResolveInfo getCarContactActivity(String packageName) {
        return packageManager.resolveActivity(carContactIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarContactActivityList() {
        // A null package makes the intent global, so every installed activity declaring the
        // contact action and category is listed.
        return packageManager.queryIntentActivities(carContactIntent(null), 0);
    }

    @Override
    public ResolveInfo getCarControlActivity(String packageName) {
        return packageManager.resolveActivity(carControlIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarControlActivityList() {
        // Feeds getCarControlAppCount, which deduplicates and permission-filters these entries.
        return packageManager.queryIntentActivities(carControlIntent(null), 0);
    }

    @Override
    public ResolveInfo getCarEntertainmentActivity(String packageName) {
        return packageManager.resolveActivity(entertainmentIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarEntertainmentActivityList() {
        // Entertainment matches are merged into the media count.
        return packageManager.queryIntentActivities(entertainmentIntent(null), 0);
    }

    @Override
    public ResolveInfo getCarInsuranceServiceActivity(String packageName) {
        return packageManager.resolveActivity(carInsuranceIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarInsuranceServiceActivityList() {
        return packageManager.queryIntentActivities(carInsuranceIntent(null), 0);
    }

    @Override
    public ResolveInfo getCarMaintenanceServiceActivity(String packageName) {
        return packageManager.resolveActivity(carServiceIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarMaintenanceServiceActivityList() {
        return packageManager.queryIntentActivities(carServiceIntent(null), 0);
    }

    @Override
    public ResolveInfo getCarMapActivity(String packageName) {
        return packageManager.resolveActivity(carMapIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarMapActivityList() {
        return packageManager.queryIntentActivities(carMapIntent(null), 0);
    }

    @Override
    public ResolveInfo getCarMediaActivity(String packageName) {
        return packageManager.resolveActivity(carMediaIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getCarMediaActivityList() {
        return packageManager.queryIntentActivities(carMediaIntent(null), 0);
    }

    @Override
    public List<ResolveInfo> getCommonCarActivityList() {
        // Uses the base car intent, unlike getOtherCommonCarActivityList, which queries the COMMON
        // intent.
        return packageManager.queryIntentActivities(carIntent(null), 0);
    }

    @Override
    public ResolveInfo getLauncherActivity(String packageName) {
        // Returns null when the package is not installed or has no launchable main activity.
        return packageManager.resolveActivity(launcherIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getOtherCommonCarActivityList() {
        return packageManager.queryIntentActivities(carCommonIntent(null), 0);
    }

    @Override
    public ResolveInfo getTemplateCarMediaActivity(String packageName) {
        return packageManager.resolveActivity(templateMediaIntent(packageName), 0);
    }

    @Override
    public List<ResolveInfo> getTemplateCarMediaActivityList() {
        // Lists apps declaring the template media permission intent, kept separate from the media
        // list.
        return packageManager.queryIntentActivities(templateMediaIntent(null), 0);
    }

    /**
     * Forwards package added, removed and changed events from LauncherApps to the compat callback
     * with the same arguments. Availability events are ignored. Each adapter holds exactly one
     * compat callback, which must be non-null, since every forwarding call dereferences it.
     */
    private static class AppsCallbackAdapter extends LauncherApps.Callback {
        private final OnAppsChangedCallbackCompat callback;

        AppsCallbackAdapter(OnAppsChangedCallbackCompat callback) {
            this.callback = callback;
        }

        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            callback.onPackageRemoved(packageName, user);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            callback.onPackageAdded(packageName, user);
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            callback.onPackageChanged(packageName, user);
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user,
                boolean replacing) {
            // not used
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user,
                boolean replacing) {
            // not used
        }
    }
}
