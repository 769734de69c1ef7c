/*
 * Stand-in for the maker's local speech-synthesis engine, an engine that is not rebuilt: its voice
 * model is not on this device, so creating it throws ModelNotFoundException.
 */
package com.huawei.tts.voicesynthesizer.hy;

import android.content.Context;
import android.content.Intent;

import com.huawei.tts.voicesynthesizer.exceptions.ModelNotFoundException;
import com.huawei.tts.voicesynthesizer.tasks.TtsException;
import com.huawei.tts.voicesynthesizer.tasks.VoiceSynthesizer;

import java.io.IOException;

/**
 * The local synthesizer.
 */
public class HyVoiceSynthesizer {
    /**
     * Creates the synthesizer.
     *
     * @param context context
     * @param params engine parameters
     * @throws IOException never here
     * @throws ModelNotFoundException always: no voice model is on this device
     * @throws TtsException never here
     */
    public HyVoiceSynthesizer(Context context, Intent params)
        throws IOException, ModelNotFoundException, TtsException {
        throw new ModelNotFoundException("no voice model on this device");
    }

    public void setParam(Intent params) throws TtsException {
    }

    public void setOutputAudioStream(VoiceSynthesizer.OutputAudioStream stream) {
    }

    public void synthesize(String text) throws TtsException {
    }

    public void stop(long threadKillDelayMs) {
    }

    public void release() {
    }
}
