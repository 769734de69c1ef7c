/*
 * Collects audio for a cloud request in two forms: each written buffer is appended live to the
 * StreamRequestBody opened by startRecord and is also kept in audioBuffers.
 * encryptStreamRequestBody replays the kept buffers into a new body on a pool thread, and
 * clearBackupAudioData discards them. isRecording gates writes, so writeAudioBuffer only takes
 * data between startRecord and stopRecord. The listener is told of each start and stop.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.audioinput;

import android.os.AsyncTask;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface.AudioInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class AudioInputImpl implements AudioInput {
    private static final String TAG = "AudioInputImpl";
    private StreamRequestBody streamRequestBody;
    /**
     * Each single operation on this list is synchronized; the replay also holds its monitor, so
     * adds and clears wait until copying is done.
     */
    private final List<byte[]> audioBuffers;
    private AudioInputListener listener;
    private volatile boolean isRecording = false;

    public AudioInputImpl() {
        audioBuffers = Collections.synchronizedList(new ArrayList<byte[]>(1));
        isRecording = false;
    }

    @Override
    public Optional<StreamRequestBody> encryptStreamRequestBody() {
        KitLog.debug(TAG, "encryptStreamRequestBody start {}", audioBuffers.size());
        // This check happens before a task is queued; the task checks again because the buffers
        // may be cleared in between, and then closes the empty body.
        if (audioBuffers.isEmpty()) {
            return Optional.empty();
        }
        StreamRequestBody requestBody = new StreamRequestBody();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (audioBuffers) {
                    if (audioBuffers.isEmpty()) {
                        requestBody.close();
                        return;
                    }
                    int size = audioBuffers.size();
                    for (int index = 0; index < size; index++) {
                        KitLog.debug(TAG, " index = {}", index);
                        requestBody.appendData(audioBuffers.get(index));
                    }
                }
                try {
                    // The body is closed about 100 ms after the last buffer is appended.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    KitLog.error(TAG, "InterruptedException");
                }
                requestBody.close();
            }
        });
        KitLog.debug(TAG, "encryptStreamRequestBody end");
        return Optional.of(requestBody);
    }

    @Override
    public void startRecord() {
        synchronized (this) {
            // Any body from a previous recording is closed before it is replaced, so only one live
            // body exists.
            if (streamRequestBody != null) {
                streamRequestBody.close();
            }
            streamRequestBody = new StreamRequestBody();
        }
        if (listener != null) {
            // The listener gets the new body before isRecording is set, so any write that arrives
            // in between is dropped.
            listener.onStartRecord(streamRequestBody);
        }
        isRecording = true;
    }

    @Override
    public void stopRecord() {
        KitLog.info(TAG, "stopRecord");
        synchronized (this) {
            // The flag is cleared inside the same lock that writeAudioBuffer holds, so a write
            // already in progress finishes and every later write is refused.
            isRecording = false;
            if (streamRequestBody != null) {
                streamRequestBody.close();
            }
        }
        if (listener != null) {
            listener.onStopRecord();
        }
    }

    @Override
    public synchronized void writeAudioBuffer(byte[] data) {
        if (streamRequestBody == null || data == null) {
            KitLog.debug(TAG, "streamRequestBody is null");
            return;
        }
        if (!isRecording) {
            KitLog.debug(TAG, "already stoped");
            return;
        }
        // The buffer is kept for replay by encryptStreamRequestBody as well as appended to the
        // live body.
        audioBuffers.add(data);
        streamRequestBody.appendData(data);
    }

    @Override
    public void clearBackupAudioData() {
        audioBuffers.clear();
    }

    @Override
    public boolean isInputWorking() {
        return isRecording;
    }

    @Override
    public void registerAudioInputListener(AudioInputListener listener) {
        this.listener = listener;
    }
}
