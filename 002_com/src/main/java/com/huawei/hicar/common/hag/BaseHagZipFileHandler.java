/*
 * Keeps a locally unpacked zip of config resources in step with a cloud copy, and records the
 * config file's path, hash and expiry time through ProviderOperations. A subclass fills the path
 * and name fields and calls init. checkOrUpdateConfigInfo then either keeps the local file, asks
 * the server for entrance info once the record has expired, or starts a full download that ends in
 * unzipFile. Network callbacks hand work to a background HandlerThread that is created on demand
 * and released by releaseHandler on most end paths. Two atomic flags track whether a query is in
 * flight and whether the last load finished, and a network callback retries the query once
 * connectivity returns.
 */
package com.huawei.hicar.common.hag;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.ConfigFileInfo;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hicar.hag.common.ConfigFileDownLoader;
import com.huawei.draleria.settings.notice.StatementManager;

import app.mobile.SettingsHelper;

import app.util3.LocalFileUtils;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import hag.service.ExternalFeatureProxy2;

import okhttp3.ResponseBody;

import app.park2.ProviderOperations;
import proxy.CommonFeatureProxy;
import proxy.FrontEndFeatureProxy;

/**
 * Base class for downloading and decompressing hag zip template files
 */

public abstract class BaseHagZipFileHandler {
    private static final String TAG = "hag: BaseHagZipFileHandler ";

    // One second time millis.
    private static final int ONE_SECOND_TIME_MILLIS = 1000;

    // Key of HASH
    protected static final String HASH_KEY = "_HASH_KEY";

    // Key of temp data dir
    private static final String TEMP_KEY = "temp";

    // Invalid num
    private static final int INVALID_NUM = -1;

    // Time out policy is continue;
    private static final String TIME_OUT_POLICY_CONTINUE = "CONTINUE";

    // Operate result type fail.
    private static final int OPERATE_RESULT_TYPE_FAIL = 1;

    // 资源与配置文件名连接使用的连接符，必须让两个都非空，才使用"_"进行连接。否则，返回空的字符串。
    private static final String RESOURCE_CONFIG_SEPARATOR = "_";

    // Hag file dir
    protected String mHagFileDir = "";

    // DraleRia file dir
    protected static final String DRALERIA_FILE_DIR = CarApplication.getAppContext().getFilesDir() + File.separator;

    // Config file name
    protected String mConfigFileName = "";

    // Config file path
    protected String mConfigFilePath = "";

    // Resource type
    protected String mResourceType = "";

    // Resource name
    protected String mResourceName = "";

    // Zip file temporary storage path
    protected String mTempZipFilePath = "";

    // Zip file hash tag
    protected String mTempZipFileHashKey = "CONFIG_ZIP_FILE_HASH";

    // Config file information
    protected TimeoutConfigInfo mHagConfigFileInfo;

    // Resource information class
    protected StaticResResInfo mTempResResInfo;

    // Context
    protected Context mContext = CarApplication.getAppContext();

    // Handler thread name
    protected String mHandlerThreadName = "HagZipFileHandlerThread";

    // Hag data download reportId
    protected int mHagResDownloadReportId = INVALID_NUM;

    // handler thread
    private HandlerThread mHandlerThread;

    // handler
    protected Handler mHandler;

    // 文件是否下载完毕
    private AtomicBoolean mIsLoadSuccess = new AtomicBoolean(true);

    // 本地文件是否有效性的判断,true为正在查询云侧配置文件信息，false为查询完毕
    private AtomicBoolean mIsQueringHagConfig = new AtomicBoolean(false);

    // NetworkChange Receiver 是否注册，true代表注册，false代表没有注册，初始默认为false
    private boolean mIsRegistered = false;

    // 网络发生变化的回调
    private NetWorkManager.NetConnectedCallBack mNetworkChangeCallback = null;

    // Hag temp file dir
    private String mHagTempFileDir = "";

    /**
     * Save json file information.
     *
     * @return Is saved
     */
    protected boolean saveConfigFileInfo() {
        // Deletes the old plain-name row (when its path matches) and any combined-name row first,
        // so the insert below leaves a single record for this config.
        disposalSaveConfigNameCompatible();
        File file = new File(mConfigFilePath);
        ConfigFileInfo configFile = new ConfigFileInfo();
        configFile.setName(getConfigFileNameField());
        configFile.setPath(mConfigFilePath);
        // The stored sign is the hash of the file as it is on disk now; checkLocalFileValid later
        // checks the file against it. An unavailable hash is stored as an empty string.
        configFile.setSign(LocalFileUtils.getFileHash(file, null).orElse(""));
        String configFileText = LocalFileUtils.readTextFile(file);
        if (TextUtils.isEmpty(configFileText)) {
            DraleRiaLog.warn(TAG, "saveConfigFileInfo : fileText is empty.");
        }
        // Empty text still reaches the subclass parser. A null result returns before the insert,
        // so the rows removed at the start of this method are not replaced.
        mHagConfigFileInfo = setConfigFileInfo(configFileText);
        if (mHagConfigFileInfo == null) {
            DraleRiaLog.warn(TAG, "mHagConfigFile is empty");
            return false;
        }
        String timeout = mHagConfigFileInfo.getTimeout();
        DraleRiaLog.info(TAG, "getTimeoutPolicy" + timeout);
        configFile.setTimeoutPolicy(mHagConfigFileInfo.getTimeoutPolicy());
        // Timeout is in seconds; when it is empty or not a number it stays 0, so the record
        // expires at the moment it is saved.
        long tempTimeoutLong = 0L;
        try {
            if (!TextUtils.isEmpty(timeout)) {
                tempTimeoutLong = Long.parseLong(timeout);
            }
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "saveConfigFileInfo : NumberFormatException.");
        }
        // Example: a timeout of "3600" gives now plus 3,600,000 ms.
        long timeoutTime = System.currentTimeMillis() + tempTimeoutLong * ONE_SECOND_TIME_MILLIS;
        configFile.setTimeoutTime(timeoutTime);
        ProviderOperations.insertConfigFileInfo(CarApplication.getAppContext(), configFile);
        return true;
    }

    /**
     * Save json file timeout time information.
     */
    protected void saveTimeoutTime() {
        // Loads the record through the name-migration helper before the rows are deleted below, so
        // its path and sign survive and are reinserted with only the expiry changed.
        Optional<ConfigFileInfo> configFileInfo = disposalQueryConfigNameCompatible();
        ConfigFileInfo configFile = configFileInfo.orElse(null);
        // Without both a stored record and parsed config, nothing is written and the old expiry
        // stays.
        if (configFile == null || mHagConfigFileInfo == null) {
            DraleRiaLog.warn(TAG, "ConfigFile is empty");
            return;
        }
        disposalSaveConfigNameCompatible();
        String timeout = mHagConfigFileInfo.getTimeout();
        DraleRiaLog.info(TAG, "getTimeout: " + timeout);
        long tempTimeoutLong = 0L;
        try {
            if (!TextUtils.isEmpty(timeout)) {
                tempTimeoutLong = Long.parseLong(timeout);
            }
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "saveTimeoutTime : NumberFormatException.");
        }
        long timeoutTime = System.currentTimeMillis() + tempTimeoutLong * ONE_SECOND_TIME_MILLIS;
        configFile.setTimeoutTime(timeoutTime);
        ProviderOperations.insertConfigFileInfo(CarApplication.getAppContext(), configFile);
    }

    /**
     * Unzipping files
     *
     * @param fileName Unzip Hag folder name
     */
    protected void unzipFile(String fileName) {
        DraleRiaLog.info(TAG, "unzip file.");
        // If a config file already exists in the main directory, the zip is unpacked into the temp
        // directory instead, so the current files stay in place while the new content is unpacked.
        String configFullPath = mHagFileDir + File.separator + mConfigFileName;
        boolean isConfigFileExists = !TextUtils.isEmpty(configFullPath) && new File(configFullPath).exists();
        String unzipDirPath = isConfigFileExists ? mHagTempFileDir : mHagFileDir;
        // On failure only the directory being unpacked into is removed, so an existing main
        // directory survives a failed unzip.
        if (!LocalFileUtils.unzipFile(unzipDirPath, mTempZipFilePath, fileName)) {
            if (isConfigFileExists) {
                LocalFileUtils.deleteRecursively(new File(mHagTempFileDir));
            } else {
                LocalFileUtils.deleteRecursively(new File(mHagFileDir));
            }
            deleteTempZipFile();
            onDownLoadFail("unzip file fail.");
            releaseHandler();
            return;
        }
        if (isConfigFileExists) {
            // When copyFolder reports success, the temp directory is dropped and the main
            // directory's config is used. Otherwise the main directory is dropped and the path
            // points into the temp directory, which init also checks on the next start.
            boolean isSuccess = LocalFileUtils.copyFolder(mHagFileDir, mHagTempFileDir);
            if (isSuccess) {
                LocalFileUtils.deleteRecursively(new File(mHagTempFileDir));
                mConfigFilePath = configFullPath;
            } else {
                LocalFileUtils.deleteRecursively(new File(mHagFileDir));
                mConfigFilePath = mHagTempFileDir + File.separator + mConfigFileName;
            }
        } else {
            LocalFileUtils.deleteRecursively(new File(mHagTempFileDir));
            mConfigFilePath = configFullPath;
        }
        // The integrity sign is stored only after the record is saved, so a later isValidResHash
        // cannot skip a download whose result was never recorded.
        if (saveConfigFileInfo()) {
            if (mTempResResInfo != null && !TextUtils.isEmpty(mTempResResInfo.getResIntegritySign())) {
                SettingsHelper.putString(mTempZipFileHashKey, mTempResResInfo.getResIntegritySign());
            }
            onDownLoadSuccess();
            mIsLoadSuccess.set(true);
        } else {
            onDownLoadFail("unzip file fail.");
        }
        // Runs on both branches: the zip is removed and the handler thread is released whether the
        // save succeeded or not.
        deleteTempZipFile();
        releaseHandler();
    }

    /**
     * A failed delete is only logged; the next download calls getLocationAndDeleteOldFile, which
     * tries again.
     */
    private void deleteTempZipFile() {
        File zipFile = new File(mTempZipFilePath);
        if (zipFile.exists()) {
            boolean result = zipFile.delete();
            if (!result) {
                DraleRiaLog.warn(TAG, "delete file result : " + result);
            }
        }
    }

    /**
     * Parse JSON File Information
     *
     * @param fileText File information
     * @return JSON File Information
     */
    protected abstract TimeoutConfigInfo setConfigFileInfo(String fileText);

    /**
     * Updating Local Files
     */
    protected void updateLocalFile() {}

    /**
     * Check whether the local file is valid.
     *
     * @return Is valid
     */
    public boolean checkLocalFileValid() {
        // Valid means a stored record exists, its file is present, and the file's hash still
        // matches the stored sign.
        DraleRiaLog.info(TAG, "check Local File.");
        Optional<ConfigFileInfo> configFileInfo = disposalQueryConfigNameCompatible();
        if (configFileInfo.isPresent()) {
            ConfigFileInfo configFile = configFileInfo.get();
            String sign = configFile.getSign();
            long timeoutTime = configFile.getTimeoutTime();
            String timeoutPolicy = configFile.getTimeoutPolicy();
            File file = new File(configFile.getPath());
            if (file.exists() && LocalFileUtils.verifyFileHash(sign, file)) {
                // isFileTimeOut has side effects. For an expired record it starts queryConfig and
                // returns false, so this method reports true and the caller keeps the old file
                // while the refresh runs.
                return !isFileTimeOut(timeoutTime, timeoutPolicy);
            }
            return false;
        }
        return false;
    }

    /**
     * Migrates records once keyed by the bare config name: a row whose path equals the current
     * config path is re-keyed to the combined name. Example: resource "weather" and config
     * "cfg.json" become "weather_cfg.json".
     */
    private Optional<ConfigFileInfo> disposalQueryConfigNameCompatible() {
        Optional<ConfigFileInfo> configFileInfoOld =
                ProviderOperations.queryConfigFileInfoByName(CarApplication.getAppContext(), mConfigFileName);
        if (configFileInfoOld.isPresent()) {
            ConfigFileInfo configFile = configFileInfoOld.get();
            if (TextUtils.equals(configFile.getPath(), mConfigFilePath)) {
                ProviderOperations.deleteConfigFileInfoByName(CarApplication.getAppContext(), mConfigFileName);
                configFile.setName(getConfigFileNameField());
                ProviderOperations.insertConfigFileInfo(CarApplication.getAppContext(), configFile);
                // Returns the migrated record, whose name has already been changed to the combined
                // form.
                return configFileInfoOld;
            }
        }
        return ProviderOperations.queryConfigFileInfoByName(CarApplication.getAppContext(), getConfigFileNameField());
    }

    /**
     * The bare-name row is removed only when its path matches this handler's path, so a row with
     * the same file name but another path is kept.
     */
    private void disposalSaveConfigNameCompatible() {
        Optional<ConfigFileInfo> configFileInfoOld =
                ProviderOperations.queryConfigFileInfoByName(CarApplication.getAppContext(), mConfigFileName);
        if (configFileInfoOld.isPresent()) {
            ConfigFileInfo configFile = configFileInfoOld.get();
            if (TextUtils.equals(mConfigFilePath, configFile.getPath())) {
                ProviderOperations.deleteConfigFileInfoByName(CarApplication.getAppContext(), mConfigFileName);
            }
        }
        String configFileName = getConfigFileNameField();
        Optional<ConfigFileInfo> configFileInfoNew =
                ProviderOperations.queryConfigFileInfoByName(CarApplication.getAppContext(), configFileName);
        // Any combined-name row is always removed, so the caller's following insert does not
        // create a second row.
        if (configFileInfoNew.isPresent()) {
            ProviderOperations.deleteConfigFileInfoByName(CarApplication.getAppContext(), configFileName);
        }
    }

    /**
     * Check local file timeout, query云侧配置信息如果超时则需要查询云侧配置信息；未超时，则检查本地文件是否存在有效。
     *
     * @param timeoutTime local file timeout time
     * @param timeoutPolicy local file timeout policy
     * @return File timeout status, true indicates timeout, false indicates not timeout.
     */
    private boolean isFileTimeOut(Long timeoutTime, String timeoutPolicy) {
        // Re-reads the config from disk first, so isValidResInfo and a later saveTimeoutTime work
        // on the current file's parsed content.
        loadConfigFile();
        // The boxed expiry is unboxed here. While it is still in the future, the subclass hook
        // runs and validity alone decides the result.
        if (System.currentTimeMillis() < timeoutTime) {
            DraleRiaLog.warn(TAG, "is not file timeout!");
            updateLocalFile();
            // 如果本地文件是有效的，则返回false
            return !isValidResInfo();
        }
        if (TIME_OUT_POLICY_CONTINUE.equals(timeoutPolicy)) {
            DraleRiaLog.warn(TAG, "timeout policy is continue!");
        }
        // An expired record always triggers the asynchronous query and is reported as not timed
        // out; the refresh result arrives later through the handler.
        queryConfig();
        return false;
    }

    /**
     * Check if the hag configuration file hash is valid.
     *
     * @return Configuration file hash status, true indicates valid, false indicates invalid.
     */
    private boolean isValidResHash() {
        // Compares case-insensitively, e.g. "ab12" matches "AB12". The server sign is stored
        // only when it matched.
        String localHashTag = SettingsHelper.getString(mTempZipFileHashKey, "");
        // If either the stored sign or the server sign is empty, the result is false, and
        // handleResponse falls through to downloadData.
        if (!TextUtils.isEmpty(localHashTag) && mTempResResInfo != null
                && !TextUtils.isEmpty(mTempResResInfo.getResIntegritySign())) {
            boolean isValid = localHashTag.toUpperCase(Locale.ENGLISH)
                    .equals(mTempResResInfo.getResIntegritySign().toUpperCase(Locale.ENGLISH));
            if (isValid) {
                SettingsHelper.putString(mTempZipFileHashKey, mTempResResInfo.getResIntegritySign());
            }
            return isValid;
        }
        DraleRiaLog.warn(TAG, "isValidResInfo The param is invalid.");
        return false;
    }

    private void loadConfigFile() {
        File configFile = new File(mConfigFilePath);
        String configFileText = LocalFileUtils.readTextFile(configFile);
        // A missing or empty file leaves the previously parsed config untouched.
        if (!TextUtils.isEmpty(configFileText)) {
            mHagConfigFileInfo = setConfigFileInfo(configFileText);
        }
    }

    /**
     * Check the local file timeout and query云侧配置信息,如果超时则需要查询云侧配置信息,未超时,则检查本地文件是否存在有效。
     */
    public void checkOrUpdateConfigInfo() {
        // No check or network work is done until at least one agreement has been accepted.
        if (!StatementManager.getInstance().hasAnyAgreement()) {
            DraleRiaLog.warn(TAG, "checkOrUpdateConfigInfo private policy is not agreed.");
            return;
        }
        if (checkLocalFileValid()) {
            DraleRiaLog.warn(TAG, "local file is valid.");
            return;
        }
        // A query already in flight ends the call here; the flag is cleared only by a listener
        // callback or by destroy.
        if (mIsQueringHagConfig.get()) {
            return;
        }
        mIsQueringHagConfig.set(true);
        // When offline, startQuery only registers for network changes. The flag stays set until
        // the retried query's listener clears it, so calls made in between return early.
        startQuery(true);
    }

    private void queryConfig() {
        if (mIsQueringHagConfig.get()) {
            DraleRiaLog.warn(TAG, "queryConfig is quering!");
            return;
        }
        mIsQueringHagConfig.set(true);
        // Captured before the request so reportDownload can compute the elapsed time.
        final long startTime = System.currentTimeMillis();
        FrontEndFeatureProxy.getInstance()
                .queryEntranceInfo(false, mResourceName, mResourceType, new NetworkListener() {
                    @Override
                    public void onFinish() {
                        // Only clears the flag; no handler was created on this path.
                        mIsQueringHagConfig.set(false);
                        DraleRiaLog.info(TAG, "queryConfig: onFinish.");
                    }

                    @Override
                    public void onFail(String error) {
                        mIsQueringHagConfig.set(false);
                        onDownLoadFail(error);
                        // A failed query is reported with OPERATE_RESULT_TYPE_FAIL and also goes
                        // to the subclass failure hook.
                        reportDownload(startTime, false, OPERATE_RESULT_TYPE_FAIL);
                        DraleRiaLog.warn(TAG, "queryConfig file info fail: " + error);
                    }

                    @Override
                    public void onResponse(ResponseBody response) {
                        DraleRiaLog.info(TAG, "queryConfig: onResponse.");
                        mIsQueringHagConfig.set(false);
                        // Counted as a successful query before the body is checked. Even a null
                        // body is reported with cost and code 0.
                        reportDownload(startTime, true, 0);
                        if (response == null) {
                            DraleRiaLog.warn(TAG, "response body is null.");
                            return;
                        }
                        if (mHandler == null) {
                            initHandler();
                        }
                        // Reading and parsing the body is moved onto the background thread, which
                        // is created here if a previous path released it.
                        mHandler.post(() -> handleResponse(response));
                    }
                });
    }

    private void handleResponse(ResponseBody response) {
        String httpResult = "";
        try {
            // An IOException leaves the result empty, which the next check treats like an empty
            // response.
            httpResult = response.string();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "handleResponse io exception.");
        }
        if (TextUtils.isEmpty(httpResult)) {
            DraleRiaLog.warn(TAG, "query result is empty.");
            releaseHandler();
            return;
        }
        StaticResResInfo staticResResInfo =
                GsonWrapperUtils.fromJsonString(httpResult, StaticResResInfo.class).orElse(null);
        if (staticResResInfo == null) {
            DraleRiaLog.warn(TAG, "staticResResInfo is null.");
            releaseHandler();
            return;
        }
        mTempResResInfo = staticResResInfo;
        // A stored sign equal to the server's means the zip is unchanged, so no download happens;
        // the local file is refreshed and only its expiry is pushed forward.
        if (isValidResHash()) {
            DraleRiaLog.info(TAG, "is valid res hash.");
            updateLocalFile();
            saveTimeoutTime();
            releaseHandler();
        } else {
            downloadData();
        }
    }

    private void downloadData() {
        DraleRiaLog.info(TAG, "download data.");
        if (mTempResResInfo == null) {
            releaseHandler();
            return;
        }
        String downloadUrl = mTempResResInfo.getResUrl();
        // The old zip is deleted and an empty file is created before the URL is checked, so each
        // attempt starts from an empty target.
        final File zipFile = getLocationAndDeleteOldFile(mTempZipFilePath);
        final long startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(mTempResResInfo.getResUrl())) {
            DraleRiaLog.warn(TAG, "downloadData : downloadUrl is empty.");
            // A missing URL is reported as a download error, but onDownLoadFail is not called on
            // this path.
            reportDownload(startTime, false, ConfigFileDownLoader.FailType.DOWNLOAD_ERROR.getValue());
            releaseHandler();
            return;
        }
        // From here the load counts as unfinished until unzipFile saves the config record.
        mIsLoadSuccess.set(false);
        ExternalFeatureProxy2.getInstance().downloadFile(CarApplication.getAppContext(), downloadUrl, zipFile, new NetworkListener() {
            @Override
            public void onFinish() {
                // The downloaded zip must match the server's integrity sign before it is unpacked.
                // A mismatch is reported as a signature error and leaves the stored sign
                // unchanged.
                if (!LocalFileUtils.verifyFileHash(mTempResResInfo.getResIntegritySign(), zipFile)) {
                    DraleRiaLog.warn(TAG, "downloadData : download file broken.");
                    reportDownload(
                            startTime, false, ConfigFileDownLoader.FailType.SIGNATURE_ERROR.getValue());
                    releaseHandler();
                    return;
                }
                DraleRiaLog.info(TAG, "downloadData : download success.");
                reportDownload(startTime, true, 0);
                if (mHandler == null) {
                    initHandler();
                }
                // Processing of the file is handed to the subclass on the background thread.
                mHandler.post(() -> handDownloadFile());
            }

            @Override
            public void onFail(String error) {
                DraleRiaLog.warn(TAG, "downloadData : " + error);
                onDownLoadFail(error);
                reportDownload(startTime, false, ConfigFileDownLoader.FailType.DOWNLOAD_ERROR.getValue());
                releaseHandler();
            }

            @Override
            public void onResponse(ResponseBody response) {
                // Only logs; the download result is handled in onFinish and onFail.
                DraleRiaLog.info(TAG, "downloadData on response.");
            }
        });
    }

    /**
     * Add Configuration File Name Field
     *
     * @return Configuration File Name Field, resourceName + RESOURCE_CONFIG_SEPARATOR + configName
     */
    private String getConfigFileNameField() {
        // Both parts must be non-empty, otherwise an empty name is returned instead of a partial
        // key.
        if (TextUtils.isEmpty(mResourceName) || TextUtils.isEmpty(mConfigFileName)) {
            return "";
        }
        return mResourceName + RESOURCE_CONFIG_SEPARATOR + mConfigFileName;
    }

    /**
     * To obtain the storage location, the old file is deleted.
     *
     * @param path Storage location.
     * @return new File
     */
    private File getLocationAndDeleteOldFile(String path) {
        File zipFile = new File(path);
        if (zipFile.exists()) {
            boolean result = zipFile.delete();
            DraleRiaLog.warn(TAG, "delete file result : " + result);
        }
        try {
            // A creation failure is only logged, so the returned File may not exist on disk.
            LocalFileUtils.createFile(zipFile, "S2");
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "getLocationAndDeleteOldFiles : IOException");
        }
        return zipFile;
    }

    /**
     * Report data download logs.
     *
     * @param startTime Start time of a download.
     * @param success Data download successful.
     * @param errorCode Error code for downloading data.
     */
    protected void reportDownload(long startTime, boolean success, int errorCode) {
        // A failure reports cost -1 with the given code. A success ignores the passed code and
        // reports 0 with the elapsed time, for example a start 1,200 ms ago gives 1200.
        long costTime = INVALID_NUM;
        if (success) {
            costTime = System.currentTimeMillis() - startTime;
            errorCode = 0;
        }
        BdReporter.reportDownload(mContext, mHagResDownloadReportId, costTime, errorCode);
    }

    /**
     * Check whether the resource information is valid.
     *
     * @return Is valid
     */
    protected abstract boolean isValidResInfo();

    /**
     * Execution after the file is downloaded.
     */
    protected abstract void handDownloadFile();

    /**
     * Trigger the corresponding action when the data fails to be downloaded. example: Deleting Data
     *
     * @param error Download failure cause.
     */
    protected abstract void onDownLoadFail(String error);

    /**
     * Trigger log when data is successfully downloaded.
     */
    protected abstract void onDownLoadSuccess();

    /**
     * Initialize data resources and download directories.
     */
    protected void init() {
        // Must run after the subclass sets mHagFileDir, mResourceName and mConfigFileName, because
        // the temp directory and hash key are built from them.
        mHagTempFileDir = mHagFileDir + TEMP_KEY;
        mTempZipFileHashKey = mResourceName + HASH_KEY;
        File hagTempFile = new File(mHagTempFileDir + File.separator + mConfigFileName);
        // A config left in the temp directory by an earlier unzip whose copy failed becomes the
        // active config path.
        if (hagTempFile.exists()) {
            mConfigFilePath = mHagTempFileDir + File.separator + mConfigFileName;
        }
    }

    /**
     * Is the loaded successful.
     *
     * @return Is the loaded successful.
     */
    public boolean isLoadSuccess() {
        return mIsLoadSuccess.get();
    }

    /**
     * Release handler resources.
     */
    private void releaseHandler() {
        if (mHandler != null) {
            // Pending posts are dropped before the looper quits, and the fields are cleared so the
            // next initHandler builds a fresh thread.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mHandlerThread = null;
    }

    /**
     * Network switching throws query configuration information.
     */
    protected void startQuery(boolean isRegister) {
        DraleRiaLog.info(TAG, "startQuery");
        // A false argument, used by the network-change retry, skips the availability check because
        // the callback has just reported the network as available.
        if (!isRegister || CommonFeatureProxy.getInstance().isNetworkAvailable(mContext)) {
            mIsLoadSuccess.set(false);
            final long startTime = System.currentTimeMillis();
            FrontEndFeatureProxy.getInstance()
                    .downloadConfigFile(
                            mResourceName, mResourceType, mTempZipFilePath, new IQueryListener() {
                                @Override
                                public void onSuccess(StaticResResInfo staticResResInfo) {
                                    DraleRiaLog.info(TAG, "startQuery : download success.");
                                    mIsQueringHagConfig.set(false);
                                    reportDownload(startTime, true, 0);
                                    if (mHandler == null) {
                                        initHandler();
                                    }
                                    // Set before the post, so handDownloadFile and unzipFile see
                                    // the new resource info and its integrity sign.
                                    mTempResResInfo = staticResResInfo;
                                    mHandler.post(() -> handDownloadFile());
                                }

                                @Override
                                public void onFail(String error, int errCode) {
                                    mIsQueringHagConfig.set(false);
                                    // On failure the subclass hook runs, the server error code is
                                    // reported, and the handler thread is released.
                                    onDownLoadFail(error);
                                    reportDownload(startTime, false, errCode);
                                    releaseHandler();
                                }
                            });
            return;
        }
        // 检测到无网，进行网络变化监听
        registerNetworkChangeReceiver();
    }

    /**
     * Initialize the Handler.
     */
    protected void initHandler() {
        if (mHandler == null) {
            // Creates one background-priority thread and binds the handler to its looper; the null
            // check keeps a running thread in use.
            mHandlerThread = new HandlerThread(mHandlerThreadName, Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * 是否网络变化的监听
     */
    protected void registerNetworkChangeReceiver() {
        // 只有Receiver没有注册的时候，才注册，防止重复注册抛异常
        if (mIsRegistered) {
            return;
        }
        DraleRiaLog.info(TAG, "register NetworkChange Receiver");
        // Fires only on a change to available. It retries the query once and then removes itself,
        // so each registration gives at most one retry.
        mNetworkChangeCallback = isAvailable -> {
            DraleRiaLog.info(TAG, "onReceive NetworkChangen, network avilable = " + isAvailable);
            if (isAvailable) {
                // 重新发请求
                startQuery(false);

                // 注销掉动态注册的网络变化监听
                unregisterNetworkChangeReceiver();
            }
        };

        // 注册网络变化的Receiver
        NetWorkManager.getInstance().addCallback(mNetworkChangeCallback);
        // Marks the callback as registered so repeated offline calls do not add it again.
        mIsRegistered = true;
    }

    private void unregisterNetworkChangeReceiver() {
        if (!mIsRegistered) {
            return;
        }
        DraleRiaLog.info(TAG, "unregister NetworkChange Receiver");

        // 注销掉动态注册的网络变化监听
        if (mNetworkChangeCallback != null) {
            // Both the callback and the flag are cleared, so a later offline start can register
            // anew.
            NetWorkManager.getInstance().removeCallback(mNetworkChangeCallback);
            mNetworkChangeCallback = null;
        }
        mIsRegistered = false;
    }

    /**
     * destroy handler
     */
    protected void destroy() {
        // Stops the network retry and the background thread first, so no callback runs against the
        // cleared fields. mIsLoadSuccess, mTempZipFileHashKey and mHandlerThreadName keep their
        // current values.
        unregisterNetworkChangeReceiver();
        releaseHandler();
        mHagFileDir = "";
        mHagTempFileDir = "";
        mConfigFileName = "";
        mConfigFilePath = "";
        mResourceType = "";
        mResourceName = "";
        mTempZipFilePath = "";
        mHagResDownloadReportId = INVALID_NUM;
        mHagConfigFileInfo = null;
        mTempResResInfo = null;
        mIsQueringHagConfig.set(false);
    }

    public String getHagFileDir() {
        return mHagFileDir;
    }
}
