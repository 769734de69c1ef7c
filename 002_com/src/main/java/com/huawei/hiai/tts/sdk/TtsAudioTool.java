/*
 * Answers speech requests from a fixed set of recorded clips stored in the app assets instead of
 * synthesising speech. The constructor loads wavelist.txt into a map from lookup key to clip file
 * name. After that, resetAudioTool creates fresh parameters and a MediaPlayer. setSpeaker and
 * checkText fill those parameters from an Intent and report whether a clip exists for them.
 * playAudios then opens the matching clip under wavs/ and prepares it asynchronously. Start and
 * end are reported to the ITtsListener with the utterance ID and mirrored to an optional
 * IRecordCallBack through setSpeakEnd.
 */
package com.huawei.hiai.tts.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.pdk.interfaces.tts.ITtsListener;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.UUID;

/**
 * Plays pre-recorded audio clips for texts listed in the assets.
 */
public class TtsAudioTool {
    private static final String TAG = "TtsAudioTool";

    private static final String AUDIO_LIST_FILE_NAME = "wavelist.txt";

    private static final String FILE_FOLDER_NAME = "wavs/";

    private static final String EMPTY_STRING = "";

    private static final String AUDIO_NAME_PRE_FIX = "audio_";

    private static final String AUDIO_NAME_END_FIX = ".mp3";

    private static final String SPLIT_PATTERN = " ";

    /**
     * Extra stream type accepted by isValidStreamType in addition to the platform constants listed
     * below.
     */
    private static final int STREAM_TYPE_TTS = 3 + 6;

    /**
     * Whitelist that convertToInnerParmas checks a requested streamType against; a value not in it
     * leaves the previous stream type in place.
     */
    private static final int[] STREAM_TYPE_ARRAY =
            new int[]{
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.STREAM_SYSTEM,
                AudioManager.STREAM_RING,
                AudioManager.STREAM_MUSIC,
                AudioManager.STREAM_ALARM,
                AudioManager.STREAM_NOTIFICATION,
                AudioManager.STREAM_DTMF,
                STREAM_TYPE_TTS,
                AudioManager.STREAM_ACCESSIBILITY
            };

    private int mPlayDelay = 0;

    /**
     * Result of init: false when the context was null or wavelist.txt could not be opened or read;
     * exposed through isInit.
     */
    private boolean mInit = false;

    // PRE录音的所有list (tag, path)
    private HashMap<String, String> mMap = new HashMap<String, String>();

    /**
     * Receives onSpeechStart and onSpeechFinish; may be null, in which case the listeners skip
     * those calls.
     */
    private ITtsListener mIHwTtsCallback;

    /**
     * Null until setRecordCallBack is called, and every use checks for null first.
     */
    private IRecordCallBack mRecordCallBack = null;

    /**
     * Created by resetAudioTool; playAudios returns false while it is still null.
     */
    private MediaPlayer mPlayer = null;

    /**
     * Holds the current request's settings; null until resetAudioTool, so before then checkText
     * returns false, setSpeaker does nothing and getKeyOfPreRecord returns an empty key.
     */
    private AudioParams mAudioParams = null;

    private MediaPlayer.OnErrorListener mOnErrorListener =
            (MediaPlayer mp, int what, int extra) -> {
                HiAILog.w(TAG, "onError whatError = " + what);
                // Returning false leaves the error unhandled, so MediaPlayer calls the completion
                // listener, which sets speak-end and sends onSpeechFinish.
                return false;
            };

    /**
     * TtsAudioTool.
     *
     * @param context context
     * @param iHwTtsCallback iHwTtsCallback
     */
    public TtsAudioTool(Context context, ITtsListener iHwTtsCallback) {
        // init runs only here, so the clip list is read once per instance and resetAudioTool does
        // not reload it.
        mIHwTtsCallback = iHwTtsCallback;
        mInit = init(context);
    }

    /**
     * Copies the request text and any speed, volume, pitch, streamType and utteranceId extras into
     * mAudioParams; keys absent from the bundle keep their current values.
     */
    private void convertToInnerParmas(String utterance, Intent params) {
        HiAILog.i(TAG, "convertToInnerParmas");
        // When params is null only the text is updated, so the other values keep those from the
        // previous call.
        if (mAudioParams == null) {
            return;
        }

        mAudioParams.setText(utterance);

        if (params != null) {
            Bundle bundleParams = params.getExtras();
            if (bundleParams != null) {
                if (bundleParams.containsKey("speed")) {
                    mAudioParams.setSpeed(bundleParams.getInt("speed"));
                }

                if (bundleParams.containsKey("volume")) {
                    mAudioParams.setVolume(bundleParams.getInt("volume"));
                }

                if (bundleParams.containsKey("pitch")) {
                    mAudioParams.setPitch(bundleParams.getInt("pitch"));
                }

                if (bundleParams.containsKey("streamType")) {
                    int streamType = bundleParams.getInt("streamType");
                    if (isValidStreamType(streamType)) {
                        mAudioParams.setStreamType(streamType);
                    } else {
                        HiAILog.w(TAG, "stream type not valid");
                    }
                }

                // An extras bundle without utteranceId, or with an empty one, gets a fresh random
                // UUID, so each such request reports a distinct ID; with no extras at all the
                // previous ID is reused.
                if (bundleParams.containsKey("utteranceId")) {
                    String utteranceId = bundleParams.getString("utteranceId");
                    if (TextUtils.isEmpty(utteranceId)) {
                        HiAILog.i(TAG, "utteranceId empty, random it");
                        mAudioParams.setUtteranceId(UUID.randomUUID().toString());
                    } else {
                        mAudioParams.setUtteranceId(utteranceId);
                    }
                } else {
                    HiAILog.i(TAG, "no utteranceId, random it");
                    mAudioParams.setUtteranceId(UUID.randomUUID().toString());
                }
            }
        }
    }

    /**
     * Builds the lookup key by concatenating text, volume, speed, pitch and speaker with no
     * separator, so wavelist keys must be written in that form; with the defaults and text "hi"
     * the key is "hi11550". Returns empty when no parameters exist, which playAudios treats as
     * failure.
     */
    private String getKeyOfPreRecord() {
        if (mAudioParams == null) {
            return EMPTY_STRING;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(mAudioParams.getText())
                .append(mAudioParams.getVolume())
                .append(mAudioParams.getSpeed())
                .append(mAudioParams.getPitch())
                .append(mAudioParams.getSpeaker());
        return builder.toString();
    }

    /**
     * init.
     *
     * @param context context
     * @return init success or failed
     */
    private boolean init(Context context) {
        HiAILog.d(TAG, "init");
        if (context == null) {
            HiAILog.d(TAG, "context is null");
            return false;
        }

        if (mRecordCallBack != null) {
            mRecordCallBack.setSpeakEnd(true);
        }

        // Counts every non-empty line, including those with explicit file names, so a key-only
        // entry on the third non-empty line maps to audio_3.mp3.
        int index = 0;
        mMap.clear();
        AssetManager assetManager = context.getResources().getAssets();
        InputStreamReader inputReader = null;
        BufferedReader bufferReader = null;
        try {
            inputReader = new InputStreamReader(assetManager.open(AUDIO_LIST_FILE_NAME));
            bufferReader = new BufferedReader(inputReader);
            while (true) {
                String line = bufferReader.readLine();
                if (line == null) {
                    break;
                }

                if (TextUtils.isEmpty(line.trim())) {
                    continue;
                }

                // each line is "key file" or just "key", in which case the file name is numbered
                String[] arr = line.split(SPLIT_PATTERN);
                // Only the first two space-separated tokens are used; a repeated key overwrites
                // the earlier entry.
                if (arr.length > 1) {
                    mMap.put(arr[0], arr[1]);
                } else {
                    mMap.put(line, AUDIO_NAME_PRE_FIX + String.valueOf(index + 1) + AUDIO_NAME_END_FIX);
                }

                index++;
            }
            return true;
        } catch (FileNotFoundException e) {
            HiAILog.w(TAG, "wavelist file not found error, " + e.getMessage());
            return false;
        } catch (IOException e) {
            HiAILog.w(TAG, "reading wavelist error, " + e.getMessage());
            return false;
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (bufferReader != null) {
                    bufferReader.close();
                }
            } catch (IOException e) {
                HiAILog.w(TAG, EMPTY_STRING + e.getMessage());
            }
        }
    }

    /**
     * Linear search that stops and returns true as soon as streamType equals any entry.
     */
    private boolean isValidStreamType(int streamType) {
        HiAILog.i(TAG, "isValidStreamType");
        int matchCount = 0;
        for (int type : STREAM_TYPE_ARRAY) {
            if (streamType == type) {
                matchCount++;
                break;
            }
        }
        return matchCount > 0;
    }

    /**
     * Must run on each new MediaPlayer, because listeners belong to a player instance and
     * resetAudioTool replaces the player.
     */
    private void setListeners() {
        HiAILog.i(TAG, "setListeners");
        // Playback begins only here, once the prepareAsync issued by playAudios has finished;
        // speak-end is cleared before start and the listener gets the current utterance ID.
        mPlayer.setOnPreparedListener(
                (MediaPlayer player) -> {
                    HiAILog.i(TAG, "has prepared");
                    if (mRecordCallBack != null) {
                        mRecordCallBack.setSpeakEnd(false);
                    }
                    mPlayer.start();
                    try {
                        if (mIHwTtsCallback != null) {
                            mIHwTtsCallback.onSpeechStart(mAudioParams.getUtteranceId());
                        }
                    } catch (RemoteException e) {
                        HiAILog.w(TAG, "open wavfile onSpeechStart RemoteException");
                    }
                });

        // Speak-end is set before the listener call, so the record callback is updated even if the
        // remote call throws.
        mPlayer.setOnCompletionListener(
                (MediaPlayer mp) -> {
                    HiAILog.i(TAG, "has completed");
                    if (mRecordCallBack != null) {
                        mRecordCallBack.setSpeakEnd(true);
                    }

                    try {
                        if (mIHwTtsCallback != null) {
                            mIHwTtsCallback.onSpeechFinish(mAudioParams.getUtteranceId());
                        }
                    } catch (IllegalStateException e) {
                        HiAILog.w(TAG, "catch IllegalStateException");
                    } catch (RemoteException e) {
                        HiAILog.w(TAG, "open wavfile onSpeechFinish RemoteException");
                    }
                });

        mPlayer.setOnErrorListener(mOnErrorListener);
    }

    /**
     * CheckText.
     *
     * @param utterance utterance
     * @param params params
     * @return checkText result
     */
    boolean checkText(String utterance, Intent params) {
        HiAILog.i(TAG, "checkText");
        if (mAudioParams == null || TextUtils.isEmpty(utterance)) {
            HiAILog.w(TAG, "params null");
            return false;
        }

        convertToInnerParmas(utterance, params);
        String textKey = getKeyOfPreRecord();
        HiAILog.i(TAG, "textKey = " + textKey);
        return mMap.containsKey(textKey);
    }

    /**
     * doRelease.
     */
    public void doRelease() {
        // Frees the native player but leaves the field set; resetAudioTool must run before playing
        // again, since a released MediaPlayer can't be reused.
        HiAILog.i(TAG, "doRelease");
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * DoStop.
     */
    public void doStop() {
        // stop throws IllegalStateException when the player is not in a stoppable state, for
        // example before any clip was prepared; that is logged and ignored.
        HiAILog.i(TAG, "doStop");
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                HiAILog.e(TAG, "doStop IllegalStateException");
            }
        }
    }

    boolean isInit() {
        return mInit;
    }

    /**
     * playAudios.
     *
     * @param context context
     * @return result
     */
    public boolean playAudios(Context context) {
        // Uses the key from the parameters that the last checkText call set, so that call must
        // come first and should have returned true; a true result means preparation was queued,
        // not that sound has started.
        HiAILog.i(TAG, "playAudios");
        String textKey = getKeyOfPreRecord();
        if (mPlayer == null || context == null || TextUtils.isEmpty(textKey)) {
            HiAILog.i(TAG, "playAudios parameter null");
            return false;
        }

        // try-with-resources closes the asset descriptor once setDataSource has been handed its
        // file descriptor, offset and length.
        try (AssetFileDescriptor afd = context.getAssets().openFd(FILE_FOLDER_NAME + mMap.get(textKey))) {
            // reset returns the player to idle, so a new source can be set whether the previous
            // clip played, stopped or failed.
            mPlayer.reset();
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The stream type is applied before prepareAsync, as MediaPlayer requires.
            mPlayer.setAudioStreamType(mAudioParams.getStreamType());
            mPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            HiAILog.e(TAG, "open wavfile stream error, message = " + e.getMessage());
            // Speak-end is restored here because no clip was prepared, so the completion listener
            // that would normally set it will not fire.
            if (mRecordCallBack != null) {
                mRecordCallBack.setSpeakEnd(true);
            }
            return false;
        } catch (IllegalStateException e) {
            HiAILog.e(TAG, "playAudiosCommon IllegalStateException");
            if (mRecordCallBack != null) {
                mRecordCallBack.setSpeakEnd(true);
            }
            return false;
        }
    }

    /**
     * ResetAudioTool.
     */
    public void resetAudioTool() {
        // Discards earlier settings for defaults and creates a new player with its listeners; call
        // this before setSpeaker, checkText or playAudios.
        HiAILog.i(TAG, "resetAudioTool");
        mAudioParams = new AudioParams();
        mPlayer = new MediaPlayer();
        setListeners();
    }

    /**
     * setRecordCallBack.
     *
     * @param recordCallBack recordCallBack
     */
    public void setRecordCallBack(IRecordCallBack recordCallBack) {
        mRecordCallBack = recordCallBack;
    }

    /**
     * Reads only the speaker extra; the other extras are applied by checkText through
     * convertToInnerParmas.
     */
    void setSpeaker(Intent params) {
        if (params == null) {
            return;
        }

        Bundle bundleParams = params.getExtras();
        if (bundleParams != null && bundleParams.containsKey("speaker") && mAudioParams != null) {
            mAudioParams.setSpeaker(bundleParams.getInt("speaker"));
        }
    }

    /**
     * Settings for the current request; with these defaults the key suffix after the text is 11550
     * (volume 11, speed 5, pitch 5, speaker 0).
     */
    class AudioParams {
        private int mSpeaker = 0;
        private int mPitch = 5;
        private int mSpeed = 5;
        private int mVolume = 11;
        private int mStreamType = 3; // AudioManager.STREAM_MUSIC;
        private String mText = null;
        private String mUtteranceId = null;

        public int getPitch() {
            return mPitch;
        }

        public int getSpeaker() {
            return mSpeaker;
        }

        public int getSpeed() {
            return mSpeed;
        }

        public int getStreamType() {
            return mStreamType;
        }

        public String getText() {
            return mText;
        }

        public String getUtteranceId() {
            return mUtteranceId;
        }

        public int getVolume() {
            return mVolume;
        }

        public void setPitch(int pitch) {
            HiAILog.i(TAG, "setPitch " + pitch);
            mPitch = pitch;
        }

        public void setSpeaker(int speaker) {
            HiAILog.i(TAG, "setSpeaker " + speaker);
            mSpeaker = speaker;
        }

        public void setSpeed(int speed) {
            HiAILog.i(TAG, "setSpeed " + speed);
            mSpeed = speed;
        }

        public void setStreamType(int type) {
            HiAILog.i(TAG, "setStreamType " + type);
            mStreamType = type;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setUtteranceId(String utteranceId) {
            HiAILog.i(TAG, "setUtteranceId " + utteranceId);
            mUtteranceId = utteranceId;
        }

        public void setVolume(int volume) {
            HiAILog.i(TAG, "setVolume " + volume);
            mVolume = volume;
        }
    }

    /**
     * Receives false when a prepared clip starts, and true when it completes or fails to open.
     */
    public interface IRecordCallBack {
        void setSpeakEnd(boolean speakEnd);
    }
}
