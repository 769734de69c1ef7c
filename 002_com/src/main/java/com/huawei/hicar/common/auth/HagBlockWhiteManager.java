/*
 * Keeps the block list, white list and phone-app list that decide whether a third-party app may
 * run. The lists start from a bundled asset config and are later replaced by a config downloaded
 * through BaseHagZipFileHandler. loadAppConfig merges the asset lists once into
 * mBlockWhiteListInfo and then asks the base class to check for a downloaded file.
 * setConfigFileInfo parses that file into mHagBlockWhiteInfo, and updateBlockWhiteList copies it
 * over the active lists while mIsNeedLoadHagBlockWhite is set. checkPermission reads the active
 * lists: block rules compare installed version names, and white rules check list filters and
 * signatures. The class also shows a trial dialog once per package, remembered in
 * SharedPreferences and for the current session.
 */
package com.huawei.hicar.common.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.strings.StringResources;
import app.display6.CarDisplayUtils;
import hag.service.ExternalFeatureProxy2;
import app.dpi.MoreAppManager;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class HagBlockWhiteManager extends BaseHagZipFileHandler {
    private static final String TAG = "hag: BlockAndWhiteConfigManager ";

    /**
     * Single shared instance, created lazily by getInstance and dropped by destroyInstance; both
     * are static synchronized, so they lock the same class monitor.
     */
    private static HagBlockWhiteManager sInstance;

    /**
     * True while a parsed download is waiting to be copied into the active lists.
     * updateBlockWhiteList clears it so one download is applied once; loadAppConfig,
     * onDownLoadSuccess and destroy set it again.
     */
    private final AtomicBoolean mIsNeedLoadHagBlockWhite = new AtomicBoolean(true);

    /**
     * Active lists that every lookup reads; created empty in init, filled by the asset merge and
     * overwritten by updateBlockWhiteList.
     */
    private BlockAndWhiteListInfo mBlockWhiteListInfo;

    /**
     * Config last parsed from the downloaded file by setConfigFileInfo, or null when nothing
     * parsed.
     */
    private BlockAndWhiteListInfo mHagBlockWhiteInfo;

    // OPEN_WHITE_LIST_APP_PREFERENCE文件的操作对象
    private SharedPreferences mSharedPreferences;

    // 标识本次加载assets资源完成
    private boolean mHasLoadedConfig;

    // 弹窗Toast的app集合
    private Set<String> mPopupShownPkgs = new HashSet<>(128);

    private HagBlockWhiteManager() {
        init();
    }

    private boolean matchBlockRule(BlockAndWhiteListInfo.BlockInfo blockItem, String packageName,
            String appVersionName) {
        // The rule's type string is mapped to a BlockType; an unknown type never blocks.
        Optional<BlockAndWhiteListInfo.BlockType> blockType = BlockAndWhiteListInfo.BlockType.matchBlockType(
            blockItem.getType());
        if (!blockType.isPresent()) {
            DraleRiaLog.info(TAG, "isMatchBlockRule: blockType is invalid. packageName: " + packageName
                + ", type: " + blockItem.getType());
            return false;
        }

        List<String> versionLists = blockItem.getVersionList();
        // ALL_TYPE blocks every installed version; COMMON_TYPE needs an exact string match, so
        // "1.0" does not match "1.0.0".
        switch (blockType.get()) {
            case ALL_TYPE:
                return true;
            case COMMON_TYPE:
                if (TextUtils.isEmpty(appVersionName)) {
                    DraleRiaLog.warn(TAG, "isAppInBlockList: appVersionName is empty.");
                    return false;
                }

                if (CommonUtil.isCollectionEmpty(versionLists)) {
                    DraleRiaLog.warn(TAG, "isAppInBlockList: versionLists is empty.");
                    return false;
                }

                return versionLists.contains(appVersionName);
            case BETWEEN_TYPE:
                // Both ends of the range are inclusive; see isBetweenVersions.
                return isBetweenVersions(versionLists, appVersionName);
            case AFTER_TYPE:
                if (CommonUtil.isCollectionEmpty(versionLists) || versionLists.size() != 1) {
                    DraleRiaLog.warn(TAG, "isAppInBlockList: versionLists is invalid.");
                    return false;
                }

                // AFTER_TYPE uses a single threshold and blocks versions at or above it.
                int compareValue = compareVersion(versionLists.get(0), appVersionName);
                if (compareValue == -2) {
                    return false;
                }

                // Worked example with threshold "2.0": app "2.0.1" gives -1 and is blocked, app
                // "2.0" gives 0 and is blocked, app "1.9" gives 1 and is not blocked.
                return compareValue != 1;
            default:
                return false;
        }
    }

    /**
     * An empty or null filter places no restriction, so the rule applies to every car model.
     */
    private boolean matchesTypeList(List<String> typeList, String deviceType) {
        if (CommonUtil.isCollectionEmpty(typeList)) {
            return true;
        }
        return typeList.contains(deviceType);
    }

    /**
     * An empty or null filter places no restriction, so the rule applies to every phone system
     * version.
     */
    private boolean matchesVersionList(List<String> versionList, String systemVersion) {
        if (CommonUtil.isCollectionEmpty(versionList)) {
            return true;
        }
        return versionList.contains(systemVersion);
    }

    private Optional<BlockAndWhiteListInfo> loadAssetConfig() {
        DraleRiaLog.info(TAG, "start loadAssetConfig.");
        // The asset shares its name, mConfigFileName, with the downloaded config file set up in
        // init.
        String jsonStr = GsonWrapperUtils.readAssetToString(CarApplication.getAppContext(),
                mConfigFileName);
        if (TextUtils.isEmpty(jsonStr)) {
            DraleRiaLog.warn(TAG, "loadAssetConfig: jsonStr is empty.");
            return Optional.empty();
        }

        // A JSON parse failure yields an empty Optional, which loadAppConfig only logs.
        return GsonWrapperUtils.<BlockAndWhiteListInfo>fromJsonStringWithType(jsonStr,
                new TypeToken<BlockAndWhiteListInfo>() {}.getType());
    }

    public static synchronized void destroyInstance() {
        // destroy clears the lists and releases MoreAppManager; the next getInstance builds a
        // fresh instance.
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    private void saveOpenedPackage(String pkgName) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(pkgName, true);
        // apply writes asynchronously, whereas clearSharedPreferences uses commit.
        editor.apply();
    }

    private void updateBlockWhiteList() {
        // There is nothing to apply until a download has parsed and is still pending.
        if (mHagBlockWhiteInfo == null || !mIsNeedLoadHagBlockWhite.get()) {
            DraleRiaLog.warn(TAG, "updateBlockWhiteList: mHagBlockWhiteInfo is null"
                + " or mIsNeedLoadHagBlockWhite is false.");
            return;
        }
        // The flag is cleared before copying, so later calls return early until a new download or
        // loadAppConfig sets it again.
        mIsNeedLoadHagBlockWhite.set(false);
        // The downloaded lists replace the active ones rather than merging with them. Asset
        // entries missing from the download are dropped, and an empty downloaded list empties the
        // active list.
        copyList(mHagBlockWhiteInfo.getBlockList(), mBlockWhiteListInfo.getBlockList());
        copyList(mHagBlockWhiteInfo.getWhiteList(), mBlockWhiteListInfo.getWhiteList());
        copyList(mHagBlockWhiteInfo.getPhoneAppList(), mBlockWhiteListInfo.getPhoneAppList());
        // Cached app data built from the old lists is reset, then the launcher app list is
        // reloaded.
        MoreAppManager.getInstance().resetDataHelper();
        if (AppsCustomManager.getInstance().isLoadFinished()) {
            AppsCustomManager.getInstance().requestLoadApps();
        } else {
            // While the app load is still running, a one-shot callback reloads after it finishes.
            // It reloads only if no car display is present, and it removes itself so it runs once.
            AppsCustomManager.AppsLoadCallback callback = new AppsCustomManager.AppsLoadCallback() {
                @Override
                public void onAppsLoadFinish() {
                    if (!CarDisplayUtils.getCarDisplay().isPresent()) {
                        AppsCustomManager.getInstance().requestLoadApps();
                    }
                    AppsCustomManager.getInstance().removeLoadCallback(this);
                }
            };
            AppsCustomManager.getInstance().addLoadCallback(callback);
        }
    }

    private <T extends BlockAndWhiteListInfo.PkgBaseInfo> void copyList(List<T> source, List<T> target) {
        // The target is cleared even when the source is empty or null, which leaves it empty.
        target.clear();
        if (CommonUtil.isCollectionEmpty(source)) {
            DraleRiaLog.warn(TAG, "hag source is null");
            return;
        }
        target.addAll(source);
    }

    private <T extends BlockAndWhiteListInfo.PkgBaseInfo> void addIfAbsent(List<T> list, T item) {
        if (list == null || item == null) {
            return;
        }

        // Entries are unique by package name, with two null names counting as equal. An item whose
        // name matches any existing element is skipped, so the first entry for a package wins.
        for (T element : list) {
            if (element == null) {
                continue;
            }

            if (TextUtils.equals(element.getPkgName(), item.getPkgName())) {
                return;
            }
        }
        list.add(item);
    }

    private <T extends BlockAndWhiteListInfo.PkgBaseInfo> void addAllIfAbsent(List<T> targetList, List<T> newItems) {
        if (targetList == null) {
            DraleRiaLog.warn(TAG, "addToList: list1 is empty.");
            return;
        }

        if (CommonUtil.isCollectionEmpty(newItems)) {
            return;
        }

        for (T item : newItems) {
            addIfAbsent(targetList, item);
        }
    }

    /**
     * The lists must be mutable because copyList and addAllIfAbsent change them in place.
     */
    private BlockAndWhiteListInfo createEmptyInfo() {
        BlockAndWhiteListInfo emptyInfo = new BlockAndWhiteListInfo();
        emptyInfo.setBlockList(new ArrayList<>());
        emptyInfo.setWhiteList(new ArrayList<>());
        emptyInfo.setPhoneAppList(new ArrayList<>(5));
        return emptyInfo;
    }

    /**
     * 检查包名、签名、权限是否相同
     *
     * @param whiteRules app信息
     * @param packageName 包名
     * @return 是否匹配
     */
    private boolean checkSignature(BlockAndWhiteListInfo.AppInfo whiteRules, String packageName) {
        // Without a LauncherAppsCompat the signature cannot be read, so the rule fails.
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(
                CarApplication.getAppContext());
        if (launcherApps == null) {
            return false;
        }
        String appId = whiteRules.getPkgName();
        // hasPermission receives the string passed in as packageName; checkPermission and
        // isPhoneAppMatchWhiteRule pass the permission value there.
        if (!whiteRules.hasPermission(packageName)) {
            DraleRiaLog.warn(TAG, "packageName " + appId + " not permission");
            return false;
        }

        // The installed app named by the rule, not by the argument, has its signatures turned into
        // text, which must equal the rule's signatureKey exactly.
        String finalKey = CommonUtil.getSignatureText(launcherApps.getSignatures(appId).getSignatures());
        if (TextUtils.isEmpty(finalKey) || !finalKey.equals(whiteRules.getSignatureKey())) {
            DraleRiaLog.warn(TAG, "packageName " + appId + " not matching! ");
            return false;
        }

        return true;
    }

    private boolean checkTrialDialogShow(String pkgName) {
        Optional<BlockAndWhiteListInfo.AppInfo> collect = findWhiteRuleByPkgName(pkgName);
        if (!collect.isPresent()) {
            // 未匹配到规则
            DraleRiaLog.info(TAG, "checkTrialDialogShow: " + pkgName + " is not in white list.");
            return false;
        }

        // The dialog is only for rules flagged as trial apps, and only until the package counts as
        // opened.
        if (!collect.get().isTrialApp() || isPkgOpened(pkgName)) {
            DraleRiaLog.warn(TAG, String.format(Locale.ROOT, "checkTrialDialogShow: "
                + "not show demo tip dialog. pkgName: %1$s, isTrialApp: %2$s, isPkgOpened: %3$s",
                    pkgName, collect.get().isTrialApp(), isPkgOpened(pkgName)));
            return false;
        }

        return true;
    }

    /**
     * Returns 1 if version is higher, -1 if lower, 0 if equal, and -2 when either is empty or a
     * part is not an integer. Dot-separated parts are compared numerically and a missing part
     * counts as 0, so "1.10" vs "1.9" gives 1 and "1.2" vs "1.2.0" gives 0.
     */
    private int compareVersion(String version, String compareVersion) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(compareVersion)) {
            DraleRiaLog.warn(TAG, "compareVersion: version input invalid. compareVersion: "
                + version + ", targetVersion: " + compareVersion);
            return -2;
        }

        String[] thisParts = version.split("\\.");
        String[] thatParts = compareVersion.split("\\.");
        int length = thisParts.length;
        int thatLength = thatParts.length;
        int maxLength = Math.max(length, thatLength);
        for (int i = 0; i < maxLength; i++) {
            try {
                int thisPart = 0;
                if (i < length) {
                    thisPart = Integer.parseInt(thisParts[i]);
                }

                int thatPart = 0;
                if (i < thatLength) {
                    thatPart = Integer.parseInt(thatParts[i]);
                }

                if (thisPart != thatPart) {
                    return thisPart > thatPart ? 1 : -1;
                }
            } catch (NumberFormatException e) {
                DraleRiaLog.warn(TAG, "NumberFormatException. compareVersion: " + version
                    + ", targetVersion: " + compareVersion);
                return -2;
            }
        }
        return 0;
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized HagBlockWhiteManager getInstance() {
        if (sInstance == null) {
            sInstance = new HagBlockWhiteManager();
        }
        return sInstance;
    }

    /**
     * Requires exactly two entries, [min, max], with min not above max.
     */
    private boolean isBetweenVersions(List<String> versionLists, String appVersionName) {
        if (CommonUtil.isCollectionEmpty(versionLists) || versionLists.size() != 2) {
            DraleRiaLog.warn(TAG, "isBetweenVisions: versionLists is empty or size is wrong.");
            return false;
        }

        String minVersion = versionLists.get(0);
        String maxVersion = versionLists.get(1);
        // A non-numeric bound is not rejected here, but it yields -2 below and fails the check.
        if (TextUtils.isEmpty(minVersion) || TextUtils.isEmpty(maxVersion)
            || compareVersion(minVersion, maxVersion) == 1) {
            DraleRiaLog.warn(TAG, "isBetweenVisions: versionLists is invalid.");
            return false;
        }

        // minVersionCode != 1 means min <= app, and maxVersionCode != -1 means max >= app. With
        // ["1.0","2.0"], app "2.0" gives -1 and 0 and passes, while app "2.1" gives -1 and -1 and
        // fails.
        int minVersionCode = compareVersion(minVersion, appVersionName);
        int maxVersionCode = compareVersion(maxVersion, appVersionName);
        return minVersionCode != -2 && maxVersionCode != -2 && minVersionCode != 1
                && maxVersionCode != -1;
    }

    /**
     * Returns the matched white rule's isDownloadApp flag; showTrialDialog uses it to pick the
     * dialog content.
     */
    private boolean isTrialApp(String pkgName) {
        Optional<BlockAndWhiteListInfo.AppInfo> collect = findWhiteRuleByPkgName(pkgName);
        if (!collect.isPresent()) {
            // 未匹配到规则
            DraleRiaLog.info(TAG, "checkTrialDialogShow: " + pkgName + " is not in white list.");
            return false;
        }

        return collect.get().isDownloadApp();
    }

    /**
     * If the car model id or the phone system version is unavailable, the list checks are skipped
     * and only the signature check applies. Otherwise the version list, type list and signature
     * must all pass.
     */
    public boolean isMatchWhiteRule(BlockAndWhiteListInfo.AppInfo whiteRule, String pkgName) {
        if (whiteRule == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "isMatchWhiteRule: whiteRule is null.");
            return false;
        }

        // An absent car model id becomes an empty string, which takes the signature-only path
        // below.
        String deviceType =
            ConnectionManager.getInstance().getCarModeId().orElse("");
        String systemVersion =
            String.valueOf(ExternalFeatureProxy2.getInstance().getPhoneSystemVersion());

        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(systemVersion)) {
            return checkSignature(whiteRule, pkgName);
        }

        // The lists from loadAppConfig and getInstance on the rule act as the system-version
        // filter and the car-model filter. They are checked in that order, and the signature is
        // read only if both pass.
        List<String> versionList = whiteRule.loadAppConfig();
        List<String> typeList = whiteRule.getInstance();

        return matchesVersionList(versionList, systemVersion)
                && matchesTypeList(typeList, deviceType) && checkSignature(whiteRule, pkgName);
    }

    public boolean isPhoneAppMatchWhiteRule(String pkgName, ThirdPermissionEnum thirdPermission) {
        if (TextUtils.isEmpty(pkgName) || thirdPermission == null) {
            DraleRiaLog.warn(TAG, "isPhoneAppMatchWhiteRule: params is null");
            return false;
        }

        // Only the first phone-app entry with this package name is checked; its result is final.
        List<BlockAndWhiteListInfo.PhoneAppInfo> phoneAppList = getPhoneAppList();
        for (BlockAndWhiteListInfo.PhoneAppInfo item : phoneAppList) {
            if (item != null && pkgName.equals(item.getPkgName())) {
                // The permission value goes in as the second argument and reaches the rule's
                // hasPermission check.
                return isMatchWhiteRule(item, thirdPermission.getValue());
            }
        }

        return false;
    }

    public synchronized void loadAppConfig() {
        // When the base class reports a valid local file, the pending download is applied and the
        // asset step is skipped.
        if (checkLocalFileValid()) {
            updateBlockWhiteList();
            return;
        }
        // Otherwise the download is marked pending again before the base class re-checks for an
        // update.
        mIsNeedLoadHagBlockWhite.set(true);
        // The asset config is merged only once per instance; later calls go straight to the
        // download check.
        if (mHasLoadedConfig) {
            DraleRiaLog.warn(TAG, "Block and White config has been loaded");
            loadHagConfig();
            return;
        }

        Optional<BlockAndWhiteListInfo> assetConfigInfo = loadAssetConfig();
        if (!assetConfigInfo.isPresent()) {
            DraleRiaLog.warn(TAG, "loadAppConfig: assetConfigInfo is empty.");
        } else {
            BlockAndWhiteListInfo assetInfo = assetConfigInfo.get();
            DraleRiaLog.info(TAG, "assetConfigInfo: block item size: "
                + (CommonUtil.isCollectionEmpty(assetInfo.getBlockList()) ? 0
                : assetInfo.getBlockList().size()) + ", white item size: " + (
                CommonUtil.isCollectionEmpty(assetInfo.getWhiteList()) ? 0
                        : assetInfo.getWhiteList().size()) + ", phone app item size: "
                + (CommonUtil.isCollectionEmpty(assetInfo.getPhoneAppList()) ? 0
                : assetInfo.getPhoneAppList().size()));
            // Asset entries are added only for package names not already in the active lists, so a
            // repeated merge adds no duplicates.
            addAllIfAbsent(mBlockWhiteListInfo.getBlockList(), assetInfo.getBlockList());
            addAllIfAbsent(mBlockWhiteListInfo.getWhiteList(), assetInfo.getWhiteList());
            addAllIfAbsent(mBlockWhiteListInfo.getPhoneAppList(), assetInfo.getPhoneAppList());
            MoreAppManager.getInstance().resetDataHelper();
        }
        // This is set even when the asset failed to parse, so a broken asset is not read again.
        mHasLoadedConfig = true;

        loadHagConfig();
    }

    public void loadHagConfig() {
        DraleRiaLog.info(TAG, "start to loadHagConfig.");
        checkOrUpdateConfigInfo();
    }

    @Override
    protected void destroy() {
        // super.destroy runs first. mBlockWhiteListInfo then becomes null, so the list getters
        // need a live instance.
        super.destroy();
        mHagBlockWhiteInfo = null;
        mBlockWhiteListInfo = null;
        mIsNeedLoadHagBlockWhite.set(true);
        mHasLoadedConfig = false;
        mPopupShownPkgs.clear();
        MoreAppManager.release();
    }

    public boolean showTrialDialog(String pkgName, final Intent intent) {
        // A null intent or a failed trial check returns false without registering a callback.
        if (intent == null || !checkTrialDialogShow(pkgName)) {
            return false;
        }

        Bundle dialogBundle = new Bundle();
        dialogBundle.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.warning_title);
        dialogBundle.putInt("draleria.media.bundle.DIALOG_CONTENT_ID",
                isTrialApp(pkgName) ? R.string.warning_content : R.string.warning_content_toast);
        dialogBundle.putInt("draleria.media.bundle.DIALOG_CHECKBOX_TEXT_ID", R.string.carbox_not_prompt);
        dialogBundle.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.btn_drop);
        dialogBundle.putInt("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT_ID", R.string.confirm);

        // The callback is registered under TAG, the same key passed to showViewWithBundle, and it
        // unregisters itself on dismiss.
        DialogWindowManager.getInstance().registerCallback(new DialogWindowManager.DialogCallback() {

            @Override
            public void onDialogCancel(Bundle params) {
            }

            @Override
            public void onDialogDismiss(String action, boolean isChecked, String displayId) {
                DialogWindowManager.getInstance().unregisterCallback(TAG);
            }

            @Override
            public void onButtonClick(String buttonType, boolean isCheckBoxChecked,
                    Bundle bundle) {
                // Only the left button starts the intent. A checked box there records the package
                // in SharedPreferences, so the dialog stays hidden for it until
                // clearSharedPreferences runs.
                if ("left".equals(buttonType)) {
                    if (isCheckBoxChecked) {
                        saveOpenedPackage(pkgName);
                    }
                    // Without a car display context the package may still be recorded, but nothing
                    // is launched.
                    Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
                    if (context != null) {
                        CarDisplayUtils.startActivitySafely(context, intent);
                    }
                }
            }

            @Override
            public void onCheckedChanged(boolean isChecked, Bundle bundle) {

            }
        }, TAG);

        DialogWindowManager.getInstance().showViewWithBundle(TAG, dialogBundle);
        // Marks the package for this session, so the dialog shows once until clearAndUpdate or
        // destroy empties the set.
        mPopupShownPkgs.add(pkgName);
        return true;
    }

    /**
     * Paths, resource names, preferences and the empty lists are set before super.init() runs; the
     * zip hash key is assigned after it.
     */
    @Override
    protected void init() {
        // 文件路径
        mHagFileDir = DRALERIA_FILE_DIR + StringResources.HAG_DIR_NAME;
        mConfigFileName = mContext.getString(R.string.block_and_white_list_info);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mTempZipFilePath = mHagFileDir + File.separator + mContext.getString(
            R.string.block_white_config_file_zip);
        // 上报信息
        mResourceType = mContext.getString(R.string.block_white_config_resource_type);
        mResourceName = mContext.getString(R.string.block_white_config_resource_name);
        mHagResDownloadReportId = 1;
        mSharedPreferences = mContext.getSharedPreferences("OPEN_WHITE_LIST_APP_PREFERENCE",
                Context.MODE_PRIVATE);
        // Created here so the getters have lists before any config has loaded.
        mBlockWhiteListInfo = createEmptyInfo();
        super.init();
        mTempZipFileHashKey = "BLOCK_WHITE_CONFIG_ZIP_FILE_HASH";
    }

    /**
     * 清除临时变量，更新包名列表
     */
    public void clearAndUpdate() {
        // Applies a pending download, if any, before dropping the temporary resource info.
        updateBlockWhiteList();
        mTempResResInfo = null;
        // 清除弹出的Toast集合
        mPopupShownPkgs.clear();
    }

    public void clearSharedPreferences() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously and erases every opened mark, so trial dialogs can show
        // again.
        editor.clear().commit();
    }

    Optional<BlockAndWhiteListInfo.AppInfo> findWhiteRuleByPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "findWhiteRuleByPkgName: pkgName is empty.");
            return Optional.empty();
        }

        // Iterates a copy from getWhiteList; the first entry with an equal package name wins.
        List<BlockAndWhiteListInfo.AppInfo> whiteLists = getWhiteList();
        for (BlockAndWhiteListInfo.AppInfo item : whiteLists) {
            if (pkgName.equals(item.getPkgName())) {
                return Optional.of(item);
            }
        }

        return Optional.empty();
    }

    @Override
    protected void onDownLoadSuccess() {
        // A finished download is marked pending and applied at once only when no car display is
        // present. Otherwise it waits for a later updateBlockWhiteList, for example from
        // clearAndUpdate.
        mIsNeedLoadHagBlockWhite.set(true);
        if (!CarDisplayUtils.getCarDisplay().isPresent()) {
            updateBlockWhiteList();
        }
    }

    /**
     * Returns false for a block hit or a null permission, and the phone-app or white-rule result
     * when a rule applies. Returns empty when no list has a rule for the package.
     */
    public Optional<Boolean> checkPermission(String pkgName, ThirdPermissionEnum thirdPermission) {
        if (isAppInBlockList(pkgName) || thirdPermission == null) {
            DraleRiaLog.info(TAG, pkgName + " match block rule!");
            return Optional.of(false);
        }

        // Packages enabled in MoreAppManager are judged by the phone-app list alone, never by the
        // white list.
        if (MoreAppManager.getInstance().isMoreAppEnabledFor(pkgName)) {
            return Optional.of(isPhoneAppMatchWhiteRule(pkgName, thirdPermission));
        }

        Optional<BlockAndWhiteListInfo.AppInfo> whiteRule = findWhiteRuleByPkgName(pkgName);
        if (whiteRule.isPresent()) {
            if (isMatchWhiteRule(whiteRule.get(), thirdPermission.getValue())) {
                DraleRiaLog.info(TAG, pkgName + " match white rule!");
                return Optional.of(true);
            } else {
                DraleRiaLog.info(TAG, pkgName + " does not match white rule!");
                return Optional.of(false);
            }
        }
        return Optional.empty();
    }

    public Optional<BlockAndWhiteListInfo.PhoneAppInfo> findPhoneAppRule(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || CommonUtil.isCollectionEmpty(
                mBlockWhiteListInfo.getPhoneAppList())) {
            return Optional.empty();
        }

        // The loop runs over a copy of the active list, as in the getters.
        List<BlockAndWhiteListInfo.PhoneAppInfo> phoneAppInfoList =
                new ArrayList<>(mBlockWhiteListInfo.getPhoneAppList());
        for (BlockAndWhiteListInfo.PhoneAppInfo item : phoneAppInfoList) {
            if (item != null && pkgName.equals(item.getPkgName())) {
                return Optional.of(item);
            }
        }

        return Optional.empty();
    }

    @Override
    protected TimeoutConfigInfo setConfigFileInfo(String jsonStr) {
        // A parse failure leaves mHagBlockWhiteInfo null; isValidResInfo reports this and
        // updateBlockWhiteList skips it.
        mHagBlockWhiteInfo = GsonWrapperUtils.<BlockAndWhiteListInfo>fromJsonStringWithType(jsonStr,
                new TypeToken<BlockAndWhiteListInfo>() {}.getType()).orElse(null);
        if (mHagBlockWhiteInfo == null) {
            DraleRiaLog.warn(TAG, "setConfigFileInfo: mHagBlockWhiteInfo is null.");
        }
        return mHagBlockWhiteInfo;
    }

    /**
     * Returns -1 for an empty package name, an empty white list or no match; otherwise the app
     * type of the first matching entry.
     */
    public int getWhiteAppType(String packageName) {
        List<BlockAndWhiteListInfo.AppInfo> whiteList = getWhiteList();
        if (TextUtils.isEmpty(packageName) || CommonUtil.isCollectionEmpty(whiteList)) {
            DraleRiaLog.warn(TAG, "getWhiteAppType packageName is null");
            return -1;
        }

        for (BlockAndWhiteListInfo.AppInfo whiteItem : whiteList) {
            if (whiteItem == null) {
                continue;
            }
            if (!TextUtils.equals(whiteItem.getPkgName(), packageName)) {
                continue;
            }

            return whiteItem.getAppType();
        }
        return -1;
    }

    @Override
    protected void updateLocalFile() {
        // Same rule as onDownLoadSuccess: the update is applied now only when no car display is
        // present.
        if (!CarDisplayUtils.getCarDisplay().isPresent()) {
            updateBlockWhiteList();
        }
    }

    /**
     * A package with no readable version name is never reported as blocked.
     */
    boolean isAppInBlockList(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "isAppInBlockList: packageName is empty.");
            return false;
        }

        List<BlockAndWhiteListInfo.BlockInfo> blockLists = getBlockList();
        if (CommonUtil.isCollectionEmpty(blockLists)) {
            return false;
        }

        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(
                CarApplication.getAppContext());
        String appVersionName = launcherApps != null ? launcherApps.getVersionName(
                packageName) : "";
        if (TextUtils.isEmpty(appVersionName)) {
            DraleRiaLog.warn(TAG, "isAppInBlockList: appVersionName is empty. packageName: "
                + packageName);
            return false;
        }

        // Only the first block entry for the package is evaluated, and its result is returned even
        // when false.
        for (BlockAndWhiteListInfo.BlockInfo blockItem : blockLists) {
            if (blockItem == null || !packageName.equals(blockItem.getPkgName())) {
                continue;
            }
            return matchBlockRule(blockItem, packageName, appVersionName);
        }

        return false;
    }

    public boolean isInWhiteList(String packageName) {
        List<BlockAndWhiteListInfo.AppInfo> whiteLists = getWhiteList();
        if (TextUtils.isEmpty(packageName) || CommonUtil.isCollectionEmpty(whiteLists)) {
            DraleRiaLog.warn(TAG, "isInWhiteList packageName is null");
            return false;
        }
        for (BlockAndWhiteListInfo.AppInfo listItem : whiteLists) {
            if (listItem == null) {
                continue;
            }
            if (packageName.equals(listItem.getPkgName())) {
                return true;
            }
        }
        return false;
    }

    private boolean isPkgOpened(String pkgName) {
        // A package counts as opened if it is marked in SharedPreferences or has been shown in
        // this session.
        return mSharedPreferences.getBoolean(pkgName, false) || mPopupShownPkgs.contains(pkgName);
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected boolean isValidResInfo() {
        // True once setConfigFileInfo has parsed a download.
        return mHagBlockWhiteInfo != null;
    }

    @Override
    protected void onDownLoadFail(String errorMsg) {
        DraleRiaLog.warn(TAG, "onDownLoadFail : " + errorMsg);
    }

    /**
     * Each getter returns a new ArrayList, so changes made by callers do not reach the active
     * lists.
     */
    public List<BlockAndWhiteListInfo.BlockInfo> getBlockList() {
        return new ArrayList<BlockAndWhiteListInfo.BlockInfo>(mBlockWhiteListInfo.getBlockList());
    }

    public List<BlockAndWhiteListInfo.PhoneAppInfo> getPhoneAppList() {
        return new ArrayList<>(mBlockWhiteListInfo.getPhoneAppList());
    }

    public List<BlockAndWhiteListInfo.AppInfo> getWhiteList() {
        return new ArrayList<BlockAndWhiteListInfo.AppInfo>(mBlockWhiteListInfo.getWhiteList());
    }
}
