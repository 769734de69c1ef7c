/*
 * Wraps one offline voice synthesizer engine object. It creates the engine from the caller's
 * parameters and falls back to built-in defaults if that fails. It turns per-request control
 * values into engine session parameters and forwards stop and release. createVoiceSynthesizer must
 * succeed before synthesizeText does anything, because synthesis, stop and release all act on the
 * single held engine and skip silently when it is null. The language type captured at creation is
 * shared state and becomes the fallback language of every later session.
 */
package com.huawei.hiai.tts.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.tts.constants.LocalEngineConstants;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.tts.voicesynthesizer.exceptions.ModelNotFoundException;
import com.huawei.tts.voicesynthesizer.hy.HyLanguageType;
import com.huawei.tts.voicesynthesizer.hy.HyVoiceSynthesizer;
import com.huawei.tts.voicesynthesizer.tasks.TtsException;
import com.huawei.tts.voicesynthesizer.tasks.VoiceSynthesizer;
import com.huawei.tts.voicesynthesizer.utils.Logging;

import java.io.IOException;

public class VoiceSynthesizerManager {
    private static final String TAG = "VoiceSynthesizerManager";
    private static final float PITCH_DEFAULT_HY = 1.0f;
    private static final float SPEED_DEFAULT_HY = 1.0f;
    private static final float VOLUME_DEFAULT_HY = 1.0f;
    private static final float SLOW_RATE = 1.0f;

    /**
     * Lookup table that maps a 0-based control index from 0 to 15 to an engine multiplier. VOLUME
     * has 1.0 at both index 10 and index 11, so the default index 11 gives normal volume and index
     * 12 gives 1.25.
     */
    private static final float[] VOLUME = {0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
    /**
     * PITCH and SPEED step by 0.1 from 0.5, so the default index 5 gives 1.0 and index 15 gives
     * 2.0.
     */
    private static final float[] PITCH = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};
    private static final float[] SPEED = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f};
    private HyVoiceSynthesizer mHyVoiceSynthesizer;
    /**
     * Language type read from the caller's init parameters. It is returned as the session language
     * when a request gives none, and it is null until the first create.
     */
    private String mInitLangType;

    public VoiceSynthesizerManager() {
        TLog.i(TAG, "VoiceSynthesizerManager");
        // Sets the engine library's log level from the system debug flag each time a manager is
        // constructed.
        if (SystemPropertiesUtil.isDebugOn()) {
            Logging.setLogLvl(3);
        } else {
            Logging.setLogLvl(4);
        }
    }

    /**
     * Copies only the six known keys into a new intent, so any other extras from the caller are
     * dropped. It also records langType as a side effect, and a missing key is carried over as a
     * null extra.
     */
    private Intent convertInitParams(Intent params) {
        Intent hyParams = new Intent();
        this.mInitLangType = params.getStringExtra("langType");
        String fileMgrHy = params.getStringExtra("fileMgr");
        String frontFileMgrHy = params.getStringExtra("frontFileMgr");
        hyParams.putExtra("speakerName", params.getStringExtra("speakerName"));
        hyParams.putExtra("langType", this.mInitLangType);
        hyParams.putExtra("fileMgr", fileMgrHy);
        hyParams.putExtra("resPath", params.getStringExtra("resPath"));
        hyParams.putExtra("frontFileMgr", frontFileMgrHy);
        hyParams.putExtra("frontResPath", params.getStringExtra("frontResPath"));
        return hyParams;
    }

    /**
     * Rebuilds the whole session parameter set on every synthesis call. Slow rate and user mode
     * are fixed. A null ctrParams gives volume, speed and pitch of 1.0, the init language and a
     * sample rate of 16000.
     */
    private Intent convertTtsSessionParams(Intent ctrParams) {
        Intent ttsSession = new Intent();
        ttsSession.putExtra("slowRate", 1.0f);
        ttsSession.putExtra("userMode", "normal");
        ttsSession.putExtra("volume", getVolume(ctrParams));
        ttsSession.putExtra("speed", getSpeed(ctrParams));
        ttsSession.putExtra("pitch", getPitch(ctrParams));
        ttsSession.putExtra("langCtxType", getHyLangType(ctrParams));
        ttsSession.putExtra("sampleRate", ctrParams != null ? ctrParams.getIntExtra("sampleRate", 16000) : 16000);
        TLog.i(TAG, "convertTtsSessionParams ttsSession: " + ttsSession.getExtras());
        return ttsSession;
    }

    /**
     * Returns 100 when the engine is constructed and -107 when any of the three caught exceptions
     * is thrown. On failure the field keeps whatever engine it held before.
     */
    private int createHyVoiceSynthesizer(Context context, Intent localEngineParams) {
        TLog.i(TAG, "createHyVoiceSynthesizer localEngineParams=" + localEngineParams.getExtras());
        try {
            this.mHyVoiceSynthesizer = new HyVoiceSynthesizer(context, localEngineParams);
            return 100;
        } catch (IOException ex) {
            TLog.e(TAG, "China AsLocal HyVoiceSynthesizer IOException: " + ex.toString());
        } catch (ModelNotFoundException ex2) {
            TLog.e(TAG, "China AsLocal HyVoiceSynthesizer ModelNotFoundException: " + ex2.toString());
        } catch (TtsException ex3) {
            TLog.e(TAG, "China AsLocal HyVoiceSynthesizer TtsException: " + ex3.toString());
        }
        return -107;
    }

    /**
     * A missing or empty langCtxType falls back to the init language, which lets each request
     * choose its own language.
     */
    private String getHyLangType(Intent params) {
        String langType;
        if (params == null) {
            return this.mInitLangType;
        }
        String langByAudio = params.getStringExtra("langCtxType");
        if (TextUtils.isEmpty(langByAudio)) {
            langType = this.mInitLangType;
        } else {
            langType = langByAudio;
        }
        return langType;
    }

    /**
     * An out-of-range index gives 1.0 instead of being clamped. For example, pitch 16 or -1 gives
     * 1.0, while 15 gives 2.0.
     */
    private float getPitch(Intent params) {
        if (params == null) {
            return 1.0f;
        }
        int pitchIndex = params.getIntExtra("pitch", 5);
        if (pitchIndex < 0 || pitchIndex > PITCH.length - 1) {
            return 1.0f;
        }
        return PITCH[pitchIndex];
    }

    private float getSpeed(Intent params) {
        if (params == null) {
            return 1.0f;
        }
        int speedIndex = params.getIntExtra("speed", 5);
        if (speedIndex < 0 || speedIndex > SPEED.length - 1) {
            return 1.0f;
        }
        return SPEED[speedIndex];
    }

    /**
     * The default index 11 maps to 1.0, and index 15 gives the maximum of 2.0.
     */
    private float getVolume(Intent params) {
        if (params == null) {
            return 1.0f;
        }
        int volumeIndex = params.getIntExtra("volume", 11);
        if (volumeIndex < 0 || volumeIndex > VOLUME.length - 1) {
            return 1.0f;
        }
        return VOLUME[volumeIndex];
    }

    /**
     * Tries the caller's settings first and retries once with the built-in defaults only if that
     * attempt fails. The result is the code of the last attempt, so -107 means the params were
     * null or both attempts failed.
     */
    public int createVoiceSynthesizer(Context context, Intent localEngineParams) {
        int ret;
        if (localEngineParams == null) {
            TLog.e(TAG, "createVoiceSynthesizer failed, localEngineParams is null");
            return -107;
        }
        int firstRet = createHyVoiceSynthesizer(context, convertInitParams(localEngineParams));
        if (firstRet == 100) {
            ret = firstRet;
        } else {
            ret = createHyVoiceSynthesizer(context, getDefaultInitParams());
        }
        TLog.i(TAG, "createHyVoiceSynthesizer init end. retCode=" + ret);
        return ret;
    }

    /**
     * Fallback settings that load the index 0 speaker and models from the app's assets, with the
     * ZH_CN language.
     */
    public Intent getDefaultInitParams() {
        Intent initParams = new Intent();
        initParams.putExtra("speakerName", LocalEngineConstants.getSpeakerName(0));
        initParams.putExtra("langType", HyLanguageType.ZH_CN.name());
        initParams.putExtra("fileMgr", "assetFileManager");
        initParams.putExtra("resPath", LocalEngineConstants.getBuiltModelResPath(0));
        initParams.putExtra("frontFileMgr", "assetFileManager");
        initParams.putExtra("frontResPath", LocalEngineConstants.getBuiltFrontResPath(0));
        return initParams;
    }

    /**
     * Nulls the field after releasing, so a second release does nothing and synthesizeText becomes
     * a no-op until the engine is created again.
     */
    public void release() {
        TLog.i(TAG, "releaseVoiceSynthesizer");
        HyVoiceSynthesizer hyVoiceSynthesizer = this.mHyVoiceSynthesizer;
        if (hyVoiceSynthesizer != null) {
            hyVoiceSynthesizer.release();
            this.mHyVoiceSynthesizer = null;
        }
    }

    /**
     * Stops the engine without releasing it, so synthesis can run again without recreating it. The
     * delay is passed through unchanged.
     */
    public void stop(long hyThreadKillDelayMs) {
        TLog.i(TAG, "stopVoiceSynthesizer threadKillDelayMs = " + hyThreadKillDelayMs);
        HyVoiceSynthesizer hyVoiceSynthesizer = this.mHyVoiceSynthesizer;
        if (hyVoiceSynthesizer != null) {
            hyVoiceSynthesizer.stop(hyThreadKillDelayMs);
        }
    }

    /**
     * Sets the parameters, then the output stream, then synthesizes, so each call's settings and
     * stream are in place before any audio is produced. Audio reaches the caller only through
     * audioStream.
     */
    public void synthesizeText(String text, Intent ctrParams, VoiceSynthesizer.OutputAudioStream audioStream) {
        if (TextUtils.isEmpty(text)) {
            TLog.e(TAG, "synthesizeText text is null or empty");
            return;
        }
        TLog.i(TAG, "synthesizeText text length: " + text.length());
        try {
            if (this.mHyVoiceSynthesizer != null) {
                this.mHyVoiceSynthesizer.setParam(convertTtsSessionParams(ctrParams));
                this.mHyVoiceSynthesizer.setOutputAudioStream(audioStream);
                this.mHyVoiceSynthesizer.synthesize(text);
            }
        } catch (TtsException ex) {
            TLog.e(TAG, "synthesizeText TtsException: " + ex.getMessage() + System.lineSeparator() + ex.toString());
        }
    }
}
