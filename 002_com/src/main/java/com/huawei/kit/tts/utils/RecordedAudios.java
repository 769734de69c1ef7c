package com.huawei.kit.tts.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.huawei.kit.tts.constants.RecordInitParams;
import com.huawei.kit.tts.interfaces.IHwTTsCallback;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import nh.InitParams;
import nh.SpeakerParams;

import oh.AudioConfig;

import rh.ReportSender;
import util.TtsLogger;

public class RecordedAudios {
    /**
     * Replaced by each init call that has a non-null context; playAudio refuses to run while it is
     * null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Milliseconds from the playAudio call until the player starts; it is reset for each playback
     * and copied into the report.
     */
    private int playDelay = 0;

    /**
     * Maps text + speed + pitch + volume + speaker to an asset file name under "wavs/".
     */
    private HashMap<String, String> fileNames = new HashMap<String, String>();

    /**
     * One map reused across playbacks; each report overwrites the same keys.
     */
    private Map<String, Object> reportParams = new HashMap<String, Object>();

    private IHwTTsCallback ttsCallback;

    private IRecordCallBack callBack = null;

    /**
     * Read only by buildReportParams; while it is null, recorded playbacks report person 2.
     */
    private RecordInitParams recordParams = null;

    private InitParams initParams = null;

    private SpeakerParams speakerParams = null;

    /**
     * setSpeakEnd(true) is sent on load, failure and completion, and setSpeakEnd(false) once
     * playback begins. setHasSetReportData(false) is sent on completion.
     */
    public interface IRecordCallBack {
        void setSpeakEnd(boolean isSpeakEnd);

        void setHasSetReportData(boolean isSetReportData);
    }

    public RecordedAudios(IHwTTsCallback ttsCallback) {
        this.mediaPlayer = null;
        this.ttsCallback = ttsCallback;
    }

    /**
     * A null context returns false without changing state. initParams must be non-null because
     * getSpeaker is called on it.
     */
    public boolean init(Context context, InitParams initParams) {
        TtsLogger.debug("RecordedAudios", "doInit");
        if (context == null) {
            TtsLogger.debug("RecordedAudios", "context is null");
            return false;
        }
        this.initParams = initParams;
        TtsLogger.debug("RecordedAudios", "initParam speaker=" + initParams.getSpeaker());
        return loadWavList(context);
    }

    public void release() {
        TtsLogger.debug("RecordedAudios", "doRelease");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in states where stopping is not allowed; the
     * exception is logged and swallowed here.
     */
    public void stopPlayback() {
        TtsLogger.debug("RecordedAudios", "doStop");
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                TtsLogger.error("RecordedAudios", "doStop IllegalStateException");
            }
        }
    }

    public void setRecordCallBack(IRecordCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * True means preparation has started, not that sound is playing. The key is null until init
     * and checkPreRecord have run, or when the text is empty. startTime is taken first, so
     * playDelay also covers opening the file and preparing it.
     */
    public boolean playAudio(Context context, String text, String utteranceId) {
        long startTime = System.currentTimeMillis();
        String key = getPreRecordKey(text);
        if (mediaPlayer == null || context == null || TextUtils.isEmpty(key)) {
            TtsLogger.info("RecordedAudios", "playAudiosAS parameter null");
            return false;
        }
        return playAudiosCommon(context, startTime, text, key, utteranceId, true);
    }

    public boolean checkPreRecord(String text, SpeakerParams speakerParams) {
        // speakerParams is stored even when no entry matches, and playAudio later reuses it. If
        // speed, pitch, volume and speaker print as 50, 50, 100 and 1, the text "hi" gives the key
        // "hi50501001".
        TtsLogger.debug("RecordedAudios", "checkListAS, speaker=" + speakerParams.getSpeaker() + ", initSpeaker="
                + initParams.getSpeaker());
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        this.speakerParams = speakerParams;
        int recordSpeaker = this.speakerParams.getSpeaker();
        String key = text + this.speakerParams.getSpeed() + this.speakerParams.getPitch()
                + this.speakerParams.getVolume() + recordSpeaker;
        TtsLogger.debug("RecordedAudios", "checkListAS recordSpeaker = " + recordSpeaker);
        return fileNames.containsKey(key);
    }

    /**
     * Marks speaking as ended, clears the table and creates a new player before reading. A missing
     * or unreadable list returns false, and the table may then hold only the lines read so far.
     */
    private boolean loadWavList(Context context) {
        if (callBack != null) {
            callBack.setSpeakEnd(true);
        }
        fileNames.clear();
        this.mediaPlayer = new MediaPlayer();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            String line = null;
            int index = 0;

            inputReader = new InputStreamReader(context.getResources().getAssets().open("wavelist.txt"));
            bufReader = new BufferedReader(inputReader);

            // Each line is either "<key> <file>" or a bare key that maps to a numbered audio file
            while ((line = bufReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line.trim())) {
                    // Splits on single spaces; anything after the second field is ignored, so "hi
                    // a.mp3 x" maps hi to a.mp3.
                    String[] parts = line.split(" ");
                    if (parts.length > 1) {
                        fileNames.put(parts[0], parts[1]);
                    } else {
                        // The key is the raw line, not trimmed. index counts every non-blank line,
                        // including lines with a file name, so a bare key on the third non-blank
                        // line maps to "audio_3.mp3".
                        fileNames.put(line, "audio_" + String.valueOf(index + 1) + ".mp3");
                    }
                    index++;
                }
            }
        } catch (FileNotFoundException e) {
            TtsLogger.warn("RecordedAudios", "wavelist file not found error, " + e.getMessage());
            return false;
        } catch (IOException e) {
            TtsLogger.warn("RecordedAudios", "reading wavelist error, " + e.getMessage());
            return false;
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
                TtsLogger.warn("RecordedAudios", "" + e.getMessage());
            }
        }

        return true;
    }

    private boolean playAudiosCommon(Context context, long startTime, String text, String key, String utteranceId,
                                     boolean isRecordAudio) {
        // Cleared before anything can fail, so a failed attempt does not report the previous
        // playback's delay.
        playDelay = 0;
        try {
            String fileName = fileNames.get(key);
            AssetFileDescriptor descriptor = context.getAssets().openFd("wavs/" + fileName);
            // reset returns the player to its idle state so it accepts a new data source after an
            // earlier playback.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioConfig.getStreamType());
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                    descriptor.getLength());
            TtsLogger.info("RecordedAudios", "setAudioStreamType " + AudioConfig.getStreamType());
            mediaPlayer.setOnPreparedListener(mp -> onPrepared(startTime, utteranceId, mp));
            mediaPlayer.setOnCompletionListener(mp -> {
                onCompletion(utteranceId, context, text, startTime, isRecordAudio, mp);
            });
            // prepareAsync returns at once; playback begins later in onPrepared.
            mediaPlayer.prepareAsync();
            return true;
        } catch (IOException e) {
            TtsLogger.error("RecordedAudios", "open wavfile stream error, message = " + e.getMessage());
            if (callBack != null) {
                callBack.setSpeakEnd(true);
            }
            return false;
        } catch (IllegalStateException e) {
            TtsLogger.error("RecordedAudios", "playAudiosCommon IllegalStateException");
            if (callBack != null) {
                callBack.setSpeakEnd(true);
            }
            return false;
        } catch (NullPointerException e) {
            TtsLogger.error("RecordedAudios", "playAudiosCommon NullPointerException: " + e.getMessage());
            if (callBack != null) {
                callBack.setSpeakEnd(true);
            }
            return false;
        }
    }

    /**
     * Starts the mediaPlayer field rather than mp. A start at 1000 ms with preparation finishing
     * at 1250 ms gives a playDelay of 250.
     */
    private void onPrepared(long startTime, String utteranceId, MediaPlayer mp) {
        if (callBack != null) {
            callBack.setSpeakEnd(false);
        }
        mediaPlayer.start();
        playDelay = (int) (System.currentTimeMillis() - startTime);
        if (ttsCallback != null) {
            ttsCallback.onSpeechStart(utteranceId);
        }
    }

    /**
     * Always reports endCode 0. The report is sent even if onSpeechFinish threw
     * IllegalStateException.
     */
    private void onCompletion(String utteranceId, Context context, String text, long startTime, boolean
            isRecordAudio, MediaPlayer mp) {
        if (callBack != null) {
            callBack.setSpeakEnd(true);
            callBack.setHasSetReportData(false);
        }
        try {
            if (ttsCallback != null) {
                ttsCallback.onSpeechFinish(utteranceId);
            }
        } catch (IllegalStateException e) {
            TtsLogger.warn("RecordedAudios", "catch IllegalStateException");
        }
        Map<String, Object> reportParams = buildReportParams(utteranceId, text.length(),
                0, startTime, isRecordAudio);
        ReportSender.report(context, reportParams);
    }

    private Map<String, Object> buildReportParams(String utteranceId, int textLength, int
            endCode, long startTime, boolean isRecordAudio) {
        reportParams.put("uuid", utteranceId);
        reportParams.put("size", textLength);

        // person is 0 only when the relevant parameters have speaker 0, otherwise 2. playAudio
        // always passes isRecordAudio true, so recordParams decides.
        int person = 2;
        if (isRecordAudio) {
            if (recordParams != null && recordParams.getSpeaker() == 0) {
                person = 0;
            }
        } else {
            if (initParams != null && initParams.getSpeaker() == 0) {
                person = 0;
            }
        }
        reportParams.put("person", person);
        reportParams.put("endCode", endCode);

        int mode = 3;
        reportParams.put("mode", mode);

        String format = "mp3";
        reportParams.put("format", format);

        reportParams.put("beginTime", startTime);
        reportParams.put("synthesisTime", startTime);

        int synthesisDelay = 0;
        reportParams.put("synthesisDelay", synthesisDelay);

        reportParams.put("playDelay", playDelay);

        int downloadTime = 0;
        reportParams.put("downloadTime", downloadTime);

        int playTime = 0;
        reportParams.put("playTime", playTime);

        // Total time since playAudio began; a start at 1000 ms and completion at 4200 ms give
        // 3200.
        reportParams.put("missionTime", System.currentTimeMillis() - startTime);

        String errorMessage = "";
        reportParams.put("errorMessage", errorMessage);
        return reportParams;
    }

    /**
     * Builds the same concatenation as checkPreRecord, so playAudio finds the entry that
     * checkPreRecord matched as long as speakerParams has not changed since.
     */
    private String getPreRecordKey(String text) {
        TtsLogger.debug("RecordedAudios", "getKeyOfPreRecordAS, speaker="
                + (speakerParams != null ? speakerParams.getSpeaker() : null));
        if (initParams == null) {
            return null;
        }

        if (speakerParams == null || TextUtils.isEmpty(text)) {
            return null;
        }

        int recordSpeaker = speakerParams.getSpeaker();
        TtsLogger.debug("RecordedAudios", "getKeyOfPreRecordAS recordSpeaker = " + recordSpeaker);
        return text + speakerParams.getSpeed() + speakerParams.getPitch() + speakerParams.getVolume() + recordSpeaker;
    }
}
