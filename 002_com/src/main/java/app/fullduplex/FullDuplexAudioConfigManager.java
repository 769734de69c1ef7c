/*
 * Lazily created singleton that keeps a full-duplex audio file and its JSON config side by side in
 * one directory, parses the config into FullDuplexAudioInfo, and exposes the audio content and
 * file path. initFullDuplexAudio must run before the getters return real values. It sets the paths
 * and resource names, reads the config from disk, then calls the base handler's
 * checkOrUpdateConfigInfo. Downloaded archives are handled by passing "S2" to unzipFile.
 * releaseInstance clears this state and drops the singleton, so the next getInstance builds a
 * fresh one.
 */
package app.fullduplex;

import android.text.TextUtils;

import com.huawei.hicar.R;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.hicar.common.hag.BaseHagZipFileHandler;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import app.strings.StringResources;

import java.io.File;

/**
 * full duplex manager
 */
public class FullDuplexAudioConfigManager extends BaseHagZipFileHandler {
    private static FullDuplexAudioConfigManager instance;

    /**
     * Null until a config parses successfully. getAudioContent and isValidResInfo both depend on
     * it.
     */
    private FullDuplexAudioInfo configInfo;
    /**
     * Both strings stay empty until init fills them from string resources, and releaseResources
     * empties them again.
     */
    private String audioFileName = "";
    private String audioFilePath = "";

    private FullDuplexAudioConfigManager() {
    }

    /**
     * get instance
     *
     * @return FullDuplexAudioConfigManager
     */
    public static synchronized FullDuplexAudioConfigManager getInstance() {
        if (instance == null) {
            instance = new FullDuplexAudioConfigManager();
        }

        return instance;
    }

    /**
     * 释放资源，不释放实例
     */
    private void releaseResources() {
        DraleRiaLog.info("hag: FullDuplexAudioConfigManager ", "release");
        // The base handler's destroy runs before this class's own fields are cleared.
        super.destroy();
        configInfo = null;
        audioFilePath = "";
        audioFileName = "";
    }

    private void loadConfigFile2() {
        File file = new File(mConfigFilePath);
        String data = LocalFileUtils.readTextFile(file);
        // An empty read skips parsing, so configInfo keeps whatever value it already had.
        if (!TextUtils.isEmpty(data)) {
            setConfigFileInfo(data);
        }
    }

    /**
     * release
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            // Resources are released and the reference is cleared under the same class lock that
            // getInstance takes, so no caller can obtain the instance while it is half released.
            instance.releaseResources();
            instance = null;
        }
    }

    /**
     * get audio content
     *
     * @return audio content
     */
    public String getAudioContent() {
        if (configInfo != null) {
            return configInfo.getAudioContent();
        }

        return "";
    }

    /**
     * init full duplex audio
     */
    public synchronized void initFullDuplexAudio() {
        DraleRiaLog.info("hag: FullDuplexAudioConfigManager ", "initFullDuplexAudio");
        // init has to come first because it sets mConfigFilePath, which loadConfigFile2 reads.
        init();
        loadConfigFile2();
        checkOrUpdateConfigInfo();
    }

    @Override
    protected void init() {
        // Every path below is built from mHagFileDir, so it is set first. The config, audio and
        // temporary zip files all sit in this directory.
        mHagFileDir = DRALERIA_FILE_DIR + StringResources.VOICEPRINT_REGISTER_DIR;
        mConfigFileName = mContext.getString(R.string.full_duplex_audio_config_name);
        audioFileName = mContext.getString(R.string.full_duplex_audio_file_name);
        mConfigFilePath = mHagFileDir + File.separator + mConfigFileName;
        audioFilePath = mHagFileDir + File.separator + audioFileName;
        mResourceType = mContext.getString(R.string.S2_resource_type);
        mResourceName = mContext.getString(R.string.S2_resource_name);
        mTempZipFilePath = mHagFileDir + File.separator + mContext.getString(R.string.full_duplex_audio_hag_name);

        mHagResDownloadReportId = 1;

        // The base init runs only after every field above has been set.
        super.init();
    }

    /**
     * audio file is exist
     *
     * @return audio file is exist
     */
    public boolean isAudioFileExist() {
        File audioFile = new File(audioFilePath);
        if (!audioFile.exists()) {
            DraleRiaLog.warn("hag: FullDuplexAudioConfigManager ", "audio file not exit");
            return false;
        }
        return true;
    }

    @Override
    protected TimeoutConfigInfo setConfigFileInfo(String configFile) {
        // A parse failure gives an empty Optional, which becomes null here. isValidResInfo then
        // reports false and getAudioContent returns "".
        configInfo = GsonWrapperUtils.fromJsonString(configFile, FullDuplexAudioInfo.class).orElse(null);
        if (configInfo == null) {
            DraleRiaLog.warn("hag: FullDuplexAudioConfigManager ", "setConfigFileInfo: mHagConfigFileInfo is null.");
        }

        return configInfo;
    }

    /**
     * get audio file path
     *
     * @return audio file path
     */
    public String getAudioFilePath() {
        return audioFilePath;
    }

    @Override
    protected void handDownloadFile() {
        unzipFile("S2");
    }

    @Override
    protected void onDownLoadSuccess() {
        DraleRiaLog.info("hag: FullDuplexAudioConfigManager ", "onDownLoadSuccess");
    }

    @Override
    protected void onDownLoadFail(String errorCode) {
        DraleRiaLog.warn("hag: FullDuplexAudioConfigManager ", "onDownLoadFail : " + errorCode);
    }

    @Override
    protected boolean isValidResInfo() {
        return configInfo != null;
    }
}
