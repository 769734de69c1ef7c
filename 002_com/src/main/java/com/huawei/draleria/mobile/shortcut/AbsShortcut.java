/*
 * Pins and updates one launcher shortcut, with each subclass supplying its id, its ShortcutInfo, a
 * log tag and a preference key. addShortcut asks the ShortcutManager to pin the shortcut. For
 * automatic requests it also stores a boolean under that key, so the automatic pin is not asked
 * for again after the manager has accepted one. updateShortcut pushes the current ShortcutInfo to
 * the published shortcut. Both methods do nothing when getShortcutInfo returns empty.
 */
package com.huawei.draleria.mobile.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import app.util3.DraleRiaLog;
import com.huawei.draleria.base.util.SharedPrefsManager;

import java.util.List;
import java.util.Optional;

public abstract class AbsShortcut {
    /**
     * 获取快捷方式标识
     *
     * @return 标识
     */
    protected abstract String getShortcutId();

    /**
     * 获取快捷方式信息
     *
     * @param context applicationContext
     * @return 快捷方式信息
     */
    protected abstract Optional<ShortcutInfo> getShortcutInfo(Context context);

    /**
     * 获取自动添加本地保存的key
     *
     * @return key
     */
    protected abstract String getAutoSaveKey();

    /**
     * 获取日志TAG
     *
     * @return TAG
     */
    protected abstract String getTag();

    /**
     * Reads the auto-add flag under getAutoSaveKey, defaulting to false when nothing has been
     * stored yet.
     */
    private boolean isAutoAddedBefore() {
        return SharedPrefsManager.getInstance().getBoolean(getAutoSaveKey(), false);
    }

    private void setAutoAddSuccess() {
        SharedPrefsManager.getInstance().putBoolean(getAutoSaveKey(), true);
    }

    /**
     * 添加快捷方式
     *
     * @param context applicationContext
     * @param manager ShortcutManager
     * @param isAutoAdd is auto add
     */
    public void addShortcut(Context context, ShortcutManager manager, boolean isAutoAdd) {
        if (context == null || manager == null) {
            DraleRiaLog.warn(getTag(), "addShortcut input is invalid");
            return;
        }
        // Only automatic adds are gated here: they stop when the shortcut is already pinned or an
        // earlier automatic request succeeded. A user-triggered add (isAutoAdd false) goes
        // straight on to the pin request.
        if (isAutoAdd && (ShortcutHelper.isShortcutPinned(context, getShortcutId()) || isAutoAddedBefore())) {
            return;
        }
        getShortcutInfo(context).ifPresent(shortcutInfo -> {
            try {
                // With a null callback no result comes back when the user confirms, and isSuccess
                // only tells whether the request was handed to the launcher, not whether the
                // shortcut ended up pinned.
                boolean isSuccess = manager.requestPinShortcut(shortcutInfo, null);
                DraleRiaLog.info(getTag(), "addShortcut success = " + isSuccess + ", isAutoAdd=" + isAutoAdd);
                // The flag is written only on success, so a rejected or throwing automatic request
                // can be tried again on a later call.
                if (isAutoAdd && isSuccess) {
                    setAutoAddSuccess();
                }
            } catch (IllegalArgumentException | IllegalStateException exception) {
                DraleRiaLog.error(getTag(), "addShortcut error + " + exception.getMessage());
            }
        });
    }

    /**
     * 更新快捷方式
     *
     * @param context applicationContext
     * @param manager ShortcutManager
     */
    public void updateShortcut(Context context, ShortcutManager manager) {
        if (context == null || manager == null) {
            DraleRiaLog.warn(getTag(), "updateShortcut input is invalid");
            return;
        }
        getShortcutInfo(context).ifPresent(shortcutInfo -> {
            try {
                // updateShortcuts takes a list, so the single ShortcutInfo is first turned into
                // list form through CaasProviderHelper.
                List<ShortcutInfo> caasInfoList = CaasProviderHelper.toShortcutList(shortcutInfo);
                boolean isSuccess = manager.updateShortcuts(caasInfoList);
                DraleRiaLog.info(getTag(), "updateShortcut result = " + isSuccess);
            } catch (IllegalArgumentException | IllegalStateException exception) {
                DraleRiaLog.error(getTag(), "updateShortcut error + " + exception.getMessage());
            }
        });
    }
}
