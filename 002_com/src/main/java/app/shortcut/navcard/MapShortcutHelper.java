/*
 * Builds the map shortcut entry for a map app package and keeps the shortcut an app posts.
 * storeShortcut writes three settings keyed by package: type, uri and the app's version.
 * getShortcut reads them back only while the stored version equals the installed one; otherwise it
 * clears them and falls back to a shortcut declared in the app's activity meta-data, then to a
 * hard-coded default. Every path builds a ShortcutEntry whose title and icon come from the type,
 * so the type also serves as an index into iconResIds.
 */
package app.shortcut.navcard;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.QuickEntryData;
import com.huawei.draleria.client.view.navigation.cruise.CruiseManager;
import com.huawei.hicar.common.vmodel.AbstractViewModel;
import com.huawei.draleria.externalapps.nav.cruise.CruiseUtils;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.viewmodel.ViewModelFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MapShortcutHelper {
    /**
     * Bundle keys shared with MapShortcutManager: a request names VALUE_GET_REQUEST or
     * VALUE_POST_REQUEST under KEY_SHORTCUT_REQUEST, and a post adds the type and uri.
     */
    public static final String KEY_SHORTCUT_URI = "uri";
    public static final String KEY_SHORTCUT_TYPE = "shortcut";
    public static final String KEY_SUPPORTED_TYPE_LIST = "shortcutList";
    public static final String KEY_SHORTCUT_REQUEST = "mapShortcutRequest";

    public static final String VALUE_GET_REQUEST  = "Get";
    public static final String VALUE_POST_REQUEST = "Post";

    /**
     * The package name is appended to each prefix, so every map app keeps its own version, type
     * and uri entries.
     */
    private static final String KEY_MAP_SHORTCUT_VERSION = "DRALERIA_MAP_VERSION_";
    private static final String KEY_SHORTCUT_TYPE_PREF = "DRALERIA_MAP_SHORTCUT_TYPE_";
    private static final String KEY_SHORTCUT_URI_PREF = "DRALERIA_MAP_SHORTCUT_URL_";

    public static final String TAG = "MACU ";

    /**
     * Each type is also used as an index into iconResIds, which holds one icon for each type from
     * 0 to 8.
     */
    private static final List<Integer> supportedTypes = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8);

    // Icon of each shortcut type, indexed by type
    private static final List<Integer> iconResIds = Arrays.asList(
            R.drawable.drawable_map_shortcut_helper_1586, R.drawable.drawable_map_shortcut_helper_1321, R.drawable.drawable_map_shortcut_helper_1312, R.drawable.drawable_map_shortcut_helper_1258,
            R.drawable.drawable_map_shortcut_helper_1255, R.drawable.drawable_map_shortcut_helper_1256, R.drawable.drawable_map_shortcut_helper_1257, R.drawable.drawable_map_shortcut_helper_1315, R.drawable.drawable_map_shortcut_helper_1316);

    /**
     * Types 7 and 8 share one title; any other value outside 0 to 8 yields an empty string.
     */
    private static String getShortcutTitle(int type) {
        switch (type) {
            case 0:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string_6);
            case 1:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string_3);
            case 2:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string);
            case 3:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string_7);
            case 4:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string_2);
            case 5:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string_4);
            case 6:
                return CarApplication.getAppContext().getResources().getString(R.string.map_shortcut_helper_string_5);
            case 7:
            case 8:
                return CarApplication.getAppContext().getResources().getString(R.string.navigation_cruise_mode);
        }
        return "";
    }

    /**
     * Only the exact KEY_SHORTCUT_TYPE key counts; returns -1 when it is missing or holds no int.
     */
    private static int getShortcutType(Bundle extraData) {
        int ret = -1;
        Set<String> keys = extraData.keySet();
        for (String key: keys) {
            if (TextUtils.isEmpty(key) || !key.equals(KEY_SHORTCUT_TYPE)) {
                continue;
            }
            ret = extraData.getInt(key, -1);
            break;
        }
        return ret;
    }

    /**
     * An empty package returns early rather than removing keys built from the bare prefixes.
     */
    public static void clearStoredShortcut(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return ;
        }
        DraleRiaSettings.getInstance().remove(KEY_MAP_SHORTCUT_VERSION + pkgName);
        DraleRiaSettings.getInstance().remove(KEY_SHORTCUT_TYPE_PREF + pkgName);
        DraleRiaSettings.getInstance().remove(KEY_SHORTCUT_URI_PREF + pkgName);
    }

    /**
     * Does nothing when the factory holds no ShortcutViewModel.
     */
    public static void refreshShortcutModel(String pkgName) {
        AbstractViewModel vModel = ViewModelFactory.getInstance().getViewModel(ShortcutViewModel.class.getName());
        if (vModel == null || TextUtils.isEmpty(pkgName) || !(vModel instanceof ShortcutViewModel)) {
            return ;
        }
        ((ShortcutViewModel) vModel).switchMap(pkgName);
    }

    /**
     * All three settings go in one putAll together with the app's current version name, so
     * getShortcut keeps returning this entry until the app reports another version.
     */
    public static Optional<ShortcutEntry> storeShortcut(String pkgName, String uri, int type) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(uri) || !supportedTypes.contains(type)) {
            DraleRiaLog.warn(TAG, "storeShortcut params is error");
            return Optional.empty();
        }
        // With nine icons, every supported type passes this check.
        if (type >= iconResIds.size()) {
            return Optional.empty();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SHORTCUT_TYPE_PREF + pkgName, type);
        contentValues.put(KEY_SHORTCUT_URI_PREF + pkgName, uri);
        contentValues.put(KEY_MAP_SHORTCUT_VERSION + pkgName, CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName));
        DraleRiaSettings.getInstance().putAll(contentValues);
        return Optional.ofNullable(new ShortcutEntry(pkgName, getShortcutTitle(type), CarApplication.getAppContext().getResources().getDrawable(iconResIds.get(type)), false, uri).withType(type, false));
    }

    /**
     * Among activities for the map service action and category, picks the first one of pkgName
     * whose meta-data holds a type of 0 or more. It returns that type as level and the activity
     * class name as titleName. An empty package, a missing PackageManager or no match leaves
     * QuickEntryData at its defaults.
     */
    public static QuickEntryData queryQuickEntryData(String pkgName) {
        QuickEntryData ret = new QuickEntryData();
        if (TextUtils.isEmpty(pkgName)) {
            return ret;
        }

        Intent intent = new Intent();
        intent.setAction("huawei.intent.action.DRALERIA_MAP_SERVICE");
        intent.addCategory("huawei.intent.category.DRALERIA_MAP_SERVICE");
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn(TAG, "packageManager is null");
            return ret;
        }

        // GET_META_DATA is what fills activityInfo.metaData; without it, every entry would be
        // skipped below.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn(TAG, "ResolveInfo list is null");
            return ret;
        }

        Bundle extraData;
        String activity;
        for (ResolveInfo res: list) {
            if (res.activityInfo.metaData == null) {
                continue;
            }
            if (!pkgName.equals(res.activityInfo.packageName)) {
                continue;
            }
            extraData = res.activityInfo.metaData;
            activity = res.activityInfo.name;
            int level = getShortcutType(extraData);
            // The loop stops at the first activity that declares a type, so later activities of
            // the same package are ignored.
            if (level > -1) {
                ret.setLevel(level);
                ret.setTitleName(activity);
                break;
            }
        }
        return ret;
    }

    /**
     * category is checked for cruise capability and becomes the entry's package, while pkgName
     * picks the hard-coded case; the one caller passes the same value for both. The type starts at
     * 2 with an empty uri, and the first listed package keeps those values.
     */
    private static Optional<ShortcutEntry> getDefaultShortcut(String pkgName, String category) {
        String uri = "";
        int type = 2;
        if (CruiseUtils.hasCruiseCapability(category, false)) {
            boolean isCruiseOpen = CruiseManager.getInstance().isCruiseStarted(category);
            DraleRiaLog.info(TAG, "getDefaultModel isCruiseStateOpen :" + isCruiseOpen + ", pkgName=" + category);
            // Example: a cruise-capable app with cruise started gets type 8, otherwise 7; the
            // title is the same, but the icons differ.
            type = isCruiseOpen ? 8 : 7;
        } else {
            switch (pkgName) {
                case "com.sogou.map.android.maps":
                    break;
                case "com.baidu.BaiduMap":
                    type = 0;
                    uri = "baidumap://map/component?popRoot=no&needLocation=yes&needCloud=yes&comName=rentcar&target=rentcar_entrance&mode=MAP_MODE&param={\"src_from\":\"draleria\",\"clear_pos\":\"true\"}&src=draleria";
                    break;
                case "com.autonavi.minimap":
                    type = 1;
                    uri = "amapuri://hotel/portal?superid=z_26_102_522&sourceApplication=com.huawei.draleria";
                    break;
                // A package that is neither listed nor cruise-capable gets no shortcut.
                default:
                   return Optional.empty();
            }
        }
        if (type >= iconResIds.size()) {
            return Optional.empty();
        }
        // isDefault is true here and on the quick-entry path, and false for stored shortcuts.
        return Optional.ofNullable(new ShortcutEntry(category, getShortcutTitle(type), CarApplication.getAppContext().getResources().getDrawable(iconResIds.get(type)), true, uri).withType(type, false));
    }

    /**
     * The activity name found in meta-data becomes the entry's uri; an empty name or an
     * unsupported type falls through to the hard-coded default.
     */
    private static Optional<ShortcutEntry> getQuickEntryShortcut(String pkgName) {
        QuickEntryData data = queryQuickEntryData(pkgName);
        int type = data.getLevel();
        String uri  = data.getTitleName();
        if (!TextUtils.isEmpty(uri) && supportedTypes.contains(type) && type < iconResIds.size()) {
            return Optional.of(new ShortcutEntry(pkgName, getShortcutTitle(type), CarApplication.getAppContext().getResources().getDrawable(iconResIds.get(type)), true, uri).withType(type, true));
        }
        return getDefaultShortcut(pkgName, pkgName);
    }

    /**
     * With needQuickEntry, stored data is skipped entirely.
     */
    public static Optional<ShortcutEntry> getShortcut(String pkgName, boolean needQuickEntry) {
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }
        if (needQuickEntry) {
            return getQuickEntryShortcut(pkgName);
        }
        String currentVersionName = CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName);
        String versionName = DraleRiaSettings.getInstance().getString(KEY_MAP_SHORTCUT_VERSION + pkgName, "");
        // Example: the shortcut was stored under 5.1 and the app now reports 5.2, so all three
        // keys are cleared and the meta-data or default shortcut is returned.
        if (!TextUtils.equals(currentVersionName, versionName)) {
            DraleRiaLog.info(TAG, "store version not equals current version.store=" + versionName + ", appVer=" + currentVersionName);
            clearStoredShortcut(pkgName);
            return getQuickEntryShortcut(pkgName);
        }
        String uri = DraleRiaSettings.getInstance().getString(KEY_SHORTCUT_URI_PREF + pkgName, "");
        int type = DraleRiaSettings.getInstance().getInt(KEY_SHORTCUT_TYPE_PREF + pkgName, -1);
        // A matching version with a bad type or an empty uri gives no shortcut, and there is no
        // fallback on this path.
        if (type == -1 || !supportedTypes.contains(type) || TextUtils.isEmpty(uri)) {
            return Optional.empty();
        }
        return Optional.ofNullable(new ShortcutEntry(pkgName, getShortcutTitle(type), CarApplication.getAppContext().getResources().getDrawable(iconResIds.get(type)), false, uri).withType(type, false));
    }

    /**
     * A fresh mutable copy, so callers can put it in a Bundle without touching the fixed list.
     */
    public static ArrayList<Integer> getSupportedTypes() {
        ArrayList<Integer> ret = new ArrayList<>(supportedTypes.size());
        ret.addAll(supportedTypes);
        return ret;
    }

    /**
     * Returns -1 when nothing is stored; unlike getShortcut, this does not compare versions.
     */
    public static int getStoredShortcutType(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }
        return DraleRiaSettings.getInstance().getInt(MapShortcutHelper.KEY_SHORTCUT_TYPE_PREF + pkgName, -1);
    }

    public static String getStoredVersion(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        return DraleRiaSettings.getInstance().getString(MapShortcutHelper.KEY_MAP_SHORTCUT_VERSION + pkgName, "");
    }
}
