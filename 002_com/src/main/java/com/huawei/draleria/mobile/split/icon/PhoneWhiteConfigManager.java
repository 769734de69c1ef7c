/*
 * Keeps the app's list of supported phone apps in sync with a local icon database. The list is
 * built from a bundled JSON asset and can be replaced later by a version downloaded through the
 * base zip-file handler. Three config objects are kept: defaultConfigInfo holds the asset data,
 * hagBlockWhiteInfo holds the parsed download, and activeConfigInfo holds the merged result that
 * the getters read. loadAppConfig must run first; it fills default and active from the asset,
 * seeds or diffs the icon database, and then asks the base class to check for an update. A
 * successful download merges server entries ahead of the defaults and resyncs the database,
 * posting an EventBus event whenever stored rows change.
 */
package com.huawei.draleria.mobile.split.icon;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

import drivemode.ValueBean;
import mobile.app.MobileAppUtils;
import app.touchstate.AppListConfig;
import app.touchstate.AppListConfig.AppEntry;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import com.huawei.hicar.common.CommonUtil;

/**
 * 本地白名单配置文件管理类
 */
public class PhoneWhiteConfigManager extends BaseHagZipFileHandler {
    private static final String HIDE_LOG_TAG = "hag: PhoneWhiteConfigManager ";

    private static final String PHONE_BLOCK_WHITE_LIST_CONFIG = "phone_block_white_list.json";

    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static final String CALL_INCALL_UI_PKG_NAME = "com.android.incallui";

    private static final String PHONE_BLOCK_WHITE_PRESET_KEY_IV_CONFIG = "S2";

    // 当前App配置信息
    private AppListConfig activeConfigInfo;

    // 服务器下发下来的白名单信息
    private AppListConfig hagBlockWhiteInfo;

    // 默认配置信息
    private AppListConfig defaultConfigInfo;

    // 配置是否已加载
    private boolean configLoaded;

    // 单例
    private static PhoneWhiteConfigManager instance = null;

    /**
     * Construction runs init(), so both config objects exist as empty lists before any caller can
     * reach the instance.
     */
    private PhoneWhiteConfigManager() {
        initialize();
    }

    /**
     * 获取单例
     */
    public static synchronized PhoneWhiteConfigManager getInstance() {
        if (instance == null) {
            instance = new PhoneWhiteConfigManager();
        }
        return instance;
    }

    /**
     * Returns a copy, so callers can iterate it without touching the active list. If the active
     * list is empty (for example before loadAppConfig), the asset is read again and parsed on
     * every call.
     */
    private LinkedList<AppEntry> getPhoneAppList() {
        LinkedList<AppEntry> phoneAppList;
        if (CommonUtil.isCollectionEmpty(activeConfigInfo.getPhoneAppList())) {
            Optional<AppListConfig> assetConfigInfo = loadAssetConfig();
            if (!assetConfigInfo.isPresent()) {
                DraleRiaLog.warn(HIDE_LOG_TAG, "getPhoneAppList: assetConfigInfo is empty.");
                return new LinkedList<>();
            }
            phoneAppList = new LinkedList<>(assetConfigInfo.get().getPhoneAppList());
        } else {
            phoneAppList = new LinkedList<>(activeConfigInfo.getPhoneAppList());
        }
        return phoneAppList;
    }

    /**
     * 加载默认配置
     */
    public synchronized void loadAppConfig() {
        // Loading is done once. The flag is set even when the asset is missing, so a failed load
        // is not retried.
        if (configLoaded) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "Block and White config has been loaded");
            return;
        }
        Optional<AppListConfig> assetConfigInfo = loadAssetConfig();
        if (!assetConfigInfo.isPresent()) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "loadAppConfig: assetConfigInfo is empty.");
        } else {
            AppListConfig tempAssetConfigInfo = assetConfigInfo.get();
            DraleRiaLog.info(HIDE_LOG_TAG, ", white item size: " + (CommonUtil.isCollectionEmpty(tempAssetConfigInfo.getWhiteList()) ? 0
                            : tempAssetConfigInfo.getWhiteList().size()));
            // 加载白名单数据
            addAllConfigItems(defaultConfigInfo.getWhiteList(), tempAssetConfigInfo.getWhiteList());
            // 加载phone的APP信息
            addAllConfigItems(defaultConfigInfo.getPhoneAppList(), tempAssetConfigInfo.getPhoneAppList());
            // Default is filled before active so that active starts as an exact copy of the asset
            // entries. Split-screen entries are appended after that, and addConfigItem drops any
            // whose package is already listed.
            addAllConfigItems(activeConfigInfo.getWhiteList(), defaultConfigInfo.getWhiteList());
            addAllConfigItems(activeConfigInfo.getPhoneAppList(), defaultConfigInfo.getPhoneAppList());
            updateSplitScreenList(defaultConfigInfo.getPhoneAppList());
            insertAppIconList(buildAppIconInfos(activeConfigInfo.getPhoneAppList()));
        }
        configLoaded = true;
        // Runs only after the local config is in place, so a downloaded update merges on top of
        // the defaults.
        checkOrUpdateConfig();
    }

    private Optional<AppListConfig> loadAssetConfig() {
        DraleRiaLog.info(HIDE_LOG_TAG, "start loadAssetConfig.");
        String jsonStr = GsonWrapperUtils.readAssetToString(CarApplication.getAppContext(), PHONE_BLOCK_WHITE_LIST_CONFIG);
        if (TextUtils.isEmpty(jsonStr)) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "loadAssetConfig: jsonStr is empty.");
            return Optional.empty();
        } else {
            return GsonWrapperUtils.fromJsonStringWithType(jsonStr, new TypeToken<AppListConfig>() {
            }.getType());
        }
    }

    private void refreshPhoneAppIcons() {
        // isListEqual returns false when either list is empty, so an empty active or default list
        // also counts as changed here and forces a resync.
        boolean isUpdateWhiteList = isListEqual(activeConfigInfo.getWhiteList(), defaultConfigInfo.getWhiteList());
        boolean isUpdatePhoneList = isListEqual(activeConfigInfo.getPhoneAppList(), defaultConfigInfo.getPhoneAppList());
        DraleRiaLog.info(HIDE_LOG_TAG, " isUpdateWhiteList : " + isUpdateWhiteList + " isUpdatePhoneList : " + isUpdatePhoneList);
        if (!isUpdateWhiteList || !isUpdatePhoneList) {
            // Only apps that are currently installed are kept before the result is diffed against
            // the database.
            List<AppIconInfo> appIconInfoList = buildAppIconInfos(activeConfigInfo.getPhoneAppList()).stream().filter(appIconInfo -> PhoneWhiteConfigManager.isAppSupportedForUpdate(appIconInfo)).collect(Collectors.toList());
            updateChangeData(appIconInfoList);
        }
    }

    private void insertAppIconList(List<AppIconInfo> appIconInfoList) {
        if (CommonUtil.isCollectionEmpty(appIconInfoList)) {
            DraleRiaLog.info(HIDE_LOG_TAG, "insertDp getAppIconList List is null.");
            return;
        }

        // 过滤本地APP是否安装了，没安装的就不添加
        appIconInfoList = appIconInfoList.stream().filter(appIcon -> PhoneWhiteConfigManager.isAppSupportedForInsert(appIcon)).collect(Collectors.toList());
        // The FIRST_START_APP setting defaults to true. The flag is cleared only when the bulk
        // insert succeeds, so a failed insert is tried again on the next call.
        boolean isInsert = DraleRiaSettings.getInstance().getBoolean("FIRST_START_APP", true);
        if (isInsert) {
            if (IconAppDbHelper.insertAppIconInfoList(appIconInfoList)) {
                DraleRiaSettings.getInstance().putBoolean("FIRST_START_APP", false);
            }
        } else {
            updateChangeData(appIconInfoList);
        }
    }

    private static boolean isAppSupportedForInsert(AppIconInfo appIconInfo) {
        return MobileAppUtils.checkAppExist(appIconInfo.getPackageName());
    }

    private static boolean isAppSupportedForUpdate(AppIconInfo appIconInfo) {
        return MobileAppUtils.checkAppExist(appIconInfo.getPackageName());
    }

    /**
     * Syncs the database toward appIconInfoList. Stored rows for uninstalled apps are always
     * deleted. If the installed stored rows differ as a multiset, the new rows are inserted and
     * the stale rows are deleted. Example: stored [A,B] and incoming [B,C] inserts C and deletes
     * A. Membership uses AppIconInfo.equals.
     */
    private void updateChangeData(List<AppIconInfo> appIconInfoList) {
        Optional<List<AppIconInfo>> appIconListOptional = IconAppDbHelper.getAppIconList();
        if (!appIconListOptional.isPresent()) {
            DraleRiaLog.warn(HIDE_LOG_TAG, " updateChangeData appIconList is null.");
            return;
        }
        List<AppIconInfo> filterAppIconInfoList = appIconListOptional.get().stream().filter(appIcon -> PhoneWhiteConfigManager.isAppSupportedForChange(appIcon)).collect(Collectors.toList());
        List<AppIconInfo> deleteAppIconInfoList = appIconListOptional.get().stream().filter(appIcon -> PhoneWhiteConfigManager.isAppUnsupported(appIcon)).collect(Collectors.toList());
        // The && short-circuits, so the database delete runs only when there is something to
        // delete. The same pattern is used for the insert and removal below.
        boolean isNeedUpdateUI = !CommonUtil.isCollectionEmpty(deleteAppIconInfoList) && IconAppDbHelper.deleteAppIconInfoList(deleteAppIconInfoList);
        boolean isUpdate = isListEqual(appIconInfoList, filterAppIconInfoList);
        if (!isUpdate) {
            List<AppIconInfo> insertAppIconInfoList = appIconInfoList.stream().filter(appIconInfo -> isNewAppIcon(filterAppIconInfoList, appIconInfo)).collect(Collectors.toList());
            boolean isInsert = !CommonUtil.isCollectionEmpty(insertAppIconInfoList) && IconAppDbHelper.insertAppIconInfoList(insertAppIconInfoList);
            isNeedUpdateUI = isInsert || isNeedUpdateUI;
            List<AppIconInfo> removedAppIconInfoList = filterAppIconInfoList.stream().filter(appIconInfo -> isRemovedAppIcon(appIconInfoList, appIconInfo)).collect(Collectors.toList());
            boolean isDelete = !CommonUtil.isCollectionEmpty(removedAppIconInfoList) && IconAppDbHelper.deleteAppIconInfoList(removedAppIconInfoList);
            isNeedUpdateUI = isDelete || isNeedUpdateUI;
        } else {
            DraleRiaLog.warn(HIDE_LOG_TAG, "Data has not changed ");
        }

        // One event is posted whatever the number of database changes, and none is posted when
        // nothing changed.
        if (isNeedUpdateUI) {
            postConfigChangedEvent();
        }
    }

    private void updateSplitScreenList(List<AppEntry> phoneAppList) {
        // Entries returned by MultiWindowListHelper are appended to the active phone list, not to
        // the list passed in. Packages already present are skipped.
        List<AppEntry> splitScreenWhiteList = MultiWindowListHelper.getDraleRiaWhiteList(phoneAppList);
        if (!CommonUtil.isCollectionEmpty(splitScreenWhiteList)) {
            // 把可以分屏的应用列表信息，加到PhoneAPP里面
            addAllConfigItems(activeConfigInfo.getPhoneAppList(), splitScreenWhiteList);
            DraleRiaLog.info(HIDE_LOG_TAG, "splitScreenList size:" + splitScreenWhiteList.size());
        }
    }

    private void updateBlockWhiteList() {
        if (hagBlockWhiteInfo == null) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "updateBlockWhiteList: mHagBlockWhiteInfo is null.");
            return;
        }
        // Server entries are added before defaults. Because addConfigItem keeps the first entry
        // per package, a server entry overrides a default entry with the same package name.
        AppListConfig mergeAppListConfig = createEmptyConfig();

        if (!CommonUtil.isCollectionEmpty(hagBlockWhiteInfo.getWhiteList())) {
            addAllConfigItems(mergeAppListConfig.getWhiteList(), new ArrayList<>(hagBlockWhiteInfo.getWhiteList()));
        }

        if (!CommonUtil.isCollectionEmpty(hagBlockWhiteInfo.getPhoneAppList())) {
            addAllConfigItems(mergeAppListConfig.getPhoneAppList(), new ArrayList<>(hagBlockWhiteInfo.getPhoneAppList()));
        }

        addAllConfigItems(mergeAppListConfig.getWhiteList(), defaultConfigInfo.getWhiteList());
        addAllConfigItems(mergeAppListConfig.getPhoneAppList(), defaultConfigInfo.getPhoneAppList());
        // The active lists are cleared and refilled in place rather than replaced, so the same
        // list objects stay in use. Split-screen entries added earlier are discarded here and
        // rebuilt by the next step.
        activeConfigInfo.getWhiteList().clear();
        activeConfigInfo.getPhoneAppList().clear();
        activeConfigInfo.getWhiteList().addAll(mergeAppListConfig.getWhiteList());
        activeConfigInfo.getPhoneAppList().addAll(mergeAppListConfig.getPhoneAppList());
        // 合并后，生成新的分屏列表
        updateSplitScreenList(activeConfigInfo.getPhoneAppList());
        // 更新APP图标信息
        refreshPhoneAppIcons();
    }

    /**
     * Adds each source item through addConfigItem, so duplicates are dropped one by one. This is a
     * linear scan per item. A null target list is logged and ignored.
     */
    private <T extends AppListConfig.AppEntry> void addAllConfigItems(List<T> targetList, List<T> sourceList) {
        if (targetList == null) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "addConfigBeanToList: list1 is empty.");
            return;
        }

        if (!CommonUtil.isCollectionEmpty(sourceList)) {
            for (T item : sourceList) {
                addConfigItem(targetList, item);
            }
        }
    }

    /**
     * Package names must be unique in targetList: the first entry wins, and later duplicates are logged
     * and dropped. Null items are ignored, and null entries already in targetList are skipped in the
     * comparison.
     */
    private <T extends AppListConfig.AppEntry> void addConfigItem(List<T> targetList, T item) {
        if (targetList == null || item == null) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "addListInfoItemToList: list1 or item is empty ");
            return;
        }
        // list中不能有重复数据
        for (T listInfo : targetList) {
            if (listInfo != null && TextUtils.equals(listInfo.getPackageName(), item.getPackageName())) {
                DraleRiaLog.warn(HIDE_LOG_TAG, "addListInfoItemToList: package: " + listInfo.getPackageName() + " have repeated records.");
                return;
            }
        }
        targetList.add(item);
    }

    private AppListConfig createEmptyConfig() {
        AppListConfig configInfo = new AppListConfig();
        configInfo.setWhiteList(new ArrayList<>());
        configInfo.setPhoneAppList(new ArrayList<>());
        return configInfo;
    }

    /**
     * 获取应用icon 信息列表
     */
    private List<AppIconInfo> buildAppIconInfos(final List<AppEntry> phoneAppList) {
        // A new list is always returned, empty when the input is empty.
        List<AppIconInfo> appIconList = new ArrayList<>();
        if (CommonUtil.isCollectionEmpty(phoneAppList)) {
            return appIconList;
        }

        // distinct() relies on AppEntry.equals. Two entries with the same package but other
        // differing fields both pass this step.
        List<AppEntry> distinctPhoneAppList = phoneAppList.stream().distinct().collect(Collectors.toList());
        for (int i = 0; i < distinctPhoneAppList.size(); i++) {
            String packageName = distinctPhoneAppList.get(i).getPackageName();
            if (Objects.equals(packageName, SETTINGS_PACKAGE)) {
                continue;
            }
            AppIconInfo appIconInfo = new AppIconInfo();
            appIconInfo.setChecked(distinctPhoneAppList.get(i).isChecked());
            // appId is the index in the deduplicated list, so a skipped settings entry leaves a
            // gap. Example: [X, settings, Y] gives X id 0 and Y id 2.
            appIconInfo.setAppId(i);
            appIconInfo.setPackageName(packageName);
            appIconInfo.setName(distinctPhoneAppList.get(i).getAppName());
            appIconList.add(appIconInfo);
        }
        // The in-call entry is always appended, even if the config also lists that package.
        appIconList.addAll(getDefaultAppIconList());
        return appIconList;
    }

    private List<AppIconInfo> getDefaultAppIconList() {
        AppIconInfo incallInfo = new AppIconInfo();
        //设置默认为选中状态
        incallInfo.setChecked(true);
        incallInfo.setPackageName(CALL_INCALL_UI_PKG_NAME);
        // Uses the installed app's label when one is found, and otherwise a string resource.
        Optional<String> appName = MobileAppUtils.getAppName(CALL_INCALL_UI_PKG_NAME);
        if (appName.isPresent()) {
            incallInfo.setName(appName.get());
        } else {
            incallInfo.setName(CarApplication.getAppContext().getString(R.string.default_incall_name));
        }
        List<AppIconInfo> defaultList = new ArrayList<>();
        // Given appId 0, the same id as the first config entry.
        incallInfo.setAppId(0);
        defaultList.add(incallInfo);
        return defaultList;
    }

    /**
     * 获取分屏的列表
     */
    public List<AppIconInfo> getSplitScreenIcons() {
        // Stored database rows take priority. The config is used only when the database returns
        // nothing, and both paths keep installed apps only.
        Optional<List<AppIconInfo>> appIconListOptional = IconAppDbHelper.getAppIconList();
        if (appIconListOptional.isPresent()) {
            // 从已保存的应用中筛选已安装的应用
            return appIconListOptional.get().stream().filter(appIcon -> PhoneWhiteConfigManager.isAppSupportedForDisplay(appIcon)).collect(Collectors.toList());
        }
        return buildAppIconInfos(activeConfigInfo.getPhoneAppList()).stream().filter(appIcon -> {
            // 过滤本地APP是否安装了，没安装的就不添加
            return PhoneWhiteConfigManager.isAppSupportedForSplit(appIcon);
        }).collect(Collectors.toList());
    }

    private static boolean isAppSupportedForDisplay(AppIconInfo appIcon) {
        return MobileAppUtils.checkAppExist(appIcon.getPackageName());
    }

    private static boolean isAppSupportedForSplit(AppIconInfo appIcon) {
        return MobileAppUtils.checkAppExist(appIcon.getPackageName());
    }

    /**
     * 获取应用icon 信息列表，配置文件中flag为true且安装了的
     */
    public List<AppIconInfo> getAppIconsWithFlag() {
        // Database rows are returned unfiltered. The install and checked filters apply only to the
        // JSON fallback.
        Optional<List<AppIconInfo>> appIconListOptional = IconAppDbHelper.getDefaultList();
        if (appIconListOptional.isPresent()) {
            return appIconListOptional.get();
        }
        // 没有DB数据时，取json
        List<AppIconInfo> appIconList = buildAppIconInfos(activeConfigInfo.getPhoneAppList());
        // 过滤掉flag为false或未安装的APP
        return appIconList.stream().filter(appIconInfo -> PhoneWhiteConfigManager.isSupportedAndVisible(appIconInfo)).collect(Collectors.toList());
    }

    private static boolean isSupportedAndVisible(AppIconInfo appIcon) {
        return MobileAppUtils.checkAppExist(appIcon.getPackageName()) && appIcon.isChecked();
    }

    /**
     * 添加包应用icon 信息列表
     */
    public boolean addAppIconDb(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "isAddAppIconDb is packageName null.");
            return false;
        }
        // Checks membership against the active phone list, or the asset list when that is empty.
        if (!isSplitScreenApp(packageName)) {
            DraleRiaLog.warn(HIDE_LOG_TAG, " isAddAppIconDb packageName is not Split screen");
            return false;
        }
        // The lookup searches only the bundled asset. A package that reached the active list only
        // through the split-screen merge or a download is rejected here.
        Optional<AppIconInfo> appIconInfoOptional = transformPackageNameToAppIconInfo(packageName);
        if (!appIconInfoOptional.isPresent()) {
            return false;
        }
        // On success an event is posted so listeners can refresh.
        boolean resultSuccess = IconAppDbHelper.addAppIconInfo(appIconInfoOptional.get());
        if (resultSuccess) {
            DraleRiaLog.info(HIDE_LOG_TAG, " add app icon db succeeded. ");
            postConfigChangedEvent();
        }
        return resultSuccess;
    }

    /**
     * 删除APP应用icon 信息列表
     */
    public boolean deleteAppIconDb(String packageName, AppIconInfo appIconInfo) {
        if (TextUtils.isEmpty(packageName) || appIconInfo == null) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "isDeleteAppIconDb packageName and appIconInfo is null.");
            return false;
        }
        if (!isSplitScreenApp(packageName)) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "isDeleteAppIconDb packageName is not Split screen");
            return false;
        }
        // Returns the database result directly. Unlike addAppIconDb, no change event is posted.
        return IconAppDbHelper.deleteAppIconInfo2(appIconInfo);
    }

    /**
     * 判断两个集合是否相同
     */
    public boolean isListEqual(List list1, List list2) {
        // Two empty lists compare as unequal, because emptiness is checked before identity.
        if (CommonUtil.isCollectionEmpty(list1) || CommonUtil.isCollectionEmpty(list2)) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "isListEqual: list1 or list2 is empty ");
            return false;
        }
        if (list1 == list2) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "isListEqual: list1 list2 is same ");
            return true;
        }

        // Compares the lists as multisets using equals, ignoring order. Example: [a,b,a] equals
        // [a,a,b].
        return hasSameElementCounts(list1, list2) && list1.containsAll(list2) && list2.containsAll(list1);
    }

    /**
     * Checks sizes first, then the number of distinct values, then each value's count. Example:
     * [a,a,b] and [a,b,b] both have size 3 and two keys, but a occurs twice versus once, so the
     * result is false.
     */
    private boolean hasSameElementCounts(Collection col1, Collection col2) {
        if (col1.size() != col2.size()) {
            return false;
        } else {
            Map<Object, Integer> map1 = countOccurrences(col1);
            Map<Object, Integer> map2 = countOccurrences(col2);
            if (map1.size() != map2.size()) {
                return false;
            } else {
                Iterator keyIterator = map1.keySet().iterator();

                Object key;

                // The loop returns true once every key in map1 has been checked, and exits to
                // false at the first key whose counts differ.
                do {
                    if (!keyIterator.hasNext()) {
                        return true;
                    }

                    key = keyIterator.next();
                } while (getOccurrenceCount(key, map1) == getOccurrenceCount(key, map2));

                return false;
            }
        }
    }

    private Map<Object, Integer> countOccurrences(Collection col) {
        // HashMap accepts a null key, so null elements are counted like any other value. Grouping
        // relies on equals and hashCode.
        Map<Object, Integer> occurrenceCountMap = new HashMap();
        Iterator iterator = col.iterator();

        while (iterator.hasNext()) {
            Object element = iterator.next();
            Integer count = occurrenceCountMap.get(element);
            if (count == null) {
                occurrenceCountMap.put(element, 1);
            } else {
                occurrenceCountMap.put(element, Integer.valueOf(count) + 1);
            }
        }

        return occurrenceCountMap;
    }

    /**
     * A missing key or a null map counts as zero.
     */
    private int getOccurrenceCount(Object key, Map<Object, Integer> map) {
        if (map != null) {
            Integer count = map.get(key);
            if (count != null) {
                return count;
            }
        }
        return 0;
    }

    /**
     * 根据包名判断是否为分屏应用
     */
    public boolean isSplitScreenApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        List<AppEntry> phoneAppList = getPhoneAppList();
        if (CommonUtil.isCollectionEmpty(phoneAppList)) {
            DraleRiaLog.info(HIDE_LOG_TAG, "isSplitScreenApp phoneAppList is null.");
            return false;
        }

        for (AppEntry appDetailInfo : phoneAppList) {
            if (TextUtils.equals(packageName, appDetailInfo.getPackageName())) {
                DraleRiaLog.info(HIDE_LOG_TAG, "isSplitScreenApp packageName:" + packageName);
                return true;
            }
        }

        return false;
    }

    /**
     * 根据包名转换成AppIconInfo信息
     */
    public Optional<AppIconInfo> transformPackageNameToAppIconInfo(String packageName) {
        // The asset file is read and parsed again on every call. The result's appId comes from the
        // config entry, unlike buildAppIconInfos, which uses the list index.
        Optional<AppListConfig> assetConfigInfo = loadAssetConfig();
        if (!assetConfigInfo.isPresent()) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "transformPackageNameToAppIconInfo: assetConfigInfo is empty.");
            return Optional.empty();
        }
        List<AppEntry> phoneAppList = assetConfigInfo.get().getPhoneAppList();
        if (CommonUtil.isCollectionEmpty(phoneAppList)) {
            return Optional.empty();
        }

        for (int i = 0; i < phoneAppList.size(); i++) {
            String pkgName = phoneAppList.get(i).getPackageName();
            if (TextUtils.equals(packageName, pkgName)) {
                AppIconInfo appIconInfo = new AppIconInfo();
                appIconInfo.setChecked(phoneAppList.get(i).isChecked());
                appIconInfo.setAppId(phoneAppList.get(i).getAppId());
                appIconInfo.setPackageName(pkgName);
                appIconInfo.setName(phoneAppList.get(i).getAppName());
                return Optional.of(appIconInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Rebuilds icons from the current active list. This seeds the database on first start and
     * diffs it otherwise.
     */
    public synchronized void refreshAppIconList() {
        insertAppIconList(buildAppIconInfos(activeConfigInfo.getPhoneAppList()));
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Clears the configs after the base class has been destroyed. destroyInstance also drops
        // the singleton, so the next getInstance builds a fresh instance with empty configs.
        activeConfigInfo = null;
        hagBlockWhiteInfo = null;
        defaultConfigInfo = null;
    }

    /**
     * 销毁实例
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    @Override
    public void init() {
        // The download directory, the file names, the resource identifiers and both empty configs
        // are all assigned before super.init(). The hash key is assigned after it.
        mHagFileDir = DRALERIA_FILE_DIR + "phoneblockwhitelist";
        mConfigFileName = PHONE_BLOCK_WHITE_LIST_CONFIG;
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mTempZipFilePath = mHagFileDir + File.separator + mContext.getString(R.string.draleria_portrait_bsditem_filename);
        mResourceType = mContext.getString(R.string.draleria_portrait_bsditem_resoutcename);
        mResourceName = "phone_block_white_list";
        mHagResDownloadReportId = 1;
        activeConfigInfo = createEmptyConfig();
        defaultConfigInfo = createEmptyConfig();
        super.init();
        mTempZipFileHashKey = "APP_BLOCK_WHITE_HASH_KEY";
    }

    @Override
    protected AppListConfig setConfigFileInfo(String appListConfig) {
        // An unparsable download leaves hagBlockWhiteInfo null. That makes isValidResInfo false
        // and makes updateBlockWhiteList return early.
        hagBlockWhiteInfo = GsonWrapperUtils.<AppListConfig>fromJsonStringWithType(appListConfig, new TypeToken<AppListConfig>() {
        }.getType()).orElse(null);
        if (hagBlockWhiteInfo == null) {
            DraleRiaLog.warn(HIDE_LOG_TAG, "setConfigFileInfo: mHagBlockWhiteList is null.");
        }
        return hagBlockWhiteInfo;
    }

    @Override
    protected void handDownloadFile() {
        // Unzips using the preset key constant declared above.
        unzipFile(PHONE_BLOCK_WHITE_PRESET_KEY_IV_CONFIG);
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.warn(HIDE_LOG_TAG, "Config onDownLoadSuccess : ");
        // A finished download and a local-file update both take the same merge path.
        updateBlockWhiteList();
    }

    @Override
    protected void onDownLoadFail(String errorCode) {
        DraleRiaLog.warn(HIDE_LOG_TAG, " Config onDownLoadFail : " + errorCode);
    }

    @Override
    protected boolean isValidResInfo() {
        return hagBlockWhiteInfo != null;
    }

    private static boolean isNewAppIcon(List<AppIconInfo> filterAppIconInfoList, AppIconInfo appIconInfo) {
        return !filterAppIconInfoList.contains(appIconInfo);
    }

    private static boolean isRemovedAppIcon(List<AppIconInfo> appIconInfoList, AppIconInfo appIconInfo) {
        return !appIconInfoList.contains(appIconInfo);
    }

    private static boolean isAppUnsupported(AppIconInfo appIcon) {
        return !MobileAppUtils.checkAppExist(appIcon.getPackageName());
    }

    private static boolean isAppSupportedForChange(AppIconInfo appIconInfo) {
        return MobileAppUtils.checkAppExist(appIconInfo.getPackageName());
    }

    private void initialize() {
        init();
    }

    @Override
    protected void updateLocalFile() {
        updateBlockWhiteList();
    }

    /**
     * 检查是否需要更新bsd配置文件
     */
    public void checkOrUpdateConfig() {
        checkOrUpdateConfigInfo();
    }

    private void postConfigChangedEvent() {
        DraleRiaLog.info(HIDE_LOG_TAG, "start event code. ");
        ValueBean valueBean = new ValueBean();
        // Listeners receive a ValueBean with value 2.
        valueBean.setValue(2);
        EventBus.getDefault().post(valueBean);
    }
}
