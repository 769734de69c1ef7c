/*
 * Stand-in for the device's AI engine host and its local TTS engine (a device engine, not rebuilt):
 * the service com.huawei.hiai/com.huawei.hiai.plugin.PluginService, which hands a bound client the
 * binder of its TTS plug-in. The engine holds no voice model and plays no sound: it takes the texts
 * it is given in turn on its own thread and reports to the request's listener that synthesis and
 * playback of each started and finished; a stop or a release drops what has not had its turn.
 */
package com.huawei.hiai.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hiai.pdk.interfaces.tts.ITtsListener;
import com.huawei.hiai.pdk.interfaces.tts.ITtsService;
import com.huawei.hiai.pdk.interfaces.tts.InitParams;
import com.huawei.hiai.pdk.pluginservice.IPluginService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The AI engine host.
 */
public class PluginService extends Service {
    private static final String TAG = "PluginService";

    /**
     * Plug-in flags of the TTS engine: the engine, its AS form and its talkback form.
     */
    private static final int[] TTS_PLUGINS = {524288, 525312, 526336};

    private final Host host = new Host();

    @Override
    public IBinder onBind(Intent intent) {
        return host;
    }

    /**
     * Hands out the TTS engine for its plug-in flags and nothing for any other.
     */
    public static class Host extends IPluginService.Stub {
        private final TtsEngine ttsEngine = new TtsEngine();

        @Override
        public IBinder getSplitBinder(int pluginFlag) {
            for (int flag : TTS_PLUGINS) {
                if (flag == pluginFlag) {
                    return ttsEngine;
                }
            }
            Log.w(TAG, "no plug-in " + pluginFlag);
            return null;
        }
    }

    /**
     * The TTS engine.
     */
    public static class TtsEngine extends ITtsService.Stub {
        private static final int RESULT_OK = 100;
        private static final int RESULT_NOT_INIT = -1;
        private static final int METHOD_DOWNLOAD = 1008;
        private static final int EVENT_DOWNLOAD_FAILED = 2;

        private final ExecutorService speaker = Executors.newSingleThreadExecutor();

        /**
         * Counts the stops: a text queued before a stop finds the count changed and is dropped.
         */
        private final AtomicInteger stops = new AtomicInteger();

        private volatile boolean initialised;

        private volatile String speakingId;

        private String language = "";

        @Override
        public boolean checkServerVersion(int versionNo) {
            return false;
        }

        @Override
        public int deleteTargetEngine(Intent params, ITtsListener listener) {
            // It holds no voice model to delete.
            return RESULT_NOT_INIT;
        }

        @Override
        public void doBatchSpeak(List<String> texts, String utteranceId, ITtsListener listener) {
            for (int index = 0; index < texts.size(); index++) {
                speak(texts.get(index), utteranceId + index, listener, true);
            }
        }

        @Override
        public boolean doInit(InitParams params, ITtsListener listener) {
            initialised = true;
            return true;
        }

        @Override
        public void doOnlySynthesis(String text, String utteranceId, ITtsListener listener) {
            speak(text, utteranceId, listener, false);
        }

        @Override
        public void doSpeak(String text, String utteranceId, ITtsListener listener) {
            speak(text, utteranceId, listener, true);
        }

        @Override
        public void doSpeakLongText(String text, String utteranceId, ITtsListener listener) {
            speak(text, utteranceId, listener, true);
        }

        @Override
        public void doSpeakOnlyPreDecode(String text, String utteranceId, int speakId, ITtsListener listener) {
            speak(text, utteranceId, listener, true);
        }

        @Override
        public void downloadTargetEngine(String engineName, ITtsListener listener) throws RemoteException {
            reportDownloadFailed(listener);
        }

        @Override
        public void downloadTargetEngines(List<String> engineNames, ITtsListener listener) throws RemoteException {
            reportDownloadFailed(listener);
        }

        @Override
        public long getSupportMaxLength(ITtsListener listener) {
            // No limit reported.
            return 0;
        }

        @Override
        public String getVersion(ITtsListener listener) {
            // The stand-in has no version of the engine.
            return "";
        }

        @Override
        public boolean initOnAppStart(ITtsListener listener) {
            return true;
        }

        @Override
        public boolean isEngineExist(String engineName, ITtsListener listener) {
            return false;
        }

        @Override
        public int prepare(Intent intent, ITtsListener listener) {
            return initialised ? RESULT_OK : RESULT_NOT_INIT;
        }

        @Override
        public void setIsSaveTtsData(boolean isSaveFile, ITtsListener listener) {
            // No audio is made, so none is kept.
        }

        @Override
        public boolean setLanguageType(String languageId, ITtsListener listener) {
            language = languageId;
            return true;
        }

        @Override
        public boolean setLogLevel(int logLevel, boolean logToConsole, ITtsListener listener) {
            return true;
        }

        @Override
        public boolean setParams(InitParams params, ITtsListener listener) {
            return initialised;
        }

        @Override
        public boolean setStreamType(int streamType, ITtsListener listener) {
            return initialised;
        }

        @Override
        public void doSpeakStop(ITtsListener listener) {
            stops.incrementAndGet();
        }

        @Override
        public void doSpeakStopV2(Intent intent, ITtsListener listener) {
            stops.incrementAndGet();
        }

        @Override
        public boolean isSpeaking(ITtsListener listener) {
            return speakingId != null;
        }

        @Override
        public boolean isSpeakingV2(Intent intent, ITtsListener listener) {
            return speakingId != null;
        }

        @Override
        public void doRelease(ITtsListener listener) {
            release();
        }

        @Override
        public void doReleaseV2(Intent intent, ITtsListener listener) {
            release();
        }

        @Override
        public int doSpeakAS(String text, Intent intent, ITtsListener listener) {
            if (!initialised) {
                return RESULT_NOT_INIT;
            }
            speak(text, intent == null ? "" : intent.getStringExtra("utteranceId"), listener, true);
            return RESULT_OK;
        }

        @Override
        public int doInitAS(Intent intent, ITtsListener listener) {
            language = intent == null ? "" : intent.getStringExtra("language");
            initialised = true;
            return RESULT_OK;
        }

        private void release() {
            initialised = false;
            stops.incrementAndGet();
        }

        /**
         * Queues a text: when its turn comes, synthesis starts and finishes, then, when it is
         * played, playback starts and finishes. An empty text or an engine not initialised fails.
         */
        private void speak(String text, String utteranceId, ITtsListener listener, boolean isPlayed) {
            int stopsWhenQueued = stops.get();
            speaker.execute(() -> {
                if (stopsWhenQueued != stops.get()) {
                    return;
                }
                try {
                    if (!initialised || TextUtils.isEmpty(text)) {
                        listener.onError(utteranceId, initialised ? "text is empty" : "engine not initialised");
                        return;
                    }
                    Log.i(TAG, "speaks " + text.length() + " characters in " + language);
                    speakingId = utteranceId;
                    listener.onStart(utteranceId);
                    listener.onFinish(utteranceId);
                    if (isPlayed) {
                        listener.onSpeechStart(utteranceId);
                        listener.onSpeechFinish(utteranceId);
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "the caller is gone");
                } finally {
                    speakingId = null;
                }
            });
        }

        private void reportDownloadFailed(ITtsListener listener) throws RemoteException {
            // It has no server to download voice models from.
            Bundle params = new Bundle();
            params.putInt("method_id", METHOD_DOWNLOAD);
            listener.onEvent(EVENT_DOWNLOAD_FAILED, params);
        }
    }
}
