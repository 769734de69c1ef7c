/*
 * Decodes a stream of MP3 data into PCM with an asynchronous MediaCodec decoder. init creates the
 * decoder once. start resets the counters and the codec, configures it from sample rate, channel
 * count and bit rate, and starts it; from then on the codec drives everything through
 * mediaCodecCallback. On each free input buffer the listener's onDecodeInput fills it and returns
 * a byte count, or -1 for end of stream. Decoded PCM goes to onDecodeOutput, the total PCM size to
 * onDecodeFinish and failures to onDecodeError, and start can run again after stop.
 */
package com.huawei.hiai.tts.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.huawei.hiai.tts.CostTime;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp3Decode {
    private static final String TAG = "Mp3Decode";

    private static final String MEDIA_SUPPORTED_MPEG = MediaFormat.MIMETYPE_AUDIO_MPEG;

    private static final int BIT_RATE_UNIT = 1000;

    private static final int VALUE_BYTE_BIT = 8;

    /**
     * Samples per MP3 frame, used by the frame-length formula and the output buffer size.
     */
    private static final int VALUE_SAMPLE_COUNT = 576;

    // 576 samples * 2 bytes for 16bit
    private static final int DECODER_OUTPUT_BUFFER_LENGTH = VALUE_SAMPLE_COUNT * 2;

    /**
     * Every data input buffer is queued with this presentation time.
     */
    private static final int PRESENTATION_TIME_US = -1;

    private final Mp3DeCodeCallback mp3DeCodeCallback;

    private final String fromClassName;

    /**
     * Reused for every decoded chunk of exactly 1152 bytes, so onDecodeOutput receives the same
     * array each time and the next such chunk overwrites it; a listener that keeps the data has to
     * copy it.
     */
    private final byte[] outputBuffer = new byte[DECODER_OUTPUT_BUFFER_LENGTH];

    private MediaCodec mediaCodec;

    /**
     * Set once end of stream is queued or input has failed; it blocks a second end-of-stream
     * buffer and repeated error reports. start clears it.
     */
    private boolean isSendEosFlag;

    /**
     * Bytes in one MP3 frame, computed in getMediaFormat and passed to onDecodeInput as the amount
     * to supply.
     */
    private int frameLength;

    /**
     * Compressed bytes queued and PCM bytes delivered in the current session, both zeroed by
     * start; pcmSize is the total given to onDecodeFinish.
     */
    private long mp3Size;

    private long pcmSize;

    public Mp3Decode(Mp3DeCodeCallback mp3DeCodeCallback, String fromClassName) {
        this.mp3DeCodeCallback = mp3DeCodeCallback;
        this.fromClassName = fromClassName;
    }

    public void init() {
        TLog.i(TAG, "init decoder, from class: " + fromClassName);
        CostTime costTime = new CostTime();
        try {
            // Creation failures are only logged; mediaCodec then stays null, and start reports
            // that through onDecodeError.
            mediaCodec = MediaCodec.createDecoderByType(MEDIA_SUPPORTED_MPEG);
        } catch (MediaCodec.CryptoException | IOException | IllegalArgumentException | IllegalStateException e) {
            TLog.e(TAG, "MediaCodec init error: " + e.getMessage());
        }
        TLog.i(TAG, "init decoder createDecoderByType cost time: " + costTime.costMillisTime());
    }

    public void release() {
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
            TLog.i(TAG, "release decoder success, from class: " + fromClassName);
        }
    }

    public void reset() {
        try {
            if (mediaCodec != null) {
                mediaCodec.reset();
                TLog.i(TAG, "reset decoder success, from class: " + fromClassName);
            }
        } catch (IllegalStateException e) {
            TLog.e(TAG, "MediaCodec reset IllegalStateException" + e.getMessage());
        }
    }

    public void stop() {
        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
                TLog.i(TAG, "stop decoder success, from class: " + fromClassName);
            }
        } catch (IllegalStateException e) {
            TLog.e(TAG, "MediaCodec stop IllegalStateException" + e.getMessage());
        }
    }

    /**
     * Needs a successful init; each call begins a new session on the same codec.
     */
    public void start(int sampleRate, int channelCount, int bitRate) {
        if (mediaCodec == null) {
            sendOnErrorMessage("start decode is null");
            return;
        }
        try {
            mp3Size = 0;
            pcmSize = 0;
            isSendEosFlag = false;
            // reset returns the codec to the uninitialized state, which configure requires when
            // the codec has been used or stopped before.
            reset();
            MediaFormat mediaFormat = getMediaFormat(sampleRate, channelCount, bitRate);
            // configure logs its own failures instead of throwing. In that case the start call
            // below throws IllegalStateException, and the catch reports it.
            configure(mediaFormat);

            mediaCodec.setCallback(mediaCodecCallback);
            mediaCodec.start();
            TLog.i(TAG, "start decoder success, from class: " + fromClassName);
        } catch (MediaCodec.CryptoException | IllegalStateException | IllegalArgumentException e) {
            TLog.e(TAG, "MediaCodec start Exception: " + e.getMessage());
            sendOnErrorMessage("start Exception: " + e.getMessage());
        }
    }

    /**
     * configure decode mpeg format
     *
     * @param mediaFormat mediaFormat
     */
    private void configure(MediaFormat mediaFormat) {
        CostTime costTime = new CostTime();
        try {
            mediaCodec.configure(mediaFormat, null, null, 0);
        } catch (MediaCodec.CryptoException | IllegalArgumentException | IllegalStateException e) {
            TLog.e(TAG, "MediaCodec configure Exception: " + e.getMessage());
        }
        TLog.i(TAG, "configure Decoder cost time: " + costTime.costMillisTime());
    }

    /**
     * Besides building the format, this sets frameLength. A zero sample rate or channel count
     * falls back to 16000 Hz mono, while bitRate is used as given.
     */
    private MediaFormat getMediaFormat(int sampleRateInput, int channelCountInput, int bitRateInput) {
        int sampleRate = sampleRateInput;
        int channelCount = channelCountInput;
        int bitRate = bitRateInput;

        if (sampleRate == 0) {
            sampleRate = 16000;
        }
        if (channelCount == 0) {
            channelCount = 1;
        }
        // bytes per frame: samples per frame / bits per byte * bit rate / sample rate
        frameLength = bitRate * (VALUE_SAMPLE_COUNT / VALUE_BYTE_BIT) / sampleRate;

        TLog.i(TAG, "getMediaFormat sampleRate = " + sampleRate + " bitRate = " + bitRate + " channelCount = " + channelCount + " frameLength = " + frameLength);
        MediaFormat oggFormat = MediaFormat.createAudioFormat(MEDIA_SUPPORTED_MPEG, sampleRate, channelCount);
        oggFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return oggFormat;
    }

    /**
     * handle mediaCodecCallback.onInputBufferAvailable.
     *
     * @param inputByteBuffer codec
     * @param index           index
     */
    private void handleOnInputBufferAvailable(MediaCodec inputByteBuffer, int index) {
        // Both the codec and the listener are needed; without a listener the error only reaches
        // the log, since sendOnErrorMessage has no one to call.
        if (mediaCodec != null && mp3DeCodeCallback != null) {
            try {
                ByteBuffer byteBuffer = inputByteBuffer.getInputBuffer(index);
                // The listener writes up to frameLength bytes into the codec's buffer and returns
                // how many it wrote, or -1 when there is no more MP3 data.
                int inLength = mp3DeCodeCallback.onDecodeInput(frameLength, byteBuffer);
                if (inLength == -1) {
                    // After end of stream has been queued, a further -1 leaves this buffer
                    // unqueued, so end of stream is sent once.
                    if (isSendEosFlag) {
                        return;
                    }
                    inputByteBuffer.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    isSendEosFlag = true;
                    TLog.i(TAG, "onInputBufferAvailable download end time = " + System.currentTimeMillis());
                } else {
                    // The data path clears the flag; e.g. a return of 144 queues 144 bytes and
                    // adds 144 to mp3Size.
                    isSendEosFlag = false;
                    mp3Size += inLength;
                    inputByteBuffer.queueInputBuffer(index, 0, inLength, PRESENTATION_TIME_US, 0);
                }
            } catch (IllegalStateException e) {
                // Only the first input failure is reported, and the flag then also blocks any
                // later end-of-stream attempt.
                if (!isSendEosFlag) {
                    sendOnErrorMessage("onInputBufferAvailable IllegalStateException: " + e.getMessage());
                }
                isSendEosFlag = true;
            }
        } else {
            sendOnErrorMessage("onInputBufferAvailable mDecoder is null");
        }
    }

    /**
     * handle mediaCodecCallback.onOutputBufferAvailable.
     *
     * @param inputByteBuffer     codec
     * @param index               index
     * @param decoderOutputBuffer info
     */
    private void handleOnOutputBufferAvailable(MediaCodec inputByteBuffer, int index, MediaCodec.BufferInfo decoderOutputBuffer) {
        if (mediaCodec == null) {
            sendOnErrorMessage("onOutputBufferAvailable mDecoder is null");
            return;
        }
        // This is an exact match on the flags for an empty buffer. End of stream carrying data, or
        // combined with any other flag, takes the data path below, which then reports the finish.
        if (decoderOutputBuffer.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM && decoderOutputBuffer.size == 0) {
            if (mp3DeCodeCallback != null) {
                TLog.d(TAG, "onOutputBufferAvailable decode mp3Size: " + mp3Size + " to pcmSize: " + pcmSize);
                mp3DeCodeCallback.onDecodeFinish(pcmSize);
            }
        } else {
            try {
                ByteBuffer byteBuffer = inputByteBuffer.getOutputBuffer(index);
                if (decoderOutputBuffer.size > 0) {
                    // A chunk of exactly 1152 bytes reuses outputBuffer; any other size gets a new
                    // array.
                    byte[] pcmBuffer = decoderOutputBuffer.size == outputBuffer.length
                            ? outputBuffer : new byte[decoderOutputBuffer.size];

                    // If the buffer holds fewer bytes than the reported size, the array shrinks to
                    // what remains so get does not underflow. E.g. size 1152 with 1000 bytes
                    // remaining yields a new 1000-byte array.
                    pcmBuffer = byteBuffer.remaining() < pcmBuffer.length
                            ? new byte[byteBuffer.remaining()] : pcmBuffer;

                    byteBuffer.get(pcmBuffer);
                    // clear resets position and limit before the buffer goes back to the codec.
                    byteBuffer.clear();
                    pcmSize += pcmBuffer.length;

                    if (mp3DeCodeCallback != null) {
                        mp3DeCodeCallback.onDecodeOutput(pcmBuffer);
                    }
                }
                // Each output buffer on this path goes back to the codec, including empty ones, so
                // the codec keeps free output buffers; false means nothing is rendered to a
                // surface.
                inputByteBuffer.releaseOutputBuffer(index, false);
                if ((decoderOutputBuffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && mp3DeCodeCallback != null) {
                    TLog.d(TAG, "onOutputBufferAvailable decode mp3Size: " + mp3Size + " to pcmSize: " + pcmSize);
                    mp3DeCodeCallback.onDecodeFinish(pcmSize);
                }
            } catch (IllegalStateException e) {
                sendOnErrorMessage("onOutputBufferAvailable IllegalStateException: " + e.getMessage());
            }
        }
    }

    /**
     * handle mediaCodecCallback.onOutputFormatChanged.
     *
     * @param inputByteBuffer codec
     * @param mediaFormat     mediaFormat
     */
    private void handleOnOutputFormatChanged(MediaCodec inputByteBuffer, MediaFormat mediaFormat) {
        if (mediaCodec == null) {
            sendOnErrorMessage("onOutputFormatChanged mDecoder is null");
            return;
        }
        try {
            // The codec's current output format is forwarded instead of the callback parameter;
            // both are logged for comparison.
            MediaFormat outputMediaFormat = inputByteBuffer.getOutputFormat();
            TLog.d(TAG, "onOutputFormatChanged outputMediaFormat " + outputMediaFormat + " mediaFormat "
                    + mediaFormat);
            if (mp3DeCodeCallback != null) {
                mp3DeCodeCallback.onOutputFormatChanged(outputMediaFormat);
            }
        } catch (IllegalStateException e) {
            sendOnErrorMessage("onOutputFormatChanged IllegalStateException: " + e.getMessage());
        }
    }

    /**
     * Each error is logged and then reaches the listener with a "media decode error: " prefix.
     */
    private void sendOnErrorMessage(String errorMessage) {
        TLog.e(TAG, "CodecCallback errorMessage: " + errorMessage);
        if (mp3DeCodeCallback != null) {
            mp3DeCodeCallback.onDecodeError("media decode error: " + errorMessage);
        }

    }

    /**
     * Created with the instance and registered in start; each codec event goes to the matching
     * handler, and codec errors become onDecodeError messages.
     */
    private final MediaCodec.Callback mediaCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
            handleOnInputBufferAvailable(mediaCodec, index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int index,
                                            MediaCodec.BufferInfo bufferInfo) {
            handleOnOutputBufferAvailable(mediaCodec, index, bufferInfo);
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
            sendOnErrorMessage("onError codecException: " + codecException.getMessage());
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            handleOnOutputFormatChanged(mediaCodec, mediaFormat);
        }
    };

    /**
     * Implemented by the caller: it supplies MP3 bytes on demand and receives PCM, format changes,
     * the final size and errors. The first argument of onDecodeInput is frameLength, and a return
     * of -1 ends the stream.
     */
    public interface Mp3DeCodeCallback {
        /**
         * onDecodeInput callback
         *
         * @param inputData inputData
         * @param byteBuffer byteBuffer
         * @return int
         */
        int onDecodeInput(int inputData, ByteBuffer byteBuffer);

        /**
         * onDecodeOutput callback
         *
         * @param pcmData pcmData
         */
        void onDecodeOutput(byte[] pcmData);

        /**
         * OnOutputformatChanged callback
         *
         * @param mediaFormat mediaFormat
         */
        void onOutputFormatChanged(MediaFormat mediaFormat);

        /**
         * on decode finish callback
         *
         * @param pcmSize pcm size
         */
        void onDecodeFinish(long pcmSize);

        /**
         * on decode error callback
         *
         * @param errorMessage errorMessage
         */
        void onDecodeError(String errorMessage);
    }
}
