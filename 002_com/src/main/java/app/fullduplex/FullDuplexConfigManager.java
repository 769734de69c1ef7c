/*
 * Manages the full-duplex voice whitelist: it locates a local config file, parses it into the
 * whole whitelist, and copies the entry matching the connected car's model id into one shared
 * VoiceModelConfig. If the local file yields nothing, the bundled asset list is used instead.
 * initFullduplexWhiteList must run first; it sets file paths, loads the config, then builds a
 * FullduplexState chosen by the car's DEVICE_TYPE. Availability, detection support and
 * continue-speech timing are then answered from that shared config and state, re-reading the
 * current device on each query.
 */
package app.fullduplex;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.voice.FullduplexState;
import com.huawei.draleria.base.voice.VoiceModelConfig;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.common.auth.FullDuplexConfigInfo;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.devices.DeviceInfoManager;
import app.strings.StringResources;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

public class FullDuplexConfigManager extends BaseHagZipFileHandler {

    private static final String TAG = "hag: FullDuplexConfigsManager ";

    private static final String KEY_CONTINUE_SPEECH_TIME = "continue_speech_time";

    /**
     * Created lazily under the class lock; releaseInstance clears it so the next getInstance
     * builds a fresh manager.
     */
    private static FullDuplexConfigManager instance;

    /**
     * Filled in place by updateFullDuplexConfig; an empty model id means no whitelist entry has
     * matched yet.
     */
    private VoiceModelConfig fullDuplexConfig = new VoiceModelConfig();

    /**
     * Whole parsed whitelist, null until a load succeeds; isValidResInfo and isFullDuplexAvailable
     * test it.
     */
    private FullDuplexConfigInfo configInfo;

    private FullduplexState fullduplexState;

    /**
     * Overwritten by every fetchCarType call, so it holds the type from the last query.
     */
    private String carType = "";

    private FullDuplexConfigManager() {
    }

    /**
     * Absent values become empty strings, so with no model or brand the key is a single space;
     * used only as the report key.
     */
    private String getDeviceKey() {
        String modelKey = ConnectionManager.getInstance().getCarModeId().orElse("");
        String brandKey = ConnectionManager.getInstance().getCarBrand().orElse("");
        return modelKey + " " + brandKey;
    }

    /**
     * With no current device the cached type is reset to an empty string, which makes
     * isSpecialCarType false.
     */
    private String fetchCarType() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, " deviceInfo is null");
            carType = "";
            return carType;
        }
        carType = deviceInfo.getDetail("DEVICE_TYPE");
        DraleRiaLog.info(TAG, "carType: " + carType);
        return carType;
    }

    /**
     * get FullDuplexConfigManager instance
     *
     * @return FullDuplexConfigManager instance.
     */
    public static synchronized FullDuplexConfigManager getInstance() {
        if (instance == null) {
            instance = new FullDuplexConfigManager();
        }
        return instance;
    }

    /**
     * The state is initialised even without a device, but build is then skipped and the state
     * stays unbuilt.
     */
    private void setupState() {
        fullduplexState = isSpecialCarType() ? new DdpFullduplexState() : new DefaultFullduplexState();
        fullduplexState.init();
        String carModelId = ConnectionManager.getInstance().getCarModeId().orElse("");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null");
            return;
        }
        fullduplexState.build(carModelId, deviceInfo.getDetails());
    }

    /**
     * Reached only for the special car type from isFullDuplexAvailable; either condition disables
     * full duplex.
     */
    private boolean isFullDuplexDisabled(VoiceModelConfig voiceModelConfig) {
        if (CommonUtil.isAudioSwitched()) {
            DraleRiaLog.info(TAG, "isPlayOnPhone");
            return true;
        }

        // 不走网络且蓝牙打开时, 不支持全双工
        if (!voiceModelConfig.isNetworkEnabled()
                && AudioChangeController.getInstance().isSpecifiedHfpDevice()) {
            DraleRiaLog.warn(TAG, "bluetooth on and not support full duplex disable full duplex");
            return true;
        }
        return false;
    }

    private Optional<FullDuplexConfigInfo> loadAssetConfig() {
        DraleRiaLog.info(TAG, "start loadAssetConfig.");
        // Missing or empty asset text gives an empty Optional; otherwise the parse result is
        // passed through as is.
        String jsonStr = GsonWrapperUtils.readAssetToString(CarApplication.getAppContext(),
            "fullduplex_white_list.json");
        if (TextUtils.isEmpty(jsonStr)) {
            DraleRiaLog.warn(TAG, "loadAssetConfig: jsonStr is empty.");
            return Optional.empty();
        }
        return GsonWrapperUtils.fromJsonString(jsonStr, FullDuplexConfigInfo.class);
    }

    /**
     * release manager and clear used resource
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            // Releases before dropping the reference so the base resources are destroyed first.
            instance.release();
        }
        instance = null;
    }

    /**
     * Any early return leaves fullDuplexConfig holding its previous values.
     */
    private void updateFullDuplexConfig(FullDuplexConfigInfo configs) {
        if (configs == null) {
            DraleRiaLog.warn(TAG, "empty configs");
            return;
        }

        Optional<String> optionalCarModeId = ConnectionManager.getInstance().getCarModeId();
        if (!optionalCarModeId.isPresent() || TextUtils.isEmpty(optionalCarModeId.get())) {
            DraleRiaLog.warn(TAG, "no modelId");
            return;
        }
        String carModeId = optionalCarModeId.get();
        Optional<VoiceModelConfig> optionalFullDuplexConfigBean = configs.findConfigByModelId(carModeId);
        if (!optionalFullDuplexConfigBean.isPresent()) {
            DraleRiaLog.warn(TAG, "empty FullDuplexConfigBean");
            return;
        }
        VoiceModelConfig fullDuplexConfigBean = optionalFullDuplexConfigBean.get();
        // Detection is forced off for the special car type even when the entry enables it.
        boolean isNeedDetect = !isSpecialCarType() && fullDuplexConfigBean.isNeedDetect();
        fullDuplexConfig.setModelId(carModeId);
        fullDuplexConfig.setNeedDetect(isNeedDetect);
        fullDuplexConfig.setFullDuplex(fullDuplexConfigBean.isFullDuplex());
        fullDuplexConfig.setNetworkEnabled(fullDuplexConfigBean.isNetworkEnabled());
        DraleRiaLog.info(TAG, "updateFullDuplexConfig: " + isNeedDetect + ", " + fullDuplexConfigBean.isFullDuplex());
    }

    public Optional<FullduplexState> getFullduplexState() {
        if (fullduplexState == null) {
            // A state created here has had neither init nor build, unlike one from setupState; the
            // result is never empty.
            fullduplexState = isSpecialCarType() ? new DdpFullduplexState() : new DefaultFullduplexState();
        }
        return Optional.of(fullduplexState);
    }

    public void release() {
        DraleRiaLog.info(TAG, "release");
        super.destroy();
        // Only carType is reset; the loaded config and state are kept.
        carType = "";
    }

    @Override
    protected void init() {
        // The directory is set first because the config and temp zip paths are built under it; all
        // must exist before super.init and before loadConfig reads mConfigFilePath.
        mHagFileDir = DRALERIA_FILE_DIR + StringResources.FULL_DUPLEX_HAG_DIR;
        mConfigFileName = mContext.getString(R.string.duplex_config_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        mResourceType = mContext.getString(R.string.duplex_hag_res_type);
        mResourceName = mContext.getString(R.string.duplex_config_res_name);
        mTempZipFilePath = mHagFileDir + File.separator + mContext.getString(R.string.duplex_zip_file_name);
        mHagResDownloadReportId = 1;
        super.init();
    }

    /**
     * load the white list config and set up the full duplex state
     */
    public synchronized void initFullduplexWhiteList() {
        DraleRiaLog.info(TAG, "initFullduplexWhiteList");
        // Order matters: init fixes the paths loadConfig reads, and setupState runs last so the
        // state sees the refreshed car type.
        init();
        loadConfig();
        checkOrUpdateConfigInfo();

        DraleRiaLog.info(TAG, "initFullduplexWhiteList: " + fetchCarType());

        setupState();
    }

    /**
     * Whether a special configuration exists
     *
     * @return true if exists
     */
    public boolean hasContinueSpeechTime() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return false;
        }
        Map<String, String> details = deviceInfo.getDetails();
        // A missing key and an empty value both count as no configuration.
        String timeStr = details.getOrDefault(KEY_CONTINUE_SPEECH_TIME, "");
        return !TextUtils.isEmpty(timeStr);
    }

    /**
     * check full duplex available
     *
     * @return true if available, otherwise not
     */
    public boolean isFullDuplexAvailable() {
        // Checks run in order: no device or no whitelist gives false; no matched model leaves only
        // the audio-switch test; a model without full duplex gives false; for other car types only
        // the audio switch decides; the special type adds the Bluetooth and network check.
        if (ConnectionManager.getInstance().getCurrentDevice() == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null");
            return false;
        }

        if (configInfo == null) {
            DraleRiaLog.warn(TAG, "mFullDuplexConfigInfo is null");
            return false;
        }
        if (fullDuplexConfig == null || TextUtils.isEmpty(fullDuplexConfig.getModelId())) {
            return !CommonUtil.isAudioSwitched();
        }
        if (!fullDuplexConfig.isFullDuplex()) {
            return false;
        }

        if (!isSpecialCarType()) {
            return !CommonUtil.isAudioSwitched();
        }

        return !isFullDuplexDisabled(fullDuplexConfig);
    }

    @Override
    protected void onDownLoadFail(String errorMsg) {
        DraleRiaLog.warn(TAG, "onDownLoadFail : " + errorMsg);
        // Falls back to the local file, then the asset list.
        loadConfig();
    }

    @Override
    protected boolean isValidResInfo() {
        return configInfo != null;
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.info(TAG, "download hag file success.");
        loadConfig();
    }

    @Override
    protected TimeoutConfigInfo setConfigFileInfo(String configJson) {
        // A parse failure replaces any earlier whitelist with null; updateFullDuplexConfig then
        // returns early, so the previous per-model values remain.
        configInfo = GsonWrapperUtils.fromJsonString(configJson, FullDuplexConfigInfo.class).orElse(null);
        if (configInfo == null) {
            DraleRiaLog.warn(TAG, "setConfigFileInfo: mHagConfigFileInfo is null.");
        }
        updateFullDuplexConfig(configInfo);
        return configInfo;
    }

    /**
     * load config from the local file, or from the asset file if that gives none
     */
    public void loadConfig() {
        // If the file text is empty, a whitelist loaded earlier is kept and the asset is not read.
        File configFile = new File(mConfigFilePath);
        String jsonStr = LocalFileUtils.readTextFile(configFile);
        if (!TextUtils.isEmpty(jsonStr)) {
            setConfigFileInfo(jsonStr);
        }
        if (configInfo != null) {
            return;
        }
        DraleRiaLog.info(TAG, "localFile is empty load asset file");
        Optional<FullDuplexConfigInfo> optionalConfigInfo = loadAssetConfig();
        if (optionalConfigInfo.isPresent()) {
            configInfo = optionalConfigInfo.get();
            updateFullDuplexConfig(configInfo);
        }
    }

    /**
     * 更新续说超时时间
     *
     * @param time 续说时间
     */
    public void updateContinueSpeechTime(String time) {
        // Needs a state from setupState or getFullduplexState, otherwise the time is neither
        // stored nor applied.
        if (fullduplexState == null) {
            DraleRiaLog.warn(TAG, "return");
            return;
        }
        DraleRiaLog.info(TAG, "updateDeviceTime:  = " + time);
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null");
            return;
        }
        // The raw string is stored even when it is not numeric.
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(), KEY_CONTINUE_SPEECH_TIME,
            time);

        // Default used only when parsing fails: "abc" yields 5 for the special car type and 0
        // otherwise, while "8" yields 8.
        long seconds = isSpecialCarType() ? 5 : 0;
        try {
            seconds = Long.parseLong(time);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "NumberFormatException");
        }
        fullduplexState.setContinueSpeechTime(seconds);
        BdReporter.reportSettingStateByModelId("continueSpeech", String.valueOf(seconds), getDeviceKey());
    }

    /**
     * @return true if fullDuplexNeedDetect = true
     */
    public boolean isFullDuplexSupported() {
        // Always false for the special car type, because updateFullDuplexConfig forces detection
        // off.
        return fullDuplexConfig != null && fullDuplexConfig.isNeedDetect();
    }

    private boolean isSpecialCarType() {
        // Each call queries the current device again and overwrites carType.
        String carType = fetchCarType();
        return TextUtils.equals(carType, "3");
    }
}
