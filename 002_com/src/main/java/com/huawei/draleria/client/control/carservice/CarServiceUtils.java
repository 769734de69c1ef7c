/*
 * Helpers for car-service cards. They decode numeric notification ids into card and notification
 * types, and build and launch car-service intents. They store and resolve the default insurance
 * and maintenance apps in settings, forward notification clicks and refresh requests to a
 * third-party app as a callback bundle, convert string lists and maps to and from JSON, and show a
 * dialog that clears a package's stored car-service data. Click and refresh handlers look up
 * notifications in CarServiceDataManager by package and card type. Each then sends a bundle with
 * "atomCapabilityAction" and "requestFrom"="phone" through ThirdAppControllerUtil.callBack.
 */
package com.huawei.draleria.client.control.carservice;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaSettings;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.GsonWrapperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import notification2.BaseNotificationInfo;
import com.huawei.hicar.common.CommonUtil;

public class CarServiceUtils {
    private static final String TAG = "CarServiceUtils ";

    /**
     * Values returned by getNotificationTypeByNfId; INVALID covers ids below 1000000000 and any
     * seven-digit prefix not listed there.
     */
    public enum NotificationType {
        NOTIFICATION_VIOLATION,
        NOTIFICATION_CLAIM,
        NOTIFICATION_COUPON,
        NOTIFICATION_INSURANCE,
        NOTIFICATION_ORDER,
        NOTIFICATION_MAINTENANCE,
        INVALID
    }

    // Car service notification ids have at least ten digits and start with "1001" or "1002".
    public static boolean isCarServiceNotification(int id) {
        // Negative ids also fail this check, so the prefix test never sees a leading minus sign.
        if (id < 1000000000) {
            return false;
        }
        String idStr = String.valueOf(id);
        return idStr.startsWith("1002") || idStr.startsWith("1001");
    }

    // The first seven digits of a notification id identify its card type.
    public static int getCardTypeByNfId(int id) {
        if (id < 1000000000) {
            return Integer.MIN_VALUE;
        }
        // The range check guarantees at least ten digits, so substring(0, 7) cannot throw; for
        // example 1002003456 gives "1002003", which maps to CAR_INSURANCE.
        String idStr = String.valueOf(id).substring(0, 7);
        // Prefixes accepted by isCarServiceNotification but not listed here, such as "1001005",
        // return Integer.MIN_VALUE, the same marker used for short ids.
        switch (idStr) {
            case "1001001":
            case "1001003":
            case "1002002":
            case "1002003":
                return ConstantUtils.CardType.CAR_INSURANCE.getValue();
            case "1001002":
            case "1001004":
                return ConstantUtils.CardType.CAR_MAINTENANCE.getValue();
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Uses the same seven-digit prefixes as getCardTypeByNfId, so violation, coupon, claim and
     * insurance ids belong to insurance cards and order and maintenance ids to maintenance cards;
     * for example 1001004123 gives NOTIFICATION_MAINTENANCE.
     */
    public static NotificationType getNotificationTypeByNfId(int id) {
        if (id < 1000000000) {
            return NotificationType.INVALID;
        }
        String idStr = String.valueOf(id);
        if (idStr.startsWith("1001001")) {
            return NotificationType.NOTIFICATION_VIOLATION;
        }
        if (idStr.startsWith("1001003")) {
            return NotificationType.NOTIFICATION_COUPON;
        }
        if (idStr.startsWith("1001002")) {
            return NotificationType.NOTIFICATION_ORDER;
        }
        if (idStr.startsWith("1001004")) {
            return NotificationType.NOTIFICATION_MAINTENANCE;
        }
        if (idStr.startsWith("1002002")) {
            return NotificationType.NOTIFICATION_CLAIM;
        }
        if (idStr.startsWith("1002003")) {
            return NotificationType.NOTIFICATION_INSURANCE;
        }
        return NotificationType.INVALID;
    }

    /**
     * A null or unsupported type yields an empty Intent rather than null, so callers can still set
     * a component on it. Insurance action and category are the default, and only CAR_MAINTENANCE
     * replaces them.
     */
    public static Intent createCarServiceIntent(ConstantUtils.CardType type) {
        if (!isValidCardType(type)) {
            return new Intent();
        }
        String action = "huawei.intent.action.DRALERIA_CAR_INSURANCE";
        String category = "huawei.intent.category.DRALERIA_CAR_INSURANCE";
        if (type.equals(ConstantUtils.CardType.CAR_MAINTENANCE)) {
            action = "huawei.intent.action.DRALERIA_CAR_SERVICE";
            category = "huawei.intent.category.DRALERIA_CAR_SERVICE";
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(category);
        return intent;
    }

    /**
     * All four arguments are required; if any is empty or null, the method logs and starts
     * nothing.
     */
    public static void launchIntent(String pkg, String className, ConstantUtils.CardType cardType, String carServiceName) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(className) || TextUtils.isEmpty(carServiceName) || cardType == null) {
            DraleRiaLog.warn(TAG, "parameters is invalid");
            return;
        }
        // cardType is non-null here but may be unsupported, in which case the intent has no action
        // and only the component and package select the target.
        Intent intent = createCarServiceIntent(cardType);
        intent.setComponent(new ComponentName(pkg, className));
        // The activity is started from the application context, not an Activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setPackage(pkg);
        Intent carServiceIntent = new Intent(intent);
        // Extras go on the copy made from the configured intent, which carries the same component,
        // flags and package.
        carServiceIntent.putExtra("carServiceName", carServiceName);
        carServiceIntent.putExtra("requestFrom", "phone");
        ComponentUtils2.startActivitySafely(CarApplication.getInstance(), carServiceIntent);
    }

    /**
     * Only a package that is installed and exposes the insurance service activity is stored;
     * otherwise the previous setting is left unchanged.
     */
    public static void setDefaultCarInsuranceApp(String pkg) {
        if (TextUtils.isEmpty(pkg) || !isInsuranceAppAvailable(pkg)) {
            DraleRiaLog.warn(TAG, "insurance package is invalid or unavailable.");
        } else {
            DraleRiaSettings.getInstance().putString("default_car_insurance_service_app", pkg);
        }
    }

    /**
     * Same rule as the insurance setter, checked against the maintenance service activity.
     */
    public static void setDefaultCarMaintenanceApp(String pkg) {
        if (TextUtils.isEmpty(pkg) || !isMaintenanceAppAvailable(pkg)) {
            DraleRiaLog.warn(TAG, "maintenance package is invalid or unavailable.");
        } else {
            DraleRiaSettings.getInstance().putString("default_car_maintenance_service_app", pkg);
        }
    }

    /**
     * True only for CAR_MAINTENANCE and CAR_INSURANCE; null and every other card type are
     * rejected.
     */
    public static boolean isValidCardType(ConstantUtils.CardType cardType) {
        if (cardType == null) {
            return false;
        }
        if (cardType.equals(ConstantUtils.CardType.CAR_MAINTENANCE) || cardType.equals(ConstantUtils.CardType.CAR_INSURANCE)) {
            return true;
        }
        return false;
    }

    /**
     * Available means installed according to CommonUtil and having an insurance service activity
     * that LauncherAppsCompat can resolve.
     */
    private static boolean isInsuranceAppAvailable(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!CommonUtil.isAppInstalled(pkg) || LauncherAppsCompat.getInstance(CarApplication.getInstance()).getCarInsuranceServiceActivity(pkg) == null) {
            return false;
        }
        return true;
    }

    /**
     * Same test as isInsuranceAppAvailable, using the maintenance service activity.
     */
    private static boolean isMaintenanceAppAvailable(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!CommonUtil.isAppInstalled(pkg) || LauncherAppsCompat.getInstance(CarApplication.getInstance()).getCarMaintenanceServiceActivity(pkg) == null) {
            return false;
        }
        return true;
    }

    /**
     * The hard-coded fallback package is used only when no app is stored. If the stored or
     * fallback package is not available, the key is removed and "" is returned. For example, a
     * stored app that was uninstalled gives "" on this call even if the fallback is available, and
     * the next call, with the key gone, returns the fallback.
     */
    public static String getDefaultCarMaintenanceApp() {
        String provider = "";
        if (isMaintenanceAppAvailable("cn.TuHu.android")) {
            provider = "cn.TuHu.android";
        }
        // The provider default applies only when the key is absent, and it is "" when the fallback
        // package is unavailable.
        String defaultApp = DraleRiaSettings.getInstance().getString("default_car_maintenance_service_app", provider);
        if (isMaintenanceAppAvailable(defaultApp)) {
            return defaultApp;
        }
        DraleRiaSettings.getInstance().remove("default_car_maintenance_service_app");
        return "";
    }

    /**
     * Same resolution order as getDefaultCarMaintenanceApp, using the insurance key and the
     * insurance fallback package.
     */
    public static String getDefaultCarInsuranceApp() {
        String carInsuranceProvider = "";
        if (isInsuranceAppAvailable("com.pingan.carowner")) {
            carInsuranceProvider = "com.pingan.carowner";
        }
        String defaultApp = DraleRiaSettings.getInstance().getString("default_car_insurance_service_app", carInsuranceProvider);
        if (isInsuranceAppAvailable(defaultApp)) {
            return defaultApp;
        }
        // Removing the stale key lets the next call fall back to the fallback package instead of
        // failing again on the same stored value.
        DraleRiaSettings.getInstance().remove("default_car_insurance_service_app");
        return "";
    }

    /**
     * button 0 selects the left button action and 1 the right one; other values, a negative
     * position or an empty package are rejected. A position past the end of the list is ignored
     * without logging, and cardType is passed to the data manager unchecked.
     */
    public static void onClickNotificationButton(String pkg, int position, int button, ConstantUtils.CardType cardType) {
        if (TextUtils.isEmpty(pkg) || position < 0 || button < 0 || button > 1) {
            DraleRiaLog.warn(TAG, "package name or position is invalid");
            return;
        }
        List<BaseNotificationInfo> notifications = CarServiceDataManager.getInstance().getNotificationsByType(pkg, cardType);
        if (!notifications.isEmpty() && position < notifications.size()) {
            Bundle bundle = new Bundle();
            BaseNotificationInfo notification = notifications.get(position);
            bundle.putString("atomCapabilityAction", button == 0 ? notification.getLeftButtonAction() : notification.getRightButtonAction());
            bundle.putString("requestFrom", "phone");
            // The callback goes to pkg under "DraleRiaCallBack" and is gated by
            // CAR_OWNER_SERVICE_PERMISSION.
            ThirdAppControllerUtil.callBack(pkg, bundle, "DraleRiaCallBack", null, ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION);
        }
    }

    /**
     * Same lookup and bounds rules as onClickNotificationButton, but it sends the card's content
     * action.
     */
    public static void onClickNotificationCard(String pkg, int position, ConstantUtils.CardType cardType) {
        if (TextUtils.isEmpty(pkg) || position < 0) {
            DraleRiaLog.warn(TAG, "package name or position is invalid");
            return;
        }
        List<BaseNotificationInfo> notifications = CarServiceDataManager.getInstance().getNotificationsByType(pkg, cardType);
        if (!notifications.isEmpty() && position < notifications.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("atomCapabilityAction", notifications.get(position).getContentAction());
            bundle.putString("requestFrom", "phone");
            ThirdAppControllerUtil.callBack(pkg, bundle, "DraleRiaCallBack", null, ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION);
        }
    }

    /**
     * Each notification contributes its service type as a string, and duplicate types are kept.
     */
    private static void addNotificationCode(ArrayList<String> codeList, BaseNotificationInfo notification) {
        codeList.add(String.valueOf(notification.getServiceType()));
    }

    /**
     * Asks the app to re-query every stored notification for this package and card type by sending
     * all their service types as "codeList". Nothing is sent when no notifications are stored.
     */
    public static void refreshNotification(String pkg, ConstantUtils.CardType cardType) {
        if (TextUtils.isEmpty(pkg) || !isValidCardType(cardType)) {
            DraleRiaLog.warn(TAG, "package name is null or card type is invalid");
            return;
        }
        List<BaseNotificationInfo> notifications = CarServiceDataManager.getInstance().getNotificationsByType(pkg, cardType);
        if (!notifications.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString("atomCapabilityAction", "com.huawei.draleria.callback.atom.query");
            bundle.putString("requestFrom", "phone");
            Bundle data = new Bundle();
            // The capacity of 10 is only an initial size; the list grows to hold every
            // notification.
            ArrayList<String> codeList = new ArrayList<>(10);
            notifications.forEach(notification -> addNotificationCode(codeList, notification));
            data.putStringArrayList("codeList", codeList);
            bundle.putBundle("atomCapabilityData", data);
            ThirdAppControllerUtil.callBack(pkg, bundle, "DraleRiaCallBack", null, ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION);
        }
    }

    /**
     * Empty input and malformed JSON both give a new empty list, and parse failures are logged,
     * not thrown.
     */
    public static List<String> jsonToList(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
            // List<String> rather than a raw list.
            return (List<String>) gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (JsonParseException e) {
            DraleRiaLog.error(TAG, "Parse json list failed.");
            return new ArrayList<>();
        }
    }

    /**
     * Same empty and malformed input handling as jsonToList, for a string-to-string map.
     */
    public static Map<String, String> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        Gson gson = new Gson();
        try {
            return (Map<String, String>) gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonParseException e) {
            DraleRiaLog.error(TAG, "Parse json map failed.");
            return new HashMap<>();
        }
    }

    /**
     * A null map gives "", while a serialization that yields no value gives null, so callers may
     * see either.
     */
    public static String mapToJson(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        return GsonWrapperUtils.toJsonString(map).orElse(null);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Notifications are deleted before the card data for the same package and card type is
     * removed.
     */
    private static void clearCarServiceData(String pkg, ConstantUtils.CardType cardType, DialogInterface dialog, int which) {
        CarServiceDataManager.getInstance().deleteNotificationByPackage(pkg, cardType);
        CarServiceDataManager.getInstance().removeCarServiceData(cardType, pkg);
    }

    /**
     * Invalid arguments, or a package whose service activity can no longer be resolved, end the
     * method without a dialog. Otherwise the dialog names the app by that activity's label.
     * Confirming clears its stored notifications and data, and cancelling only dismisses the
     * dialog.
     */
    public static void uninstallClearDialog(Context context, String pkg, ConstantUtils.CardType cardType) {
        ResolveInfo info = null;
        if (context == null || TextUtils.isEmpty(pkg) || !isValidCardType(cardType)) {
            DraleRiaLog.warn(TAG, "context or package name or card type is invalid");
            return;
        }
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getInstance());
        if (cardType == ConstantUtils.CardType.CAR_MAINTENANCE) {
            info = launcherAppsCompat.getCarMaintenanceServiceActivity(pkg);
        } else if (cardType == ConstantUtils.CardType.CAR_INSURANCE) {
            info = launcherAppsCompat.getCarInsuranceServiceActivity(pkg);
        }
        if (info == null) {
            return;
        }
        String appName = launcherAppsCompat.getActivityLabel(info);
        // The resource string supplies the format pattern, and the app label fills its
        // placeholder; Locale.ROOT keeps the formatting independent of the device locale.
        String message = String.format(Locale.ROOT, context.getResources().getString(R.string.car_service_uninstall_messages), appName);
        new AlertDialog.Builder(context, 33948078).setTitle(R.string.car_service_uninstall_title).setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> clearCarServiceData(pkg, cardType, dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which)).create().show();
    }

    /**
     * Same result rules as mapToJson: a null list gives "", and a serialization that yields no
     * value gives null.
     */
    public static String listToJson(List<String> list) {
        if (list == null) {
            return "";
        }
        return GsonWrapperUtils.toJsonString(list).orElse(null);
    }
}
