/*
 * Feeds recorder audio into an AudioInput, optionally converting it to Opus first. writeAudio
 * checks and counts each buffer under the instance lock, then hands it to a single static worker
 * thread. On that thread, processAudioBuffer either passes the buffer through, or encodes it and
 * pairs consecutive frames in pendingBuffers before writing them to the AudioInput. getAudioInput
 * must have been called, and its input must be recording, before writeAudio accepts data. The
 * shared OpusLib engine is initialized in the constructor and reset by startSolleDor.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl;

import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.library.OpusLib;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.audioinput.AudioInputImpl;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface.AudioInput;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface.SdkFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SdkFactoryImpl implements SdkFactory {
    private static final String TAG = "SdkFactoryImpl";
    /**
     * Static and single-threaded, so buffers from every instance run one at a time in submission
     * order, which keeps the frame pairing in pendingBuffers in order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private AudioInput audioInput;
    private long totalAudioSize = 0;

    /**
     * Holds at most one unpaired frame between calls, because the second arrival triggers a write
     * and a clear.
     */
    private List<byte[]> pendingBuffers = new ArrayList<>(1);

    /**
     * needOpus and oemLong are read on the worker thread and pick the mode: pass-through, encoded
     * frames sent in pairs, or two raw frames encoded as one.
     */
    private boolean needOpus = false;

    private boolean oemLong = false;

    public SdkFactoryImpl() {
        OpusLib.getInstance().initLibrary();
    }

    private synchronized void postAudioBuffer(byte[] buffer) {
        executor.execute(() -> processAudioBuffer(buffer));
    }

    private void writeToInput(byte[] buffer) {
        if (audioInput == null) {
            return;
        }

        audioInput.writeAudioBuffer(buffer);
    }

    // Collects two raw frames and encodes them together as one opus packet
    private synchronized void bufferOemLongAudio(byte[] buffer) {
        pendingBuffers.add(buffer);
        if (pendingBuffers.size() > 1) {
            // Example: two 640-byte raw frames become one 1280-byte input to the encoder.
            byte[] opusData = encodeOpus(concatBuffers(pendingBuffers.get(0), pendingBuffers.get(1)));
            if (opusData == null) {
                KitLog.warn(TAG, "oem long, audioBufferAdd invalid buffer");
                // Dropping both frames makes the next arrival the first of a new pair instead of
                // pairing it with stale data.
                pendingBuffers.clear();
                return;
            }
            writeToInput(opusData);
            pendingBuffers.clear();
        }
    }

    // Sends two encoded frames prefixed with their total length as a big-endian int
    private synchronized void bufferRawAudio(byte[] buffer) {
        pendingBuffers.add(buffer);
        if (pendingBuffers.size() > 1) {
            // Example: encoded frames of 40 and 38 bytes give len 78, so 82 bytes are written, the
            // 4 length bytes followed by both frames.
            int len = pendingBuffers.get(0).length + pendingBuffers.get(1).length;
            writeToInput(concatBuffers(intToBytes(len), pendingBuffers.get(0), pendingBuffers.get(1)));
            pendingBuffers.clear();
        }
    }

    private void processAudioBuffer(byte[] buffer) {
        synchronized (this) {
            if (!needOpus) {
                writeToInput(buffer);
                return;
            }

            if (oemLong) {
                bufferOemLongAudio(buffer);
                return;
            }

            // A frame that fails to encode is skipped without entering pendingBuffers, so pairing
            // resumes with the next good frame.
            byte[] opusData = encodeOpus(buffer);
            if (opusData == null) {
                KitLog.warn(TAG, "audioBufferAdd invalid buffer");
                return;
            }
            bufferRawAudio(opusData);
        }
    }

    @Override
    public synchronized void clean() {
        clearBackupAudioData();
        stopAudioInput();
    }

    @Override
    public void clearBackupAudioData() {
        if (audioInput != null) {
            audioInput.clearBackupAudioData();
        }
    }

    @Override
    public Optional<StreamRequestBody> encryptStreamRequestBody() {
        if (audioInput != null) {
            return audioInput.encryptStreamRequestBody();
        } else {
            return Optional.empty();
        }
    }

    @Override
    public synchronized AudioInput getAudioInput() {
        if (audioInput == null) {
            audioInput = new AudioInputImpl();
        }
        return audioInput;
    }

    @Override
    public void setOemLong(boolean isOemLong) {
        oemLong = isOemLong;
        KitLog.debug(TAG, "isOemLong:" + oemLong);
    }

    @Override
    public void startSolleDor() {
        KitLog.info(TAG, "startSolleDor");
        // The count is reset on the caller thread, while the pending-frame clear is queued behind
        // buffers already submitted, so those buffers are processed before the clear.
        totalAudioSize = 0;
        executor.execute(() -> {
            synchronized (this) {
                pendingBuffers.clear();
            }
        });
        // Destroy then init replaces the shared native encoder, which affects every user of
        // OpusLib.getInstance().
        OpusLib.getInstance().destroyLibrary();
        OpusLib.getInstance().initLibrary();
    }

    @Override
    public synchronized void stopAudioInput() {
        KitLog.debug(TAG, "stopAudioInput " + audioInput);
        if (audioInput != null) {
            OperationReportUtils.getInstance().getOperationNluIntentionCollect()
                    .setUploadVoiceSize(totalAudioSize);
            audioInput.stopRecord();
        }
    }

    @Override
    public synchronized void writeAudio(byte[] buffer) {
        if (audioInput == null) {
            KitLog.error(TAG, "writeAudio audioInput null");
            return;
        }

        if (!audioInput.isInputWorking()) {
            KitLog.error(TAG, "writeAudio audioInput no working");
            return;
        }

        if (buffer == null) {
            KitLog.error(TAG, "writeAudio buffer null");
            return;
        }

        // In Opus mode only buffers of exactly 640 bytes are accepted; other lengths are dropped
        // and not counted.
        if (needOpus && buffer.length != 640) {
            KitLog.error(TAG, "writeAudio buffer length error");
            return;
        }

        // Counts raw bytes before encoding. startSolleDor resets the count, and
        // stopAudioInput reports it.
        totalAudioSize += buffer.length;
        postAudioBuffer(buffer);
    }

    /**
     * Copies the arrays end to end, in argument order, into one new array sized to their summed
     * lengths.
     */
    private byte[] concatBuffers(byte[]... arrays) {
        int totallen = 0;
        for (byte[] arr : arrays) {
            totallen += arr.length;
        }
        byte[] ret = new byte[totallen];
        int start = 0;
        for (byte[] arr : arrays) {
            System.arraycopy(arr, 0, ret, start, arr.length);
            start += arr.length;
        }
        return ret;
    }

    private byte[] intToBytes(int i) {
        byte[] result = new byte[4];
        // Big-endian order, so 78 becomes the bytes 00 00 00 4E.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    @Override
    public void clearLibraryEngine() {
        OpusLib.getInstance().destroyLibrary();
    }

    @Override
    public byte[] encodeOpus(byte[] buffer) {
        // Returns null when the shared engine cannot be initialized.
        return OpusLib.getInstance().encodeAudio(buffer);
    }

    @Override
    public void setNeedOpus(boolean needOpus) {
        this.needOpus = needOpus;
    }
}
