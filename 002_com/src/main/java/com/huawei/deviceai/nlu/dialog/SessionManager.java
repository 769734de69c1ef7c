/*
 * Tracks the dialog session state taken from one voice response at a time. initAllStatus clears
 * the previous speak text and finished flag, reads the decision priority from the message's
 * contexts, then walks its directives to capture the text to speak and whether the dialog ended.
 * The state lives in a lazily created singleton and is read back through the getters until the
 * next initAllStatus or release.
 */
package com.huawei.deviceai.nlu.dialog;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.deviceai.util.CommonUtil;
import com.huawei.deviceai.util.CommonWrapperUtil;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * session manager
 *
 */
public class SessionManager {
    private static final String TAG = "SessionManager ";

    private static SessionManager sInstance;

    // session flag
    private Boolean mIsSessionFinished = null;

    // dialog continue
    private String mDecisionPriority;

    // tts speak
    private String mSpeakText;

    private static final String TEXT_FIELD = "text";

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Keeps the previous priority when the message or its contexts are missing or empty, because
     * resetAllStatus does not clear it.
     */
    private void initDecisionPriority(VoiceKitMessage voiceKitMessage) {
        if (voiceKitMessage == null || voiceKitMessage.getContexts() == null
            || voiceKitMessage.getContexts().size() == 0) {
            return;
        }
        mDecisionPriority = CommonUtil.parseNluResultDecisionPriority(voiceKitMessage.getContexts());
    }

    /**
     * The dialog stays open only when the priority is "needClarify" and the payload has
     * isContinuousListening true; e.g. "needClarify" with {"isContinuousListening": true} gives
     * false, while another priority, a missing payload or a false or absent flag gives true.
     */
    private boolean isFinished(HeaderPayload header) {
        if (!TextUtils.equals(mDecisionPriority, "needClarify")) {
            return true;
        }
        if (header == null || header.getPayload() == null) {
            LogUtils.w(TAG, "payload is null");
            return true;
        }
        JsonObject jsonObject = header.getPayload().getJsonObject();
        if (jsonObject == null) {
            LogUtils.w(TAG, "jsonObject is null");
            return true;
        }

        if (jsonObject.get("isContinuousListening") == null) {
            return true;
        }
        if (jsonObject.get("isContinuousListening").getAsBoolean()) {
            return false;
        }
        return true;
    }

    private void resetAllStatus() {
        LogUtils.i(TAG, "resetAllStatus");
        mSpeakText = null;
        mIsSessionFinished = false;
    }

    /**
     * Initialize session management
     *
     * @param voiceKitMessage response information
     */
    public void initAllStatus(VoiceKitMessage voiceKitMessage) {
        // Reset first so that a message without directives leaves the session not finished and
        // with no speak text, instead of keeping the last response's values.
        resetAllStatus();

        // 解析出需要更新的状态
        if (voiceKitMessage == null) {
            return;
        }
        if (voiceKitMessage.getDirectives() == null || voiceKitMessage.getDirectives().size() == 0) {
            return;
        }

        // Must run before the loop because isFinished reads the priority.
        initDecisionPriority(voiceKitMessage);
        for (HeaderPayload header : voiceKitMessage.getDirectives()) {
            if (header == null || header.getHeader() == null) {
                continue;
            }
            String name = header.getHeader().getName();
            String namespace = header.getHeader().getNamespace();
            // The loop overwrites, so with several Speak or DialogFinished directives the last one
            // wins.
            if ("Speak".equals(name)) {
                mSpeakText = CommonWrapperUtil.getPropertyFromJson(TEXT_FIELD, header.getPayload().getJsonObject());
            } else if ("DialogFinished".equals(name)) {
                mIsSessionFinished = isFinished(header);
            } else {
                LogUtils.i(TAG, "Name-" + name + " NameSpace-" + namespace);
            }
        }
    }

    public boolean isSessionFinished() {
        if (mIsSessionFinished == null) {
            return true;
        } else {
            return mIsSessionFinished;
        }
    }

    /**
     * Unlike resetAllStatus, this returns the finished flag to null and clears the priority too.
     */
    public void release() {
        LogUtils.i(TAG, "release");
        mSpeakText = null;
        mIsSessionFinished = null;
        mDecisionPriority = null;
    }

    public String getDecisionPriority() {
        return mDecisionPriority;
    }

    public String getSpeakText() {
        return mSpeakText;
    }
}
