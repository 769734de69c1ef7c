/*
 * Plays a queue of items one at a time: strings go to the cloud manager's doSpeakInner, and
 * AudioItem entries stream through a MediaPlayer. create builds a fresh task either from plain
 * text, as a single entry, or from SSML parsed into text and audio entries. doSpeak polls one item
 * per call; finishing an audio item calls doSpeak again, and an empty queue reports onSpeechFinish
 * unless the task was stopped. A 3000 ms timer races MediaPlayer preparation, and both sides lock
 * on the task, so exactly one of them wins. The optional SpeakTaskCallback learns whether the task
 * is idle (true) or playing (false).
 */
package com.huawei.kit.tts.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.huawei.kit.tts.interfaces.IHwTTsCallback;
import com.huawei.kit.tts.sdk.TTSCloudManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import media.AudioItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import util.TtsLogger;

/**
 * Each task contains a queue. The queue members are text or audio.
 */
public class SpeakTask {
    private static final String TAG = "SpeakTask";

    /**
     * Time allowed for an audio source to reach onPrepared before the timeout reports an error.
     */
    private static final int THREE_THOUSAND_MS = 3000;

    /**
     * Holds String or AudioItem entries in speaking order; doSpeak logs any other type as
     * unsupported and skips it.
     */
    private final Queue<Object> queue;

    /**
     * Makes onSpeechStart fire only once per run, on the first prepared audio; reset, stop and
     * cancel clear it.
     */
    private boolean speechStarted = false;

    /**
     * Lets doSpeak tell a queue drained by stop or cancel from one that finished, so no
     * onSpeechFinish follows a stop.
     */
    private boolean stopped = false;

    /**
     * Set only once the player has started; the timeout checks it to tell whether preparation
     * already succeeded.
     */
    private boolean playing = false;

    /**
     * Set to -211 when SSML cannot be parsed or mixes audio with other tags; 0 otherwise.
     */
    private int errorCode = 0;

    private MediaPlayer mediaPlayer;

    private int audioStreamType;

    private IHwTTsCallback ttsCallback;

    private TTSCloudManager cloudManager;

    private SpeakTaskCallback callback = null;

    /**
     * Set to null only by the timeout itself, which tells handlePrepared that the timeout has
     * already reported an error.
     */
    private Timer timer = null;

    // Callback to update task speaking status.
    public interface SpeakTaskCallback {
        void setSpeakTaskEnd(boolean endStatus);
    }

    public SpeakTask(IHwTTsCallback ttsCallback, TTSCloudManager cloudManager) {
        queue = new LinkedList<>();
        this.ttsCallback = ttsCallback;
        this.cloudManager = cloudManager;
    }

    /**
     * Replaces any earlier timer with a one-shot task; if nothing is playing after 3000 ms it
     * clears the queue, signals task end, reports an error and nulls the timer.
     */
    private void setTimerSchedule(String speakId) {
        TtsLogger.debug(TAG, "setTimerSchedule");
        if (timer != null) {
            timer.cancel();
        }

        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Uses the same monitor as the synchronized handlePrepared, so a late
                    // onPrepared and the timeout cannot interleave.
                    synchronized (SpeakTask.this) {
                        if (playing) {
                            return;
                        }
                        TtsLogger.debug(TAG, "setTimerSchedule timeout");
                        if (mediaPlayer != null) {
                            // Detaching the listener keeps a preparation that finishes after the
                            // timeout from starting playback.
                            mediaPlayer.setOnPreparedListener(null);
                        }
                        reset();
                        notifyTaskEnd(true);
                        if (ttsCallback != null) {
                            ttsCallback.onError(speakId, "playAudio error timeout verifyFailed");
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }, THREE_THOUSAND_MS);// timer is cancelled after audio is loaded.
        } catch (IllegalStateException e) {
            TtsLogger.error(TAG, "setTimerSchedule IllegalStateExceptionn");
        }
    }

    /**
     * Runs when an audio item ends; releasing the player makes playAudio create a fresh one for
     * the next audio entry before doSpeak moves on.
     */
    private void handleCompletion(String speakId) {
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        notifyTaskEnd(true);
        doSpeak(speakId);
    }

    /**
     * Clearing the queue drops every remaining item, so one failed audio source ends the whole
     * task.
     */
    private void handleError(String speakId) {
        if (timer != null) {
            timer.cancel();
        }
        reset();
        notifyTaskEnd(true);
        if (ttsCallback != null) {
            ttsCallback.onError(speakId, "playAudio error verifyFailed");
        }
    }

    /**
     * handleCompletion and handleError cancel the timer but leave the field set, so only the
     * timeout's own nulling makes this return early.
     */
    private synchronized void handlePrepared(String speakId) {
        // A null timer means the timeout has already fired and reported the error.
        if (timer == null) {
            return;
        }
        timer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        playing = true;
        // false tells the callback the task is now actively playing rather than ended.
        notifyTaskEnd(false);
        if (!speechStarted) {
            speechStarted = true;
            if (ttsCallback != null) {
                ttsCallback.onSpeechStart(speakId);
            }
        }
    }

    /**
     * Builds a separate task and leaves this one unchanged; a parser or IO failure returns it with
     * code -211 and whatever was queued before the failure.
     */
    private SpeakTask parseSsml(String queueItem, IHwTTsCallback ttsCallback,
        TTSCloudManager cloudManager) {
        TtsLogger.info(TAG, "parseSSMLSpeakTask");
        SpeakTask speakTask = new SpeakTask(ttsCallback, cloudManager);

        try (InputStream stream =
            new ByteArrayInputStream(queueItem.getBytes(StandardCharsets.UTF_8))) {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(stream, "utf-8");
            parseXml(parser, speakTask, queueItem);
        } catch (XmlPullParserException | IOException e) {
            TtsLogger.warn(TAG, "parseSSMLSpeakTask Exception: " + e.getMessage());
            speakTask.setErrorCode(-211);
        }

        return speakTask;
    }

    /**
     * Example: "<speak>Hi<audio src=' a.mp3 '/>bye</speak>" queues "Hi", AudioItem("a.mp3"),
     * "bye"; "<speak>Hello</speak>" has no audio tag, so at the closing speak tag the queue is
     * replaced by the whole raw SSML string.
     */
    private void parseXml(XmlPullParser parser, SpeakTask speakTask, String queueItem)
        throws IOException, XmlPullParserException {
        // Set once an audio tag has been parsed.
        boolean audioFlag = false;
        // Set once a tag other than speak or audio has been parsed.
        boolean otherTagFlag = false;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    switch (name) {
                        case "speak":
                            break;
                        case "audio":
                            String src = parser.getAttributeValue(null, "src");
                            TtsLogger.info(TAG, "parseXmlToSpeakTask src: " + src);
                            // A src that is missing or only whitespace queues nothing but still
                            // sets audioFlag.
                            if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(src.trim())) {
                                speakTask.enqueue(new AudioItem(src.trim()));
                            }
                            audioFlag = true;
                            break;
                        default:
                            // Other tags except speak or audio tag.
                            otherTagFlag = true;
                            break;
                    }
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (!TextUtils.isEmpty(text)) {
                        speakTask.enqueue(text);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("speak".equals(parser.getName())) {
                        // Without an audio tag the whole SSML text is spoken as one item.
                        if (!audioFlag && !TextUtils.isEmpty(queueItem)) {
                            speakTask.reset();
                            speakTask.enqueue(queueItem);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Both flags stay set once raised, so this runs again after every later event,
            // clearing anything queued since; the task ends with an empty queue and code -211.
            if (audioFlag && otherTagFlag) {
                speakTask.reset();
                speakTask.setErrorCode(-211);
                TtsLogger.error(TAG, "The audio tag cannot coexist with other tags!");
            }
            eventType = parser.next();
        }
    }

    /**
     * prepareAsync returns at once; the outcome comes later through onPrepared, onCompletion or
     * onError, each of which hands off to the handle methods.
     */
    private void playAudio(final AudioItem queueItem, final String speakId) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // The stream type must be set before the data source, so it is applied right after the
        // reset.
        mediaPlayer.setAudioStreamType(audioStreamType);
        try {
            // The timer starts before setDataSource, so a source that never prepares still ends
            // the task after 3000 ms.
            setTimerSchedule(speakId);
            String url = queueItem.getSrc();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    TtsLogger.info(TAG, "onPrepared");
                    handlePrepared(speakId);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    TtsLogger.info(TAG, "onCompletion");
                    handleCompletion(speakId);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    TtsLogger.info(TAG, "onError what: " + what + ", extra: " + extra);
                    handleError(speakId);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and start the next item.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            TtsLogger.error(TAG, "playAudio IllegalArgumentException!");
            handleError(speakId);
        } catch (IllegalStateException e) {
            TtsLogger.error(TAG, "playAudio IllegalStateException!");
            handleError(speakId);
        } catch (IOException e) {
            TtsLogger.error(TAG, "playAudio IOException!");
            handleError(speakId);
        }
    }

    private void notifyTaskEnd(boolean endStatus) {
        if (callback != null) {
            callback.setSpeakTaskEnd(endStatus);
        }
    }

    /**
     * Add speak object to queue.
     *
     * @param object queue member
     */
    public void enqueue(Object object) {
        try {
            queue.offer(object);
        } catch (IllegalArgumentException e) {
            TtsLogger.error(TAG, "add IllegalArgumentException!");
        }
    }

    /**
     * Cancel speak task.
     */
    public void cancel() {
        // Unlike stop, this also releases the player and drops the reference, so the next audio
        // item creates a new one.
        stopped = true;
        queue.clear();
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            if (playing) {
                mediaPlayer.stop();
                playing = false;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        speechStarted = false;
    }

    /**
     * Speak task func.
     *
     * @param speakId speak task id
     */
    public void doSpeak(String speakId) {
        // Get speak object, may be audio or string.
        Object queueItem = queue.poll();
        if (queueItem != null) {
            // Speak queue item.
            stopped = false;
            // Text goes to the cloud manager; only audio items wire up completion to call doSpeak
            // again.
            if (queueItem instanceof String) {
                TtsLogger.info(TAG, "Speak text");
                cloudManager.doSpeakInner((String) queueItem, speakId);
            } else if (queueItem instanceof AudioItem) {
                TtsLogger.info(TAG, "Speak audio");
                playAudio((AudioItem) queueItem, speakId);
            } else {
                TtsLogger.warn(TAG, "unsupported");
            }
        } else {
            // Task queue is empty
            if (stopped) {
                TtsLogger.warn(TAG, "doSpeak speakTask is stoped!");
                return;
            }
            TtsLogger.warn(TAG, "doSpeak speakTask is empty!");
            if (ttsCallback != null) {
                ttsCallback.onSpeechFinish(speakId);
            }
            reset();
        }
    }

    /**
     * Stop speak task.
     */
    public void stop() {
        // Keeps the player allocated and only detaches the prepared listener, so a pending
        // preparation cannot start playback.
        stopped = true;
        queue.clear();
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
        }
        if (mediaPlayer != null && playing) {
            mediaPlayer.stop();
            playing = false;
        }
        speechStarted = false;
    }

    /**
     * Create speak task.
     *
     * @param srcText     An ordinary string or SSML.
     * @param textType    PlainText or SSML.
     * @param ttsCallback Callback of tts.
     * @param cloudManager TTSCloudManager
     * @return SpeakTask
     */
    public SpeakTask create(String srcText, String textType, IHwTTsCallback ttsCallback,
        TTSCloudManager cloudManager) {
        // The textType match is exact and case-sensitive; any value other than "ssml", including
        // null, is treated as plain text.
        TtsLogger.info(TAG, "parseSpeakTask textType = " + textType);
        if ("ssml".equals(textType)) {
            return parseSsml(srcText, ttsCallback, cloudManager);
        } else {
            SpeakTask speakTask = new SpeakTask(ttsCallback, cloudManager);
            speakTask.enqueue(srcText);
            return speakTask;
        }
    }

    /**
     * Reset speak task param
     */
    public void reset() {
        // Leaves stopped, errorCode, the timer and the player as they are.
        queue.clear();
        playing = false;
        speechStarted = false;
    }

    /**
     * Set audio stream type
     *
     * @param audioStreamType audio stream type
     */
    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * True both after the last item was polled and after reset, stop or cancel cleared the queue.
     */
    public boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    /**
     * Reports whether onSpeechStart has fired for the current run, not whether audio is playing
     * right now.
     */
    public boolean isSpeaking() {
        return speechStarted;
    }

    /**
     * Only one callback is kept; setting another replaces it, and null turns the notifications
     * off.
     */
    public void setCallback(SpeakTaskCallback callback) {
        this.callback = callback;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSpeaking(boolean speaking) {
        speechStarted = speaking;
    }
}
