/*
 * Decides which app entries may be offered for split screen, using multi-window control lists that
 * the system returns in a Bundle. Each of the three private readers reflectively invokes the same
 * control-list method and reads one key constant on ActivityManagerEx, then takes that key's
 * string list from the Bundle. Any reflection failure yields an empty Optional.
 * getDraleRiaWhiteList is the entry point. It needs all three lists, removes free-form-only
 * packages from the white list, drops blocked entries and keeps only white-listed ones.
 */
package com.huawei.draleria.mobile.split.icon;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;

import app.touchstate.AppListConfig;

import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import com.huawei.hicar.common.CommonUtil;

public class MultiWindowListHelper {
    private static Optional<ArrayList<String>> getFloatOnlyList() {
        try {
            // The control lists are read from a hidden API through reflection
            Object controlLists = ActivityManagerEx.class.getDeclaredMethod("getHwMultiWindowAppControlLists")
                    .invoke(ActivityManagerEx.class);
            // Anything other than a Bundle, including a null result, means no list.
            if (!(controlLists instanceof Bundle)) {
                return Optional.empty();
            }
            Bundle bundle = (Bundle) controlLists;
            String key = String.valueOf(ActivityManagerEx.class.getField("HW_MUTILWINDOW_WHITELIST_APP_FREEFORM_ONLY")
                    .get(ActivityManagerEx.class));
            if (TextUtils.isEmpty(key)) {
                return Optional.empty();
            }
            ArrayList<String> floatOnlyList = getStringArrayList(bundle, key);
            DraleRiaLog.info("DraleRiaMultipleWindowsHelper ", "getFloatOnlyList end . sFloatOnlyWhiteList : " + floatOnlyList);
            // ofNullable is needed because the Bundle lookup yields null when the key has no list.
            // getStringArrayList supplies an empty list only when the Bundle itself is null.
            return Optional.ofNullable(floatOnlyList);
        } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | ArrayIndexOutOfBoundsException unused) {
            DraleRiaLog.error("DraleRiaMultipleWindowsHelper ", "no method or field");
            return Optional.empty();
        }
    }

    private static Optional<ArrayList<String>> getBlockList() {
        try {
            DraleRiaLog.info("DraleRiaMultipleWindowsHelper ", "getMultipleWindowBlockList begin");
            Object controlLists = ActivityManagerEx.class.getDeclaredMethod("getHwMultiWindowAppControlLists")
                    .invoke(ActivityManagerEx.class);
            if (!(controlLists instanceof Bundle)) {
                return Optional.empty();
            }
            Bundle bundle = (Bundle) controlLists;
            String key = String.valueOf(ActivityManagerEx.class.getField("HW_MUTILWINDOW_BLACKLIST_APP")
                    .get(ActivityManagerEx.class));
            if (TextUtils.isEmpty(key)) {
                return Optional.empty();
            }
            ArrayList<String> blockList = getStringArrayList(bundle, key);
            // The two fixed packages are added only when the Bundle held a block list. With no
            // list they are not blocked by this step.
            if (blockList != null) {
                blockList.add("com.huawei.security2");
                blockList.add("com.android.settings");
            }
            DraleRiaLog.info("DraleRiaMultipleWindowsHelper ", "getMultipleWindowWhiteList end " + blockList);
            return Optional.ofNullable(blockList);
        } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | ArrayIndexOutOfBoundsException unused) {
            DraleRiaLog.error("DraleRiaMultipleWindowsHelper ", "no method or field");
            return Optional.empty();
        }
    }

    /**
     * Compares with TextUtils.equals, so a null package name matches only a null list entry.
     */
    private static boolean isNotInList(List<String> list, AppListConfig.AppEntry appEntry) {
        return list.stream().noneMatch(packageName -> isPackageNameEqual(appEntry, packageName));
    }

    private static List<AppListConfig.AppEntry> retainWhiteListApps(List<AppListConfig.AppEntry> appEntries, List<String> whiteList) {
        return appEntries.stream().filter(appEntry -> isInList(whiteList, appEntry)).collect(Collectors.toList());
    }

    private static List<AppListConfig.AppEntry> removeBlockListApps(List<AppListConfig.AppEntry> appEntries, List<String> blockList) {
        return appEntries.stream().filter(appEntry -> isNotInList(blockList, appEntry)).collect(Collectors.toList());
    }

    private static Optional<ArrayList<String>> getWhiteList() {
        try {
            DraleRiaLog.info("DraleRiaMultipleWindowsHelper ", "getMultipleWindowWhiteList begin");
            Object controlLists = ActivityManagerEx.class.getDeclaredMethod("getHwMultiWindowAppControlLists")
                    .invoke(ActivityManagerEx.class);
            if (!(controlLists instanceof Bundle)) {
                return Optional.empty();
            }
            Bundle bundle = (Bundle) controlLists;
            String key = String.valueOf(ActivityManagerEx.class.getField("HW_MUTILWINDOW_WHITELIST_APP")
                    .get(ActivityManagerEx.class));
            if (TextUtils.isEmpty(key)) {
                return Optional.empty();
            }
            ArrayList<String> whiteList = getStringArrayList(bundle, key);
            DraleRiaLog.info("DraleRiaMultipleWindowsHelper ", "getMultipleWindowWhiteList end " + whiteList);
            return Optional.ofNullable(whiteList);
        } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException | ArrayIndexOutOfBoundsException unused) {
            DraleRiaLog.error("DraleRiaMultipleWindowsHelper ", " getMultipleWindowWhiteList no method or field");
            return Optional.empty();
        }
    }

    /**
     * Example: white list {a, b, c}, free-form-only {b}, block list {c}, entries a, b, c, d. The
     * white list becomes {a, c}, unblocking leaves a, b, d, and retaining leaves a.
     */
    public static List<AppListConfig.AppEntry> getDraleRiaWhiteList(List<AppListConfig.AppEntry> appEntries) {
        ArrayList draleRiaWhiteList = new ArrayList(10);
        if (CommonUtil.isCollectionEmpty(appEntries)) {
            return draleRiaWhiteList;
        }
        Optional<ArrayList<String>> whiteList = getWhiteList();
        Optional<ArrayList<String>> floatOnlyList = getFloatOnlyList();
        Optional<ArrayList<String>> blockList = getBlockList();
        // If any of the three lists is missing, nothing is added and an empty list is returned.
        if (whiteList.isPresent() && floatOnlyList.isPresent() && blockList.isPresent()) {
            // This changes the list that getWhiteList returned, before it is used for matching.
            whiteList.get().removeAll(floatOnlyList.get());
            List<AppListConfig.AppEntry> unblockedList = removeBlockListApps(appEntries, blockList.get());
            List<AppListConfig.AppEntry> splitScreenList = retainWhiteListApps(unblockedList, whiteList.get());
            draleRiaWhiteList.addAll(splitScreenList);
            DraleRiaLog.info("DraleRiaMultipleWindowsHelper ", "blocklist size : " + unblockedList.size() + "splitScreenList size : " + splitScreenList.size() + "draleRiaWhiteList size: " + draleRiaWhiteList.size());
        }
        return draleRiaWhiteList;
    }

    /**
     * Reading a Bundle value can fail while its contents are unparcelled. Every exception is
     * caught and logged, and the list returned is then the initial empty one.
     */
    private static ArrayList<String> getStringArrayList(Bundle bundle, String key) {
        ArrayList<String> stringList = new ArrayList<>();
        if (bundle == null) {
            DraleRiaLog.warn("DraleRiaMultipleWindowsHelper ", "getStringArrayList. bundle is null.");
            return stringList;
        }
        try {
            stringList = bundle.getStringArrayList(key);
        } catch (ArrayIndexOutOfBoundsException unused) {
            DraleRiaLog.error("DraleRiaMultipleWindowsHelper ", "getStringArrayList. Array index out of boundary.");
        } catch (IndexOutOfBoundsException unused2) {
            DraleRiaLog.error("DraleRiaMultipleWindowsHelper ", "getStringArrayList. Index out of boundary.");
        } catch (Exception unused3) {
            DraleRiaLog.error("DraleRiaMultipleWindowsHelper ", "getStringArrayList. Failed.");
        }
        return stringList;
    }

    private static boolean isPackageNameEqual(AppListConfig.AppEntry appEntry, String packageName) {
        return TextUtils.equals(appEntry.getPackageName(), packageName);
    }

    /**
     * Uses List.contains, which, like isPackageNameEqual, matches by equality of the package name
     * strings.
     */
    private static boolean isInList(List<String> list, AppListConfig.AppEntry appEntry) {
        return list.contains(appEntry.getPackageName());
    }
}
