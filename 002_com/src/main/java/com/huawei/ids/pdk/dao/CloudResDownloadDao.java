/*
 * Downloads one cloud resource package, verifies and unpacks it, and records its contents in the
 * local resource tables. executeDownload validates the request, fills a
 * FileDownloadCommon.DownloadInfo in parseDownloadInfo and starts FileDownloadCommon, whose events
 * come back through an anonymous listener. On success, handleDownloadSuccess checks the SHA-256
 * digest, unzips the outer archive, reads and checks the package JSON, unzips the inner archive
 * and updates the database, with a rollback of single-resource rows if that update fails. Every
 * outcome reaches the IDownloadListener through callback. The instance is also the downloader's
 * stop strategy, so pause and stop set flags that FileDownloadCommon reads via needPause and
 * needStop.
 */
package com.huawei.ids.pdk.dao;

import android.text.TextUtils;

import com.huawei.hiai.cloudpdk.utils.HttpUtil;
import com.huawei.ids.pdk.common.FileDownloadCommon;
import com.huawei.ids.pdk.databean.cloud.CloudResMetaData;
import com.huawei.ids.pdk.databean.cloud.CloudResPackJsonInfo;
import com.huawei.ids.pdk.databean.cloud.CloudResPackSingleResponse;
import com.huawei.ids.pdk.databean.local.LocalResPackInfo;
import com.huawei.ids.pdk.databean.local.LocalSingleResInfo;
import com.huawei.ids.pdk.operator.IDownloadListener;
import com.huawei.ids.pdk.util.FileUtil;
import com.huawei.ids.pdk.util.GsonUtil;
import com.huawei.ids.pdk.util.IdsLog;
import com.huawei.ids.pdk.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * cloud resource package service dao layer
 *
 */
public class CloudResDownloadDao implements FileDownloadCommon.IStopDownloadStrategy {
    private static final String TAG = "CloudResDownloadDao";
    /**
     * Rejected inside resId, because resId becomes a directory name under the destination
     * directory.
     */
    private static final String PATH_INVALID_STR = "../";
    /**
     * Used only inside callback to choose which listener method to invoke.
     */
    private static final int DOWNLOAD_STATUS_SUCCESS = 0;
    private static final int DOWNLOAD_STATUS_ERROR = 1;
    private static final int DOWNLOAD_STATUS_LOADING = 2;
    /**
     * multiple of the resource size allowed as max expected download size
     */
    private static final int EXPECT_DOWNLOAD_SIZE_MULTIPLE = 2;
    /**
     * May be null; executeDownload reports -408 in that case before anything else reads it.
     */
    private final ResourceDownloadInfo mResourceDownloadInfo;
    private final IDownloadListener mDownloadListener;
    /**
     * Set by parseDownloadInfo. Every later step takes the destination directory from here, and
     * callback uses it on success.
     */
    private FileDownloadCommon.DownloadInfo mDownloadInfo;
    /**
     * Set only by stop and pause, and never reset in this class, so after either call this
     * instance keeps reporting it to the downloader.
     */
    private boolean isNeedStop = false;
    private boolean isNeedPause = false;

    /**
     * save data info
     *
     */
    public static class ResourceDownloadInfo extends CloudResPackSingleResponse {
        /**
         * Base directory to which path1/ or path2/ plus resId is appended. It is concatenated
         * without a separator, so it must end with one.
         */
        private String mDestFileDir;

        /**
         * Directory of the copy already present. parseDownloadInfo checks it for path2/ to choose
         * the other of the two directories.
         */
        private String mExistedFileDir;

        private int mNetworkType;

        /**
         * copies the resource information from the cloud response
         *
         * @param cloudResPackSingleResponse data info
         */
        public ResourceDownloadInfo(CloudResPackSingleResponse cloudResPackSingleResponse) {
            // A null response leaves all copied fields at their defaults.
            if (cloudResPackSingleResponse != null) {
                mResId = cloudResPackSingleResponse.getResId();
                mResVersion = cloudResPackSingleResponse.getResVersion();
                mDomain = cloudResPackSingleResponse.getDomain();
                mResSize = cloudResPackSingleResponse.getResSize();
                mResUrl = cloudResPackSingleResponse.getResUrl();
                mResDigest = cloudResPackSingleResponse.getResDigest();
                mAppCustom = cloudResPackSingleResponse.getAppCustom();
                mSupportSub = cloudResPackSingleResponse.isSupportSub();
                mSubResName = cloudResPackSingleResponse.getSubResName();
                mSubResVersion = cloudResPackSingleResponse.getSubResVersion();
            }
        }

        public String getDestFileDir() {
            return mDestFileDir;
        }

        public String getExistedFileDir() {
            return mExistedFileDir;
        }

        public int getNetworkType() {
            return mNetworkType;
        }

        public void setDestFileDir(String destFileDir) {
            this.mDestFileDir = destFileDir;
        }

        public void setExistedFileDir(String existedFileDir) {
            this.mExistedFileDir = existedFileDir;
        }

        public void setNetworkType(int networkType) {
            this.mNetworkType = networkType;
        }
    }

    /**
     * Constructor
     *
     * @param resourceDownloadInfo resource to download
     * @param dispatcherListener listener for download results
     */
    public CloudResDownloadDao(ResourceDownloadInfo resourceDownloadInfo, IDownloadListener dispatcherListener) {
        mResourceDownloadInfo = resourceDownloadInfo;
        mDownloadListener = dispatcherListener;
    }

    /**
     * callback interface
     *
     * @param downloadStatus downloadStatus
     * @param progressOrErrorCode  progressOrErrorCode
     * @param errorMsg   errorMsg
     */
    private void callback(int downloadStatus, int progressOrErrorCode, String errorMsg) {
        // Without a listener, results are dropped after a warning.
        if (mDownloadListener == null) {
            IdsLog.w(TAG, "dispatcherListener is null,no need to callback.");
            return;
        }
        // On success, the listener gets the resId and the directory the package was unpacked into,
        // taken from mDownloadInfo.
        if (downloadStatus == DOWNLOAD_STATUS_SUCCESS) {
            mDownloadListener.onDownloadSuccess(mResourceDownloadInfo.getResId(),
                mDownloadInfo.getDestFileDir());
            return;
        }
        if (downloadStatus == DOWNLOAD_STATUS_ERROR) {
            mDownloadListener.onDownloadFailed(progressOrErrorCode, errorMsg);
            return;
        }
        // Any other status is treated as progress, with the second argument as the progress value.
        mDownloadListener.onDownloading(progressOrErrorCode);
    }

    /**
     * The unpacked JSON must describe the same resId and version that were requested, so a package
     * for another resource or version is rejected.
     */
    private boolean checkCloudJson(CloudResPackJsonInfo cloudResPackJsonInfo) {
        if (!mResourceDownloadInfo.getResId().equals(cloudResPackJsonInfo.getResId())) {
            return false;
        }
        return mResourceDownloadInfo.getResVersion().equals(cloudResPackJsonInfo.getVersion());
    }

    /**
     * convert the resource package json string to resource package json object
     *
     * @param resJson The json to convert to resource package
     * @return The resource package json object or empty
     */
    public static Optional<CloudResPackJsonInfo> convertResJsonToResObject(StringBuffer resJson) {
        // A null buffer yields empty; otherwise the result of GsonUtil.parseStrToObject is
        // returned as is.
        IdsLog.i(TAG, "convertResJsonToResObject");
        if (resJson == null) {
            IdsLog.e(TAG, "stringBuffer is null");
            return Optional.empty();
        }
        return GsonUtil.parseStrToObject(resJson.toString(), CloudResPackJsonInfo.class);
    }

    /**
     * Receives the local rows left after updateSingleResInfoToDb has removed every row matching a
     * cloud originId, so it deletes only the entries that are no longer in the package.
     */
    private void deleteSurplus(List<LocalSingleResInfo> surplusResInfo) {
        IdsLog.i(TAG, "deleteSurplus:" + surplusResInfo.size());
        for (LocalSingleResInfo localSingleResInfo : surplusResInfo) {
            LocalSingleResInfoDao.getInstance()
                .deleteSingleResInfo(localSingleResInfo.getResId(), localSingleResInfo.getOriginId());
        }
    }

    /**
     * An empty path is ignored with a debug log instead of being passed to FileUtil.deleteFile.
     */
    private void deleteUnusedResourceFile(String unusedPath) {
        if (TextUtils.isEmpty(unusedPath)) {
            IdsLog.d(TAG, "deleteOldModelFile, invalid modelPath");
            return;
        }
        FileUtil.deleteFile(unusedPath);
    }

    private void handleDownloadSuccess(File destFile) {
        IdsLog.i(TAG, "handleDownloadSuccess");
        /* check recourse outer file integrality */
        if (destFile == null || !FileUtil.checkFileSha256(destFile.getPath(), mResourceDownloadInfo.getResDigest())) {
            callback(DOWNLOAD_STATUS_ERROR, -405, "File digest check error");
            return;
        }

        /* unzip cloud resource package */
        if (!unZipOuterFile(destFile)) {
            callback(DOWNLOAD_STATUS_ERROR, -406, "Unzip outer file error");
            return;
        }

        // The JSON is validated before the inner archive is extracted, so a wrong package is
        // stopped earlier. parseCloudJson reports its own failures through callback, so this
        // branch returns without sending a second error.
        Optional<CloudResPackJsonInfo> cloudResPackJsonInfoOptional = parseCloudJson();
        if (!cloudResPackJsonInfoOptional.isPresent()) {
            return;
        }

        if (!unZipInnerFile()) {
            callback(DOWNLOAD_STATUS_ERROR, -406, "Unzip inner file error");
            return;
        }

        /* update the database with the new information */
        if (!updateResInfoToDb(cloudResPackJsonInfoOptional.get())) {
            callback(DOWNLOAD_STATUS_ERROR, -601,
                "Update the database data error");
            return;
        }
        // Success is reported only after the files are unpacked and the database points at the new
        // directory.
        callback(DOWNLOAD_STATUS_SUCCESS, 0, null);
    }

    /**
     * Each failure here is reported as -407 with its own message: a missing JSON, content failing
     * checkValueValid, or a resId or version mismatch.
     */
    private Optional<CloudResPackJsonInfo> parseCloudJson() {
        IdsLog.i(TAG, "parseCloudJson");
        Optional<CloudResPackJsonInfo> cloudResPackJsonInfoOptional = parseJsonFile();
        if (!cloudResPackJsonInfoOptional.isPresent()) {
            callback(DOWNLOAD_STATUS_ERROR, -407, "Cloud Json file is not present");
            return Optional.empty();
        }
        CloudResPackJsonInfo cloudResPackJsonInfo = cloudResPackJsonInfoOptional.get();
        if (!cloudResPackJsonInfo.checkValueValid()) {
            callback(DOWNLOAD_STATUS_ERROR, -407,
                "check the json content invalid");
            return Optional.empty();
        }
        if (!checkCloudJson(cloudResPackJsonInfo)) {
            callback(DOWNLOAD_STATUS_ERROR, -407,
                "ResId is not the same an request");
            return Optional.empty();
        }
        return cloudResPackJsonInfoOptional;
    }

    /**
     * Returns false for an empty resId or one containing ../. Otherwise it fills mDownloadInfo
     * with the file name, URL, size limit and destination directory.
     */
    private boolean parseDownloadInfo() {
        String lastDataPath;
        String resId = mResourceDownloadInfo.getResId();
        if (TextUtils.isEmpty(resId) || resId.contains(PATH_INVALID_STR)) {
            return false;
        }
        /* prepare download resource information */
        mDownloadInfo = new FileDownloadCommon.DownloadInfo();
        // The archive is named after the hash of resId, so the name can be negative; for example,
        // a hash of -123 gives -123.zip.
        mDownloadInfo.setDestFileName(resId.hashCode() + ".zip");
        mDownloadInfo.setUrl(mResourceDownloadInfo.getResUrl());

        long resSize = mResourceDownloadInfo.getResSize().longValue();
        // Doubling is allowed only up to 1073741823, because 1073741823 * 2 = 2147483646 still
        // fits under Integer.MAX_VALUE. A size of 1000 gives a limit of 2000; anything larger is
        // capped at Integer.MAX_VALUE.
        if (resSize <= 1073741823L) {
            mDownloadInfo.setExpectMaxSize(resSize * EXPECT_DOWNLOAD_SIZE_MULTIPLE);
        } else {
            mDownloadInfo.setExpectMaxSize(Integer.MAX_VALUE);
        }

        // alternate between two directories so the previously downloaded resource stays intact
        lastDataPath = mResourceDownloadInfo.getExistedFileDir();
        // Example with resId abc: an existing directory ending in path2/abc/ sends the new
        // download to <dest>path1/abc/, while an empty existing directory or one under path1/
        // sends it to <dest>path2/abc/.
        if (!TextUtils.isEmpty(lastDataPath) && lastDataPath.contains("path2/")) {
            mDownloadInfo.setDestFileDir(mResourceDownloadInfo.getDestFileDir()
                + "path1/" + resId + "/");
        } else {
            mDownloadInfo.setDestFileDir(mResourceDownloadInfo.getDestFileDir()
                + "path2/" + resId + "/");
        }
        return true;
    }

    /**
     * Reads <destDir><resId>.json, which the outer archive is expected to provide, and parses it.
     * A missing or unreadable file yields empty.
     */
    private Optional<CloudResPackJsonInfo> parseJsonFile() {
        IdsLog.i(TAG, "parseJsonFile");
        String jsonFilePath =
            mDownloadInfo.getDestFileDir() + mResourceDownloadInfo.getResId() + ".json";

        File jsonFile = new File(jsonFilePath);
        if (!jsonFile.exists()) {
            IdsLog.e(TAG, "jsonFile not exist");
            return Optional.empty();
        }
        Optional<String> jsonFileContentOptional = FileUtil.getJsonFileContent(jsonFile);
        if (!jsonFileContentOptional.isPresent()) {
            IdsLog.e(TAG, "jsonFileContentOptional is null");
            return Optional.empty();
        }
        // The JSON file is deleted before its content is parsed, so it is gone even if parsing
        // then fails. The delete result is only logged.
        IdsLog.i(TAG, "delete json file result:" + jsonFile.delete());
        return convertResJsonToResObject(new StringBuffer(jsonFileContentOptional.get()));
    }

    /**
     * Rolls back updateSingleResInfoToDb. It rewrites every old row from the copy, then deletes
     * each originId recorded as inserted during this attempt.
     */
    private void recoverData(List<LocalSingleResInfo> tempOldResInfos, List<String> newOriginIds,
            String resId) {
        IdsLog.i(TAG, "recoverData");
        // restore the old data
        for (LocalSingleResInfo localSingleResInfo : tempOldResInfos) {
            LocalSingleResInfoDao.getInstance().updateSingleResInfo(localSingleResInfo);
        }

        // delete new inserted data
        for (String newOriginId : newOriginIds) {
            LocalSingleResInfoDao.getInstance().deleteSingleResInfo(resId, newOriginId);
        }
    }

    /**
     * The inner archive <destDir><resId>.zip comes out of the outer archive; it must exist and is
     * extracted into the same directory.
     */
    private boolean unZipInnerFile() {
        IdsLog.i(TAG, "unZipInnerFile");

        String innerFilePath =
            mDownloadInfo.getDestFileDir() + mResourceDownloadInfo.getResId() + ".zip";

        File innerFile = new File(innerFilePath);
        if (!innerFile.exists()) {
            IdsLog.e(TAG, "zipFile not exist");
            return false;
        }

        if (!ZipUtil.unZipFileAndDelete(innerFilePath, mDownloadInfo.getDestFileDir())) {
            IdsLog.e(TAG, "handleDownloadSuccess, unzipFile is failed");
            return false;
        }

        return true;
    }

    /**
     * Extracts the downloaded archive into the destination directory, where parseJsonFile and
     * unZipInnerFile then look for their files.
     */
    private boolean unZipOuterFile(File destFile) {
        IdsLog.i(TAG, "unZipOuterFile");
        if (!ZipUtil.unZipFileAndDelete(destFile.getPath(), mDownloadInfo.getDestFileDir())) {
            IdsLog.e(TAG, "handleDownloadSuccess, unzipFile is failed");
            return false;
        }
        return true;
    }

    /**
     * Requires an existing package row for the resId; without one, nothing is written and false is
     * returned.
     */
    private boolean updateResInfoToDb(CloudResPackJsonInfo cloudResPackJsonInfo) {
        IdsLog.i(TAG, "updateResInfoToDb");
        // 更新resId对应的resPackage
        Optional<LocalResPackInfo> localResPackInfoOptional = LocalResPackInfoDao.getInstance()
            .queryResPackageInfo(cloudResPackJsonInfo.getResId());
        if (!localResPackInfoOptional.isPresent()) {
            return false;
        }

        LocalResPackInfo localResPackInfo = localResPackInfoOptional.get();
        List<LocalSingleResInfo> singleResInfos = LocalSingleResInfoDao.getInstance()
            .querySingleResInfo(cloudResPackJsonInfo.getResId());

        // 建立旧数据的副本，如果数据同步异常则进行恢复
        List<LocalSingleResInfo> tempOldResInfos = new ArrayList<>(
            Arrays.asList(new LocalSingleResInfo[singleResInfos.size()]));
        // Collections.copy needs a destination at least as long as the source, hence the list
        // prefilled with nulls of the same size. It copies the element references, taken before
        // updateSingleResInfoToDb removes matched entries from singleResInfos.
        Collections.copy(tempOldResInfos, singleResInfos);

        // 新插入的数据originId，如果数据同步异常则进行数据删除
        List<String> newOriginIds = new ArrayList<>();

        // 更新localSingleResInfo，所有更新类事务操作失败都做数据同步还原
        if (!updateSingleResInfoToDb(singleResInfos, cloudResPackJsonInfo, newOriginIds)) {
            recoverData(tempOldResInfos, newOriginIds, cloudResPackJsonInfo.getResId());
            return false;
        }

        // 更新数据到localResPackInfo
        LocalResPackInfo.updateFromCloud(localResPackInfo, cloudResPackJsonInfo);
        // The package row is pointed at the new directory only after every single-resource row was
        // written.
        localResPackInfo.setResPackagePath(mDownloadInfo.getDestFileDir());
        LocalResPackInfoDao.getInstance().updateResPackInfo(localResPackInfo);

        // 删除多余的singleResInfo
        deleteSurplus(singleResInfos);

        return true;
    }

    /**
     * For each cloud metadata entry, removes the matching local rows from singleResInfos, then
     * updates the row if a match existed or inserts it otherwise. It stops at the first status of
     * -1 and returns false, leaving partial changes for recoverData to undo.
     */
    private boolean updateSingleResInfoToDb(List<LocalSingleResInfo> singleResInfos,
            CloudResPackJsonInfo cloudResPackJsonInfo, List<String> newOriginIds) {
        IdsLog.i(TAG, "updateSingleResInfoToDb");
        List<CloudResMetaData> cloudResMetaDataList = cloudResPackJsonInfo.getResMetaData();
        for (int i = 0; i < cloudResMetaDataList.size(); i++) {
            // 更新单个中间的数据localSingleResInfo
            CloudResMetaData existedCloudResMetaData = null;

            CloudResMetaData cloudResMetaData = cloudResMetaDataList.get(i);
            Iterator<LocalSingleResInfo> iterator = singleResInfos.iterator();
            while (iterator.hasNext()) {
                LocalSingleResInfo itSingleResInfo = iterator.next();
                // The loop continues after a match, so every local row with this originId is
                // removed from the list, not just the first.
                if (cloudResMetaData.getOriginId().equals(itSingleResInfo.getOriginId())) {
                    existedCloudResMetaData = cloudResMetaData;
                    iterator.remove();
                }
            }
            LocalSingleResInfo newSingleResInfo = LocalSingleResInfo
                .parseFromCloud(cloudResPackJsonInfo, cloudResMetaData);
            // Metadata paths are relative to the package; for example, resPath sub/a.bin under
            // <dest>path2/abc/ becomes <dest>path2/abc/sub/a.bin.
            newSingleResInfo.setResPath(mDownloadInfo.getDestFileDir() + cloudResMetaData.getResPath());
            long operateStatus;
            if (existedCloudResMetaData != null) {
                IdsLog.d(TAG, "existedCloudResMetaData update:" + cloudResMetaData.getOriginId());
                operateStatus = LocalSingleResInfoDao.getInstance().updateSingleResInfo(newSingleResInfo);
            } else {
                IdsLog.d(TAG, "newCloudResMetaData update:" + cloudResMetaData.getOriginId());
                operateStatus = LocalSingleResInfoDao.getInstance().insertSingleResInfo(newSingleResInfo);
                // The originId is recorded even when this insert then returns -1, so recovery also
                // tries to delete it.
                newOriginIds.add(cloudResMetaData.getOriginId());
            }
            if (operateStatus == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * execute the download
     */
    public void executeDownload() {
        // Checks run in order and report the first failure: a null info gives -408, a URL rejected
        // by HttpUtil.urlBasicValid gives -409, and an invalid resId gives -301.
        IdsLog.i(TAG, "executeDownload called");

        /* check single resource information */
        if (mResourceDownloadInfo == null) {
            callback(DOWNLOAD_STATUS_ERROR, -408,
                "mResourceDownloadInfo is invalid.");
            return;
        }
        /* check url, exclude illegal url */
        if (!HttpUtil.urlBasicValid(mResourceDownloadInfo.getResUrl())) {
            callback(DOWNLOAD_STATUS_ERROR, -409, "Url is invalid.");
            return;
        }

        if (!parseDownloadInfo()) {
            callback(DOWNLOAD_STATUS_ERROR, -301, "invalid resId");
            return;
        }

        // Bridges downloader events: failures and progress go straight to callback, while success
        // runs the verify, unpack and store sequence.
        FileDownloadCommon.IOnDownloadListener downloadListener = new FileDownloadCommon.IOnDownloadListener() {
            @Override
            public void onDownloadFailed(int errorCode, String errorMsg) {
                callback(DOWNLOAD_STATUS_ERROR, errorCode, errorMsg);
            }

            @Override
            public void onDownloadSuccess(File destFile) {
                handleDownloadSuccess(destFile);
            }

            @Override
            public void onDownloading(int downloadProgress) {
                callback(DOWNLOAD_STATUS_LOADING, downloadProgress, null);
            }
        };
        // Passing this instance as the strategy lets the downloader consult needPause and needStop
        // while it runs.
        FileDownloadCommon util = new FileDownloadCommon(mDownloadInfo, downloadListener, this);
        util.download();
    }

    /**
     * Only raises a flag; the effect depends on when FileDownloadCommon reads needPause.
     */
    public void pause() {
        IdsLog.i(TAG, "pause is called.");
        isNeedPause = true;
    }

    /**
     * Only raises a flag; the download ends only when FileDownloadCommon reads needStop.
     */
    public void stop() {
        IdsLog.i(TAG, "stop is called.");
        isNeedStop = true;
    }

    @Override
    public boolean needPause() {
        return isNeedPause;
    }

    @Override
    public boolean needStop() {
        return isNeedStop;
    }
}
