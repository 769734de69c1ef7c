/*
 * Keeps the downloadable coordination strategy files in step with the resource group
 * "voicekit_coordinationstrategy_group" handled through IdsResourceHelper. start registers the
 * group with the local version if needed, downloads once, then observes changes; each change
 * re-reads the registered version and runs the same check. A download is needed when the
 * "_coordination_strategy" preferences are missing or empty, the last update failed, or the stored
 * version is below the new one. Each resource is stored under the app's ids_download folder and
 * its path is saved under a key that DecisionConfigParser reads. The version and success flag are
 * written only after every file succeeds.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine.strategy;

import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.RegisterRecord;
import com.huawei.hiassistant.platform.base.bean.ResourceRecord;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.FileUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SharedPreferencesUtil;
import com.huawei.hiassistant.voice.abilityconnector.ids.IdsResourceHelper;

import java.io.File;
import java.util.List;
import java.util.Optional;

/**
 * 策略下载更新
 *
 */
public class StrategyUpdater {
    private static final String TAG = "StrategyUpdater";

    /**
     * Baseline version: registered when the group has no record yet, and assumed when no version
     * has been stored.
     */
    private static final int LOCAL_STRATEGY_VERSION = 0x01010001;

    /**
     * Evaluated once when the class is initialized, using the app context available at that
     * moment.
     */
    private static final String downloadDir = FileUtil.getCanonicalPath(IAssistantConfig.getInstance().getAppContext().getFilesDir()) + File.separator
            + "ids_download";

    /**
     * With a null Handler, onChange runs on the thread that delivers the notification instead of
     * being posted to a Looper.
     */
    private static final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            KitLog.info(TAG, "onChange.");
            super.onChange(selfChange, uri);
            if (uri == null) {
                KitLog.error(TAG, "uri is null.");
                return;
            }
            // Re-queries the registration record and feeds its version to downloadIfNeeded;
            // nothing happens when no record exists.
            IdsResourceHelper.queryRegisterRecordByResId("voicekit_coordinationstrategy_group").ifPresent(this::onRecordChange);
        }

        private void onRecordChange(RegisterRecord registerRecord) {
            onVersionUpdate(registerRecord.getVersion());
        }
    };

    static void onVersionUpdate(int version) {
        // 查询是否已经下载
        downloadIfNeeded(version);
    }

    public static void registerObserver() {
        IdsResourceHelper.unregisterObserverToIds(contentObserver);
    }

    /**
     * 注册并且获取版本
     *
     * @return 版本号
     */
    private static int registerAndGetVersion() {
        // An existing registration wins, so its version, which may be newer than the local one, is
        // what the first download check compares against.
        Optional<RegisterRecord> registerRecordOptional = IdsResourceHelper.queryRegisterRecordByResId("voicekit_coordinationstrategy_group");
        if (registerRecordOptional.isPresent()) {
            KitLog.debug(TAG, "already register. RegisterRecord: " + GsonUtils.toJson(registerRecordOptional.get()));
            return registerRecordOptional.get().getVersion();
        }
        // First run: register with the local version and compare against it.
        IdsResourceHelper.registerResource("voicekit_coordinationstrategy_group", LOCAL_STRATEGY_VERSION, "voicekit");
        return LOCAL_STRATEGY_VERSION;
    }

    /**
     * 开始下载
     */
    public static void start() {
        // 先下载一次
        downloadIfNeeded(registerAndGetVersion());
        // 注册监听器
        IdsResourceHelper.registerObserverToIds(contentObserver, "voicekit_coordinationstrategy_group");
    }

    private static void downloadIfNeeded(int newVersion) {
        List<ResourceRecord> resourceRecordList = IdsResourceHelper.queryResourcesByResId("voicekit_coordinationstrategy_group");
        // Nothing to fetch when the group lists no resources, and the preferences are left
        // untouched.
        if (resourceRecordList.isEmpty()) {
            KitLog.debug(TAG, "no resource need download.");
            return;
        }

        // 判断是否需要手动下载
        if (needsManualDownload(newVersion)) {
            KitLog.info(TAG, "download manually, resourceRecordList: " + resourceRecordList.size());
            Optional<SharedPreferences> sharedPreferencesOptional = SharedPreferencesUtil.getSharedPreferences(IAssistantConfig.getInstance().getAppContext(),
                    "_coordination_strategy");

            // Success writes the new version together with isUpdateSuccess true. A failure clears
            // the flag, which makes DecisionConfigParser ignore saved paths and forces the next
            // check to download again whatever the version.
            if (downloadResources(resourceRecordList)) {
                sharedPreferencesOptional.ifPresent(sp -> saveVersion(newVersion, sp));
            } else {
                SharedPreferencesUtil.getSharedPreferences(IAssistantConfig.getInstance().getAppContext(), "_coordination_strategy")
                        .ifPresent(StrategyUpdater::markUpdateFailed);
            }
        } else {
            KitLog.info(TAG, "no need download manually.");
        }
    }

    private static boolean isUpdateSuccess(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean("isUpdateSuccess", false);
    }

    /**
     * A missing stored version defaults to LOCAL_STRATEGY_VERSION, so a new version equal to it is
     * not outdated.
     */
    private static Boolean isVersionOutdated(int newVersion, SharedPreferences sharedPrefs) {
        return sharedPrefs.getInt("version", LOCAL_STRATEGY_VERSION) < newVersion;
    }

    private static void markUpdateFailed(SharedPreferences sharedPrefs) {
        sharedPrefs.edit().putBoolean("isUpdateSuccess", false).apply();
    }

    /**
     * Stops at the first failing resource and returns false; paths already saved for earlier
     * resources stay in the preferences.
     */
    private static boolean downloadResources(List<ResourceRecord> resourceRecordList) {
        Optional<SharedPreferences> sharedPreferencesOptional = SharedPreferencesUtil.getSharedPreferences(IAssistantConfig.getInstance().getAppContext(),
                "_coordination_strategy");
        for (ResourceRecord resourceRecord : resourceRecordList) {
            String fileName = resourceRecord.getResId();
            // 文件下载路径
            String originFilePath = downloadDir + File.separator + fileName;
            Uri uri = Uri.parse(resourceRecord.getResUri());
            // 以文件名为key
            String spKey = getSpKey(uri);
            KitLog.debug(TAG, "spKey: " + spKey);
            // A URI whose last segment does not split into exactly a name and an extension fails
            // the whole batch.
            if (TextUtils.isEmpty(spKey)) {
                KitLog.error(TAG, "spKey is empty.");
                return false;
            }

            KitLog.debug(TAG, "resource record: " + resourceRecord.toString());
            // Extends downloadDir/<resId> with the URI's middle segments; too few segments turn it
            // into an empty path.
            originFilePath = buildFilePath(uri, originFilePath);
            // 存储方案并且保存相关信息
            String filePath = FileUtil.storeAndGetFilePath(uri, originFilePath);
            KitLog.debug(TAG, "file download path: " + filePath);
            // An empty path, or one ending in a separator, means no file was stored.
            if (TextUtils.isEmpty(filePath) || filePath.endsWith(File.separator)) {
                KitLog.warn(TAG, "download resource file error");
                return false;
            }

            // The key is the file name without its extension, the same key DecisionConfigParser
            // looks up.
            sharedPreferencesOptional.ifPresent(sp -> saveResourcePath(spKey, filePath, sp));
        }
        return true;
    }

    /**
     * Missing or empty preferences, or a failed last update, force a download; the version
     * comparison decides only when a successful saved state exists.
     */
    private static boolean needsManualDownload(int newVersion) {
        return SharedPreferencesUtil.getSharedPreferences(IAssistantConfig.getInstance().getAppContext(), "_coordination_strategy")
                .filter(StrategyUpdater::hasSavedPreferences)
                .filter(StrategyUpdater::isUpdateSuccess)
                .map(sharedPreferences -> isVersionOutdated(newVersion, sharedPreferences))
                .orElse(Boolean.TRUE);
    }

    private static void saveVersion(int version, SharedPreferences sharedPrefs) {
        sharedPrefs
                .edit()
                .putBoolean("isUpdateSuccess", true)
                .putInt("version", version)
                .apply();
    }

    private static boolean hasSavedPreferences(SharedPreferences sharedPrefs) {
        // Empty preferences mean nothing was ever saved, which is treated as a first run.
        return !sharedPrefs.getAll().isEmpty();
    }

    private static void saveResourcePath(String spKey, String filePath, SharedPreferences sp) {
        sp.edit().putString(spKey, filePath).apply();
    }

    /**
     * Example: a last segment "coordination_recognize_descision_strategy.json" gives the key
     * DecisionConfigParser reads, while "a.b.json" or a name without a dot gives an empty key.
     */
    private static String getSpKey(Uri uri) {
        if (uri == null) {
            return "";
        }
        String fileName = uri.getLastPathSegment();
        String[] split = fileName.split("\\.");
        if (split.length == 2) {
            return split[0];
        }
        return "";
    }

    /**
     * build file path by uri path segments.
     *
     * @param uri  contains path to be attached on file path.
     * @param path original file path.
     * @return file path.
     */
    private static String buildFilePath(Uri uri, String path) {
        StringBuilder sb = new StringBuilder(path);
        List<String> pathList = uri.getPathSegments();
        // Fewer than four segments yields an empty path rather than the original one.
        if (pathList == null || pathList.isEmpty() || pathList.size() < 4) {
            return "";
        }

        int pathListSize = pathList.size();
        // segments from index 3 up to the last one (excluded) are attached to the path
        int pathIndex = 3;
        if (pathListSize == 4) {
            return sb.toString();
        }

        // Appends segments from index 3 up to but not including the last one, which is the file
        // name. With six segments s0..s5 the result is path/s3/s4, and exactly four segments
        // return the path unchanged.
        for (int index = pathIndex; index < pathListSize - 1; index++) {
            sb.append(File.separator).append(pathList.get(index));
        }
        return sb.toString();
    }
}
