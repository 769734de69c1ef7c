/*
 * Supplies the Settings app's icon and name and a default title resource id for display. The icon
 * is looked up through the package manager by package name, and any lookup that cannot produce one
 * falls back to the car settings `ic_settings` drawable. The name and title come from the car
 * settings string resources.
 */
package app.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 设置类资源获取，包含图标和名称
 *
 */
public class SettingResourcesHelper {

    /**
     * Starts from the default icon, so an empty name, a null package manager, a null application
     * info or a `NameNotFoundException` all return `ic_settings`. Only a found package replaces it
     * with that package's own icon. The default is built before the lookup, so `getDefaultIcon`
     * runs on every call, even when the lookup succeeds.
     */
    private static Drawable getAppIcon(String name) {
        Drawable ret = getDefaultIcon();
        if (TextUtils.isEmpty(name)) {
            return ret;
        }
        try {
            PackageManager pckManager = CarApplication.getAppContext().getPackageManager();
            if (pckManager == null) {
                return ret;
            }
            // Flags 0 asks for the basic application info with no extra metadata, which is enough
            // for `loadIcon`.
            ApplicationInfo applicationInfo = pckManager.getApplicationInfo(name, 0);
            if (applicationInfo == null) {
                return ret;
            }
            ret = applicationInfo.loadIcon(pckManager);
        } catch (PackageManager.NameNotFoundException exception) {
            DraleRiaLog.w("SettingResourcesUtil ", "getAppIcon not found name");
        }
        return ret;
    }

    // 默认的设置图标
    private static Drawable getDefaultIcon() {
        // Prefers the car display context when one is present and falls back to the application
        // context. The drawable is therefore resolved against the display's resources whenever
        // possible.
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        Context context;
        if (!contextOptional.isPresent()) {
            DraleRiaLog.w("SettingResourcesUtil ", "context is null");
            context = CarApplication.getAppContext();
        } else {
            context = contextOptional.get();
        }

        return context.getResources().getDrawable(com.android.car.settings.R.drawable.ic_settings);
    }

    /**
     * 获取设置图标
     *
     * @return Drawable
     */
    public static Drawable getSettingsAppIcon() {
        // The package name is fixed, so this is the only caller that passes a non-empty name to
        // `getAppIcon`.
        return getAppIcon("com.android.settings");
    }

    /**
     * 设置应用名
     *
     * @return string
     */
    public static String getSettingsAppName() {
        return CarApplication.getAppContext().getResources().getString(
                com.android.car.settings.R.string.app_name);
    }

    /**
     * 获取默认标题
     *
     * @return string id
     */
    public static int getDefaultTitleResId() {
        // Returns the resource id rather than the string, so the caller resolves it with whatever
        // context it has.
        return com.android.car.settings.R.string.settings_label;
    }
}
