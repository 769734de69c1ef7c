/*
 * Stores one int per app package name in a private preferences file and deletes entries whose
 * package is no longer installed. As a launcher model callback, it receives the full app list and
 * removes every key missing from it, and it also receives removed apps and deletes their keys. A
 * single lazily created instance opens the preferences file once, in its constructor.
 */
package drivingmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.huawei.hicar.common.CommonUtil;

/**
 * 按应用包名保存的整型配置，应用卸载后同步删除
 */
public class DrivingModePreferenceMgr implements LauncherModel.Callbacks {
    private static final String TAG = "DrivingModePreferenceMgr ";

    private static DrivingModePreferenceMgr instance;

    private SharedPreferences preferences = null;

    /**
     * 获取单例
     *
     * @return 实例
     */
    public static synchronized DrivingModePreferenceMgr getInstance() {
        // getInstance is synchronized so concurrent callers can't create two instances; the first
        // call needs the application context to be available.
        if (instance == null) {
            instance = new DrivingModePreferenceMgr();
        }
        return instance;
    }

    private DrivingModePreferenceMgr() {
        preferences = CarApplication.getAppContext().getSharedPreferences(
                "ACCEPT_PARKING_ITEM", Context.MODE_PRIVATE);
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit writes synchronously and blocks the caller, unlike the background apply used by
        // putInt.
        editor.commit();
    }

    /**
     * 获取所有key
     *
     * @return key set
     */
    public Set<String> getAllKeys() {
        return preferences.getAll().keySet();
    }

    @Override
    public void bindAllApplications(List<AppInfo> apps) {
        // A null or empty list returns before pruning, so an empty app list never wipes the stored
        // values.
        if (CommonUtil.isCollectionEmpty(apps)) {
            DraleRiaLog.warn(TAG, "bindAllApplications, no apps!");
            return;
        }

        Set<String> pkgNames = new HashSet<>(apps.size());
        for (AppInfo info : apps) {
            if (info == null) {
                continue;
            }

            pkgNames.add(info.getPackageName());
        }

        // 删除preference中该应用的记录
        for (String pkgName : getAllKeys()) {
            if (!pkgNames.contains(pkgName)) {
                getInstance().remove(pkgName);
            }
        }
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> apps) {
        if (CommonUtil.isCollectionEmpty(apps)) {
            DraleRiaLog.warn(TAG, "bindAppInfosRemoved, no apps!");
            return;
        }

        for (AppInfo info : apps) {
            if (info == null) {
                continue;
            }

            remove(info.getPackageName());
        }
    }

    public int getInt(String key, int defValue) {
        // An empty or null key returns the default without reading the preferences file.
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }

        return preferences.getInt(key, defValue);
    }

    /**
     * 设置整型的值
     *
     * @param key   键值
     * @param value 设置的值
     */
    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 删除
     *
     * @param key 键
     */
    public void remove(String key) {
        // An empty or null key is ignored, so nothing is written.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
