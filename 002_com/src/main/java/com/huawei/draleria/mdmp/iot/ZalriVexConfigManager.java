/*
 * Keeps one shared instance that loads a list of card configuration entries, using a valid local
 * file when there is one and otherwise calling the base handler's startQuery(true).
 * checkLocalConfigFile runs init to set the paths, stores the listener and callback type, and then
 * posts loadConfig onto mHandler. Parsed content goes into mHagZalriVexConfigInfo through
 * setConfigFileInfo. updateConfigList then copies its entries into mZalriVexConfigListInfo.
 * Results reach the listener as onQuerySuccess, which carries the stored callback type, or as
 * onQueryFail. release calls destroy, which clears both config objects, the listener and the
 * querying flag.
 */
package com.huawei.draleria.mdmp.iot;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ConfigFileInfo;
import com.huawei.draleria.common.LayoutUtils;
import com.huawei.draleria.common.auth.HagConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;

import utils.FileUtils;
import utils.JsonUtils;
import app.util3.DraleRiaLog;

import constants.HagConstants;

import config.ConfigFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * IOT卡片管理类
 *
 */
public class ZalriVexConfigManager extends BaseHagZipFileHandler {

    private static final String TAG = "ZalriVexConfigManager ";

    private static ZalriVexConfigManager sInstance;

    /**
     * Set back to false by destroy.
     */
    private AtomicBoolean mQuerying = new AtomicBoolean(false);

    private IotInitCallBackListener mCallBackListener;

    /**
     * Passed back unchanged in every onQuerySuccess call; it stays 0 until checkLocalConfigFile
     * sets it.
     */
    private int mCallbackType = 0;

    /**
     * IOT卡片配置文件实体类
     */
    private ZalriVexConfigListInfo mHagZalriVexConfigInfo;

    /**
     * IOT卡片配置实体类
     */
    private ZalriVexConfigListInfo mZalriVexConfigListInfo;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ZalriVexConfigManager() {

    }

    /**
     * 获取IotCardConfigManager的单例对象
     *
     * @return ZalriVexConfigManager对象
     */
    public static synchronized ZalriVexConfigManager getInstance() {
        // getInstance is synchronized, so two threads calling at once cannot both see null and
        // create two instances.
        if (sInstance == null) {
            sInstance = new ZalriVexConfigManager();
        }
        return sInstance;
    }

    @Override
    protected void destroy() {
        // Base cleanup runs first, then the local state is dropped so no stale entries or listener
        // outlive the instance.
        super.destroy();
        mHagZalriVexConfigInfo = null;
        mZalriVexConfigListInfo = null;
        mCallBackListener = null;
        mQuerying.set(false);
    }

    /**
     * 释放IotCardConfigManager
     */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.destroy();
            sInstance = null;
        }
    }

    /**
     * check本地配置文件
     *
     * @param callbackType     回调类型
     * @param callBackListener 回调函数
     */
    public void checkLocalConfigFile(int callbackType, IotInitCallBackListener callBackListener) {
        DraleRiaLog.debug(TAG, "Check Local Config File.");
        // init must run before the post because loadConfig reads mConfigFilePath. init also swaps
        // in an empty mZalriVexConfigListInfo, so entries from an earlier load are gone until this
        // load finishes.
        init();
        // These are stored before posting so the posted task sees them. A second call before the
        // first load runs replaces the listener that will be told.
        mCallbackType = callbackType;
        mCallBackListener = callBackListener;
        // The handler is created lazily on first use.
        if (mHandler == null) {
            initHandler();
        }
        mHandler.post(this::loadConfig);
    }

    private void loadConfig() {
        loadConfigOnInit();
    }

    @Override
    protected void init() {
        // For example, the config file becomes DRALERIA_FILE_DIR + IOT_CARD_DIR + separator + file
        // name, and the temp zip sits in the same directory.
        mHagFileDir = DRALERIA_FILE_DIR + HagConstants.IOT_CARD_DIR;
        mConfigFileName = mContext.getString(R.string.zalri_vex_config_manager_config_file_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mTempZipFilePath =
                mHagFileDir + File.separator + mContext.getString(R.string.hag_temp_zip_file);
        mResourceType = mContext.getString(R.string.hag_resource_global_type);
        mResourceName = mContext.getString(R.string.iot_card_global_resource_name);
        mHagResDownloadReportId = 1;
        mZalriVexConfigListInfo = createEmptyConfigListInfo();
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected boolean isValidResInfo() {
        // Valid only when a parsed config exists and its list has at least one entry; a null
        // object, a null list and an empty list all return false.
        if (mHagZalriVexConfigInfo == null
                || mHagZalriVexConfigInfo.getConfigList() == null) {
            DraleRiaLog.warn(TAG, "ZalriVexConfigListInfo or ConfigList is null.");
            return false;
        }
        List<ZalriVexConfigListInfo.ZalriVexConfigBean> zalriVexConfigBeanList =
                mHagZalriVexConfigInfo.getConfigList();
        if (zalriVexConfigBeanList == null || zalriVexConfigBeanList.isEmpty()) {
            DraleRiaLog.warn(TAG, "zalriVexConfigBeanList is null");
            return false;
        }
        return true;
    }

    @Override
    protected void onDownLoadFail(String failReason) {
        DraleRiaLog.warn(TAG, "onDownLoadFail : " + failReason);
        // A failed download falls back to the local file. The listener hears of failure when no
        // usable local file exists.
        if (isLocalConfigFileExist()) {
            useLocalConfigFile();
        } else if (mCallBackListener != null) {
            mCallBackListener.onQueryFail("local file not exist");
        }
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.debug(TAG, "onDownLoadSuccess");
        // The list is refreshed before the listener is told, so a listener reading entries in
        // onQuerySuccess sees the new ones.
        updateConfigList();
        if (mCallBackListener != null) {
            mCallBackListener.onQuerySuccess("hag file download success", mCallbackType);
        }
    }

    private void loadConfigOnInit() {
        // On the valid path, entries come from whatever mHagZalriVexConfigInfo holds. If it is
        // null, updateConfigList returns early and the listener still hears success.
        if (checkLocalFileValid()) {
            updateConfigList();
            if (mCallBackListener != null) {
                mCallBackListener.onQuerySuccess("Local File is valid.", mCallbackType);
            }
            return;
        }
        // Without a valid local file, the base handler's query takes over and later ends in
        // onDownLoadSuccess or onDownLoadFail.
        startQuery(true);
    }

    @Override
    protected HagConfigInfo setConfigFileInfo(String hagConfigInfo) {
        // Unparsable JSON gives an empty Optional, which orElse turns into null.
        ZalriVexConfigListInfo zalriVexConfigListInfo = (ZalriVexConfigListInfo) JsonUtils.fromJsonByType(hagConfigInfo,
                new TypeToken<ZalriVexConfigListInfo>() {
                }.getType()).orElse(null);
        // The field is overwritten even with null, so a bad string clears any earlier parse
        // result.
        mHagZalriVexConfigInfo = zalriVexConfigListInfo;
        if (mHagZalriVexConfigInfo == null) {
            DraleRiaLog.warn(TAG, "setConfigFileInfo: mHagZalriVexConfigInfo is null.");
            // A parse failure returns an empty HagConfigInfo rather than null.
            return new HagConfigInfo();
        }
        return mHagZalriVexConfigInfo;
    }

    private void updateConfigList() {
        if (mHagZalriVexConfigInfo == null) {
            DraleRiaLog.warn(TAG, "updateZalriVexConfigList: mHagZalriVexConfigInfo is null.");
            return;
        }

        // The new entries are built in a separate list and then copied into
        // mZalriVexConfigListInfo's own list. Anyone holding that list object sees the update in
        // place.
        ZalriVexConfigListInfo configListInfo = createEmptyConfigListInfo();
        // The source list is copied before iterating, so the loop does not walk the parsed
        // object's own list.
        if (!LayoutUtils.isEmptyCollection(mHagZalriVexConfigInfo.getConfigList())) {
            List<ZalriVexConfigListInfo.ZalriVexConfigBean> configList =
                    new ArrayList<>(mHagZalriVexConfigInfo.getConfigList());
            addAllConfigs(configListInfo.getConfigList(), configList);
        }
        if (configListInfo != null) {
            mZalriVexConfigListInfo.getConfigList().clear();
            mZalriVexConfigListInfo.getConfigList().addAll(configListInfo.getConfigList());
        }
    }

    /**
     * The capacity of 10 is only a sizing hint; the list grows past it.
     */
    private ZalriVexConfigListInfo createEmptyConfigListInfo() {
        ZalriVexConfigListInfo configListInfo = new ZalriVexConfigListInfo();
        configListInfo.setConfigList(new ArrayList<>(10));
        return configListInfo;
    }

    private <T extends ZalriVexConfigListInfo.ZalriVexConfigBean> void addAllConfigs(
            List<T> result, List<T> configList) {
        // A null target list makes this a no-op.
        if (result == null) {
            return;
        }
        if (!LayoutUtils.isEmptyCollection(configList)) {
            for (T config : configList) {
                addConfig(result, config);
            }
        }
    }

    private <T extends ZalriVexConfigListInfo.ZalriVexConfigBean> void addConfig(
            List<T> result, T config) {
        // Null beans are skipped, so a source of [a, null, b] ends up as [a, b].
        if (result == null || config == null) {
            return;
        }
        result.add(config);
    }

    private void useLocalConfigFile() {
        Optional<ConfigFileInfo> config =
                ConfigFileUtils.getConfigFileInfo(CarApplication.getAppContext(), mConfigFileName);
        if (!config.isPresent()) {
            // With no entry from ConfigFileUtils, the listener hears of failure.
            if (mCallBackListener != null) {
                mCallBackListener.onQueryFail("config file info not found");
            }
            return;
        }
        // The path recorded by ConfigFileUtils is compared with the path built in init.
        String filePath = config.get().getPath();
        // 判断本地配置文件和配置文件解析后路径一致，说明当前配置文件可用；
        // 如果不一致，则配置文件不可用
        if (TextUtils.equals(filePath, mConfigFilePath)) {
            // If this content fails to parse, failure is reported instead of success.
            setConfigFileInfo(FileUtils.readFileToString(new File(mConfigFilePath)));
            if (mHagZalriVexConfigInfo == null) {
                if (mCallBackListener != null) {
                    mCallBackListener.onQueryFail("local file invalid");
                }
                return;
            }
            updateConfigList();
            if (mCallBackListener != null) {
                mCallBackListener.onQuerySuccess("use local file", mCallbackType);
            }
        } else if (mCallBackListener != null) {
            mCallBackListener.onQueryFail("Invalid file path");
        }
    }

    /**
     * This checks only that the file exists, not that its content parses.
     */
    private boolean isLocalConfigFileExist() {
        return new File(mConfigFilePath).exists();
    }

    /**
     * IOT配置文件初始化回调接口
     */
    public interface IotInitCallBackListener {
        /**
         * 配置文件查询成功
         *
         * @param successReason 查询成功原因
         * @param callbackType 回调类型
         */
        void onQuerySuccess(String successReason, int callbackType);

        /**
         * 配置文件查询失败
         *
         * @param failReason 查询失败原因
         */
        void onQueryFail(String failReason);
    }
}
