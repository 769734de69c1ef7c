/*
 * Keeps the set of car model ids that safe driving applies to, read from an XML list, and keeps
 * that list current from a remote resource. requestRefresh posts work to the handler thread. There
 * the list is loaded once, from the downloaded copy when it exists or else from the bundled asset.
 * The callback then gets a copy, and either the remote resource info is checked or a download is
 * started. A remote answer arrives through queryRemoteConfig, is parsed on the handler thread and
 * drives queryIfNeeded. After a download, the zip's hash is saved so that later checks can compare
 * it with the server's integrity sign.
 */
package com.huawei.hicar.common.safedrive;

import android.text.TextUtils;
import android.util.Xml;

import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.draleria.base.entity.ConfigFileInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;

import constants.PathConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import network.HagRequestManager;
import network.NetworkStateManager;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import utils.FileUtil;
import utils.JsonUtil;
import app.util3.DraleRiaLog;
import utils.PreferenceUtil;

/**
 * Download safe driving supported cars list
 *
 */
class SafeDrivingSupportedCarDownloader extends BaseHagZipFileHandler {
    private static final String CAR_LIST_XML = "Draleria_safedrivecarlist.xml";

    private static final String TAG = "SafeDrivingDownloader ";

    /**
     * Receives a copy of the car set on each notification; while it is null, notifications are
     * dropped.
     */
    private LoadCallback callback;

    /**
     * Model ids from the last successful parse; being a HashSet, an id repeated in the XML is kept
     * once.
     */
    private Set<String> supportedCars = new HashSet<>(0);

    /**
     * Set only after a parse succeeds, so refreshCarList keeps retrying the local load until one
     * works; the download path reloads regardless of this flag.
     */
    private boolean loaded = false;

    /**
     * Server-side resource info, held only from parseResInfo until the validity check in
     * queryIfNeeded.
     */
    private StaticResResInfo resInfo;

    SafeDrivingSupportedCarDownloader() {
        init();
    }

    /**
     * load supported cars from local.
     *
     * @param fromAssets from local assets.
     */
    private boolean loadSupportedCars(boolean fromAssets) {
        DraleRiaLog.info(TAG, "loadSupportedCars from assets file=" + fromAssets);
        // The assets hold the bundled list, and the downloaded copy lives under mHagFileDir;
        // try-with-resources closes either stream, also when parsing fails.
        try (InputStream inputStream = fromAssets
                ? mContext.getAssets().open(CAR_LIST_XML)
                : new FileInputStream(mHagFileDir + File.separator + CAR_LIST_XML)) {
            final XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding itself.
            parser.setInput(inputStream, null);
            parseSupportedCars(parser);
            loaded = true;
            return true;
        } catch (XmlPullParserException | IOException e) {
            // On failure the previous set and the loaded flag stay as they were.
            DraleRiaLog.error(TAG, "loadSupportedCars fail : " + e.getClass());
            return false;
        }
    }

    private void queryIfNeeded() {
        // If local xml is valid, just return
        boolean isLocalFileValid = checkLocalFileValid();
        // resInfo is cleared right after the check, so a later call cannot reuse a stale server
        // record.
        resInfo = null;
        if (isLocalFileValid) {
            return;
        }

        if (!NetworkStateManager.getInstance().isNetworkAvailable(mContext)) {
            // If network is unavailable, register network change receiver and return
            registerNetworkChangeReceiver();
            return;
        }

        startQuery();
    }

    private boolean checkLocalFileExists() {
        File file = new File(mHagFileDir + File.separator + CAR_LIST_XML);
        return file.exists();
    }

    /**
     * With no downloaded XML, the asset is read (loadSupportedCars(true)) and a download begins;
     * with one, the downloaded file is read and only the remote info is queried.
     */
    private void refreshCarList() {
        boolean isHagZipExist = checkLocalFileExists();
        if (!loaded) {
            loadSupportedCars(!isHagZipExist);
        }

        // notify callback
        notifyCarsChanged();

        // If xml file exists, just query the resInfo to check if it is updated.
        if (isHagZipExist) {
            queryRemoteConfig();
            return;
        }

        // If xml is not exist, download the zip from server.
        startQuery();
    }

    private void notifyCarsChanged() {
        // A copy is passed so the receiver cannot change the internal set and a later parse cannot
        // change what it was given; subscribers are notified even when loading failed, with the
        // earlier or empty set.
        final Set<String> carsCopy = new HashSet<>(supportedCars.size());
        carsCopy.addAll(supportedCars);
        if (callback != null) {
            callback.onSupportedCarsChanged(carsCopy);
        }
    }

    /**
     * Set callback
     *
     * @param callback callback
     */
    public void setLoadCallback(LoadCallback callback) {
        this.callback = callback;
    }

    private void parseSupportedCars(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Walks every parser event, and each model-id element adds its trimmed text, so " X1 "
        // becomes "X1" and blank entries are skipped.
        int next = parser.next();
        List<String> carIds = new ArrayList<>(0);
        while (next != XmlPullParser.END_DOCUMENT) {
            if (next == XmlPullParser.START_TAG) {
                if ("model-id".equals(parser.getName())) {
                    String carId = parser.nextText();
                    if (carId != null) {
                        carId = carId.trim();
                    }

                    if (!TextUtils.isEmpty(carId)) {
                        carIds.add(carId);
                    }
                }
            }
            next = parser.next();
        }

        // The set is replaced only after the whole document has parsed, so an exception midway
        // leaves the old set untouched.
        supportedCars.clear();
        supportedCars.addAll(carIds);
    }

    private void parseResInfo(String resInfoJson) {
        // Invalid JSON yields null and leaves the current resInfo and the download state alone.
        StaticResResInfo resInfo = JsonUtil.fromJson(resInfoJson, StaticResResInfo.class).orElse(null);
        if (resInfo == null) {
            DraleRiaLog.warn(TAG, "staticResResInfo is null.");
            return;
        }

        this.resInfo = resInfo;
        queryIfNeeded();
    }

    @Override
    protected void init() {
        // Paths and names come from resources and constants; initHandler prepares the handler used
        // by requestRefresh and by the response callback.
        mHagFileDir = BaseHagZipFileHandler.DRALERIA_FILE_DIR + PathConstants.SAFE_DRIVE_DIR;
        mConfigFileName = mContext.getString(R.string.safe_drive_carlist_config_file_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mResourceType = mContext.getString(R.string.safe_drive_carlist_res_type);
        mResourceName = mContext.getString(R.string.safe_drive_carlist_res_name);
        mTempZipFilePath =
                BaseHagZipFileHandler.DRALERIA_FILE_DIR + mContext.getString(R.string.safe_drive_carlist_zip_name);
        mHagResDownloadReportId = -1;
        mHandlerThreadName = "safeDriveDownloader";
        initHandler();
    }

    @Override
    protected boolean isValidResInfo() {
        // Example: a stored hash "ab12" and a server sign "AB12" match because both are
        // upper-cased with an English locale; a missing stored hash, resInfo or sign means
        // invalid.
        String zipHash = PreferenceUtil.getInstance().getString("safedrivecarlist_zip_hash", "");
        if (TextUtils.isEmpty(zipHash) || resInfo == null || TextUtils.isEmpty(resInfo.getResIntegritySign())) {
            DraleRiaLog.warn(TAG, "isValidResInfo: The param is invalid.");
            return false;
        }
        return zipHash.toUpperCase(Locale.ENGLISH)
                .equals(resInfo.getResIntegritySign().toUpperCase(Locale.ENGLISH));
    }

    /**
     * Called when request to refresh supported car list
     */
    public void requestRefresh() {
        // The handler is created lazily if it is missing.
        if (mHandler == null) {
            initHandler();
        }
        mHandler.post(this::refreshCarListTask);
    }

    @Override
    protected void onDownLoadSuccess() {
        // Hashes the downloaded zip, not the extracted XML; a failed hash stores an empty string,
        // which isValidResInfo treats as invalid.
        String mSha256Str = FileUtil
                .getFileHash(new File(mTempZipFilePath), null)
                .orElse("");
        // store integrity sign value
        PreferenceUtil.getInstance().putString("safedrivecarlist_zip_hash", mSha256Str);

        // Subscribers are notified only if the extracted XML is present and parses.
        if (checkLocalFileExists() && loadSupportedCars(false)) {
            notifyCarsChanged();
        }
    }

    private void refreshCarListTask() {
        refreshCarList();
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    public void queryRemoteConfig() {
        // The response body is read on the network callback thread, and parsing is moved onto the
        // handler thread.
        HagRequestManager.getInstance().requestStaticResInfo(false, mResourceName, mResourceType,
                new NetworkListener() {
            @Override
            public void onResponse(ResponseBody response) {
                DraleRiaLog.info(TAG, "loadHagConfig handleResponse");
                if (response == null) {
                    DraleRiaLog.warn(TAG, "response body is null.");
                    return;
                }

                try {
                    String resultInfo = response.string();
                    if (TextUtils.isEmpty(resultInfo)) {
                        DraleRiaLog.warn(TAG, "response result is empty.");
                        return;
                    }

                    if (mHandler == null) {
                        initHandler();
                    }

                    mHandler.post(() -> onResultReady(resultInfo));
                } catch (IOException exception) {
                    // do nothing
                }
            }

            private void onResultReady(String resultInfo) {
                parseResInfo(resultInfo);
            }

            @Override
            public void onFinish() {}

            @Override
            public void onFail(String errMsg) {
                DraleRiaLog.warn(TAG, "request file info fail: " + errMsg);
            }
        });
    }

    @Override
    protected void onDownLoadFail(String message) {
        DraleRiaLog.warn(TAG, "onDownLoadFail : " + message);
    }

    @Override
    protected ConfigFileInfo setConfigFileInfo(String config) {
        // Returns null when the config JSON cannot be parsed.
        return JsonUtil.fromJson(config, ConfigFileInfo.class).orElse(null);
    }

    /**
     * Callback when supported cars list changed
     */
    public interface LoadCallback {
        /**
         * Called when supported cars list changed
         *
         * @param supportedCars new cars list
         */
        void onSupportedCarsChanged(Set<String> supportedCars);
    }
}
