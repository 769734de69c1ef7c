/*
 * Manages a single pinned home-screen shortcut, identified by SHORTCUT_ID, that opens the manager
 * activity alias; it also opens the add-app screen. addShortcut asks the launcher to pin the
 * shortcut, either on demand or automatically, and records a successful automatic request in
 * settings so later automatic calls skip it. checkVersionAndUpdate compares the installed package
 * version with the one stored after the last check and, when they differ, refreshes the pinned
 * shortcut through updateShortcut. The add and update paths fetch ShortcutManager anew and build
 * ShortcutInfo via getDraleRiaShortcutInfo, so a failure in either step ends the call with a log
 * entry rather than an exception.
 */
package app.shortcut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import androidx.annotation.StringRes;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.mobile.split.icon.view.AddAppActivity;

import app.mobile.SettingsHelper;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 快捷工具类
 *
 */
public class ShortcutUtils {
    private static final String TAG = "ShortCutUtils ";

    /**
     * Settings flag set after a successful automatic pin request.
     */
    private static final String ADD_SHORTCUT_AUTOMATIC = "ADD_SHORTCUT_AUTOMATIC";

    /**
     * Settings key holding the package version code seen at the last version check.
     */
    private static final String SHORTCUT_VERSION_CODE = "last_version_code_for_shortcut";

    private static final String PACKAGE_NAME = "com.huawei.draleria";

    private static final String SHORTCUT_ACTION = "com.huawei.draleria.action.shortcut";

    private static final String MANAGER_ACTIVITY_ALIAS_NAME = "com.huawei.draleria.mobile.ManagerActivityAlias";

    /**
     * The same ID is used to build, find and update the shortcut, so an update changes the pinned
     * shortcut rather than adding another.
     */
    private static final String SHORTCUT_ID = "DraleRia_shortcut";

    public static void addShortcut(Context context, boolean useAuto) {
        // Automatic calls stop if the shortcut is already pinned or an earlier automatic request
        // succeeded; manual calls (useAuto false) always go on to the request.
        if (useAuto && (isShortcutExist(context) || isAutoAddEnabled())) {
            return;
        }
        Optional<ShortcutManager> optionalShortcutManager = getShortcutManager(context);
        ShortcutManager shortcutManager = optionalShortcutManager.orElse(null);
        if (shortcutManager == null) {
            DraleRiaLog.warn(TAG, "addShortcut : Can not get ShortcutManager");
            return;
        }
        if (!shortcutManager.isRequestPinShortcutSupported()) {
            DraleRiaLog.warn(TAG, "addShortcut : not support");
            return;
        }
        Optional<ShortcutInfo> optionalShortcutInfo = getDraleRiaShortcutInfo(context);
        ShortcutInfo shortcutInfo = optionalShortcutInfo.orElse(null);
        if (shortcutInfo == null) {
            DraleRiaLog.warn(TAG, "addShortcut : shortcutInfo is null");
            return;
        }
        try {
            // The callback is null, so no result intent comes back, and a true result only means
            // the request was accepted.
            boolean isRequestPinShortcutSuccess = shortcutManager.requestPinShortcut(shortcutInfo, null);
            DraleRiaLog.debug(TAG, "create shortcuts success = " + isRequestPinShortcutSuccess);
            // Only automatic requests write the flag, so a manual add leaves it untouched.
            if (useAuto && isRequestPinShortcutSuccess) {
                DraleRiaSettings.getInstance().putBoolean(ADD_SHORTCUT_AUTOMATIC, true);
            }
        } catch (IllegalArgumentException | IllegalStateException exception) {
            DraleRiaLog.error(TAG, "create shortcuts catch exception ");
        }
    }

    /**
     * 检查应用版本是否更新
     *
     */
    public static void checkVersionAndUpdate(Context context) {
        if (context == null) {
            return;
        }
        // The stored code defaults to 0. Example: stored 0 and installed 120 run updateShortcut
        // and store 120; the next call with 120 installed returns early.
        long lastVersionCode = SettingsHelper.getLong(SHORTCUT_VERSION_CODE, 0L);
        long pkgVersionCode = CommonUtil.getPkgVersionCode(CarApplication.getInstance().getPackageManager(),
                                                            PACKAGE_NAME);
        if (pkgVersionCode == lastVersionCode) {
            return;
        }
        // The new code is stored even if updateShortcut found no pinned shortcut or failed, so
        // each version gets at most one update attempt.
        updateShortcut(context);
        SettingsHelper.putLong(SHORTCUT_VERSION_CODE, pkgVersionCode);
    }

    private static Optional<ShortcutInfo> getDraleRiaShortcutInfo(Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "The context is null");
            return Optional.empty();
        }
        DraleRiaLog.debug(TAG, "getDraleRiaShortcutInfo");
        // The intent targets the manager activity alias with the shortcut action, and the same
        // component is set as the shortcut's owning activity.
        Intent intent = new Intent();
        intent.setAction(SHORTCUT_ACTION);
        ComponentName component = new ComponentName(context, MANAGER_ACTIVITY_ALIAS_NAME);
        intent.setComponent(component);
        // The icon comes from desktop_icon_draleria and the label from shortcut_utils_string;
        // updateShortcut rebuilds both, which is how a changed label reaches the pinned shortcut.
        Icon shortcutIcon = Icon.createWithResource(context, R.drawable.desktop_icon_draleria);
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, SHORTCUT_ID)
                .setShortLabel(context.getResources().getString(R.string.shortcut_utils_string)).setIcon(shortcutIcon)
                .setActivity(component).setIntent(intent).build();
        return Optional.ofNullable(shortcutInfo);
    }

    private static Optional<ShortcutManager> getShortcutManager(Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "The context is null");
            return Optional.empty();
        }
        Object systemService = context.getSystemService(Context.SHORTCUT_SERVICE);
        // instanceof also rejects a null service, so a missing shortcut service yields an empty
        // Optional.
        if (!(systemService instanceof ShortcutManager)) {
            DraleRiaLog.warn(TAG, "Can not get ShortcutManager");
            return Optional.empty();
        }
        return Optional.ofNullable((ShortcutManager) systemService);
    }

    private static boolean isAutoAddEnabled() {
        // Defaults to false when the flag has never been written.
        return DraleRiaSettings.getInstance().getBoolean(ADD_SHORTCUT_AUTOMATIC, false);
    }

    public static boolean isShortcutExist(Context context) {
        DraleRiaLog.debug(TAG, "isShortCutsExist ");
        Optional<ShortcutManager> optionalShortcutManager = getShortcutManager(context);
        ShortcutManager shortcutManager = optionalShortcutManager.orElse(null);
        if (shortcutManager == null) {
            return false;
        }
        List<ShortcutInfo> pinnedShortcutList = null;
        try {
            // An IllegalStateException while listing pinned shortcuts is treated as not pinned.
            pinnedShortcutList = shortcutManager.getPinnedShortcuts();
        } catch (IllegalStateException exception) {
            DraleRiaLog.error(TAG, "find exist id catch error");
            return false;
        }
        for (ShortcutInfo shortcutInfo : pinnedShortcutList) {
            // Null entries are skipped, and a match on SHORTCUT_ID is enough to count as present.
            if (shortcutInfo != null && SHORTCUT_ID.equals(shortcutInfo.getId())) {
                DraleRiaLog.debug(TAG, "find exist id = " + shortcutInfo.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * 更新快捷方式中的名称
     *
     */
    public static void updateShortcut(Context context) {
        // Only an already pinned shortcut is updated; updateShortcuts changes existing shortcuts
        // with the same ID and does not pin new ones.
        if (!isShortcutExist(context)) {
            return;
        }
        Optional<ShortcutManager> optionalShortcutManager = getShortcutManager(context);
        ShortcutManager shortcutManager = optionalShortcutManager.orElse(null);
        if (shortcutManager == null) {
            DraleRiaLog.warn(TAG, "updateShortcut : Can not get ShortcutManager");
            return;
        }
        if (!shortcutManager.isRequestPinShortcutSupported()) {
            DraleRiaLog.warn(TAG, "updateShortcut : not support");
            return;
        }
        Optional<ShortcutInfo> optionalShortcutInfo = getDraleRiaShortcutInfo(context);
        ShortcutInfo shortcutInfo = optionalShortcutInfo.orElse(null);
        if (shortcutInfo == null) {
            DraleRiaLog.warn(TAG, "updateShortcut : shortcutInfo is null");
            return;
        }
        try {
            boolean isUpdateShortcutSuccess = shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
            DraleRiaLog.debug(TAG, "create shortcuts success = " + isUpdateShortcutSuccess);
        } catch (IllegalArgumentException | IllegalStateException exception) {
            DraleRiaLog.error(TAG, "create shortcuts catch exception ");
        }
    }

    /**
     * 打开添加应用页面
     *
     * @param activity 发起页面
     * @param isNewTask 是否在新任务中打开
     */
    public static void startAddApp(Activity activity, boolean isNewTask) {
        if (activity == null) {
            DraleRiaLog.warn(TAG, "startAddApp: activity is null");
            return;
        }
        Intent intent = new Intent(activity, AddAppActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added only when the caller asks for a new task.
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ComponentUtils2.startActivitySafely(activity, intent);
    }

    /**
     * 获取字符串资源ID
     *
     */
    public static @StringRes int getShortcutLabelResId() {
        return R.string.draleria_shortcut_label;
    }
}
