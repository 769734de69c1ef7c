/*
 * Keeps the set of whitelisted car model ids, read from an XML file and refreshed from a remote
 * resource service. loadAsync posts runLoad to the handler thread. The first load parses either
 * the bundled asset or the downloaded file, then passes a copy to the callback. It then either
 * starts a query (when there is no local file) or requests remote resource info to compare hashes.
 * When the stored zip hash does not match the remote integrity sign, startQuery is called again,
 * and onDownLoadSuccess reparses the local file and notifies again. Paths, handler and download
 * flow belong to BaseHagZipFileHandler, which init() configures.
 */
package com.huawei.hicar.common.app.safedrive;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;

import constant.HagFileDirs;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import proxy.FrontEndFeatureProxy;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * hag白名单车型下载器
 */
final class SafeDrivingSupportedCarDownloader extends BaseHagZipFileHandler {
    private static final String TAG = "hag: SafeDrivingDownloader ";

    private static final String MODEL_ID = "model-id";

    private static final String SP_HASH_KEY = "safedrivecarlist_zip_hash";

    private StaticResResInfo mStaticResInfo;

    /**
     * Replaced as a whole by each successful parse. It is never handed out directly, because
     * notifyCallback passes a copy.
     */
    private Set<String> mSupportedCars = new HashSet<>(0);

    private LoadCallback mLoadCallback;

    /**
     * Set after the first successful parse, so later loadAsync runs skip reparsing and only notify
     * again and recheck remotely.
     */
    private boolean mSupportedCarsLoaded = false;

    /**
     * 白名单车型加载回调
     */
    public interface LoadCallback {
        /**
         * 白名单车型发生变更回调
         *
         * @param supportedCars 当前的车型id集合
         */
        void onSupportedCarsChanged(Set<String> supportedCars);
    }

    SafeDrivingSupportedCarDownloader() {
        // Paths and the handler are configured at construction, so loadAsync can post right away.
        init();
    }

    private void refreshIfInvalid() {
        // mStaticResInfo is dropped right after the check. A later check without a fresh response
        // has no remote sign, so isValidResInfo returns false.
        boolean isVersionMatch = checkLocalFileValid();
        mStaticResInfo = null;
        if (isVersionMatch) {
            return;
        }
        startQuery(true);
    }

    private boolean isLocalFileExists() {
        String configPath = mHagFileDir + File.separator
                + "Draleria_safedrivecarlist.xml";
        File temp = new File(configPath);
        return temp.exists();
    }

    private void loadSupportedCars() {
        boolean isExists = isLocalFileExists();
        // With no local file the bundled asset is parsed instead. The callback is notified even
        // when parsing failed, with whatever set is current, which is empty at first.
        if (!mSupportedCarsLoaded) {
            parseSupportedCars(!isExists);
        }
        notifyCallback();
        if (!isExists) {
            // 本地文件不存在，那么开始请求远程下载文件
            startQuery(false);
        } else {
            // 本地文件存在，请求远程资源信息以对比版本
            requestRemoteConfig();
        }
    }

    private boolean parseSupportedCars(boolean isFromAsset) {
        DraleRiaLog.debug(TAG, "loadSupportedCars from assets file=" + isFromAsset);
        // The asset and the downloaded copy share one file name. Try-with-resources closes the
        // stream on parse failure too. On failure mSupportedCarsLoaded stays false and the
        // previous set is kept.
        try (InputStream inputStream = isFromAsset ? mContext.getAssets().open(
                "Draleria_safedrivecarlist.xml") : new FileInputStream(
                mHagFileDir + File.separator + "Draleria_safedrivecarlist.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            parseXml(parser);
            mSupportedCarsLoaded = true;
        } catch (XmlPullParserException | IOException e) {
            DraleRiaLog.error(TAG, "loadSupportedCars fail : " + e.getClass());
            return false;
        }
        return true;
    }

    private void notifyCallback() {
        // Passes a copy so the receiver, which may hold it across threads, never sees a set
        // changed by a later parse.
        Set<String> supportedCars = new HashSet<>(mSupportedCars.size());
        supportedCars.addAll(mSupportedCars);
        if (mLoadCallback != null) {
            mLoadCallback.onSupportedCarsChanged(supportedCars);
        }
    }

    private void parseXml(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int state = parser.next();
        List<String> supportedCars = new ArrayList<>(0);
        // Walks every parser event, so model-id elements count at any depth. Values are trimmed
        // and blank ones skipped: "<model-id> X1 </model-id>" yields "X1", and "<model-id>
        // </model-id>" yields nothing.
        while (XmlPullParser.END_DOCUMENT != state) {
            if (state == XmlPullParser.START_TAG && MODEL_ID.equals(parser.getName())) {
                String modelId = parser.nextText();
                if (modelId != null) {
                    modelId = modelId.trim();
                }
                if (!TextUtils.isEmpty(modelId)) {
                    supportedCars.add(modelId);
                }
            }
            state = parser.next();
        }
        // The swap happens only after the whole document has been parsed, so an exception midway
        // leaves the previous set intact.
        mSupportedCars.clear();
        mSupportedCars.addAll(supportedCars);
    }

    private void parseResInfo(String response) {
        Optional<StaticResResInfo> resInfo = GsonWrapperUtils.fromJsonString(response,
                StaticResResInfo.class);
        StaticResResInfo staticResResInfo = resInfo.orElse(null);
        // An empty or unparsable JSON response keeps the previous remote info and does not trigger
        // a refresh.
        if (staticResResInfo == null) {
            DraleRiaLog.warn(TAG, "staticResResInfo is null.");
            return;
        }
        mStaticResInfo = staticResResInfo;
        refreshIfInvalid();
    }

    @Override
    protected void init() {
        mHagFileDir = DRALERIA_FILE_DIR + HagFileDirs.SAFE_DRIVE_DIR;
        mConfigFileName = mContext
                .getString(R.string.hag_safe_driving_supported_car_list_config_file_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mResourceType = mContext.getString(R.string.hag_safe_driving_supported_car_list_type);
        mResourceName = mContext.getString(R.string.hag_safe_driving_supported_car_list_name);
        mTempZipFilePath = DRALERIA_FILE_DIR + mContext.getString(
                R.string.hag_safe_driving_supported_car_list_zip_path);
        mHagResDownloadReportId = -1;
        mHandlerThreadName = "safeDriveDownloader";
        initHandler();
        super.init();
        mTempZipFileHashKey = SP_HASH_KEY;
    }

    @Override
    protected boolean isValidResInfo() {
        // Compares the hash saved for the last downloaded zip with the remote integrity sign,
        // ignoring case, so "ab12" matches "AB12". A missing local hash, remote info or remote
        // sign counts as not matching.
        String localZipFileHash = DraleRiaSettings.getInstance().getString(SP_HASH_KEY, "");
        if (TextUtils.isEmpty(localZipFileHash) || mStaticResInfo == null
                || TextUtils.isEmpty(mStaticResInfo.getResIntegritySign())) {
            DraleRiaLog.warn(TAG, "isValidResInfo: The param is invalid.");
            return false;
        }
        return localZipFileHash.toUpperCase(Locale.ENGLISH).equals(
                mStaticResInfo.getResIntegritySign().toUpperCase(Locale.ENGLISH));
    }

    /**
     * 进行异步加载操作
     */
    public void loadAsync() {
        // Recreates the handler when it is absent, so the load always runs on the handler thread
        // and never on the caller's thread.
        if (mHandler == null) {
            initHandler();
        }
        mHandler.post(this::runLoad);
    }

    @Override
    protected void onDownLoadSuccess() {
        // Reparses only when the file exists. A failed parse keeps the old set and sends no
        // callback.
        if (isLocalFileExists() && parseSupportedCars(false)) {
            notifyCallback();
        }
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected void onDownLoadFail(String reason) {
        DraleRiaLog.warn(TAG, "onDownLoadFail : " + reason);
    }

    /**
     * request resource info from remote
     */
    public void requestRemoteConfig() {
        FrontEndFeatureProxy.getInstance().queryEntranceInfo(false, mResourceName, mResourceType,
                new NetworkListener() {
                    @Override
                    public void onResponse(ResponseBody body) {
                        DraleRiaLog.debug(TAG, "loadHagConfig handleResponse");
                        // A null or empty body ends the round quietly. The body is read on the
                        // network callback thread, and only the parsing is posted to the handler
                        // thread, where it runs in order with loads.
                        if (body == null) {
                            DraleRiaLog.warn(TAG, "response body is null.");
                            return;
                        }
                        try {
                            String responseStr = body.string();
                            if (TextUtils.isEmpty(responseStr)) {
                                DraleRiaLog.warn(TAG, "response result is empty.");
                                return;
                            }
                            if (mHandler == null) {
                                initHandler();
                            }
                            mHandler.post(() -> handleResInfo(responseStr));
                        } catch (IOException e) {
                            DraleRiaLog.error(TAG, "read response body fail : " + e.getClass());
                        }
                    }

                    private void handleResInfo(String response) {
                        parseResInfo(response);
                    }

                    @Override
                    public void onFail(String errMsg) {
                        DraleRiaLog.warn(TAG, "request file info fail: " + errMsg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    @Override
    protected com.huawei.hicar.common.auth.TimeoutConfigInfo setConfigFileInfo(String fileInfo) {
        // Reads the config file text as TimeoutConfigInfo JSON, returning null when parsing fails.
        Optional<com.huawei.hicar.common.auth.TimeoutConfigInfo> optionalInfo =
                GsonWrapperUtils.fromJsonString(fileInfo, com.huawei.hicar.common.auth.TimeoutConfigInfo.class);
        return optionalInfo.orElse(null);
    }

    private void runLoad() {
        loadSupportedCars();
    }

    /**
     * 设置加载回调监听
     *
     * @param loadCallback 加载监听
     */
    public void setLoadCallback(LoadCallback loadCallback) {
        // SafeDrivingManager.destroy passes null here, and notifyCallback checks for null, so
        // results that arrive later are dropped.
        mLoadCallback = loadCallback;
    }
}
