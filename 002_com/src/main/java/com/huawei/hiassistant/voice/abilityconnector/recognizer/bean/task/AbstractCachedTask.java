package com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.ability.RecognizeAbilityInterface;

/**
 * A recognize task kept until the recognize engine it needs has started (CachedTaskManager).
 */
public abstract class AbstractCachedTask {
    /**
     * The engine the task runs on.
     */
    protected RecognizeAbilityInterface recognizeAbilityInterface;

    /**
     * The session the task belongs to.
     */
    protected Session session;

    private String taskName;

    /**
     * Runs the task.
     *
     * @return whether it ran
     */
    public abstract boolean execute();

    public RecognizeAbilityInterface getRecognizeAbilityInterface() {
        return recognizeAbilityInterface;
    }

    /**
     * Sets the engine the task runs on.
     *
     * @param recognizeAbilityInterface the engine
     * @return this task
     */
    public AbstractCachedTask setRecognizeAbilityInterface(RecognizeAbilityInterface recognizeAbilityInterface) {
        this.recognizeAbilityInterface = recognizeAbilityInterface;
        return this;
    }

    /**
     * Sets the session the task belongs to.
     *
     * @param session the session
     * @return this task
     */
    public AbstractCachedTask setSession(Session session) {
        this.session = session;
        return this;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * Names the task, so it can be run by name.
     *
     * @param taskName the name
     * @return this task
     */
    public AbstractCachedTask setTaskName(String taskName) {
        this.taskName = taskName;
        return this;
    }
}
