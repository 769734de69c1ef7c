/*
 * Filters each recognized response before its directives run, deciding whether they may execute or
 * must be dropped. preCheckDirectives returns an empty list on every path. Dropping happens by
 * removing entries from the message's own directive list through clearDirectives. The checks run
 * in a fixed order: busy audio focus, the MelroTo match, EventParser.handleError, empty
 * directives, and then the intent allow rule.
 */
package com.huawei.hicar.voicemodule.intent;

import android.text.TextUtils;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.voice2.DirectiveUtils;
import app.voicelist.FloatWindowManager;
import voice.tts.VoiceTtsManager;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.module.DirectivesManagerInterface;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.intent.SessionManager;

import voice.dealstatus.VoiceDealStatusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;

public class PreCheckManager implements DirectivesManagerInterface {
    private static final String SPEAK = "Speak";
    private static final String START_NEW_FULL_DUPLEX_DIALOG = "StartNewFullDuplexDialog";
    private static final String TAG = "PreCheckManager ";

    @Override
    public List<HeaderPayload> preCheckDirectives(VoiceKitMessage message, List<HeaderPayload> payloads) {
        // Runs before the null check, so previous chips and the idle timeout are cleared even for
        // a null message.
        clearLastAction();
        if (message == null || payloads == null) {
            return new ArrayList<>(0);
        }
        // Must come before the checks below, because it hands the message to VoiceIntentManager
        // and SessionManager, whose intent and status answers the later branches read.
        initAction(message);
        if (AudioFocusManager.getInstance().isAudioBusy()) {
            return handleInRecordingOrCall(message);
        }
        if (isMelroToMatched()) {
            return handleDealMelroTo(message);
        }
        // Reached only when the response did not match, so the status is reset and detection is
        // marked before error handling.
        VoiceDealStatusManager.getInstance().resetMelroToStatus();
        VoiceDealStatusManager.getInstance().setMelroToDetected(true);
        int errorCode = message.getErrorCode();
        int type = message.getResultSourceType();
        DraleRiaLog.info(TAG, "dealWithVoiceResponse errorCode " + errorCode + " type:" + type);
        // A true result means EventParser has already voiced or handled the error, so the
        // directives are cleared without further checks.
        if (EventParser.getInstance().handleError(errorCode, type)) {
            return handleCustomizedErrorCode(message);
        }
        if (message.getDirectives() == null || message.getDirectives().size() == 0) {
            EventParser.getInstance().handleEmptyResponse(errorCode);
            return new ArrayList<>(0);
        } else if (!VoiceIntentManager.getInstance().isAlarmIntent() && (VoiceIntentManager.getInstance().isInAppIntent() || containsFullDuplexDialogAndSpeak(payloads))) {
            if (SessionManager.getInstance().isDomainChanged(message)) {
                return handleChangeDomain();
            }
            // Allowed directives stay in the message, with their media namespaces normalized in
            // place.
            DirectiveUtils.normalizeMediaNamespace(message.getDirectives());
            return new ArrayList<>(0);
        } else {
            return handleNotAllowIntent(message, VoiceIntentManager.getInstance().isAlarmIntent());
        }
    }

    private void initAction(VoiceKitMessage message) {
        VoiceIntentManager.getInstance().handleVoiceResponse(message);
        SessionManager.getInstance().initAllStatus(message);
        boolean isDialogFinished = SessionManager.getInstance().isDialogFinished();
        VoiceClientProxy.getInstance().setFinished(isDialogFinished);
        DraleRiaLog.info(TAG, "isDialogFinished? " + isDialogFinished);
        // A finished dialog recycles the multi-round dialog views right away.
        if (isDialogFinished) {
            FloatWindowManager.getInstance().recycleMultipleRoundsDialogs();
        }
    }

    /**
     * Once a deal has started, the stored pass result decides. Otherwise in-app intents never
     * match, and the rest are checked afresh.
     */
    private boolean isMelroToMatched() {
        if (VoiceDealStatusManager.getInstance().isVoiceDealStarted()) {
            return VoiceDealStatusManager.getInstance().isMelroToPassed();
        }
        if (VoiceIntentManager.getInstance().isInAppIntent()) {
            return false;
        }
        return VoiceDealStatusManager.getInstance().checkMelroTo();
    }

    /**
     * Header names are collected from all payloads; both names must be present, in any order.
     */
    private boolean containsFullDuplexDialogAndSpeak(List<HeaderPayload> payloads) {
        List<String> names = payloads.stream().map(it -> it.getHeader().getName()).collect(Collectors.toList());
        return names.contains(START_NEW_FULL_DUPLEX_DIALOG) && names.contains(SPEAK);
    }

    private List<HeaderPayload> handleChangeDomain() {
        DraleRiaLog.info(TAG, "change domain finish dialog");
        FloatWindowManager.getInstance().recycleMultipleRoundsDialogs();
        return new ArrayList<>(0);
    }

    private List<HeaderPayload> handleInRecordingOrCall(VoiceKitMessage message) {
        DraleRiaLog.info(TAG, "is in recording or call");
        clearDirectives(message);
        return new ArrayList<>(0);
    }

    private List<HeaderPayload> handleCustomizedErrorCode(VoiceKitMessage message) {
        DraleRiaLog.info(TAG, "handle customized error");
        clearDirectives(message);
        return new ArrayList<>(0);
    }

    private List<HeaderPayload> handleDealMelroTo(VoiceKitMessage message) {
        DraleRiaLog.info(TAG, "deal see as talk");
        clearDirectives(message);
        // Besides dropping the directives, marks the session finished.
        SessionManager.getInstance().setSessionFinished();
        return new ArrayList<>(0);
    }

    private List<HeaderPayload> handleNotAllowIntent(VoiceKitMessage message, boolean isAlarmIntent) {
        DraleRiaLog.warn(TAG, "not allow intent");
        clearDirectives(message);
        // Alarm intents get their own refusal text; other intents get the generic no-handle tip.
        String text = isAlarmIntent ? VoiceStringUtil.getString2(R.string.voice_no_alarm_action) : VoiceConstant.getNoHandleTip();
        VoiceTtsManager.getInstance().speakWithToneFlag(text, false);
        return new ArrayList<>(0);
    }

    /**
     * A directive whose header is null is kept as well; an empty list is only logged.
     */
    private void clearDirectives(VoiceKitMessage message) {
        DraleRiaLog.warn(TAG, "clear all directives");
        List<HeaderPayload> directives = message.getDirectives();
        if (CommonWrapperUtil.isListEmpty(directives)) {
            DraleRiaLog.warn(TAG, "directives is empty.");
        } else {
            // Keep only the full duplex dialog directive (and null entries)
            directives.removeIf(it -> it != null && it.getHeader() != null && !TextUtils.equals(it.getHeader().getName(), START_NEW_FULL_DUPLEX_DIALOG));
        }
    }

    private void clearLastAction() {
        FloatWindowManager.getInstance().cancelIdleTimeout();
        FloatWindowManager.getInstance().clearChipsSafely();
    }
}
