/*
 * Carries out voice commands for generic media apps by turning the command parameters into a
 * search Bundle and handing it to the media search manager. First it checks that the target app
 * supports the action. It then registers the packages as remote voice sources, builds the Bundle
 * for the action and starts playback, raising the running state first if it was not running. When
 * it raised the state itself, it tries to restore it after the search result arrives, or after a
 * delay as a fallback. The reset happens only while the current mode is IDLE.
 */
package com.huawei.draleria.externalapps.remotedevice;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.externalapps.media.voicesearch.IVoiceCommand;
import com.huawei.draleria.externalapps.remotedevice.bean.VoiceCommandParams;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import app.router.ExternalUtils;

import app.mediasearch.MediaSearchManager;
import app.mediasearch.SearchCallbackWrapper;

import mediacontrol.MediaControlCentre;

import mobile.app.MobileAppUtils;

import mode.ModeSwitchContext;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class MediaTemplateController extends AbstractRemoteVoiceController {
    private static final String TAG = "MediaTemplateController ";

    /**
     * Delay in milliseconds, 8 seconds, before the fallback reset check runs.
     */
    private static final long COMMAND_ERROR_TIME = 8000L;

    /**
     * Held in a field so that the same instance can be posted and later removed from the
     * background handler. A fresh method reference would not match in removeCallbacks.
     */
    private final Runnable resetRunnable = this::resetIfIdle;

    @Override
    boolean isSupportVoiceCommands(String packageName, String action) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            DraleRiaLog.info(TAG, "isSupportVoiceCommands param is error");
            return false;
        }
        if (TextUtils.equals(action, "PLAY_SEARCH_SONG")
                || TextUtils.equals(action, "VOICE_SEARCH_PLAY")) {
            return supportsVoiceSearch(packageName);
        } else if (TextUtils.equals(action, "PLAY_USER_SONG")) {
            return supportsSearchTypeSong(packageName);
        }
        return false;
    }

    @Override
    void voiceExecutor(String sendPkgName, VoiceCommandParams commandParams,
            IRemoteDeviceListener remoteDeviceListener) {
        DraleRiaLog.info(TAG, "voiceExecutor");
        if (TextUtils.isEmpty(sendPkgName) || commandParams == null) {
            callBackToRemote(ERROR_UNKNOWN, "the action isEmpty", remoteDeviceListener);
            return;
        }

        String action = commandParams.getAction();
        if (TextUtils.isEmpty(action)) {
            callBackToRemote(ERROR_UNKNOWN, "the action isEmpty", remoteDeviceListener);
            return;
        }

        if (!isSupportVoiceCommands(sendPkgName, action)) {
            callBackToRemote(ERROR_NOT_SUPPORT, "is not support", remoteDeviceListener);
            return;
        }
        DraleRiaLog.info(TAG, "voiceExecutor action " + action);
        // Registration happens before the Bundle is built, so the packages are added even when the
        // Bundle then fails and the command is answered with an error.
        addVoiceName(sendPkgName);

        Optional<Bundle> optionalBundle;
        if (TextUtils.equals(action, "PLAY_SEARCH_SONG")) {
            optionalBundle = buildPlaySearchSongBundle(commandParams);
        } else if (TextUtils.equals(action, "VOICE_SEARCH_PLAY")) {
            optionalBundle = buildVoiceSearchBundle(commandParams);
        } else if (TextUtils.equals(action, "PLAY_USER_SONG")) {
            optionalBundle = buildUserSongBundle(commandParams);
        } else {
            callBackToRemote(ERROR_UNKNOWN, "action error", remoteDeviceListener);
            return;
        }
        // Only VOICE_SEARCH_PLAY can produce an empty Optional, when it has no forward slots. The
        // other builders always return a Bundle, possibly empty.
        if (optionalBundle != null && optionalBundle.isPresent()) {
            checkInitAndPlay(optionalBundle.get(), sendPkgName, remoteDeviceListener);
        } else {
            callBackToRemote(ERROR_UNKNOWN, "params error", remoteDeviceListener);
        }
    }

    private static boolean supportsVoiceSearch(String packageName) {
        Optional<AppInfo> optionalInfo = getLauncherAppInfo(packageName);
        return optionalInfo.isPresent() && optionalInfo.get().isSupportVoiceSearch();
    }

    private static boolean supportsSearchTypeSong(String packageName) {
        Optional<AppInfo> optionalInfo = getLauncherAppInfo(packageName);
        return optionalInfo.isPresent() && optionalInfo.get().isSupportSearchTypeSong();
    }

    /**
     * Looks the package up among the media apps, and an empty name short-circuits to an empty
     * result.
     */
    private static Optional<AppInfo> getLauncherAppInfo(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            DraleRiaLog.warn(TAG, "isSupportSearchTypeSong, pkgName is null");
            return Optional.empty();
        }
        return MobileAppUtils.getMediaApp(pkg);
    }

    /**
     * Registers both this application's own package and the sender package as remote voice
     * packages.
     */
    private void addVoiceName(String sendPkgName) {
        DraleRiaLog.info(TAG, "addRemoteVoiceWhileName");
        ApplicationInfo appInfo = CarApplication.getInstance().getApplicationInfo();
        if (appInfo != null) {
            ExternalUtils.addRemoteVoicePackage(appInfo.packageName);
        }
        ExternalUtils.addRemoteVoicePackage(sendPkgName);
    }

    /**
     * When the state is not running, it is switched to running on the phone, the driving scene
     * flag is set and media control is initialised before the command is sent. The command is then
     * marked as the one that did the init. Any pending reset is removed before posting, so only
     * one fallback timer is outstanding, restarted at 8 seconds.
     */
    private void checkInitAndPlay(Bundle bundle, String sendPkgName,
            IRemoteDeviceListener remoteDeviceListener) {
        int draleRiaRunningStatus = CarApplication.getDraleRiaRunningStatus();
        DraleRiaLog.info(TAG, "checkIsNeedInitPhoneState draleRiaRunningStatus "
                + draleRiaRunningStatus);
        // status 0: DraleRia is not running; status 3: running on the phone
        if (draleRiaRunningStatus == 0) {
            DraleRiaLog.info(TAG, "set run status running on phone");
            CarApplication.setDraleRiaRunningStatus(3);
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(resetRunnable);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(resetRunnable,
                    COMMAND_ERROR_TIME);
            ThirdAppAuthMgr.getInstance().setDrivingScene(true);
            MediaControlCentre.getInstance().init();
            doSendVoiceCommand(true, bundle, sendPkgName, remoteDeviceListener);
        } else {
            doSendVoiceCommand(false, bundle, sendPkgName, remoteDeviceListener);
        }
    }

    private void doSendVoiceCommand(boolean isInit, Bundle bundle, String sendPkgName,
            IRemoteDeviceListener remoteDeviceListener) {
        DraleRiaLog.info(TAG, "doSendVoiceCommand init " + isInit);
        // Each request gets a fresh random session id.
        String sessionId = UUID.randomUUID().toString();
        MediaSearchManager.getInstance().handlePlayFromSearchRequest(sessionId, bundle,
                sendPkgName,
                new SearchCallbackWrapper(
                        (resultCode, songName, singer, currentCommand) ->
                                onPlayFromSearchCallback(remoteDeviceListener, isInit,
                                        resultCode, songName, singer,
                                        currentCommand)
                ), true);
    }

    /**
     * Every search result is forwarded with its own result code and the fixed message "is ok". TTS
     * completion is signalled first on the current command when there is one.
     */
    private void onPlayFromSearchCallback(IRemoteDeviceListener remoteDeviceListener,
            boolean isInit, int resultCode, String songName, String singer,
            IVoiceCommand currentCommand) {
        if (currentCommand != null) {
            currentCommand.onTTSComplete();
        }
        DraleRiaLog.info(TAG,
                "onPlayFromSearchCallback, resultCode: " + resultCode + " songName: " + songName
                        + " singer: " + singer);
        callBackToRemote(resultCode, "is ok", remoteDeviceListener);
        // Only the request that raised the running state tries to undo it, so commands sent while
        // already running leave the state alone.
        if (isInit) {
            resetIfIdle();
        }
    }

    /**
     * Runs either from the search callback or from the delayed runnable. When the mode is not IDLE
     * nothing is reset, and a timer that is still queued checks again when it fires.
     */
    private void resetIfIdle() {
        ModeName modelName = ModeSwitchContext.getInstance().getCurrentModeName();
        DraleRiaLog.info(TAG, "checkIsNeedReset " + modelName.name());
        if (modelName == ModeName.IDLE) {
            resetDraleRiaStatus();
        }
    }

    /**
     * Removing the pending timer means a reset already done by the callback is not repeated when
     * the delay ends.
     */
    private void resetDraleRiaStatus() {
        DraleRiaLog.info(TAG, "resetDraleRiaStatus");
        ThirdAppAuthMgr.getInstance().setDrivingScene(false);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(resetRunnable);
        CarApplication.setDraleRiaRunningStatus(0);
    }

    /**
     * Always returns a Bundle holding musicType as a one-element array and the original voice
     * text. Any forward slots are added as extra string-array entries.
     */
    private Optional<Bundle> buildPlaySearchSongBundle(VoiceCommandParams commandParams) {
        Bundle bundle = new Bundle();
        DraleRiaLog.info(TAG, "playSearchSong musicType:"
                + ", value: " + commandParams.getMusicType());
        bundle.putStringArray("musicType", new String[] {commandParams.getMusicType()});
        bundle.putString("originalVoiceTxt", commandParams.getOriginalVoiceTxt());
        List<VoiceCommandParams.Slot> slots = commandParams.getForwardSlot();
        if (CommonUtil.isCollectionEmpty(slots)) {
            DraleRiaLog.warn(TAG, "the forwardSlot is null");
            return Optional.of(bundle);
        }
        return Optional.of(putSlotsToBundle(bundle, slots));
    }

    private Optional<Bundle> buildUserSongBundle(VoiceCommandParams commandParams) {
        DraleRiaLog.info(TAG, "playUserSong");
        String type = commandParams.getType();
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(type)) {
            return Optional.of(bundle);
        }

        DraleRiaLog.info(TAG, "playUserSong type " + type);
        // An unknown type logs a warning and leaves specificSearchType unset, but the song list
        // below is still added.
        switch (type) {
            case "0":
                bundle.putString("specificSearchType", "SearchFavorite");
                break;
            case "1":
                bundle.putString("specificSearchType", "SearchDownload");
                break;
            case "2":
                bundle.putString("specificSearchType", "SearchRecent");
                break;
            case "3":
                bundle.putString("specificSearchType", "SearchLocal");
                break;
            default:
                DraleRiaLog.warn(TAG, "is error type");
                break;
        }

        // For example, type "2" with songs ["a", "b"] gives specificSearchType SearchRecent and
        // songName {"a", "b"}.
        List<String> mySongList = commandParams.getMySongList();
        if (CommonUtil.isCollectionEmpty(mySongList)) {
            return Optional.of(bundle);
        }
        String[] array = mySongList.toArray(new String[0]);
        DraleRiaLog.info(TAG, "songName: , value: " + Arrays.toString(array));
        bundle.putStringArray("songName", array);
        return Optional.of(bundle);
    }

    /**
     * Unlike the play-search builder, this one fails with an empty Optional when there are no
     * slots, and the caller answers that with "params error".
     */
    private Optional<Bundle> buildVoiceSearchBundle(VoiceCommandParams commandParams) {
        DraleRiaLog.info(TAG, "voiceSearchPlay");
        List<VoiceCommandParams.Slot> slots = commandParams.getForwardSlot();
        if (CommonUtil.isCollectionEmpty(slots)) {
            DraleRiaLog.warn(TAG, "the forwardSlot is null");
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        return Optional.of(putSlotsToBundle(bundle, slots));
    }

    /**
     * Each slot becomes one string-array entry keyed by its key. Null slots, null keys and empty
     * value lists are skipped, and a repeated key overwrites the earlier entry, so the last slot
     * for a key wins. The Bundle is filled in place and returned.
     */
    private Bundle putSlotsToBundle(Bundle bundle, List<VoiceCommandParams.Slot> slots) {
        for (VoiceCommandParams.Slot slot : slots) {
            if (slot == null) {
                continue;
            }

            String key = slot.getKey();
            if (key == null) {
                continue;
            }

            List<String> slotValues = slot.getValue();
            if (CommonUtil.isCollectionEmpty(slotValues)) {
                continue;
            }
            String[] valueArray = slotValues.toArray(new String[0]);
            DraleRiaLog.info(TAG, "name: " + key + ", valueArray: " + Arrays.toString(valueArray));
            bundle.putStringArray(key, valueArray);
        }
        return bundle;
    }
}
