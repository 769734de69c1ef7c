/*
 * Base class for executors that turn voice results into media app actions. Subclasses supply the
 * play-mode mapping, the support check, search and specific-list playback. Play-mode and favourite
 * changes go to the default media controller through MediaVoiceController. Each such call stores
 * the directive listener in mDirectiveListener and passes a result listener that turns the
 * returned code into spoken text. openPlayList resolves the target app from the spoken app name,
 * the current music package or the saved default media app. mDirectiveListener is overwritten by
 * each command and read only when a result arrives, so a result is reported to the most recently
 * stored listener.
 */
package com.huawei.draleria.externalapps.media.voice;

import android.text.TextUtils;

import com.huawei.draleria.R;
import voice.media.MediaVoiceController;
import mobile.app.MobileAppUtils;
import app.music.MediaUtils;
import app.music.MusicApplicationHelper;
import app.report2.MediaReportHelper;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import voice.VoiceResult2;

import com.huawei.draleria.base.entity.MediaControllerEx;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.controller.MediaControllerCustomListener;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.Optional;
import java.util.UUID;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * media voice command executor
 */
public abstract class BaseMediaExecutor {
    private static final String TAG = "BaseMediaExecutor ";

    /**
     * Delay in milliseconds applied only to Resume and Pause.
     */
    private static final long CONTROL_MUSIC_DELAY = 500;

    /**
     * The listener of the latest command, read by result callbacks at the moment they fire rather
     * than when they are created.
     */
    protected MediaDirectiveListener mDirectiveListener;

    protected String mPackageName = "";


    /**
     * Obtain the playback mode based on the play mode intent.
     *
     * @param action play mode action
     *
     * @return play mode value
     */
    abstract int getPlayModeByAction(String action);

    /**
     * search media such as song or gener.
     *
     * @param packageName packageName
     * @param mediaBean mediaBean
     * @param directiveListener directiveListener
     */
    public abstract void searchMedia(String packageName, VoiceResult2 mediaBean, MediaDirectiveListener directiveListener);

    /**
     * Plays the list that the voice result names in the given package, reporting through
     * directiveListener.
     */
    public abstract void playSpecificList(String packageName, VoiceResult2 mediaBean, MediaDirectiveListener directiveListener);

    /**
     * isSupportVoiceCommands
     *
     * @param mediaBean mediaBean
     * @return isSupport
     */
    public abstract boolean isSupportVoiceCommands(VoiceResult2 mediaBean);

    /**
     * Acts on the package of the default media controller, whatever package is passed in.
     */
    public void changePlayMode(String packageName, VoiceResult2 mediaBean,
                                  MediaDirectiveListener directiveListener) {
        Optional<MediaControllerEx> mediaClient = MediaUtils.getDefaultMediaController();
        // With no controller or no voice result, -100 is sent, with an empty request id when the
        // result is null.
        if (!mediaClient.isPresent() || mediaBean == null) {
            DraleRiaLog.warn(TAG, "empty mediaClient");
            MusicApplicationHelper.sendResponse(directiveListener, null, -100,
                    mediaBean == null ? "" : mediaBean.getRequestId());
            return;
        }

        // Code 2 is sent when the subclass reports the command as unsupported.
        if (!isSupportVoiceCommands(mediaBean)) {
            MusicApplicationHelper.sendResponse(directiveListener, null, 2,
                    mediaBean.getRequestId());
            return;
        }

        mDirectiveListener = directiveListener;
        String uniqueId = UUID.randomUUID().toString();
        // Type 2 tells getResultTts which kind of operation the result code belongs to.
        MediaControllerCustomListener listener =
                getCustomListener(2, mediaClient.get().getPackageName(),
                        mediaBean.getRequestId());
        MediaVoiceController.getInstance().changeMediaMode(uniqueId, mediaClient.get().getPackageName(),
                getPlayModeByAction(mediaBean.getAction()), listener);
        MediaReportHelper.mediaOperationStart(5);
    }

    /**
     * Like changePlayMode, but passes the voice action to changeFavoriteState and uses result type
     * 1 and report code 4.
     */
    public void collectMusic(String packageName, VoiceResult2 mediaBean,
                             MediaDirectiveListener directiveListener) {
        Optional<MediaControllerEx> mediaClient = MediaUtils.getDefaultMediaController();
        if (!mediaClient.isPresent()) {
            DraleRiaLog.warn(TAG, "empty mediaClient");
            MusicApplicationHelper.sendResponse(directiveListener, "", -100, mediaBean.getRequestId());
            return;
        }

        if (!isSupportVoiceCommands(mediaBean)) {
            MusicApplicationHelper.sendResponse(directiveListener, "", 2,
                    mediaBean.getRequestId());
            return;
        }

        DraleRiaLog.info(TAG, "collectMusic: " + mediaClient.get().getPackageName());

        mDirectiveListener = directiveListener;
        String uniqueId = UUID.randomUUID().toString();
        MediaControllerCustomListener listener =
                getCustomListener(1, mediaClient.get().getPackageName(),
                        mediaBean.getRequestId());
        MediaVoiceController.getInstance().changeFavoriteState(uniqueId, mediaClient.get().getPackageName(),
                mediaBean.getAction(), listener);
        MediaReportHelper.mediaOperationStart(4);
    }

    /**
     * Target resolution order: the app name in the voice result, then the current music package
     * through its app name, and otherwise the saved default media package.
     */
    public void openPlayList(String packageName, VoiceResult2 mediaBean,
                                MediaDirectiveListener directiveListener) {
        if (mediaBean == null) {
            MusicApplicationHelper.sendResponse(directiveListener, null, -100, "");
            return;
        }

        mDirectiveListener = directiveListener;
        if (!TextUtils.isEmpty(mediaBean.getAppName())) {
            openPlaylistWithAppName(mediaBean.getAppName(), mediaBean.getRequestId());
        } else {
            String packageNameTep = MusicApplicationHelper.getCurrentMusicPackage();
            // With no current music package, the saved default media package opens directly.
            if (TextUtils.isEmpty(packageNameTep)) {
                DraleRiaLog.info(TAG, "open default media app playlist");
                handlerOpenPlayList(CarDefaultAppManager.getInstance().getSavedMediaPackage(true),
                        mediaBean.getRequestId());
                return;
            }
            Optional<AppInfo> appInfo = MobileAppUtils.getMediaApp(packageNameTep);
            if (appInfo.isPresent()) {
                DraleRiaLog.info(TAG, " appInfo is present,appName:" + appInfo.get().getmName());
                openPlaylistWithAppName(appInfo.get().getmName(), mediaBean.getRequestId());
            } else {
                DraleRiaLog.info(TAG, "appInfo is not present");
                handlerOpenPlayList(CarDefaultAppManager.getInstance().getSavedMediaPackage(true),
                        mediaBean.getRequestId());
            }
        }
    }

    /**
     * Result type 3 marks playlist-opening results for getResultTts.
     */
    private void handlerOpenPlayList(String packageNameTep, String reqId) {
        DraleRiaLog.info(TAG, "handlerOpenPlayList:" + packageNameTep);
        MediaVoiceController.getInstance().startPlayListActivity(reqId, packageNameTep,
                getCustomListener(3, packageNameTep, reqId));
    }

    /**
     * exeSimplePlayControl
     *
     * @param packageName packageName
     * @param action action
     * @param directiveListener directiveListener
     * @param requestId requestId
     */
    public void playControl(String packageName, String action,
                            MediaDirectiveListener directiveListener, String requestId) {
        DraleRiaLog.info(TAG, "exeSimplePlayControl: " + packageName + ", " + action);
        // With a listener, playback only runs when the listener invokes the runnable passed with
        // result code 0; without one, it runs at once.
        if (directiveListener != null) {
            directiveListener.onResult(0, null,
                    () -> exePlayControl(packageName, action), requestId);
            return;
        }
        exePlayControl(packageName, action);
    }

    private void exePlayControl(String packageName, String action) {
        DraleRiaLog.info(TAG, "exePlayControl");
        // Resume and Pause run on the background handler after 500 ms, and every other action runs
        // at once on the calling thread.
        if (TextUtils.equals(action, "Resume") || TextUtils.equals(action, "Pause")) {
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> {
                MediaVoiceController.getInstance().controlPlayback(packageName, action);
            }, CONTROL_MUSIC_DELAY);
        } else {
            MediaVoiceController.getInstance().controlPlayback(packageName, action);
        }
    }

    private void openPlaylistWithAppName(String appName, String requestId) {
        String packageName = MusicApplicationHelper.getPackageNameByAppName(appName);
        // An unknown app name or a missing listener produces code 2 with the formatted
        // not-supported text, sent to the stored listener.
        if (TextUtils.isEmpty(packageName) || mDirectiveListener == null) {
            DraleRiaLog.warn(TAG, appName + " not support in DraleRia");
            MusicApplicationHelper.sendResponse(mDirectiveListener,
                    VoiceStringUtil.getFormattedString(R.string.voice_open_list_app_no_support, appName),
                    2, requestId);
        } else {
            handlerOpenPlayList(packageName, requestId);
        }
    }

    /**
     * Captures the result type, package and request id, and on each code builds the spoken text
     * and forwards it with the code.
     */
    private MediaControllerCustomListener getCustomListener(final int type, final String packageName,
                                                            final String requestId) {
        return code -> {
            DraleRiaLog.info(TAG, "onReceiveResultCode: " + code + " of " + type);
            String text = MusicApplicationHelper.getResultTts(type, packageName, code);
            MusicApplicationHelper.sendResponse(mDirectiveListener, text, code, requestId);
        };

    }
}
