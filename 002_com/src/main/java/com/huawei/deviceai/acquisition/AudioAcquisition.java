/*
 * Owns at most one sound recorder at a time, guarded by a lock, and relays its events to a single
 * ASR listener set through setResultListener. initSoundRecorder builds a recorder and hooks a
 * callback into it; startSoundRecorder, pauseSoundRecorder and resumeSoundRecorder drive it;
 * stopSoundRecorder and release tear it down. Once recording succeeds, the callback reports a
 * record start and tells the recorder to begin receiving audio data, whose buffers are then
 * forwarded. Recorder errors are either handled here by dropping or rebuilding the recorder, or
 * forwarded to the listener as error code 3000.
 */
package com.huawei.deviceai.acquisition;

import android.content.Context;

import com.huawei.deviceai.asr.listener.IAsrListener;
import com.huawei.deviceai.soundrecorder.ISoundRecorder;
import com.huawei.deviceai.soundrecorder.ISoundRecorderListener;
import com.huawei.deviceai.soundrecorder.SoundRecorder;
import com.huawei.deviceai.util.LogUtils;

/**
 * AudioAcquisition
 */
public class AudioAcquisition {
    private static final String TAG = "AudioAcquisition";

    /**
     * ISoundRecorder
     */
    private ISoundRecorder mSoundRecorder;

    /**
     * Recorder lock
     */
    private static final Object mRecorderLock = new Object();

    /**
     * Outer listener
     */
    private IAsrListener mOuterListener;


    /**
     * Runs both unlocked and from stopSoundRecorder with the lock already held; Java monitors are
     * reentrant, so the nested block does not deadlock. Nulling the field turns later start, pause
     * and resume calls into no-ops until initSoundRecorder runs again.
     */
    private void releaseSoundRecorder() {
        synchronized (mRecorderLock) {
            if (mSoundRecorder == null) {
                return;
            }
            mSoundRecorder.release();
            mSoundRecorder = null;
        }
    }

    public void initSoundRecorder(Context context) {
        synchronized (mRecorderLock) {
            // A recorder left from an earlier init is released before the new one is built, so at
            // most one recorder exists at a time.
            if (mSoundRecorder != null) {
                LogUtils.w(TAG, "something error sound record is not null");
                mSoundRecorder.release();
                mSoundRecorder = null;
            }
            mSoundRecorder = new SoundRecorder(context);
            LogUtils.d(TAG, "[initSoundRecorder]mSoundRecorder");
            mSoundRecorder.init(new ISoundRecorderListener() {
                @Override
                public void onRecordEnd() {
                    LogUtils.i(TAG, "onRecordEnd");
                    if (mOuterListener != null) {
                        mOuterListener.onRecordEnd();
                    }
                }

                @Override
                public void onRecordSuccess() {
                    LogUtils.i(TAG, "[onRecordSuccess]");
                    if (mOuterListener != null) {
                        mOuterListener.onRecordStart();
                    }
                    // Null check because the recorder may have been released by another call
                    // before this callback arrives.
                    if (mSoundRecorder != null) {
                        mSoundRecorder.startReceiveAudioData(false);
                    }
                }

                @Override
                public void onRecordError(int error) {
                    LogUtils.w(TAG, "[onRecordError] error= " + error);
                    // Two recorder codes are handled here; any other code reaches the listener as
                    // 3000, and is only logged when no listener is set.
                    if (error == 2222) {
                        // recorder can no longer be used: drop it
                        releaseSoundRecorder();
                    } else if (error == 3333) {
                        // recorder has to be rebuilt and restarted
                        initSoundRecorder(context);
                        // Called after initSoundRecorder, the order startSoundRecorder requires,
                        // so the rebuilt recorder starts at once.
                        startSoundRecorder();
                    } else if (mOuterListener != null) {
                        mOuterListener.onError(3000);
                    } else {
                        LogUtils.e(TAG, "[onRecordError] unknown error");
                    }
                }

                @Override
                public void onBuffer(byte[] data, int length) {
                    // Only the array is forwarded; the length argument is not passed on.
                    if (mOuterListener != null) {
                        mOuterListener.onBuffer(data);
                    }
                }
            });
        }
    }

    /**
     * Pauses only an active recording; a missing or stopped recorder is left as it is.
     */
    public void pauseSoundRecorder() {
        synchronized (mRecorderLock) {
            if (mSoundRecorder == null) {
                return;
            }
            if (mSoundRecorder.isRecording()) {
                mSoundRecorder.pause();
            }
        }
    }

    public void resumeSoundRecorder() {
        synchronized (mRecorderLock) {
            LogUtils.i(TAG, "resumeSoundRecorder");
            if (mSoundRecorder == null) {
                LogUtils.w(TAG, "sound recorder is null");
                return;
            }
            // A recorder that still reports recording is resumed; otherwise it is started from
            // scratch.
            if (mSoundRecorder.isRecording()) {
                mSoundRecorder.resume();
            } else {
                mSoundRecorder.start();
            }
        }
    }

    // Before calling startSoundRecorder, init SoundRecorder first.
    public void startSoundRecorder() {
        synchronized (mRecorderLock) {
            if (mSoundRecorder == null) {
                return;
            }
            // The isRecording check keeps a second start from being issued on a recorder that is
            // already running.
            if (!mSoundRecorder.isRecording()) {
                mSoundRecorder.start();
            }
        }
    }

    public void stopSoundRecorder() {
        synchronized (mRecorderLock) {
            if (mSoundRecorder == null) {
                return;
            }
            // Stop comes before release, and the recorder is then dropped, so a new
            // initSoundRecorder is needed before the next start.
            mSoundRecorder.stop();
            releaseSoundRecorder();
        }
    }

    /**
     * AudioAcquisitionHolder
     */
    private static class AudioAcquisitionHolder {
        private static final AudioAcquisition INSTANCE = new AudioAcquisition();
    }

    /**
     * AudioAcquisition
     */
    private AudioAcquisition() {
    }

    public static AudioAcquisition getInstance() {
        return AudioAcquisitionHolder.INSTANCE;
    }

    /**
     * Release
     */
    public void release() {
        // Releases without calling stop first, unlike stopSoundRecorder.
        releaseSoundRecorder();
    }

    /**
     * Replaces any earlier listener. Null is allowed: every callback then skips forwarding, though
     * a successful recording still starts receiving audio.
     */
    public void setResultListener(IAsrListener listener) {
        mOuterListener = listener;
    }

}
