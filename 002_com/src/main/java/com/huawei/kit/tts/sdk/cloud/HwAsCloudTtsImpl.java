/*
 * Runs online speech synthesis for a batch of text items and plays or saves the returned audio.
 * doSpeak builds a new AsCloudTools bundle, which holds a handler thread, a network client, an MP3
 * decoder and an audio player. It converts the caller's speaker values and posts playBatchItem to
 * that thread, which requests the current item. The client, decoder and player report back through
 * numeric message codes that TtsHandler routes to the handle methods on the same thread. Those
 * methods pass the response to the decoder and the PCM to the player, move to the next item, retry
 * when the token expires, or report errors. mInnerSpeakParams is written on the caller's thread by
 * doSpeak and read on the handler thread.
 */
package com.huawei.kit.tts.sdk.cloud;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.kit.tts.interfaces.IHwTtsCallbackInner;
import com.huawei.kit.tts.interfaces.IHwTtsInnerAs;
import com.huawei.kit.tts.sdk.TTSCloudManager;

import params.BatchWrapper;
import params.InitParams;
import params.SpeakerParams;

import okhttp3.Response;

import util.AudioPlayer;
import util.Mp3Decoder;
import util.TtsLogger;
import util.ReportSender;

/**
 * 在线TTS实现类
 *
 */
public class HwAsCloudTtsImpl implements IHwTtsInnerAs {
    private static final String TAG = "HwAsCloudTtsImpl";

    /**
     * Volume sent when the outer volume is exactly 11, in place of the linear result 11 × 13.3 =
     * 146.3, which would round up to 147.
     */
    private static final int HW_VOLUME_SPECIAL_VALUE = 140;

    /**
     * Outer volume is scaled by this and rounded up, for example 5 → 66.5 → 67.
     */
    private static final double VOLUME_MULTIPLY_BASE = 13.3;

    /**
     * Pitch becomes 50 + 10 × pitch, for example 2 → 70 and -5 → 0; speed uses the same formula.
     */
    private static final int PITCH_MULTIPLY_BASE = 10;

    private static final int SPEED_MULTIPLY_BASE = 10;

    private static final int PITCH_ADD_BASE = 50;

    private static final int SPEED_ADD_BASE = 50;

    // 解码播放线程优先级
    private static final int THREAD_PRIORITY = -20;

    /**
     * Byte count of decoded PCM for the current item: reset in playBatchItem, increased per
     * decoded buffer and handed to the callback at end of stream.
     */
    private int mPcmTotalSize = 0;

    private Context mContext = null;

    /**
     * Null until doInit; each use below checks it before calling back.
     */
    private IHwTtsCallbackInner mTtsCallback = null;

    /// 内部初始化参数
    private InitParams mInnerInitParams = null;

    ///发音人参数（内部），由外部参数换算为实际值
    private SpeakerParams mInnerSpeakParams = new SpeakerParams();

    /**
     * Batch passed to doSpeak; its current item is what gets requested, and hasNext decides
     * whether an end message starts another request.
     */
    private BatchWrapper mBatchWrapperUpgrade = null;

    /// 当前播报使用的在线工具
    private AsCloudTools mAsCloudTools = null;

    /// 作为prepare时，单独的模型和线程
    private AsCloudTools mPrepareCloudTools = null;

    /**
     * Shared by every tool bundle, so two bundles releasing their parts on their own threads never
     * do it at the same time.
     */
    private final Object cloudToolLock = new Object();

    /**
     * impl 构造函数
     *
     * @param context   Context对象
     * @param outerMgr 公共入口
     */
    public HwAsCloudTtsImpl(Context context, TTSCloudManager outerMgr) {
        mContext = context;
    }

    /**
     * Uses the item id, not the batch id, as the key, and "-1" when no batch is set.
     */
    private void appendPcmDataToFile(byte[] audioData) {
        if (mTtsCallback != null) {
            String batchID = mBatchWrapperUpgrade != null ? mBatchWrapperUpgrade.getItemId() : "-1";
            mTtsCallback.savePcmFile(batchID, audioData);
        }
    }

    /**
     * Writes into the one shared mInnerSpeakParams object in place; a null argument leaves the
     * previous speak's values untouched. Fields other than pitch, volume and speed are copied
     * unchanged.
     */
    private void convertToRealValue(SpeakerParams params) {
        if (params == null) {
            TtsLogger.warn(TAG, "outer params pass null");
            return;
        }
        mInnerSpeakParams.setCompressRate(params.getCompressRate());
        mInnerSpeakParams.setPitch(PITCH_ADD_BASE + PITCH_MULTIPLY_BASE * params.getPitch());
        if (params.getVolume() == 11) {
            mInnerSpeakParams.setVolume(HW_VOLUME_SPECIAL_VALUE);
        } else {
            // Rounding up keeps small non-zero inputs audible, for example 1 → 13.3 → 14.
            mInnerSpeakParams.setVolume((int) Math.ceil(VOLUME_MULTIPLY_BASE * (params.getVolume()))); //向正无穷取整
        }
        mInnerSpeakParams.setSpeed(SPEED_ADD_BASE + SPEED_MULTIPLY_BASE * params.getSpeed());
        mInnerSpeakParams.setSpeaker(params.getSpeaker());
        mInnerSpeakParams.setLanguage(params.getLanguage());
        mInnerSpeakParams.setStyle(params.getStyle());
        mInnerSpeakParams.setTermId(params.getTermId());
        mInnerSpeakParams.setSynthesisMode(params.getSynthesisMode());
        mInnerSpeakParams.setTextType(params.getTextType());
        mInnerSpeakParams.setAudioDeviceType(params.getAudioDeviceType());
        mInnerSpeakParams.setAudioFormat(params.getAudioFormat());
    }

    /**
     * Batch id used in every callback; "-1" when no batch has been given yet.
     */
    private String getCurrentBatchId() {
        return mBatchWrapperUpgrade != null ? mBatchWrapperUpgrade.getBatchId() : "-1";
    }

    /**
     * Uses msg.obj as the error text only when it is a non-empty String, otherwise a default text
     * with code 10000. Nothing is reported when there is no callback.
     */
    private void handleCloudFailedLogic(Message msg) {
        TtsLogger.debug(TAG, "handleCloudFailedLogic");
        if (mTtsCallback != null && msg != null) {
            String errMsg = null;
            if (msg.obj instanceof String) {
                errMsg = (String) msg.obj;
            }
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = "10000:connect tts server error";
            }
            mTtsCallback.onError(getCurrentBatchId(), errMsg);
        }
    }

    /**
     * msg.obj must be a non-null byte[], because it is cast and its length read before any check.
     * Saving and counting happen even after the tools are gone, but only synthesis mode 0 sends
     * the bytes to the player.
     */
    private void handleDecoderBuff(Message msg) {
        TtsLogger.info(TAG, "MSG_DECODED_NEW_BUFFER");
        byte[] audioData = (byte[]) msg.obj;
        appendPcmDataToFile(audioData);
        mPcmTotalSize += audioData.length;
        if (mAsCloudTools == null) {
            return;
        }
        if (mInnerSpeakParams.getSynthesisMode() == 0 && msg.obj instanceof byte[]) {
            byte[] bytes = (byte[]) msg.obj;
            mAsCloudTools.getPlayer().writeData(bytes, getCurrentBatchId());
        }
    }

    /**
     * The size total is reported first in every mode. Mode 2 ends the speech here and stops the
     * decoder, while mode 0 marks the player's data as ended for the current batch.
     */
    private void handleDecoderEnd() {
        TtsLogger.info(TAG, "MSG_DECODE_END_OF_STREAM");
        if (mTtsCallback != null) {
            mTtsCallback.setPcmTotalSize(mPcmTotalSize);
        }
        if (mInnerSpeakParams.getSynthesisMode() == 2) {
            if (mTtsCallback != null) {
                mTtsCallback.onSpeechFinish(getCurrentBatchId());
            }
            stopDecoder();
        } else {
            if (mAsCloudTools == null) {
                return;
            }
            if (mInnerSpeakParams.getSynthesisMode() == 0) {
                mAsCloudTools.getPlayer().setDataEnd(getCurrentBatchId(), true);
            }
        }
    }

    /**
     * In mode 0 it starts the player with the decoded format and device type. Only on a zero
     * return does it clear the data-end flag for the new stream. The logged cost is measured from
     * the time handleMessage began.
     */
    private void handleDecoderReady(Message msg, long currentTimeMillis) {
        TtsLogger.info(TAG, "MSG_DECODED_READY");
        if (mAsCloudTools == null) {
            return;
        }
        if (mInnerSpeakParams.getSynthesisMode() == 0) {
            TtsLogger.debug(TAG, "getAudioDeviceType is = " + mInnerSpeakParams.getAudioDeviceType());
            if (msg.obj instanceof MediaFormat) {
                MediaFormat msgObj = (MediaFormat) msg.obj;
                int ret = mAsCloudTools.getPlayer().play(msgObj, mInnerSpeakParams.getAudioDeviceType());
                if (ret != 0) {
                    TtsLogger.debug(TAG, "AudioTrackPlayer play failed ret=" + ret);
                    return;
                }
                TtsLogger.info(TAG, "AudioTrackPlayer play, cost " + (System.currentTimeMillis() - currentTimeMillis));
                mAsCloudTools.getPlayer().setDataEnd(getCurrentBatchId(), false);
            }
        }
    }

    /**
     * The progress event goes out even when the tools are gone. The Response in msg.obj is then
     * handed to the decoder together with the current synthesis mode and compression rate.
     */
    private void handleDownloadConnect(Message msg) {
        TtsLogger.info(TAG, "MSG_DOWNLOAD_CONNECT");
        if (mTtsCallback != null) {
            mTtsCallback.onProgress("msgConnectASServerSuccess", new byte[0], 1);
        }
        Response response = (Response) msg.obj;
        if (mAsCloudTools == null) {
            return;
        }
        int synthesisMode = mInnerSpeakParams.getSynthesisMode();
        TtsLogger.info(TAG, "synthesisMode = " + synthesisMode);
        int compressRate = mInnerSpeakParams.getCompressRate();
        TtsLogger.info(TAG, "compressRate = " + compressRate);
        mAsCloudTools.getMp3Decode().startDecode(getCurrentBatchId(), response, synthesisMode, compressRate);
    }

    /**
     * Shared by codes 208 and 209; it expects a non-null batch, which it dereferences directly.
     * With no more items, 209 first reports phoneme completion and then both codes report
     * onFinish.
     */
    private void handleOnlySynthesisEnd(int msg) {
        TtsLogger.info(TAG, "MSG_ONLY_SYNTHESIS_END");
        if (mBatchWrapperUpgrade.hasNext()) {
            playBatchItem();
        } else if (mTtsCallback != null) {
            if (msg == 209) {
                // 消息209时先回调音素化完成
                mTtsCallback.onPhonemeFinish(getCurrentBatchId(), "");
            }
            mTtsCallback.onFinish(getCurrentBatchId());
        }
    }

    /**
     * The decoder is stopped before the retry so the expired stream is not decoded further. The
     * request is then resent for the same current item with a fresh token state.
     */
    private void handleTokenExpired() {
        TtsLogger.info(TAG, "MSG_TOKEN_EXPIRED");
        // token过期后停止解码，重置token并重新请求
        stopDecoder();
        if (mAsCloudTools == null) {
            return;
        }
        mAsCloudTools.getAsClient().resetTokenAndTime();
        mAsCloudTools.getAsClient().doTtsRequest(mInnerInitParams, mInnerSpeakParams,
                mBatchWrapperUpgrade.getCurrentItem(), mBatchWrapperUpgrade.getItemId());
    }

    /**
     * Unlike the synthesis-only end, the last item here reports onSpeechFinish rather than
     * onFinish.
     */
    private void handleWriteEnd() {
        TtsLogger.info(TAG, "MSG_WRITE_END");
        if (mBatchWrapperUpgrade.hasNext()) {
            playBatchItem();
        } else if (mTtsCallback != null) {
            mTtsCallback.onSpeechFinish(getCurrentBatchId());
        }
    }

    @Override
    public boolean doInit(InitParams initParams, IHwTtsCallbackInner ttsCallback) {
        TtsLogger.info(TAG, "doInit");
        if (initParams == null) {
            TtsLogger.error(TAG, "doInit initParams is null");
            return false;
        }
        mTtsCallback = ttsCallback;
        TtsLogger.info(TAG, "create AsCloudTools when init");
        mInnerInitParams = initParams;
        return true;
    }

    @Override
    public void doRelease() {
        TtsLogger.debug(TAG, "doRelease");
        releaseAllTools();
    }

    @Override
    public void doSpeak(SpeakerParams speakParam, BatchWrapper batchWrapper) {
        TtsLogger.info(TAG, "doSpeak");
        ReportSender.setEngineType(4);
        ReportSender.setAudioFormat("mp3");
        if (mAsCloudTools != null) {
            mAsCloudTools.releaseTools();
        }
        mAsCloudTools = new AsCloudTools(mContext, mTtsCallback);
        mBatchWrapperUpgrade = batchWrapper;
        convertToRealValue(speakParam);
        if (mTtsCallback != null && mBatchWrapperUpgrade != null) {
            mTtsCallback.onStart(mBatchWrapperUpgrade.getItemId());
        }
        if (mAsCloudTools != null) {
            mAsCloudTools.getTtsHandler().post(() -> {
                playBatchItem();
            });
        }
    }

    @Override
    public void doSpeakStop() {
        TtsLogger.debug(TAG, "doSpeakStop");
        releaseAllTools();
    }

    /**
     * Opens a connection early on a separate bundle. doSpeak does not use this bundle, but
     * messages from its handler still pass the check in handleMessage.
     */
    public void prepare() {
        TtsLogger.info(TAG, "prepare");
        if (mPrepareCloudTools != null) {
            mPrepareCloudTools.releaseTools();
        }
        mPrepareCloudTools = new AsCloudTools(mContext, mTtsCallback);
        mPrepareCloudTools.getAsClient().preConnect();
    }

    /**
     * Runs on the handler thread. It resets the PCM count and requests the batch's current item
     * with the stored init and speaker values, and does nothing when no batch or tools exist.
     */
    private void playBatchItem() {
        TtsLogger.info(TAG, "playBatchItem");
        mPcmTotalSize = 0;
        if (mBatchWrapperUpgrade == null) {
            TtsLogger.debug(TAG, "playBatchItem() mBatchWrapperUpgrade is null");
            return;
        }
        if (mAsCloudTools != null) {
            mAsCloudTools.getAsClient().doTtsRequest(mInnerInitParams, mInnerSpeakParams,
                    mBatchWrapperUpgrade.getCurrentItem(), mBatchWrapperUpgrade.getItemId());
        }
    }

    /**
     * Each release only posts work to its own thread, so this returns before the parts are
     * actually released.
     */
    private void releaseAllTools() {
        if (mPrepareCloudTools != null) {
            mPrepareCloudTools.releaseTools();
        }
        if (mAsCloudTools != null) {
            mAsCloudTools.releaseTools();
        }
    }

    private void stopDecoder() {
        if (mAsCloudTools == null) {
            return;
        }
        mAsCloudTools.getMp3Decode().stopDecode();
    }

    /**
     * 在线TTS工具
     */
    private class AsCloudTools {
        private static final String TAG = "AsCloudTools";

        private HandlerThread mHandlerThread = null;

        private Handler mTtsHandler = null;

        private AsClient mAsClient = null;

        private Mp3Decoder mMp3Decode = null;

        private AudioPlayer mPlayer = null;

        /**
         * The thread is started before the handler is built so its looper exists. Every part gets
         * this bundle's handler, which is how handleMessage tells which bundle a message came
         * from.
         */
        private AsCloudTools(Context context, IHwTtsCallbackInner callBack) {
            TtsLogger.info(TAG, "create HandlerThread");
            mHandlerThread = new HandlerThread("AsCloudTools", THREAD_PRIORITY);
            mHandlerThread.start();
            mTtsHandler = new TtsHandler(mHandlerThread.getLooper());
            mAsClient = new AsClient(context, mTtsHandler, callBack);
            mMp3Decode = new Mp3Decoder(context, mTtsHandler, callBack);
            mPlayer = new AudioPlayer(callBack, mTtsHandler, mContext);
        }

        public AsClient getAsClient() {
            return mAsClient;
        }

        public Mp3Decoder getMp3Decode() {
            return mMp3Decode;
        }

        public AudioPlayer getPlayer() {
            return mPlayer;
        }

        public Handler getTtsHandler() {
            return mTtsHandler;
        }

        /**
         * Pending messages and posts are dropped first, including a queued playBatchItem. The
         * release is then posted to the bundle's own thread, so it runs after any message in
         * progress. quitSafely comes last, so the release task itself still runs. If the thread is
         * already dead, nothing is released.
         */
        public void releaseTools() {
            TtsLogger.info(TAG, "relTools");
            if (mTtsHandler != null) {
                mTtsHandler.removeCallbacksAndMessages(null);
            }
            if (mHandlerThread == null || !mHandlerThread.isAlive()) {
                return;
            }
            if (mTtsHandler != null) {
                mTtsHandler.post(() -> {
                    synchronized (cloudToolLock) {
                        if (mAsClient != null) {
                            mAsClient.release();
                        }
                        if (mMp3Decode != null) {
                            mMp3Decode.release();
                        }
                        if (mPlayer != null) {
                            mPlayer.release();
                        }
                        TtsLogger.info(TAG, "after Mp3Decode and AudioTrackPlayer release");
                        if (mHandlerThread != null && mHandlerThread.isAlive()) {
                            mHandlerThread.quitSafely();
                            TtsLogger.info(TAG, "handlerthread quitSafely");
                        }
                    }
                });
            }
        }

        public void setAsClient(AsClient asClient) {
            mAsClient = asClient;
        }

        public void setMp3Decode(Mp3Decoder mp3Decode) {
            mMp3Decode = mp3Decode;
        }

        public void setPlayer(AudioPlayer player) {
            mPlayer = player;
        }

        /**
         * Replacing the handler changes the identity that handleMessage compares against.
         */
        public void setTtsHandler(Handler ttsHandler) {
            mTtsHandler = ttsHandler;
        }
    }


    /**
     * Handler bound to one bundle's thread; it routes message codes to the outer class's handle
     * methods, which act on the current speak bundle.
     */
    private class TtsHandler extends Handler {
        private TtsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            long currentTimeMillis = System.currentTimeMillis();
            // A message is handled only if this handler belongs to the current speak bundle or the
            // current prepare bundle; anything left from a replaced bundle is dropped.
            if ((mAsCloudTools == null || this != mAsCloudTools.getTtsHandler())
                    && (mPrepareCloudTools == null || this != mPrepareCloudTools.getTtsHandler())) {
                TtsLogger.info(TAG, "ignore msg from replaced tools: " + msg.what);
                return;
            }
            switch (msg.what) {
                case 201: // MSG_DOWNLOAD_CONNECT
                    handleDownloadConnect(msg);
                    break;
                case 203: // MSG_DECODED_READY
                    handleDecoderReady(msg, currentTimeMillis);
                    break;
                case 204: // MSG_DECODED_NEW_BUFFER
                    handleDecoderBuff(msg);
                    break;
                case 206: // MSG_DECODE_END_OF_STREAM
                    handleDecoderEnd();
                    break;
                case 207: // MSG_WRITE_END
                    handleWriteEnd();
                    break;
                // The decoder is stopped before the error is reported, so no further audio is
                // decoded for the failed request.
                case 202: // MSG_DOWNLOAD_ERROR
                    TtsLogger.info(TAG, "MSG_DOWNLOAD_ERROR");
                    stopDecoder();
                    handleCloudFailedLogic(msg);
                    break;
                case 205: // MSG_DECODE_ERROR
                    // Decode errors are only logged; no callback is made.
                    TtsLogger.info(TAG, "MSG_DECODE_ERROR");
                    break;
                // 其他失败消息
                case 300:
                // Codes 300 to 302 report the error without stopping the decoder.
                case 301:
                case 302:
                    handleCloudFailedLogic(msg);
                    break;
                case 208: // MSG_ONLY_SYNTHESIS_END
                case 209:
                    handleOnlySynthesisEnd(msg.what);
                    break;
                case 210: // MSG_TOKEN_EXPIRED
                    handleTokenExpired();
                    break;
                default:
                    TtsLogger.error(TAG, "Incorrect msg type : " + msg.what);
                    break;
            }
            TtsLogger.debug(TAG, "handleMessage " + msg.what + " end, cost " + (System.currentTimeMillis() - currentTimeMillis));
        }
    }

}
