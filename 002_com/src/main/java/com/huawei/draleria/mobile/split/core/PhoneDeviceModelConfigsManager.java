/*
 * Manages a downloadable phone model config and answers, through a static check, whether the
 * current device model is accepted. initPhoneDeviceModelConfigs sets the paths, parses the local
 * file into mPhoneDeviceModelConfigsInfo and then calls the base handler's
 * checkOrUpdateConfigInfo. onDownLoadSuccess tells every registered callback. isWhiteDeviceModel
 * rebuilds the same file path from the app context, so it needs no instance, and it falls back to
 * the phone_model_config.json asset.
 */
package com.huawei.draleria.mobile.split.core;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.LayoutUtils;
import com.huawei.draleria.common.auth.HagConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;
import com.huawei.draleria.mobile.split.PhoneDownloadDialogActivity;

import utils.ActivityUtils;
import utils.FileUtils;
import utils.JsonUtils;
import app.util3.DraleRiaLog;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import model.PhoneBlockModel;
import model.PhoneModelConfigs;

/**
 * 手机设备黑名单管理器
 *
 */
public class PhoneDeviceModelConfigsManager extends BaseHagZipFileHandler {
    private static final String TAG = "PhoneModelConfigsManager ";

    private static PhoneDeviceModelConfigsManager sInstance;

    /**
     * 配置文件实体类
     */
    private PhoneModelConfigs mPhoneDeviceModelConfigsInfo;

    /**
     * Iterating this list works on a snapshot, so a callback registering or unregistering during
     * notification does not break the loop.
     */
    private List<NotifyGetConfigsCallBack> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * 获取PhoneDeviceModelConfigsManager单例
     *
     * @return PhoneDeviceModelConfigsManager
     */
    public static synchronized PhoneDeviceModelConfigsManager getInstance() {
        if (null == sInstance) {
            sInstance = new PhoneDeviceModelConfigsManager();
        }
        return sInstance;
    }

    /**
     * Registered callbacks are kept; only the base state and the parsed config are dropped.
     */
    private void release() {
        DraleRiaLog.debug(TAG, "release");
        super.destroy();
        mPhoneDeviceModelConfigsInfo = null;
    }

    /**
     * 设备是否支持无感连接,true：支持，false：不支持
     *
     * @return true，支持；false，不支持
     */
    public static boolean isWhiteDeviceModel() {
        // This is the same directory and file name that init builds, but taken from the
        // application context.
        final String path =
                BaseHagZipFileHandler.DRALERIA_FILE_DIR
                        + CarApplication.getAppContext().getString(R.string.hag_phone_device_model_dir)
                        + File.separator
                        + CarApplication.getAppContext().getString(R.string.hag_phone_device_model_file);
        String phoneModelConfigInfo = "";
        if (FileUtils.isFileExist(path)) {
            phoneModelConfigInfo = FileUtils.readFileToString(new File(path));
        }
        // hag文件或服务端数据为空时，加载本地配置文件
        if (TextUtils.isEmpty(phoneModelConfigInfo)) {
            phoneModelConfigInfo =
                    JsonUtils.readAssetFile(CarApplication.getAppContext(), "phone_model_config.json");
        }
        if (TextUtils.isEmpty(phoneModelConfigInfo)) {
            DraleRiaLog.warn(TAG, "isWhiteDeviceModel: jsonStr is empty.");
            return false;
        }
        Optional<PhoneModelConfigs> optionalPhoneDevice = JsonUtils.fromJsonByType(phoneModelConfigInfo,
                new TypeToken<PhoneModelConfigs>() {
                }.getType());
        if (!optionalPhoneDevice.isPresent()) {
            DraleRiaLog.warn(TAG, "isWhiteDeviceModel: phoneDevice is empty.");
            return false;
        }
        // openAll returns true before the list is looked at.
        if (optionalPhoneDevice.get().isOpenAll()) {
            DraleRiaLog.debug(TAG, "isWhiteDeviceModel: Open all equipment models.");
            return true;
        }
        // A null or empty list makes every model unaccepted.
        if (LayoutUtils.isEmptyCollection(optionalPhoneDevice.get().getBlockList())) {
            DraleRiaLog.warn(TAG, "isWhiteDeviceModel: getBlockList is empty.");
            return false;
        }
        // 获取手机设备品牌型号
        final String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        DraleRiaLog.debug(TAG, " model " + model);
        // The match is exact and case sensitive: MODEL "X1" matches only an entry whose model is
        // "X1", not "x1". A model found in the list returns true.
        for (PhoneBlockModel phoneBlockModel : optionalPhoneDevice.get().getBlockList()) {
            final String phoneModelName = phoneBlockModel.getModel();
            if (Objects.equals(phoneModelName, model) && !TextUtils.isEmpty(phoneModelName)) {
                DraleRiaLog.debug(TAG, "isWhiteDeviceModel is true");
                return true;
            }
        }
        DraleRiaLog.debug(TAG, "isWhiteDeviceModel is false");
        return false;
    }

    /**
     * 弹窗提示下载
     */
    public static void showDownloadDialog() {
        Intent intent = new Intent();
        intent.putExtra("ALERT_DIALOG_TYPE", 5);
        intent.setClass(CarApplication.getAppContext(), PhoneDownloadDialogActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtils.startActivity(CarApplication.getAppContext(), intent);
    }

    // 加载本地配置文件
    private void loadLocalConfigFile() {
        File localFile = new File(mConfigFilePath);
        String configInfoStr = FileUtils.readFileToString(localFile);
        // Empty content leaves the earlier parse result as it was, while unparsable non-empty
        // content clears it to null.
        if (!TextUtils.isEmpty(configInfoStr)) {
            setConfigFileInfo(configInfoStr);
        }
    }

    private void notifyConfigUpdateSuccess() {
        // With no callbacks registered, the update is only logged.
        if (LayoutUtils.isEmptyCollection(mCallbacks)) {
            DraleRiaLog.warn(TAG, "mNotifyGetConfigsDataCallBack is null" + mCallbacks.size());
            return;
        }
        for (NotifyGetConfigsCallBack callback : mCallbacks) {
            callback.onConfigUpdateSuccess();
        }
    }

    /**
     * 释放单例
     */
    public static synchronized void releaseInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    /**
     * 初始化配置文件
     */
    public synchronized void initPhoneDeviceModelConfigs() {
        DraleRiaLog.debug(TAG, "initPhoneDeviceModelConfigs");
        // init must come first because loadLocalConfigFile reads mConfigFilePath. The local parse
        // runs before checkOrUpdateConfigInfo so mPhoneDeviceModelConfigsInfo already holds the
        // local content.
        init();
        // 加载本地配置文件
        loadLocalConfigFile();
        // 检查当前本地配置文件版本是否为最新版本
        checkOrUpdateConfigInfo();
    }

    /**
     * 手机设备型号黑名单数据
     *
     */
    public interface NotifyGetConfigsCallBack {
        /**
         * 手机设备型号配置信息更新成功
         */
        void onConfigUpdateSuccess();
    }

    /**
     * 向手机设备型号黑名单数据更新通知者中注册数据
     *
     * @param listener NotifyGetConfigsCallBack
     */
    public void registerCallBack(NotifyGetConfigsCallBack listener) {
        // A null listener is ignored, and the contains check below keeps each listener registered
        // at most once.
        if (listener == null) {
            DraleRiaLog.warn(TAG, "listener is null");
            return;
        }
        if (LayoutUtils.isEmptyCollection(mCallbacks)) {
            mCallbacks = new CopyOnWriteArrayList<>();
            DraleRiaLog.debug(TAG, "mNotifyGetConfigsDataCallBack null");
        }
        if (mCallbacks.contains(listener)) {
            DraleRiaLog.warn(TAG, "listener has registered");
            return;
        }
        mCallbacks.add(listener);
    }

    /**
     * 注销手机设备型号黑名单数据回调
     *
     * @param listener NotifyGetConfigsCallBack
     */
    public void unregisterCallBack(NotifyGetConfigsCallBack listener) {
        // A null listener or one that was never registered is a no-op.
        if (listener == null) {
            return;
        }
        if (!LayoutUtils.isEmptyCollection(mCallbacks)) {
            if (mCallbacks.contains(listener)) {
                mCallbacks.remove(listener);
            }
        }
    }

    @Override
    protected void init() {
        mHagFileDir =
                DRALERIA_FILE_DIR
                        + mContext.getString(R.string.hag_phone_device_model_dir);
        mConfigFileName =
                mContext.getString(R.string.hag_phone_device_model_file);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mTempZipFilePath =
                mHagFileDir + File.separator + mContext.getString(R.string.hag_temp_phone_device_model_file);
        mResourceType = mContext.getString(R.string.phone_device_model_configs_manager_resource_type);
        mResourceName = "phone_model_config";
        mHagResDownloadReportId = 1;
    }

    @Override
    protected boolean isValidResInfo() {
        // Validity only means the last parse produced an object; its lists are not checked.
        return mPhoneDeviceModelConfigsInfo != null;
    }

    @Override
    protected void onDownLoadFail(String failReason) {
        // Failure is only logged: no callback runs and the last parsed config is kept.
        DraleRiaLog.debug(TAG, "onDownLoadFail. " + failReason);
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.debug(TAG, "onDownLoadSuccess.");
        // Callbacks get no payload.
        notifyConfigUpdateSuccess();
    }

    @Override
    protected HagConfigInfo setConfigFileInfo(String configInfoStr) {
        // Unlike the static check, this parses by class rather than by TypeToken. A failure leaves
        // null in the field and returns null.
        Optional<PhoneModelConfigs> optionalPhoneDevice =
                JsonUtils.fromJson(configInfoStr, PhoneModelConfigs.class);
        mPhoneDeviceModelConfigsInfo = optionalPhoneDevice.orElse(null);
        if (mPhoneDeviceModelConfigsInfo == null) {
            DraleRiaLog.warn(TAG, "setConfigFileInfo: mPhoneDeviceModelConfigsInfo is null.");
        }
        return mPhoneDeviceModelConfigsInfo;
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }
}
