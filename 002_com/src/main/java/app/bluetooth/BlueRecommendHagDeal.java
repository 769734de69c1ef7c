/*
 * Maps a Bluetooth device name to a recommended model type using a list of name patterns, and
 * keeps that list current through the base zip-file handler. The static lookup prefers the
 * downloaded config file, but only when its hash equals the one stored after the last successful
 * download; otherwise it falls back to the bundled asset JSON. The instance side runs start, which
 * calls init and then checkOrUpdateConfigInfo. A query begins only when the local file is not
 * valid. Both download outcomes end in release, and a success first records the new file's hash.
 */
package app.bluetooth;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;
import com.huawei.draleria.mobile.bluetooth.bean.BluetoothNameConfigInfo;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.LocalFileUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class BlueRecommendHagDeal extends BaseHagZipFileHandler {

    /**
     * Settings key for the hash of the last downloaded config file. saveDownloadHash writes it and
     * loadDownloadedConfig compares against it.
     */
    private static final String DOWN_LOAD_HASH_SP_KEY = "down_load_hash_sp_key";
    private static final String TAG = "hag: BlueRecommendHagDeal ";
    /**
     * Config parsed in setConfigFileInfo. Being non-null is what makes isValidResInfo return true,
     * and release clears it.
     */
    private BluetoothNameConfigInfo configInfo;

    public BlueRecommendHagDeal() {
    }

    /**
     * Builds the same path that init composes, from DRALERIA_FILE_DIR, the resource directory name
     * and the config file name. It rebuilds it here because this method is static and has no
     * initialised instance fields.
     */
    private static Optional<BluetoothNameConfigInfo> loadDownloadedConfig() {
        String configPath = DRALERIA_FILE_DIR + CarApplication.getAppContext()
                .getString(R.string.hag_bluetooth_res_dir_name)
                + File.separator + CarApplication.getAppContext()
                .getString(R.string.hag_bluetooth_config_file_name);
        File configFile = new File(configPath);
        String hashValue = DraleRiaSettings.getInstance().getString(DOWN_LOAD_HASH_SP_KEY, "");
        // The downloaded file is used only if its path is valid and its hash verifies. A failed
        // check, or JSON that does not parse, falls through to the asset copy.
        if (LocalFileUtils.isValidFilePath(configPath)
                && LocalFileUtils.verifyFileHash(hashValue, configFile)) {
            Type type = new TypeToken<BluetoothNameConfigInfo>() {
            }.getType();
            Optional<BluetoothNameConfigInfo> bluetoothNameConfigInfo =
                    GsonWrapperUtils.fromJsonStringWithType(LocalFileUtils.readTextFile(configFile),
                            type);
            if (bluetoothNameConfigInfo.isPresent()) {
                DraleRiaLog.info(TAG, "load bluetooth white list from file");
                return bluetoothNameConfigInfo;
            }
        }
        return loadAssetConfig();
    }

    /**
     * Returns -1 for an empty name, a missing config, an empty list or no match. Keys are
     * upper-cased and applied as regular expressions to the whole upper-cased name, and the first
     * match wins, so list order sets priority. For example, key "car.*" becomes "CAR.*" and
     * matches "car-kit 01" once that is upper-cased to "CAR-KIT 01".
     */
    public static int getRecommendModelType(String bluetoothName) {
        if (TextUtils.isEmpty(bluetoothName)) {
            return -1;
        }
        Optional<BluetoothNameConfigInfo> bluetoothNameConfigInfo = loadDownloadedConfig();
        if (!bluetoothNameConfigInfo.isPresent()) {
            DraleRiaLog.warn(TAG, "bluetoothNameConfigInfo not present, not recommend");
            return -1;
        }
        List<BluetoothNameConfigInfo.ListBean> listBeanList =
                bluetoothNameConfigInfo.get().getList();
        if (CommonUtil.isCollectionEmpty(listBeanList)) {
            DraleRiaLog.warn(TAG, "white list is empty, not recommend");
            return -1;
        }
        // Locale.ENGLISH keeps the case mapping independent of the device locale, so names and
        // keys compare the same way everywhere.
        bluetoothName = bluetoothName.toUpperCase(Locale.ENGLISH);
        for (BluetoothNameConfigInfo.ListBean listBean : listBeanList) {
            String keyName = listBean.getBluetoothName();
            // Entries without a name are skipped, so they cannot act as a pattern.
            if (TextUtils.isEmpty(keyName)) {
                continue;
            }
            if (bluetoothName.matches(keyName.toUpperCase(Locale.ENGLISH))) {
                int recommendModelType = listBean.getModelType();
                DraleRiaLog.info(TAG, "support recommendation:" + recommendModelType);
                return recommendModelType;
            }
        }
        return -1;
    }

    /**
     * Tears down the base handler and drops the parsed config, so isValidResInfo reports false
     * afterwards.
     */
    private void release() {
        DraleRiaLog.info(TAG, "release");
        super.destroy();
        configInfo = null;
    }

    private static Optional<BluetoothNameConfigInfo> loadAssetConfig() {
        DraleRiaLog.info(TAG, "start loadAssetConfig.");
        String jsStr = GsonWrapperUtils.readAssetToString(CarApplication.getAppContext(),
                "app_bluetooth_name_list.json");
        if (TextUtils.isEmpty(jsStr)) {
            DraleRiaLog.warn(TAG, "loadAssetConfig: jsonStr is empty.");
            return Optional.empty();
        }
        Type type = new TypeToken<BluetoothNameConfigInfo>() {
        }.getType();
        return GsonWrapperUtils.fromJsonStringWithType(jsStr, type);
    }

    private void saveDownloadHash() {
        String configPath = DRALERIA_FILE_DIR + CarApplication.getAppContext()
                .getString(R.string.hag_bluetooth_res_dir_name)
                + File.separator + CarApplication.getAppContext()
                .getString(R.string.hag_bluetooth_config_file_name);
        File configFile = new File(configPath);
        // Hashes the file just unpacked, so later loadDownloadedConfig calls accept only this
        // exact content.
        String hashVal = LocalFileUtils.getFileHash(configFile, null).orElse("");
        DraleRiaSettings.getInstance().putString(DOWN_LOAD_HASH_SP_KEY, hashVal);
    }

    @Override
    public void checkOrUpdateConfigInfo() {
        // A valid local file means no query is started.
        if (checkLocalFileValid()) {
            DraleRiaLog.info(TAG, "local file is valid.");
            return;
        }
        startQuery(true);
    }

    public void start() {
        init();
        checkOrUpdateConfigInfo();
    }

    @Override
    protected void init() {
        // These fields must be set before super.init runs. The path is composed the same way as in
        // loadDownloadedConfig and saveDownloadHash, so all three point at one file.
        mHagFileDir = DRALERIA_FILE_DIR + mContext.getString(R.string.hag_bluetooth_res_dir_name);
        mConfigFileName = mContext.getString(R.string.hag_bluetooth_config_file_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mTempZipFilePath = mHagFileDir + File.separator + mContext.getString(
                R.string.hag_bluetooth_temp_file_name);
        mResourceType = mContext.getString(R.string.hag_bluetooth_res_type);
        mResourceName = mContext.getString(R.string.hag_bluetooth_res_name);
        mHagResDownloadReportId = 1;
        super.init();
    }

    @Override
    protected void onDownLoadFail(String reason) {
        DraleRiaLog.warn(TAG, "onDownLoadFail : " + reason);
        release();
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.info(TAG, "download hag file success.");
        // The hash is stored before release, while the fresh file is in place.
        saveDownloadHash();
        release();
    }

    @Override
    protected TimeoutConfigInfo setConfigFileInfo(String jsonStr) {
        // A parse failure leaves configInfo null, which makes isValidResInfo return false.
        configInfo = GsonWrapperUtils.fromJsonString(jsonStr, BluetoothNameConfigInfo.class)
                .orElse(null);
        if (configInfo == null) {
            DraleRiaLog.warn(TAG, "setConfigFileInfo: mPhoneDeviceModelConfigsInfo is null.");
        }
        return configInfo;
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected boolean isValidResInfo() {
        return configInfo != null;
    }
}
