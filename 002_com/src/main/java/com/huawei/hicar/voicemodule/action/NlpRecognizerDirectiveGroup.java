/*
 * Handles the NLPRecognizer command according to the payload's intent name. Photo intents go to
 * PhotoIntentFilter with a callback that speaks the outcome, media intents become a VoiceResult2
 * sent as a media directive, and anything else is refused with 0. For media, the result takes the
 * appName slot, the slots as extras and, for listed intents, the session tag as play url. A new
 * request id is stored, used to arm a timeout and stamped on the result before sending. Replies
 * reach the inherited doTts, and clear() removes the timeout.
 */
package com.huawei.hicar.voicemodule.action;

import android.text.TextUtils;

import com.huawei.draleria.base.entity.NlpRecognizePayload;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.intent.SessionManager;

import app.util3.DraleRiaLog;

import app.voice2.VoiceCommonUtil;

import java.util.Arrays;
import java.util.UUID;

import voice.VoiceResult2;

import org.jetbrains.annotations.NotNull;

import photo.intent.PhotoIntentFilter;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class NlpRecognizerDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "NlpRecognizerDirectiveGroup ";

    /**
     * Shared by every media directive sent here; replies go to the doTts inherited from
     * VoiceActionGroup.
     */
    private final MediaDirectiveListener mMediaDirectiveListener = this::doTts;

    @com.huawei.hiassistant.platform.base.action.Action(name = "NLPRecognizer", nameSpace = "Command")
    public int nlpRecognizer(NlpRecognizePayload voicePayload) {
        // A null payload returns 2 before any logging or intent checks.
        if (voicePayload == null) {
            return 2;
        }
        String intentName = voicePayload.getIntentName();
        DraleRiaLog.d(TAG, "Command.NLPRecognizer: intentName = " + intentName);
        // These are exact string matches, checked before the media lists, so these two names never
        // reach the media path.
        if (TextUtils.equals(intentName, "TAKE_SELFIE") || TextUtils.equals(intentName, "TAKE_PHOTO")) {
            PhotoIntentFilter.handleIntent(intentName, voicePayload, this.mTakePhotoCallback);
            return 1;
        } else if (!isMediaIntent(intentName)) {
            DraleRiaLog.w(TAG, "not music intent: " + intentName);
            return 0;
        } else {
            VoiceResult2 resultBean = createMediaBean(voicePayload);
            addHwDeeplink(resultBean, intentName);
            // The id is assigned straight to the field, then reused for startTimeout and the
            // result bean, so all three carry the same id.
            this.mRequestId = UUID.randomUUID().toString();
            DraleRiaLog.d(TAG, "requestId: " + this.mRequestId);
            startTimeout(this.mRequestId);
            resultBean.setRequestId(this.mRequestId);
            ExternalFeatureProxy2.getInstance().sendMediaDirective(resultBean, this.mMediaDirectiveListener);
            return 1;
        }
    }

    @Override // com.huawei.hicar.voicemodule.action.VoiceActionGroup
    public void clear() {
        // Unlike the music group, the request id is left as it is here; only the timeout is
        // removed.
        super.clear();
        DraleRiaLog.d(TAG, "clear");
        removeTimeOut();
    }

    private VoiceResult2 createMediaBean(@NotNull NlpRecognizePayload voicePayload) {
        VoiceResult2 resultBean = new VoiceResult2();
        String appName = VoiceCommonUtil.getNormalValueByKey(voicePayload.getSlots(), "appName");
        DraleRiaLog.d(TAG, "play with : " + appName);
        resultBean.setAppName(appName);
        resultBean.setIntentName(voicePayload.getIntentName());
        // Extras are set only when buildSlotsBundle yields a value; otherwise the result keeps the
        // extras it was created with.
        VoiceCommonUtil.buildSlotsBundle(voicePayload.getSlots()).ifPresent(resultBean::setExtras);
        return resultBean;
    }

    /**
     * The play url is the session tag that MusicDirectiveGroup stores when a card url was not
     * handed to a recognition turn. Intents outside voice_nlp_intents get no play url.
     */
    private void addHwDeeplink(VoiceResult2 resultBean, String intentName) {
        if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.voice_nlp_intents)).contains(intentName)) {
            resultBean.setPlayUrl(SessionManager.getInstance().getSessionTag());
        }
    }

    /**
     * Returns true when the name appears in any of three string-array resources; the arrays are
     * read again on each call.
     */
    private boolean isMediaIntent(String intentName) {
        return Arrays.asList(VoiceStringUtil.getStringArray2(R.array.media_search_intents)).contains(intentName) || Arrays.asList(VoiceStringUtil.getStringArray2(R.array.play_specific_intents)).contains(intentName) || Arrays.asList(VoiceStringUtil.getStringArray2(R.array.open_media_ui_intents)).contains(intentName);
    }

    /**
     * Each outcome speaks a fixed string with a null callback, and alreadyAtState reuses the
     * failure string.
     */
    private final ResponseCallback mTakePhotoCallback = new ResponseCallback() {
        @Override // com.huawei.hicar.base.responsecallbck.ResponseCallback
        public void operateSuccess() {
            DraleRiaLog.d(NlpRecognizerDirectiveGroup.TAG, "operateSuccess");
            NlpRecognizerDirectiveGroup.this.textToSpeak(VoiceStringUtil.getString2(R.string.voice_photo_success), null);
        }

        @Override // com.huawei.hicar.base.responsecallbck.ResponseCallback
        public void operateFail() {
            DraleRiaLog.d(NlpRecognizerDirectiveGroup.TAG, "operateFail");
            NlpRecognizerDirectiveGroup.this.textToSpeak(VoiceStringUtil.getString2(R.string.voice_photo_fail), null);
        }

        @Override // com.huawei.hicar.base.responsecallbck.ResponseCallback
        public void notSupport() {
            DraleRiaLog.d(NlpRecognizerDirectiveGroup.TAG, "not support");
            NlpRecognizerDirectiveGroup.this.textToSpeak(VoiceStringUtil.getString2(R.string.voice_photo_no_device), null);
        }

        @Override // com.huawei.hicar.base.responsecallbck.ResponseCallback
        public void alreadyAtState() {
            DraleRiaLog.d(NlpRecognizerDirectiveGroup.TAG, "alreadyAtState");
            NlpRecognizerDirectiveGroup.this.textToSpeak(VoiceStringUtil.getString2(R.string.voice_photo_fail), null);
        }
    };
}
