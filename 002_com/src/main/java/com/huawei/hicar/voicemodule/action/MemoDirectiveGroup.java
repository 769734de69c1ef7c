/*
 * Handles VoiceMemo directives by packing the payload's place type, address or match value into a
 * Card and passing it with the intent name to MemoManager.handleAction. MemoManager answers
 * through a callback carrying an error type, a bundle and a TTS callback, and doTts turns that
 * into speech. WriteValue calls MemoManager on the calling thread. The other four actions queue
 * the call on TaskExecutor through sendDirective and return at once.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hicar.base.memo.MemoConstant$MemoErrorType;
import com.huawei.hicar.base.memo.MemoConstant$MemoIntentType;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.R$string;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceMemoPayload;
import com.huawei.hicar.voicemodule.intent.navigation.MemoManager;

import app.card.Card;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class MemoDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "MemoDirectiveGroup ";

    /**
     * Unlike the other actions, this one calls MemoManager directly instead of going through the
     * executor. It returns 0 once the card has been handed over.
     */
    @Action(
            name = "WriteValue",
            nameSpace = "VoiceMemo")
    public int setMemoAddress(VoiceMemoPayload memoPayload) {
        if (memoPayload == null) {
            DraleRiaLog.w(TAG, "WriteValue payload is null");
            return 2;
        }
        DraleRiaLog.i(TAG, "WriteValue");
        Card card = new Card.CardBuilder().setSubtitle(memoPayload.getPlaceType())
                .setTitle(memoPayload.getDetailAddress()).build();
        MemoManager.getInstance().handleAction(card, "WriteValue",
                (errType, bundle, ttsCallback) -> doTts(errType, bundle, ttsCallback));
        return 0;
    }

    /**
     * Only the place type is carried for deletion. The result is 1, whereas WriteValue, CheckValue
     * and CheckStatus return 0.
     */
    @Action(
            name = "DeleteValue",
            nameSpace = "VoiceMemo")
    public int deleteMemoAddress(VoiceMemoPayload memoPayload) {
        if (memoPayload == null) {
            DraleRiaLog.w(TAG, "DeleteValue payload is null");
            return 2;
        }
        DraleRiaLog.i(TAG, "DeleteValue");
        sendDirective(new Card.CardBuilder().setSubtitle(memoPayload.getPlaceType()).build(),
                "DeleteValue");
        return 1;
    }

    /**
     * The match value travels in the card description, beside the place type subtitle.
     */
    @Action(
            name = "CheckValue",
            nameSpace = "VoiceMemo")
    public int checkMemoAddress(VoiceMemoPayload memoPayload) {
        if (memoPayload == null) {
            DraleRiaLog.w(TAG, "CheckValue payload is null");
            return 2;
        }
        DraleRiaLog.i(TAG, "CheckValue");
        sendDirective(new Card.CardBuilder().setSubtitle(memoPayload.getPlaceType())
                .setDescription(memoPayload.getMatchValue()).build(), "CheckValue");
        return 0;
    }

    /**
     * Carries the same subtitle and title fields as WriteValue but runs through the executor.
     */
    @Action(
            name = "CheckStatus",
            nameSpace = "VoiceMemo")
    public int checkStatus(VoiceMemoPayload memoPayload) {
        if (memoPayload == null) {
            DraleRiaLog.w(TAG, "CheckStatus payload is null");
            return 2;
        }
        DraleRiaLog.i(TAG, "CheckStatus");
        sendDirective(new Card.CardBuilder().setSubtitle(memoPayload.getPlaceType())
                .setTitle(memoPayload.getDetailAddress()).build(), "CheckStatus");
        return 0;
    }

    /**
     * Like DeleteValue, it sends only the place type and returns 1.
     */
    @Action(
            name = "DisplayValueCard",
            nameSpace = "VoiceMemo")
    public int displayValueCard(VoiceMemoPayload memoPayload) {
        if (memoPayload == null) {
            DraleRiaLog.w(TAG, "DisplayValueCard payload is null");
            return 2;
        }
        DraleRiaLog.i(TAG, "DisplayValueCard");
        sendDirective(new Card.CardBuilder().setSubtitle(memoPayload.getPlaceType()).build(),
                "DisplayValueCard");
        return 1;
    }

    /**
     * First lets doTtsWithBundle speak from the bundle, and stops there if it reports true.
     * Otherwise error type 0 speaks a random phrase from the all-right array and 1 speaks the
     * sign-contract string. Any other type still calls textToSpeak, with an empty string and the
     * same callback.
     */
    private void doTts(@MemoConstant$MemoErrorType int errType, Bundle bundle,
                       DirectiveTtsCallback directiveTtsCallback) {
        if (doTtsWithBundle(errType, bundle, directiveTtsCallback)) {
            return;
        }
        String content = "";
        switch (errType) {
            case 0 :
                content = VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
                break;
            case 1 :
                content = VoiceStringUtil.getString2(R$string.voice_sign_contract);
                break;
            default :
                break;
        }
        textToSpeak(content, directiveTtsCallback);
    }

    /**
     * Runs handleAction on a TaskExecutor task, so the calling action returns before the memo work
     * and its speech finish.
     */
    private void sendDirective(Card card, @MemoConstant$MemoIntentType String intentType) {
        TaskExecutor.getInstance().execute(() -> MemoManager.getInstance().handleAction(card, intentType,
                (errType, bundle, callback) -> doTts(errType, bundle, callback)));
    }
}
