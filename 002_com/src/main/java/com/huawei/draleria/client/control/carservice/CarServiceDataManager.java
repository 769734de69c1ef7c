/*
 * Keeps two in-memory stores for the car-service cards. One is a set of CardKey entries built from
 * activity meta-data: title keys sorted by level, each paired with a remote or bundled icon
 * bitmap. The other is a list of notifications mirrored in a provider database. Notifications
 * arrive through addServiceNotification. Each new one replaces older ones with the same package
 * and service type, is persisted, and is added to memory. The listeners are then notified, and
 * removal is scheduled for createTimestamp plus lifespan. Database reads return nothing on the
 * main thread, and writes or deletes made from the main thread are posted to the background
 * handler.
 */
package com.huawei.draleria.client.control.carservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import app.park2.ProviderOperations;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import notification.data.BitmapItemData;
import notification.data.NotificationItemData;

import notification2.BaseNotificationInfo;
import notification2.CardKey;
import notification2.ClaimNotificationInfo;
import notification2.CouponNotificationInfo;
import notification2.InsuranceNotificationInfo;
import notification2.MaintenanceNotificationInfo;
import notification2.OrderNotificationInfo;
import notification2.ViolationNotificationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import com.huawei.hicar.common.CommonUtil;

public class CarServiceDataManager {
    private static final String TAG = "CarServiceDataManager ";

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still share
     * one object.
     */
    private static CarServiceDataManager instance = null;

    /**
     * Maps meta-data title keys to drawables packaged with this app; loadIcon uses these in place
     * of the provider app's icon whenever a title key matches.
     */
    private static Map<String, Integer> titleResIds = new HashMap<>(10);

    /**
     * Copy-on-write so removeCarServiceData can remove while iterating, and readers on other
     * threads walk a stable snapshot.
     */
    private Set<CardKey> serviceDataSet = new CopyOnWriteArraySet<>();

    /**
     * Copy-on-write because forEach loops in removeExistingNotification and
     * deleteNotificationByPackage remove entries while iterating; each loop walks a snapshot taken
     * when it starts.
     */
    private List<BaseNotificationInfo> notificationInfos = new CopyOnWriteArrayList<>();

    /**
     * Holds the last list built by getSpinnerAdapterData for the insurance card, replaced in full
     * on each such call.
     */
    private List<SpinnerAdapterData> insuranceSpinnerData = new ArrayList<>(10);

    /**
     * Holds the last list built by getSpinnerAdapterData for any non-insurance card type, replaced
     * in full on each call.
     */
    private List<SpinnerAdapterData> maintenanceSpinnerData = new ArrayList<>(10);

    /**
     * Null means no one is told; notifyUpdate calls it only for the default insurance app's
     * package.
     */
    private IInsuranceNotificationListener insuranceListener;

    private IMaintenanceNotificationListener maintenanceListener;

    static {
        // Eight built-in title keys; any other title ending in _title falls back to the provider's
        // own icon resource.
        titleResIds.put("beauty_draleria_carservice_title", R.drawable.car_service_data_manager_beauty_draleria_carservice_title);
        titleResIds.put("maintenance_draleria_carservice_title", R.drawable.car_service_data_manager_maintenance_draleria_carservice_tit);
        titleResIds.put("tire_draleria_carservice_title", R.drawable.car_service_data_manager_tire_draleria_carservice_title);
        titleResIds.put("product_draleria_carservice_title", R.drawable.car_service_data_manager_product_draleria_carservice_title);
        titleResIds.put("weizhang_draleria_insurance_title", R.drawable.car_service_data_manager_weizhang_draleria_insurance_title);
        titleResIds.put("tingche_draleria_insurance_title", R.drawable.car_service_data_manager_tingche_draleria_insurance_title);
        titleResIds.put("chabaodan_draleria_insurance_title", R.drawable.car_service_data_manager_chabaodan_draleria_insurance_title);
        titleResIds.put("banlipei_draleria_insurance_title", R.drawable.car_service_data_manager_banlipei_draleria_insurance_title);
    }

    private CarServiceDataManager() {}

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void setInsuranceNotificationListener(IInsuranceNotificationListener listener) {
        insuranceListener = listener;
    }

    public void setMaintenanceNotificationListener(IMaintenanceNotificationListener listener) {
        maintenanceListener = listener;
    }

    public void clearInsuranceNotificationListener() {
        insuranceListener = null;
    }

    public void clearMaintenanceNotificationListener() {
        maintenanceListener = null;
    }

    /**
     * Captures the bundle so title keys can be ordered by the _level values stored beside them.
     */
    private Comparator<String> createLevelComparator(Bundle bundle) {
        return (leftKey, rightKey) -> compareByLevel(bundle, leftKey, rightKey);
    }

    /**
     * 初始化智慧车管家数据源.
     *
     * @param cardType 卡片类型
     */
    public void loadServiceEntranceData(CardType cardType) {
        // Invalid card types leave serviceDataSet untouched.
        if (!CarServiceUtils.isValidCardType(cardType)) {
            DraleRiaLog.warn(TAG, "loadServiceEntranceData::check no cardType: " + cardType);
            return;
        }

        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            return;
        }

        // GET_META_DATA is needed for activityInfo.metaData to be filled; without it every entry
        // would be skipped below.
        List<ResolveInfo> resolveInfoList =
                packageManager.queryIntentActivities(CarServiceUtils.createCarServiceIntent(cardType),
                        PackageManager.GET_META_DATA);
        for (ResolveInfo info : resolveInfoList) {
            // Activities from packages without the car-owner service permission contribute no
            // card.
            if (!ThirdAppAuthMgr.getInstance().isPermittedStrict(info.activityInfo.packageName, null,
                    ThirdPermissionEnum.CAR_OWNER_SERVICE_PERMISSION)) {
                continue;
            }
            // The meta-data holds the title, level and icon keys, so an absent or empty bundle
            // cannot yield a card.
            Bundle bundleOrNull = info.activityInfo.metaData;
            if (bundleOrNull == null || bundleOrNull.isEmpty()) {
                continue;
            }
            collectCardData(bundleOrNull, info, cardType);
        }
    }

    /**
     * True only when called on the main looper's thread; every database-touching helper below
     * branches on this.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Called from the task that saveNotification posts to the background handler, so the insert
     * runs off the main thread despite the method name.
     */
    private static void saveNotificationOnMain(Context context, BaseNotificationInfo data) {
        ProviderOperations.insertNotificationInfo(context, data);
    }

    /**
     * 重新加载通知数据库.
     */
    public void reloadNotifications() {
        // The list is cleared first, so a call made on the main thread leaves it empty, because
        // getAllNotifications then returns nothing.
        notificationInfos.clear();
        for (BaseNotificationInfo notificationInfo : getAllNotifications()) {
            // Skips a row equal to one already added, so duplicate database rows appear once in
            // memory.
            if (!notificationInfos.contains(notificationInfo)) {
                notificationInfos.add(notificationInfo);
            }
        }
        for (BaseNotificationInfo notificationInfo : notificationInfos) {
            // Each reload posts a fresh expiry task for every remaining notification.
            scheduleExpiry(notificationInfo);
        }
    }

    /**
     * 添加通知.
     *
     * @param bundle 消息dataBundle
     * @param packageName 包名
     * @param serviceType 服务类型
     * @param cardType 卡片类型
     */
    public void addServiceNotification(Bundle bundle, String packageName, int serviceType, int cardType) {
        // An empty bundle or package name is rejected before any stored notification is touched.
        if (bundle.isEmpty() || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "parameters is invalid");
            return;
        }
        // Only car-service notification types aimed at the maintenance or insurance card are
        // accepted.
        if (!CarServiceUtils.isCarServiceNotification(serviceType) || (cardType != CardType.CAR_MAINTENANCE.getValue()
                && cardType != CardType.CAR_INSURANCE.getValue())) {
            DraleRiaLog.warn(TAG, "service type or card type is invalid");
            return;
        }
        addNotification(bundle, packageName, serviceType, cardType);
    }

    /**
     * 清除服务数据集合.
     *
     * @param cardType 卡片类型
     * @param packageName 包名
     */
    public void removeCarServiceData(CardType cardType, String packageName) {
        // Removes only the first key matching both card type and package, then stops.
        if (cardType == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        for (CardKey cardKey : serviceDataSet) {
            if (cardKey.getCardType() == cardType && packageName.equals(cardKey.getId())) {
                serviceDataSet.remove(cardKey);
                return;
            }
        }
    }

    /**
     * 删除同包名、同服务类型的已有通知.
     *
     * @param packageName 包名
     * @param serviceType 服务类型
     */
    private void removeExistingNotification(String packageName, int serviceType) {
        // On the main thread this list is empty, so only the in-memory copies are removed below.
        List<BaseNotificationInfo> notifications = getAllNotifications();
        for (BaseNotificationInfo notification : notifications) {
            if (serviceType == notification.getServiceType()
                    && packageName.equals(notification.getPackageName())) {
                // Only the first matching database row is deleted because of the break; later
                // matches stay in the database.
                deleteNotification(CarApplication.getAppContext(), notification);
                break;
            }
        }
        // Unlike the database loop, this removes every in-memory match.
        notificationInfos.forEach(pt -> removeMatchingNotification(packageName, serviceType, pt));
    }

    private void removeMatchingNotification(String packageName, int serviceType, BaseNotificationInfo pt) {
        if (pt.getPackageName().equals(packageName) && pt.getServiceType() == serviceType) {
            notificationInfos.remove(pt);
        }
    }

    /**
     * Reads all stored notifications and prunes expired ones from both the result and the
     * database.
     */
    private List<BaseNotificationInfo> getAllNotifications() {
        // The provider query runs only off the main thread; main-thread callers get an empty,
        // immutable list.
        if (isMainThread()) {
            return Collections.emptyList();
        }
        Context context = CarApplication.getAppContext();
        List<BaseNotificationInfo> notifications = ProviderOperations.queryAllNotificationInfo(
                CarApplication.getAppContext());
        DraleRiaLog.info(TAG, "getAllNotificationInfo size: " + notifications.size());
        long currentTime = System.currentTimeMillis();
        Iterator<BaseNotificationInfo> it = notifications.iterator();
        while (it.hasNext()) {
            BaseNotificationInfo notification = it.next();
            // Example: created at 1000 with lifespan 500, a row read at time 1600 is dropped
            // because 1500 < 1600. A lifespan of 0 counts as expired once the current time passes
            // the creation time.
            if (notification.getCreateTimestamp() + notification.getLifespan() < currentTime) {
                it.remove();
                // This path is off the main thread, so deleteNotification deletes directly instead
                // of posting.
                deleteNotification(context, notification);
            }
        }
        return notifications;
    }

    private void addNotification(Bundle bundle, String packageName, int serviceType, int cardType) {
        // Removal runs before the content check, so a request with empty content still clears the
        // old notification for that package and service type.
        removeExistingNotification(packageName, serviceType);
        if (BundleUtils2.getBundleOrEmpty(bundle, "content").isEmpty()) {
            DraleRiaLog.warn(TAG, "empty content");
            return;
        }
        BaseNotificationInfo info;
        // The service type picks the concrete notification class; unknown types fall back to
        // BaseNotificationInfo.
        switch (CarServiceUtils.getNotificationTypeByNfId(serviceType)) {
            case NOTIFICATION_VIOLATION:
                info = new ViolationNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
            case NOTIFICATION_CLAIM:
                info = new ClaimNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
            case NOTIFICATION_COUPON:
                info = new CouponNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
            case NOTIFICATION_INSURANCE:
                info = new InsuranceNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
            case NOTIFICATION_ORDER:
                info = new OrderNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
            case NOTIFICATION_MAINTENANCE:
                info = new MaintenanceNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
            default:
                info = new BaseNotificationInfo(bundle, packageName, serviceType, cardType);
                break;
        }

        // The old notification is already gone at this point, so an invalid request leaves none
        // for that service type.
        if (!info.isValid()) {
            DraleRiaLog.warn(TAG, "param of request is invalid");
            return;
        }

        // Order matters: the info is persisted, then added to memory so listeners read it, then
        // its expiry is scheduled.
        saveNotification(CarApplication.getAppContext(), info);

        notificationInfos.add(info);
        // The int card type is turned into the enum by its position in CardType.values().
        notifyUpdate(info.getPackageName(), CardType.values()[cardType]);
        scheduleExpiry(info);
    }

    /**
     * Runs on the background handler when posted by deleteNotification; the row is matched by its
     * creation timestamp.
     */
    private static void deleteNotificationOnMain(Context context, BaseNotificationInfo data) {
        ProviderOperations.deleteNotificationByTimestamp(context, data);
    }

    /**
     * Builds a CardKey whose bitmaps and items lists stay index-aligned, one entry per title that
     * has both text and an icon.
     */
    private void buildCardData(List<String> applicableTitles, Bundle bundle, ResolveInfo info,
            CardType cardType) {
        List<String> items = new ArrayList<>(10);
        List<BitmapItemData> bitmaps = new ArrayList<>(10);
        String packageName = info.activityInfo.packageName;
        for (String title : applicableTitles) {
            // The title key's meta-data value is a string resource id in the provider package; -1
            // is passed when it is absent.
            Optional<String> titleString =
                    CommonUtil.getRemoteString(BundleUtils2.getInt(bundle, title, -1), packageName);
            // The icon key is derived from the title key: tire_draleria_carservice_title becomes
            // tire_draleria_carservice_icon.
            int iconResId =
                    BundleUtils2.getInt(bundle, title.replaceAll("_title", "_icon"), -1);
            if (!titleString.isPresent()) {
                continue;
            }
            Optional<Bitmap> iconBitmap = loadIcon(title, iconResId, packageName);
            // A title whose icon cannot be loaded is dropped entirely, keeping the two lists the
            // same length.
            if (iconBitmap.isPresent()) {
                bitmaps.add(new BitmapItemData(iconBitmap.get(), true, titleString.get()));
                items.add(title);
            }
        }
        String activity = info.activityInfo.name;
        // With no package or activity name nothing is stored, and the loaded bitmaps are
        // discarded.
        if ((TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activity))) {
            return;
        }

        serviceDataSet.add(new CardKey(packageName, activity, cardType, bitmaps, items));
    }

    /**
     * Persists a notification, posting the insert to the background handler when called on the
     * main thread.
     */
    private void saveNotification(Context context, BaseNotificationInfo data) {
        if (isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(
                    () -> saveNotificationOnMain(context, data));
        } else {
            ProviderOperations.insertNotificationInfo(context, data);
        }
    }

    private void collectCardData(Bundle bundle, ResolveInfo info, CardType cardType) {
        List<String> applicableTitles = new ArrayList<>(10);
        // Only keys ending in _title start entries; the matching _level and _icon keys are looked
        // up from them later.
        for (String key : bundle.keySet()) {
            if (key.endsWith("_title")) {
                applicableTitles.add(key);
            }
        }
        // After sorting, buildCardData emits items from the highest level to the lowest.
        Collections.sort(applicableTitles, createLevelComparator(bundle));
        buildCardData(applicableTitles, bundle, info, cardType);
    }

    private void scheduleExpiry(BaseNotificationInfo info) {
        // Example: created at 10000 with lifespan 3000, and now is 11000, so expiry is 13000 and
        // the delay is 2000 ms.
        long expiry = info.getCreateTimestamp() + info.getLifespan();
        long delay = expiry - System.currentTimeMillis();
        // A zero lifespan or an expiry already in the past schedules nothing; a delay of exactly 0
        // is still posted.
        if (info.getLifespan() == 0 || delay < 0) {
            DraleRiaLog.warn(TAG, "Lifespan is not given");
            return;
        }
        // The task holds the info itself, so removal from the list relies on the same object or an
        // equal one still being present.
        Runnable runnable = () -> onNotificationExpired(info);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(runnable, delay);
    }

    /**
     * Runs on the background handler, so the database delete happens directly; it then removes
     * from memory and notifies the matching listener.
     */
    private void onNotificationExpired(BaseNotificationInfo info) {
        deleteNotification(CarApplication.getAppContext(), info);
        notificationInfos.remove(info);
        notifyUpdate(info.getPackageName(), CardType.values()[info.getCardType()]);
    }

    /**
     * Removes the entry only when both the package and the card type's int value match.
     */
    private void removeMatchingByType(String packageName, CardType cardType, BaseNotificationInfo pt) {
        if (packageName.equals(pt.getPackageName()) && cardType.getValue() == pt.getCardType()) {
            notificationInfos.remove(pt);
        }
    }

    /**
     * Deletes a stored notification, posting to the background handler when called on the main
     * thread.
     */
    private void deleteNotification(Context context, BaseNotificationInfo data) {
        if (isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler().post(
                    () -> deleteNotificationOnMain(context, data));
        } else {
            ProviderOperations.deleteNotificationByTimestamp(context, data);
        }
    }

    // 按 level 从高到低排序
    private static int compareByLevel(Bundle bundle, String left, String right) {
        // Example: a_level 3 and b_level 1 give compare(1, 3) = -1, so a sorts first. A title with
        // no level reads -1 and sorts after all levelled titles.
        String leftLevelTag = left.replaceAll("_title", "_level");
        int rightLevel = BundleUtils2.getInt(bundle, right.replaceAll("_title", "_level"), -1);
        int leftLevel = BundleUtils2.getInt(bundle, leftLevelTag, -1);
        return Integer.compare(rightLevel, leftLevel);
    }

    private Optional<Bitmap> loadIcon(String title, int iconResId, String packageName) {
        Optional<Drawable> drawable;
        // Bundled titles use this app's drawable and ignore iconResId; other titles load the
        // resource from the provider package.
        if (titleResIds.containsKey(title)) {
            drawable = Optional.ofNullable(CarApplication.getAppContext().getResources()
                    .getDrawable(titleResIds.get(title)));
        } else {
            drawable = CommonUtil.getRemoteDrawable(iconResId, packageName);
        }

        if (drawable.isPresent()) {
            // The conversion can itself return empty, and the caller treats that the same as a
            // missing drawable.
            return DrawableUtil.getBitmapFromDrawable(drawable.get());
        }
        return Optional.empty();
    }

    /**
     * CarServiceDataManager 实例单例.
     *
     * @return CarServiceDataManager
     */
    public static synchronized CarServiceDataManager getInstance() {
        // Lazy creation under the class lock; the instance is never released.
        if (instance == null) {
            instance = new CarServiceDataManager();
        }
        return instance;
    }

    /**
     * 查找目标数据.
     *
     * @param packageName 包名
     * @param cardType 卡片类型
     * @return 卡片数据类
     */
    public Optional<CardKey> findCarServiceData(String packageName, CardType cardType) {
        if (TextUtils.isEmpty(packageName) || !CarServiceUtils.isValidCardType(cardType)) {
            return Optional.empty();
        }

        // Returns the first key matching both package and card type; the set's iteration order
        // decides which one when there are several.
        for (CardKey cardKey : serviceDataSet) {
            if (packageName.equals(cardKey.getId()) && cardType.equals(cardKey.getCardType())) {
                return Optional.of(cardKey);
            }
        }
        return Optional.empty();
    }

    /**
     * 获取智慧车管家数据源.
     *
     * @param packageName 包名
     * @param cardType 卡片类型
     * @return 智慧车管家数据类集合
     */
    public List<BitmapItemData> getCarServicesDataList(String packageName, CardType cardType) {
        if (TextUtils.isEmpty(packageName) || !CarServiceUtils.isValidCardType(cardType)) {
            DraleRiaLog.warn(TAG, "getCarServicesDataList::packageName: " + packageName
                    + " cardType: " + cardType);
            return Collections.emptyList();
        }
        // An empty set means loadServiceEntranceData has not yet stored any card.
        if (CommonUtil.isCollectionEmpty(serviceDataSet)) {
            DraleRiaLog.warn(TAG, "getCarServicesDataList::null CarServiceDataList");
            return Collections.emptyList();
        }
        List<BitmapItemData> data = new ArrayList<>(10);
        // With no matching key, the freshly created empty list is returned.
        for (CardKey cardKey : serviceDataSet) {
            if (packageName.equals(cardKey.getId()) && cardType.equals(cardKey.getCardType())) {
                // Returns the list held by the first matching CardKey rather than building a new
                // one.
                data = cardKey.getItems();
                break;
            }
        }
        return data;
    }

    /**
     * 获取通知信息列表.
     *
     * @param packageName 包名
     * @param cardType 卡片类型
     * @return 通知信息列表
     */
    public List<BaseNotificationInfo> getNotificationsByType(String packageName, CardType cardType) {
        if (TextUtils.isEmpty(packageName) || !CarServiceUtils.isValidCardType(cardType)) {
            return Collections.emptyList();
        }

        // The result keeps the list's insertion order, which is oldest-added first.
        List<BaseNotificationInfo> notificationInfoList = new ArrayList<>(10);
        for (BaseNotificationInfo it : notificationInfos) {
            if (it.getPackageName().equals(packageName) && it.getCardType() == cardType.getValue()) {
                notificationInfoList.add(it);
            }
        }
        return notificationInfoList;
    }

    /**
     * 获取智慧车管家下拉列表数据.
     *
     * @param cardType 卡片类型
     * @return 下拉列表数据集合
     */
    public List<SpinnerAdapterData> getSpinnerAdapterData(CardType cardType) {
        if (!CarServiceUtils.isValidCardType(cardType)) {
            DraleRiaLog.info(TAG, "card type is invalid");
            return Collections.emptyList();
        }
        List<SpinnerAdapterData> dataList = new ArrayList<>(10);
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(
                CarApplication.getAppContext());
        // Insurance uses the insurance activity list, and every other valid type uses the
        // maintenance list.
        List<ResolveInfo> infoList = cardType.equals(CardType.CAR_INSURANCE)
                ? launcherAppsCompat.getCarInsuranceServiceActivityList()
                : launcherAppsCompat.getCarMaintenanceServiceActivityList();
        // A null list from LauncherAppsCompat is treated as no installed providers.
        infoList = infoList == null ? Collections.emptyList() : infoList;

        for (ResolveInfo resolveInfo : infoList) {
            if (resolveInfo == null) {
                continue;
            }
            // Each installed provider becomes one entry with its package, label and icon.
            dataList.add(new SpinnerAdapterData(resolveInfo.activityInfo.packageName,
                    launcherAppsCompat.getActivityLabel(resolveInfo),
                    launcherAppsCompat.getActivityIcon(resolveInfo)));
        }

        // 添加更多应用的数据
        dataList.add(new SpinnerAdapterData("com.mobile.more.app",
                CarApplication.getAppContext().getString(R.string.car_service_data_manager_string),
                CarApplication.getNightModeContext().getDrawable(R.mipmap.car_service_data_manager_more_app_icon)));
        // The trailing more-apps entry is included in both cached lists too.
        if (cardType.equals(CardType.CAR_INSURANCE)) {
            insuranceSpinnerData.clear();
            insuranceSpinnerData.addAll(dataList);
        } else {
            maintenanceSpinnerData.clear();
            maintenanceSpinnerData.addAll(dataList);
        }
        return dataList;
    }

    /**
     * 通知更新.
     *
     * @param packageName 包名
     * @param cardType 卡片类型
     */
    public void notifyUpdate(String packageName, CardType cardType) {
        // Only a non-empty package and a valid card type can reach a listener.
        if (TextUtils.isEmpty(packageName) || !CarServiceUtils.isValidCardType(cardType)) {
            DraleRiaLog.warn(TAG, "package name is null or card type is invalid");
            return;
        }
        DraleRiaLog.info(TAG, "updateNotification app " + packageName + ", type " + cardType);
        // The insurance listener fires only when the package is the current default insurance app;
        // updates from other apps are dropped.
        if (cardType.equals(CardType.CAR_INSURANCE) && insuranceListener != null) {
            String insuranceApp = CarServiceUtils.getDefaultCarInsuranceApp();
            if (insuranceApp.equals(packageName)) {
                insuranceListener.onUpdateNotification(packageName);
            }
        }
        // Both branches are independent checks, but a card type equals only one of them, so at
        // most one listener fires.
        if (cardType.equals(CardType.CAR_MAINTENANCE) && maintenanceListener != null) {
            String maintenanceApp = CarServiceUtils.getDefaultCarMaintenanceApp();
            if (maintenanceApp.equals(packageName)) {
                maintenanceListener.onUpdateNotification(packageName);
            }
        }
    }

    /**
     * 根据包名删除通知.
     *
     * @param packageName 包名
     * @param cardType 类型
     */
    public void deleteNotificationByPackage(String packageName, CardType cardType) {
        // In-memory entries are removed first, then matching database rows.
        if (TextUtils.isEmpty(packageName) || !CarServiceUtils.isValidCardType(cardType)) {
            return;
        }

        notificationInfos.forEach(pt -> removeMatchingByType(packageName, cardType, pt));
        // This local list shadows the field, so the loop below walks database rows. On the main
        // thread it is empty and no rows are deleted.
        List<BaseNotificationInfo> notificationInfos = getAllNotifications();
        for (BaseNotificationInfo notificationInfo : notificationInfos) {
            if (packageName.equals(notificationInfo.getPackageName())
                    && cardType.getValue() == notificationInfo.getCardType()) {
                DraleRiaLog.info(TAG, "deleteNotificationInfoByTimestamp "
                        + notificationInfo.getCreateTimestamp());
                // Unlike removeExistingNotification, this deletes every matching row.
                deleteNotification(CarApplication.getAppContext(), notificationInfo);
            }
        }
    }

    /**
     * 获取通知列表.
     *
     * @param packageName 包名
     * @param cardType 类型
     * @return 通知列表
     */
    public List<NotificationItemData> getNotificationItems(String packageName, CardType cardType) {
        if (TextUtils.isEmpty(packageName) || !CarServiceUtils.isValidCardType(cardType)) {
            return Collections.emptyList();
        }
        List<NotificationItemData> itemDataList = new ArrayList<>(10);
        List<BaseNotificationInfo> infos = new ArrayList<>(10);
        for (BaseNotificationInfo info : notificationInfos) {
            if (packageName.equals(info.getPackageName())
                    && cardType.getValue() == info.getCardType()) {
                infos.add(info);
            }
        }
        // Sorts by BaseNotificationInfo's natural order, then reverses the built items, so they
        // come out in descending order.
        Collections.sort(infos);
        for (BaseNotificationInfo info : infos) {
            itemDataList.add(new NotificationItemData(info));
        }
        Collections.reverse(itemDataList);

        return itemDataList;
    }

    /**
     * 更新insurance通知监听器.
     */
    public interface IInsuranceNotificationListener {
        /**
         * 更新保险相关通知.
         *
         * @param packageName 保险app包名
         */
        void onUpdateNotification(String packageName);
    }

    /**
     * 更新Maintenance通知监听器.
     */
    public interface IMaintenanceNotificationListener {
        /**
         * 更新保养相关通知.
         *
         * @param packageName 保养app包名
         */
        void onUpdateNotification(String packageName);
    }
}
