package unnamed;

import android.content.Context;
import android.content.pm.ShortcutManager;

import java.util.Collections;

import app.util3.DraleRiaLog;

/**
 * 启用或停用桌面快捷方式
 *
 */
public class ShortcutHelper {
    private static final String TAG = "ShortcutHelper ";

    private ShortcutHelper() {
    }

    /**
     * 启用或停用快捷方式
     *
     * @param context 上下文
     * @param isEnabled true启用，false停用
     * @param shortcutId 快捷方式id
     */
    public static void updateShortcut(Context context, boolean isEnabled, String shortcutId) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            DraleRiaLog.warn(TAG, "updateShortcut no ShortcutManager");
            return;
        }
        try {
            if (isEnabled) {
                shortcutManager.enableShortcuts(Collections.singletonList(shortcutId));
            } else {
                shortcutManager.disableShortcuts(Collections.singletonList(shortcutId));
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            DraleRiaLog.error(TAG, "updateShortcut failed: " + e.getClass().getSimpleName());
        }
    }
}
