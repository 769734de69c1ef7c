/*
 * Process-wide first-in-first-out queue of SpeakInfo items, plus a speech-started flag. Every
 * access goes through one static lock, so threads adding tasks and a thread polling them can run
 * concurrently.
 */
package com.huawei.hiai.tts.conn;

import com.huawei.hiai.tts.utils.TLog;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;

public class SpeakTask {
    private static final String TAG = "SpeakTask";
    private static final Object SPEAK_TASK_LOCK = new Object();
    private final Queue<SpeakInfo> speakTasks;
    private boolean isSpeechStarted;

    private SpeakTask() {
        speakTasks = new ArrayDeque<>();
        isSpeechStarted = false;
    }

    public static SpeakTask getInstance() {
        return SpeakTask.InstanceHolder.INSTANCE;
    }

    public void addSpeakTask(SpeakInfo speakInfo) {
        synchronized (SPEAK_TASK_LOCK) {
            if (speakInfo == null) {
                TLog.i(TAG, "addSpeakTask speakInfo is null");
                return;
            }
            // ArrayDeque rejects null, which is why a null task is dropped above instead of
            // queued.
            speakTasks.offer(speakInfo);
        }
    }

    /**
     * Removes and returns the oldest task, or empty once the queue is drained.
     */
    public Optional<SpeakInfo> getSpeakTask() {
        synchronized (SPEAK_TASK_LOCK) {
            if (speakTasks.isEmpty()) {
                TLog.i(TAG, "all speakTask finished");
                return Optional.empty();
            }
            return Optional.ofNullable(speakTasks.poll());
        }
    }

    /**
     * True when no task is waiting; a task already taken by getSpeakTask no longer counts.
     */
    public boolean isFinished() {
        synchronized (SPEAK_TASK_LOCK) {
            return speakTasks.isEmpty();
        }
    }

    public boolean isSpeechStarted() {
        synchronized (SPEAK_TASK_LOCK) {
            return isSpeechStarted;
        }
    }

    /**
     * Drops pending tasks only and leaves the speech-started flag as it is.
     */
    public void resetSpeakTasks() {
        synchronized (SPEAK_TASK_LOCK) {
            speakTasks.clear();
        }
    }

    public void setSpeechStarted(boolean speechStarted) {
        synchronized (SPEAK_TASK_LOCK) {
            isSpeechStarted = speechStarted;
        }
    }

    /**
     * The holder class creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        private static final SpeakTask INSTANCE = new SpeakTask();
    }
}
