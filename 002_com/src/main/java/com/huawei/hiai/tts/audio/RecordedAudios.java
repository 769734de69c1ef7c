package com.huawei.hiai.tts.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.huawei.hiai.tts.utils.AppUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.util.Optional;

/**
 * Wraps one lazily created MediaPlayer. Every call does nothing while no player exists, and player
 * errors are logged instead of thrown.
 */
public class RecordedAudios {
    private static final String TAG = "RecordedAudios";
    private final Context mContext;
    private Optional<MediaPlayer> mOptPlayer = Optional.empty();
    private int mStreamType = AudioManager.STREAM_MUSIC;

    public RecordedAudios(Context context) {
        this.mContext = context;
    }

    /**
     * Routing needs MODIFY_PHONE_STATE; without it, playback stays on the default device. The
     * logged result is false when no player exists.
     */
    private void setPreferredDevice() {
        if (!AppUtil.checkSelfPermission(mContext, "android.permission.MODIFY_PHONE_STATE")) {
            TLog.e(TAG, mContext.getPackageName() + " call setPreferredDevice has no system permission, "
                    + "android.permission.MODIFY_PHONE_STATE");
            return;
        }
        AppUtil.getAudioDeviceInfo(mContext).ifPresent(deviceInfo -> {
            boolean result = mOptPlayer.map(
                    mediaPlayer -> mediaPlayer.setPreferredDevice(deviceInfo)).orElse(Boolean.FALSE);
            TLog.i(TAG, "setPreferredDevice result = " + result);
        });
    }

    /**
     * the mediaPlayer is playing or not.
     *
     * @return boolean value. true, if it is playing. false, otherwise.
     */
    public boolean isPlaying() {
        // Reports false both when no player exists and when the player is in a state that rejects
        // the query.
        return mOptPlayer.map(mediaPlayer -> {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException exp) {
                TLog.e(TAG, "mediaPlayer isPlaying IllegalStateException");
                return Boolean.FALSE;
            }
        }).orElse(Boolean.FALSE);
    }

    /**
     * play the audio.
     *
     * @param dataSource       String or AssetFileDescriptor containing the data to play.
     * @param streamType       the stream type of the media player.
     * @param latency          the audio device type; 18 routes playback to the preferred device.
     * @param recordedListener local audio callbacks.
     */
    public void play(Object dataSource, int streamType, int latency, RecordedAudiosCallback recordedListener) {
        // Creates the player on first use or after a successful release().
        if (!mOptPlayer.isPresent()) {
            init();
        }

        mOptPlayer.ifPresent(mediaPlayer -> {
            // Returns a reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();

            if (recordedListener != null) {
                mediaPlayer.setOnPreparedListener(recordedListener::onPrepared);
                mediaPlayer.setOnCompletionListener(recordedListener::onCompletion);
                mediaPlayer.setOnErrorListener(recordedListener::onError);
            }

            // Only 18 asks for preferred-device routing, as the parameter doc states.
            if (latency == 18) {
                setPreferredDevice();
            }

            // Attributes are applied only when the type differs from the last one applied. The
            // field starts as STREAM_MUSIC, so a first call with STREAM_MUSIC sets none.
            if (streamType != mStreamType) {
                mStreamType = streamType;
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(mStreamType).build());
            }
            TLog.i(TAG, "play audioDeviceType = " + latency + " streamType = " + streamType);

            try {
                if (dataSource instanceof String) {
                    mediaPlayer.setDataSource((String) dataSource);
                } else if (dataSource instanceof AssetFileDescriptor) {
                    AssetFileDescriptor assetFd = (AssetFileDescriptor) dataSource;
                    mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(),
                            assetFd.getLength());
                } else {
                    TLog.e(TAG, "play unSupport dataSource type");
                }

                // Returns before preparation finishes. Readiness arrives through onPrepared, and
                // playback begins only when start() is called.
                mediaPlayer.prepareAsync();
            } catch (IOException | IllegalArgumentException | IllegalStateException exp) {
                TLog.e(TAG, "setDataSource prepareAsync IOException | IllegalArgumentException | IllegalStateException");
                if (recordedListener != null) {
                    recordedListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });
    }

    /**
     * initialize the audio.
     */
    public void init() {
        mOptPlayer = Optional.of(new MediaPlayer());
        mStreamType = AudioManager.STREAM_MUSIC;
    }

    /**
     * release the audio.
     */
    public void release() {
        // The field is cleared only after release succeeds, so a failed release keeps the old
        // player.
        mOptPlayer.ifPresent(mediaPlayer -> {
            try {
                mediaPlayer.release();
                mOptPlayer = Optional.empty();
                TLog.i(TAG, "release RecordedAudios success");
            } catch (IllegalStateException exp) {
                TLog.e(TAG, "release IllegalStateException");
            }
        });
    }

    /**
     * start the audio for play.
     */
    public void start() {
        mOptPlayer.ifPresent(mediaPlayer -> {
            try {
                mediaPlayer.start();
                TLog.i(TAG, "start RecordedAudios success");
            } catch (IllegalStateException exp) {
                TLog.e(TAG, "start IllegalStateException");
            }
        });
    }

    /**
     * stop the audio for play.
     */
    public void stop() {
        mOptPlayer.ifPresent(mediaPlayer -> {
            try {
                mediaPlayer.stop();
                TLog.i(TAG, "stop RecordedAudios success");
            } catch (IllegalStateException exp) {
                TLog.e(TAG, "stop IllegalStateException");
            }
        });
    }

    /**
     * local audio callbacks.
     */
    public interface RecordedAudiosCallback {
        /**
         * onPrepared callback.
         *
         * @param mp {@link MediaPlayer} object.
         */
        void onPrepared(MediaPlayer mp);

        /**
         * onCompletion callback.
         *
         * @param mp {@link MediaPlayer} object.
         */
        void onCompletion(MediaPlayer mp);

        /**
         * onError callback.
         *
         * @param mp  {@link MediaPlayer} object.
         * @param wat the type of error that has occurred.
         * @param extra an extra code, specific to the error.
         * @return boolean value.
         */
        boolean onError(MediaPlayer mp, int wat, int extra);
    }
}
