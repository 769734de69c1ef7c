/*
 * Static helpers for choosing a navigation app: opening an app's detail page in the app market,
 * storing and reading the default navigation package in app settings, and checking navigation type
 * text. Setting a default also clears the stored map shortcut for that package.
 */
package app.navigation;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.NavigationType;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.shortcut.navcard.MapShortcutHelper;

/**
 * 导航工具类
 */
public class NavigationUtils {

    public static void openAppDetail(String packageName) {
        // An empty or null package name returns without starting anything.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
        intent.putExtra("APP_PACKAGENAME", packageName);
        intent.setPackage("com.huawei.appmarket");
        // The activity is started from the application context, which has no task of its own, so
        // it needs a new task, here also cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    public static void setDefaultNavigationPackage(String packageName) {
        DraleRiaLog.d("NavigationUtils ", "setMobileDefaultNavigation packageName:" + packageName);
        DraleRiaSettings.getInstance().putString("default_navigation_package_name", packageName);
        MapShortcutHelper.clearStoredShortcut(packageName);
    }

    public static String getDefaultNavigationPackage() {
        // Returns an empty string when no default has been stored.
        return DraleRiaSettings.getInstance().getString("default_navigation_package_name", "");
    }

    public static boolean isValidNavigationType(String type) {
        // True only when NavigationType.fromText recognizes the text; unrecognized text gives null
        // and so false.
        return NavigationType.fromText(type) != null;
    }

}
