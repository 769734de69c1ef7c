/*
 * Connects one external app's media session, chosen by package name, to the car-side services.
 * Session events are routed by action string to the dialog, text-to-speech, search-play, play-mode
 * and favorite handlers. Playback state changes are reported to the play-state helper. Metadata
 * and session-destroy events are forwarded to an optional Callback, and metadata always reaches it
 * on the main thread. The callback is attached with setCallback and detached with clearCallback;
 * while it is null, those two notifications are dropped.
 */
package com.huawei.hicar.externalapps.media.client;

import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.media.client.AbstractClient;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import playstate.MediaPlayStateHelper;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import com.huawei.draleria.externalapps.media.MediaActivityManager;

import tts.TtsManager;

import caas.CaasProviderHelper;

import search.SearchPlayHelper;

import executor.BackgroundExecutor;

import dialog.DialogHelper;
import app.util3.BundleUtils2;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * Media client for an external media app
 *
 */
public class MediaPublicClient extends AbstractClient {
    private static final String TAG = "MediaPublicClient ";

    /**
     * Only onUpdateMediaData and onSessionDestroy are invoked by this class, because the callback
     * field is private and no other method is called on it here.
     */
    public interface Callback {
        void onSongProgressChange();

        void onUpdatePlaybackState(PlaybackState playbackState);

        void onUpdateMediaData(MediaMetadata mediaMetadata);

        void onSessionDestroy();
    }

    /**
     * The field is null until setCallback runs and again after clearCallback, so every use checks
     * it first.
     */
    private Callback callback;

    public MediaPublicClient(String packageName) {
        super();
        init(packageName);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected void onSessionDestroy() {
        if (callback != null) {
            callback.onSessionDestroy();
        }
    }

    @Override
    protected void onSessionEvent(String event, Bundle extras) {
        dispatchSessionEvent(event, extras);
    }

    @Override
    protected void onExtrasChange(Bundle extras) {
    }

    @Override
    protected void updatePlaybackState(PlaybackState playbackState) {
        handlePlaybackState(playbackState);
    }

    @Override
    protected void updateMediadata(MediaMetadata mediaMetadata) {
        DraleRiaLog.d(TAG, "updateMediadata");
        // Already on the main looper, the update is delivered synchronously; otherwise it is
        // posted to the main handler, so the callback is never called from a session thread.
        if (isMainLoop()) {
            notifyMediaDataUpdate(mediaMetadata);
        } else {
            BackgroundExecutor.getInstance().getMainHandler()
                    .post(() -> dispatchMediaData(mediaMetadata));
        }
    }

    /**
     * A null or empty event is ignored, and unknown actions fall through to default with no
     * effect. The search, play-mode and favorite handlers receive the raw extras together with
     * this client's package name.
     */
    private void dispatchSessionEvent(String event, Bundle extras) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        switch (event) {
            case "draleria.media.action.DIALOG":
                // The dialog is shown only when a car context is present.
                if (CarApplication.getAppContext().isPresent()) {
                    DialogHelper.showDialog(mPackageName);
                }
                break;
            case "draleria.media.action.TTS":
                speakTtsText(extras);
                break;
            case "com.huawei.hicar.response.playfromsearch":
                SearchPlayHelper.getInstance().onPlayFromSearchResponse(extras, getPackageName());
                break;
            case "draleria.media.action.PLAY_MODE_CHANGE":
                CaasProviderHelper.getInstance().onPlayModeChange(getPackageName(), extras);
                break;
            case "draleria.media.action.FAVORITE_STATE_CHANGE":
                CaasProviderHelper.getInstance().onFavoriteStateChange(getPackageName(), extras);
                break;
            default:
                break;
        }
    }

    /**
     * A missing TTS_TYPE key yields -1, which takes the default branch, so nothing is spoken. For
     * example, type 2 while this app is already the current media app leaves the text empty and
     * stays silent.
     */
    private void speakTtsText(Bundle extras) {
        if (extras == null) {
            DraleRiaLog.e(TAG, "doTTSText, extras is null");
            return;
        }
        String text = "";
        int ttsType = BundleUtils2.getIntWithDefault(
                extras, "draleria.media.bundle.TTS_TYPE", -1);
        DraleRiaLog.d(TAG, "doTtsText, type: " + ttsType);
        switch (ttsType) {
            case 0:
                text = VoiceStringUtil.getString(R.string.media_tts_playing_hicar);
                break;
            case 1:
                text = VoiceStringUtil.getString(R.string.media_tts_paused_hicar);
                break;
            case 2:
                if (!MediaActivityManager.getInstance().isCurrentMediaApp(
                        mPackageName)) {
                    text = VoiceStringUtil.getString(
                            R.string.media_tts_open_app_hicar);
                }
                break;
            case 3:
                text = VoiceStringUtil.getString(R.string.media_tts_no_content_hicar);
                break;
            default:
                DraleRiaLog.d(TAG, "doTtsText, tts type is invalid");
                break;
        }
        // The empty check covers invalid types and the skipped open-app prompt, so the speech
        // engine is only called with real text.
        if (!TextUtils.isEmpty(text)) {
            TtsManager.getInstance().speak(text);
        }
    }

    private void notifyMediaDataUpdate(MediaMetadata mediaMetadata) {
        if (callback != null) {
            DraleRiaLog.d(TAG, "doUpdateMediaData");
            callback.onUpdateMediaData(mediaMetadata);
        }
    }

    private void dispatchMediaData(MediaMetadata mediaMetadata) {
        notifyMediaDataUpdate(mediaMetadata);
    }

    /**
     * A null state is ignored. STATE_PLAYING reports a start, PAUSED or STOPPED reports a stop,
     * and every other state, such as buffering, reports nothing.
     */
    private void handlePlaybackState(PlaybackState playbackState) {
        if (playbackState == null) {
            return;
        }
        if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
            MediaPlayStateHelper.onPlayStarted(mPackageName);
        }
        if (playbackState.getState() == PlaybackState.STATE_PAUSED
                || playbackState.getState() == PlaybackState.STATE_STOPPED) {
            MediaPlayStateHelper.onPlayStopped(mPackageName);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }
}
