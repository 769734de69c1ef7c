/*
 * Handles a media voice directive. handleMediaDirective picks the target package, and
 * dispatchToExecutor hands the directive to a BaseMediaExecutor chosen by package, routing by
 * intent name or play-control action. The package comes from the spoken app name when given,
 * otherwise from getTargetPackage. That method uses MediaSearchManager for search intents and the
 * default media controller for everything else. Failure paths here answer the listener through
 * MusicApplicationHelper.sendResponse with a result code, and hasPackage is set per directive and
 * read later for the not-supported tip.
 */
package com.huawei.hicar.externalapps.media.voice;

import com.huawei.draleria.externalapps.media.voice.BaseMediaExecutor;
import com.huawei.draleria.externalapps.media.voice.MediaExecutorFactory;
import android.text.TextUtils;

import app.mediasearch.MediaSearchManager;
import app.music.MediaUtils;
import app.music.MusicApplicationHelper;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.hicar.common.AppControlUtil;
import com.huawei.hicar.deviceai.R;

import voice.VoiceResult2;

import java.util.Arrays;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 媒体语音指令处理中心类
 */
public class VoiceMediaCenter {
    private static final String TAG = "VoiceMediaCenter ";

    // 指令中是否指定了应用
    private boolean hasPackage = false;

    /**
     * Without system permissions it answers code 2. Otherwise it closes the package named for
     * voice and answers 0, or answers -100 with the no-playing-song text when there is none.
     * appTag carries the request id.
     */
    private void closeApp(MediaDirectiveListener callBack, String appTag) {
        if (!CommonWrapperUtil.hasSystemPermissions()) {
            MusicApplicationHelper.sendResponse(callBack, null, 2, appTag);
            DraleRiaLog.warn(VoiceMediaCenter.TAG, "isCloseAppPermissionsGranted is false");
            return;
        }
        String pkg = MusicApplicationHelper.getMusicPackageForVoice();
        if (!TextUtils.isEmpty(pkg)) {
            DraleRiaLog.info(VoiceMediaCenter.TAG, "close " + pkg);
            AppControlUtil.closeApp(pkg);
            MusicApplicationHelper.sendResponse(callBack, null, 0, appTag);
            return;
        }
        MusicApplicationHelper.sendResponse(callBack, VoiceStringUtil.getString2(R.string.voice_no_playing_song), -100, appTag);
    }

    /**
     * Unsupported commands get code 2 with a play tip. The intent name is checked against the
     * search, open-UI and play-specific arrays in that order, so the first array containing it
     * wins. Anything else goes to handlePlayControl.
     */
    private void dispatchToExecutor(@NotNull String playPkg, VoiceResult2 voiceResult, MediaDirectiveListener callback) {
        Optional<BaseMediaExecutor> optionalExecutor = getExecutor(playPkg);
        if (!optionalExecutor.isPresent()) {
            MusicApplicationHelper.sendResponse(callback, "", -100, voiceResult.getRequestId());
            DraleRiaLog.warn(VoiceMediaCenter.TAG, "no executor: " + playPkg);
            return;
        }
        String action = voiceResult.getAction();
        String intentName = voiceResult.getIntentName();
        DraleRiaLog.info(VoiceMediaCenter.TAG, "action: " + action + ", intentName: " + intentName);
        BaseMediaExecutor executor = optionalExecutor.get();
        if (!executor.isSupportVoiceCommands(voiceResult)) {
            DraleRiaLog.warn(VoiceMediaCenter.TAG, voiceResult.getPackageName() + " not support voice: " + action);
            MusicApplicationHelper.sendResponse(callback, MusicApplicationHelper.getPlayTipText(intentName, voiceResult.getAppName(), this.hasPackage), 2, voiceResult.getRequestId());
        } else if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.media_search_intents)).contains(intentName)) {
            executor.searchMedia(playPkg, voiceResult, callback);
        } else if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.open_media_ui_intents)).contains(intentName)) {
            executor.openPlayList(playPkg, voiceResult, callback);
        } else if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.play_specific_intents)).contains(intentName)) {
            executor.playSpecificList(playPkg, voiceResult, callback);
        } else {
            handlePlayControl(playPkg, voiceResult, executor, callback);
        }
    }

    /**
     * Returns the package to act on, or an empty string after already replying with code 3. For a
     * named app, the reply says it is unsupported when MobileAppWrapperUtils finds it on the
     * phone, and not found otherwise.
     */
    private String resolvePackageName(VoiceResult2 voiceResult, MediaDirectiveListener callBack) {
        String appName = voiceResult.getAppName();
        if (!TextUtils.isEmpty(appName)) {
            String pkgName = MusicApplicationHelper.findPackageByName(appName);
            if (!TextUtils.isEmpty(pkgName)) {
                return pkgName;
            }
            MusicApplicationHelper.sendResponse(callBack, VoiceStringUtil.getFormattedString(!TextUtils.isEmpty(MobileAppWrapperUtils.findPackageByAppName(appName)) ? R.string.specify_app_not_support : R.string.voice_find_app_fail, appName), 3, voiceResult.getRequestId());
            DraleRiaLog.warn(VoiceMediaCenter.TAG, "not found " + appName);
            return "";
        }
        String intentName = voiceResult.getIntentName();
        String pkgName = getTargetPackage(intentName);
        if (!TextUtils.isEmpty(pkgName)) {
            return pkgName;
        }
        MusicApplicationHelper.sendResponse(callBack, MusicApplicationHelper.getTipText(intentName), 3, voiceResult.getRequestId());
        return "";
    }

    /**
     * The two listed music packages use the hwmusic executor, and any other package uses
     * mediaTemplate.
     */
    private Optional<BaseMediaExecutor> getExecutor(@NotNull String playPkg) {
        if (!playPkg.equals("com.android.mediacenter") && !playPkg.equals("com.huawei.music")) {
            return MediaExecutorFactory.create("mediaTemplate");
        }
        return MediaExecutorFactory.create("hwmusic");
    }

    /**
     * Play-mode names go to changePlayMode, transport names to playControl with the raw action,
     * Collect and Discollect to collectMusic, and Close to closeApp; other actions get -100.
     */
    private void handlePlayControl(@NotNull String playPkg, VoiceResult2 voiceResult, BaseMediaExecutor executor, MediaDirectiveListener callback) {
        // An empty action gets code -100.
        if (TextUtils.isEmpty(voiceResult.getAction())) {
            DraleRiaLog.warn(VoiceMediaCenter.TAG, "playControl: null action");
            MusicApplicationHelper.sendResponse(callback, null, -100, voiceResult.getRequestId());
            return;
        }
        DraleRiaLog.info(VoiceMediaCenter.TAG, "playControl: " + voiceResult.getAction());
        String action = voiceResult.getAction();
        switch (action) {
            case "Normal":
            case "SingleLoop":
            case "Shuffle":
            case "ListLoop":
                executor.changePlayMode(playPkg, voiceResult, callback);
                break;
            case "Resume":
            case "Switch":
            case "Previous":
            case "Next":
            case "Pause":
                executor.playControl(playPkg, voiceResult.getAction(), callback, voiceResult.getRequestId());
                break;
            case "Discollect":
            case "Collect":
                executor.collectMusic(playPkg, voiceResult, callback);
                break;
            case "Close":
                closeApp(callback, voiceResult.getRequestId());
                break;
            default:
                DraleRiaLog.warn(VoiceMediaCenter.TAG, "not support");
                MusicApplicationHelper.sendResponse(callback, null, -100, voiceResult.getRequestId());
                break;
        }
    }

    /**
     * Search intents pick an app by play-intent type; other intents use the default media
     * controller's app, or an empty string when there is none.
     */
    public String getTargetPackage(String intentName) {
        if (isSearchIntent(intentName)) {
            int playIntentType = MusicApplicationHelper.getPlayIntentType(intentName);
            DraleRiaLog.info(VoiceMediaCenter.TAG, "type: " + playIntentType);
            return MediaSearchManager.getInstance().findMediaAppByType(playIntentType);
        }
        Optional<MediaControllerEx> controllerOpt = MediaUtils.getDefaultMediaController();
        if (!controllerOpt.isPresent()) {
            DraleRiaLog.warn(VoiceMediaCenter.TAG, "controller is null");
            return "";
        }
        String currentPkg = controllerOpt.get().getPackageName();
        DraleRiaLog.info(VoiceMediaCenter.TAG, "getPkg: " + currentPkg);
        return currentPkg;
    }

    /**
     * A null result gets -100 with an empty request id. The resolved package, possibly empty, is
     * written back into voiceResult before dispatch.
     */
    public void handleMediaDirective(VoiceResult2 voiceResult, MediaDirectiveListener callback) {
        if (voiceResult == null) {
            MusicApplicationHelper.sendResponse(callback, null, -100, "");
            return;
        }
        // Set before resolving, so the not-supported tip in dispatchToExecutor knows whether the
        // user named an app.
        this.hasPackage = !TextUtils.isEmpty(voiceResult.getAppName());
        String targetPackage = resolvePackageName(voiceResult, callback);
        DraleRiaLog.info(VoiceMediaCenter.TAG, "handleMediaDirective: " + targetPackage);
        voiceResult.setPackageName(targetPackage);
        if (!TextUtils.isEmpty(targetPackage)) {
            dispatchToExecutor(targetPackage, voiceResult, callback);
        }
    }

    private boolean isSearchIntent(String intentName) {
        return Arrays.asList(VoiceStringUtil.getStringArray2(R.array.media_search_intents)).contains(intentName);
    }
}
