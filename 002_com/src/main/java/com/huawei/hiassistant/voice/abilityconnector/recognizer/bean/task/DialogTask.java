/*
 * Holds one deferred dialog request: a dialog service, the text to send and the listener for its
 * result. The chained setters fill it in, and execute hands the text and listener to the service's
 * doDialog, doing nothing when no service was set. execute reports true in both cases, so the
 * caching manager removes the task either way.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.bean.task;

import com.huawei.hiai.dm.service.DmService;
import com.huawei.hiai.dm.service.DmServiceListener;

import java.util.Optional;

/**
 * 通过DmService发送对话文本的任务
 *
 */
public class DialogTask extends AbstractCachedTask {
    /**
     * 对话结果监听器
     */
    private DmServiceListener listener;
    /**
     * 对话服务
     */
    private DmService dmService;
    /**
     * 对话文本
     */
    private String dialogText;

    /**
     * setDialogText
     *
     * @param text text
     * @return DialogTask
     */
    public DialogTask setDialogText(String text) {
        dialogText = text;
        return this;
    }

    /**
     * 设置监听器
     *
     * @param dmServiceListener dmServiceListener
     * @return DialogTask
     */
    public DialogTask setListener(DmServiceListener dmServiceListener) {
        listener = dmServiceListener;
        return this;
    }

    /**
     * setDmService
     *
     * @param service service
     * @return DialogTask
     */
    public DialogTask setDmService(DmService service) {
        dmService = service;
        return this;
    }

    /**
     * Takes the service as a parameter so execute can call it only after the null check.
     */
    private void sendDialog(DmService service) {
        service.doDialog(dialogText, listener);
    }

    @Override
    public boolean execute() {
        // With a null dmService no dialog is sent, yet the method still returns true.
        Optional.ofNullable(dmService).ifPresent(
                service -> this.sendDialog(service));
        return true;
    }
}
