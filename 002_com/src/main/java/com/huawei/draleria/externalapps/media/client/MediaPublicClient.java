/*
 * Listens to one package's media session and routes what arrives. Session events go to voice,
 * search and TTS handlers, and playback states start or end media card usage reporting. Metadata
 * and session destruction are forwarded to a single registered Callback. Metadata reaches that
 * callback on the main thread, posted there when it arrives on another thread.
 */
package com.huawei.draleria.externalapps.media.client;

import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.media.MediaActivityManager;

import app.report2.MediaReportHelper;
import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import proxy.VoiceCapabilityProxy;

import voice.media.MediaVoiceController;

import app.mediasearch.MediaSearchManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 处理媒体会话事件与播放状态的客户端
 */
public class MediaPublicClient extends AbstractClient {
    /**
     * Told of new metadata, on the main thread, and of the session's end.
     */
    public interface Callback {
        void onSongProgressChange();

        void onUpdatePlaybackState(PlaybackState playbackState);

        void onUpdateMediaData(MediaMetadata mediaMetadata);

        void onSessionDestroy();
    }

    /**
     * The single listener; while null, metadata and destroy notifications are dropped.
     */
    private Callback callback;

    /**
     * 构造函数
     *
     * @param packageName packageName
     */
    public MediaPublicClient(String packageName) {
        init(packageName);
    }

    /**
     * Empty or unknown events are ignored. Each known action passes this package name and the raw
     * extras to its handler.
     */
    private void handleSessionEvent(String event, Bundle extras) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        switch (event) {
            case "draleria.media.action.PLAY_MODE_CHANGE":
                MediaVoiceController.getInstance()
                        .onMediaModeChangeResult(getPackageName(), extras);
                break;
            case "draleria.media.action.FAVORITE_STATE_CHANGE":
                MediaVoiceController.getInstance().onFavoriteChangeResult(getPackageName(), extras);
                break;
            case "draleria.media.action.TTS":
                doTtsText(extras);
                break;

            case "com.huawei.draleria.response.playfromsearch":
                MediaSearchManager.getInstance().onMediaSearchResult(extras, getPackageName());
                break;
            default:
                break;
        }
    }

    /**
     * A TTS type missing from extras reads as -1 and falls into the invalid branch. Type 2 speaks
     * only when no media activity exists for this package. Otherwise the text stays empty and
     * nothing is spoken, as with an unknown type.
     */
    private void doTtsText(Bundle extras) {
        if (extras == null) {
            DraleRiaLog.warn("MediaPublicClient ", "doTTSText, extras is null");
            return;
        }

        int tts = BundleUtils2.getInt(
                extras, "draleria.media.bundle.TTS_TYPE", -1);
        DraleRiaLog.info("MediaPublicClient ", "doTtsText, type: " + tts);
        String text = "";
        switch (tts) {
            case 0:
                text = VoiceStringUtil.getString(R.string.media_tts_playing);
                break;
            case 1:
                text = VoiceStringUtil.getString(R.string.media_tts_paused);
                break;
            case 2:
                if (!MediaActivityManager.getInstance().isExistMediaActivity(mPackageName)) {
                    text = VoiceStringUtil.getString(R.string.media_tts_open_app);
                }
                break;
            case 3:
                text = VoiceStringUtil.getString(R.string.media_tts_no_content);
                break;
            default:
                DraleRiaLog.info("MediaPublicClient ", "doTtsText, tts type is invalid");
                break;
        }
        if (!TextUtils.isEmpty(text)) {
            VoiceCapabilityProxy.getInstance().doTtsText(text);
        }
    }

    private void notifyPlaybackState(PlaybackState playbackState) {
        if (playbackState == null) {
            return;
        }
        // PLAYING starts the usage timer and PAUSED or STOPPED ends it; other states such as
        // buffering change nothing.
        if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
            MediaReportHelper.mediaCardUseTimeStart(mPackageName);
        }
        if (playbackState.getState() == PlaybackState.STATE_PAUSED
                || playbackState.getState() == PlaybackState.STATE_STOPPED) {
            MediaReportHelper.mediaCardUseTimeEnd(mPackageName);
        }
    }

    @Override
    protected void onExtrasChange(Bundle extras) {}

    @Override
    protected void onSessionDestroy() {
        if (callback != null) {
            callback.onSessionDestroy();
        }
    }

    @Override
    protected void onSessionEvent(String event, Bundle extras) {
        handleSessionEvent(event, extras);
    }

    @Override
    protected void reset() {}

    @Override
    protected void updateMediadata(MediaMetadata mediaMetadata) {
        // On the main loop the callback runs right away; otherwise it runs later from the main
        // handler. The callback is read only when that task runs, so one cleared in between
        // receives nothing.
        if (isMainLoop()) {
            notifyMediaData(mediaMetadata);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> notifyMediaData(mediaMetadata));
        }
    }

    private void notifyMediaData(MediaMetadata mediaMetadata) {
        if (callback != null) {
            callback.onUpdateMediaData(mediaMetadata);
        }
    }

    /**
     * Replaces any earlier callback, so only one listener is held at a time.
     *
     * @param callback callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * After this, metadata and destroy notifications are dropped until setCallback is called
     * again.
     */
    public void clearCallback() {
        this.callback = null;
    }

    @Override
    protected void updatePlaybackState(PlaybackState playbackState) {
        // Playback states feed only usage reporting here; the callback's onUpdatePlaybackState is
        // not called.
        notifyPlaybackState(playbackState);
    }
}
