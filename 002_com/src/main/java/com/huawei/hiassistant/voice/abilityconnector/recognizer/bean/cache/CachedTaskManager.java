/*
 * Keeps a queue of deferred recognition and dialog tasks and runs them later. The cache methods
 * each build one task, fill it and append it to the deque under a lock. The execute methods walk
 * the deque under the same lock in insertion order, run each task that matches, and remove it.
 * reset drops every queued task without running it. The lock is static, so all instances of this
 * manager serialize on one monitor, while the empty checks read the deque without it.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.cache;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiai.dm.service.DmService;
import com.huawei.hiai.dm.service.DmServiceListener;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task.AbstractCachedTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task.DialogTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task.PendingRecognizeTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task.RecognizeEventTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task.StreamRequestBodyTask;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 缓存的语音识别任务列表管理
 *
 */
public class CachedTaskManager {
    /**
     * 缓存的语音识别任务列表管理
     */
    private LinkedBlockingDeque<AbstractCachedTask> cachedTasks = new LinkedBlockingDeque<>();

    /**
     * Lock object
     */
    private static final Object lock = new Object();

    /**
     * 执行特定的任务
     *
     * @param abilityType 能力类型
     */
    public void executeCachedTasks(int abilityType) {
        // Lock-free early out; a task added right after this check waits for the next execute
        // call.
        if (cachedTasks.isEmpty()) {
            return;
        }
        KitLog.info("CachedTaskManager", "executeCachedTasks size: " + cachedTasks.size());
        synchronized (lock) {
            // The deque iterator is weakly consistent, and iterator.remove removes exactly the
            // task just returned by next, so removal during the walk is allowed.
            Iterator<AbstractCachedTask> iterator = cachedTasks.iterator();
            while (iterator.hasNext()) {
                AbstractCachedTask task = iterator.next();
                RecognizeAbilityInterface abilityInterface = task.getRecognizeAbilityInterface();
                // Tasks without an ability interface (cacheDialogTask never sets one) never match
                // and stay queued; e.g. queue [RecognizeEvent type 1, Dialog, Pending type 2] with
                // abilityType 1 runs only the first and leaves the other two.
                if (abilityInterface != null && abilityInterface.getAbilityType() == abilityType) {
                    // The boolean from execute is ignored; a matched task is removed whether or
                    // not it did anything.
                    task.execute();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Cache recognize event task
     *
     * @param abilityInterface Ability Interface
     * @param session Session
     */
    public void cacheRecognizeEventTask(RecognizeAbilityInterface abilityInterface,
        Session session) {
        RecognizeEventTask task = new RecognizeEventTask();
        task.setSession(session).setRecognizeAbilityInterface(abilityInterface);
        synchronized (lock) {
            cachedTasks.add(task);
        }
    }

    /**
     * reset task manager
     */
    public void reset() {
        synchronized (lock) {
            KitLog.info("CachedTaskManager", "reset");
            // Discards pending tasks without executing them, so their sessions and intents are
            // never sent.
            cachedTasks.clear();
        }
    }

    /**
     * 执行特定的能力类型任务
     *
     * @param abilityInterface 能力类型
     */
    public void executeCachedTasksWithSpecifiedAbility(RecognizeAbilityInterface abilityInterface) {
        // A null interface would leave nothing to bind the tasks to, so the queue is left
        // untouched.
        if (cachedTasks.isEmpty() || abilityInterface == null) {
            return;
        }
        KitLog.info("CachedTaskManager",
            "executeCachedTasksWithSpecifiedAbility size: " + cachedTasks.size() + "ablityType: "
                + abilityInterface.getAbilityType());
        synchronized (lock) {
            Iterator<AbstractCachedTask> iterator = cachedTasks.iterator();
            while (iterator.hasNext()) {
                AbstractCachedTask task = iterator.next();
                // Every queued task, of any kind, is rebound to the given interface before
                // running, so this call drains the whole queue rather than filtering by type.
                task.setRecognizeAbilityInterface(abilityInterface);
                task.execute();
                iterator.remove();
            }
        }
    }

    /**
     * 执行特定名称任务
     *
     * @param taskName 任务名称
     */
    public void executeCachedTasksByName(String taskName) {
        if (cachedTasks.isEmpty()) {
            KitLog.info("CachedTaskManager", "cachedTasks empty");
            return;
        }
        // An empty name is rejected so it cannot match tasks whose name was never set.
        if (TextUtils.isEmpty(taskName)) {
            KitLog.warn("CachedTaskManager", "taskName empty");
            return;
        }
        KitLog.info("CachedTaskManager", "taskName : " + taskName);
        synchronized (lock) {
            Iterator<AbstractCachedTask> iterator = cachedTasks.iterator();
            while (iterator.hasNext()) {
                AbstractCachedTask task = iterator.next();
                // Matching is exact and case-sensitive; every task with the same name runs and is
                // removed, not just the first.
                if (TextUtils.equals(task.getTaskName(), taskName)) {
                    task.execute();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 判断是否有缓存任务
     *
     * @return 判断是否有缓存任务结果
     */
    public boolean hasCachedTasks() {
        // Read without the lock, so the answer can already be stale when the caller acts on it.
        return !cachedTasks.isEmpty();
    }

    /**
     * 缓存识别任务
     *
     * @param recognizeAbilityInterface 相关参数
     * @param session 相关参数
     */
    public void cachePendingTask(RecognizeAbilityInterface recognizeAbilityInterface, Session session) {
        PendingRecognizeTask task = new PendingRecognizeTask();
        // Setters chain, so the session is set on the task before the ability interface.
        task.setSession(session).setRecognizeAbilityInterface(recognizeAbilityInterface);
        synchronized (lock) {
            cachedTasks.add(task);
        }
    }

    /**
     * 缓存发送StreamRequestBody事件
     *
     * @param abilityInterface ability接口
     * @param session          Session
     * @param intent           Intent
     */
    public void cacheStreamRequestBodyEvent(RecognizeAbilityInterface abilityInterface, Session session,
                                            Intent intent) {
        StreamRequestBodyTask task = new StreamRequestBodyTask();
        // The intent is stored as given and only handed to the ability interface when the task
        // executes.
        task.setIntent(intent).setSession(session).setRecognizeAbilityInterface(abilityInterface);
        synchronized (lock) {
            cachedTasks.add(task);
        }
    }

    /**
     * 缓存对话任务
     *
     * @param utterance 任务名称
     * @param dmService dmService
     * @param tag       对话文本
     * @param listener  listener
     */
    public void cacheDialogTask(String utterance, DmService dmService, String tag, DmServiceListener listener) {
        DialogTask task = new DialogTask();
        // The utterance argument becomes the task name used by executeCachedTasksByName, while tag
        // becomes the text actually sent to the dialog service.
        task.setDmService(dmService).setDialogText(tag).setListener(listener).setTaskName(utterance);
        synchronized (lock) {
            cachedTasks.add(task);
        }
    }
}
