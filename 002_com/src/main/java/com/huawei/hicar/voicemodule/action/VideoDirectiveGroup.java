/*
 * Handles video voice directives: cards of the video template are turned into a video list for
 * VideoServiceManager, and Messenger commands go either to a screenshot flow or to
 * VideoServiceManager.handleVideoDirective. Results reach the user as speech. Replies from the
 * video service come back through doTts here. That method first lets the inherited doTtsWithBundle
 * speak from the bundle, and only after that maps the error code to a stock phrase. clear() runs
 * the base cleanup and then unbinds the video services.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.base.video.VideoConstant;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.intent.common.payload.CardParams;
import com.huawei.draleria.voicemodule.intent.video.bean.DisplayHWCardData;
import com.huawei.draleria.voicemodule.intent.video.bean.Items;
import com.huawei.draleria.voicemodule.intent.video.bean.Messenger;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.List;

import videoservice.VideoServiceManager;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * video directive group
 *
 */
public class VideoDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "VideoDirectiveGroup ";

    /**
     * Only cards whose template type equals this value are handed on; a card of any other template
     * returns 0 and is ignored.
     */
    private static final String TEMPLATE_TYPE_VIDEO = "audioVideo-allScenarioVideo";

    /**
     * Delay in milliseconds, on the background handler, between recycling the voice mask and the
     * screenShot call.
     */
    private static final long SCREEN_SHOT_DELAY_TIME = 100L;

    /**
     * Callback target for handleVideoDirective. If doTtsWithBundle already spoke (broadcast off or
     * responseText present), nothing more happens. Otherwise the code picks the phrase: for
     * example, 4 speaks the low-version string, while 1 and any unknown code keep the generic
     * failure text set before the switch.
     */
    private void doTts(@VideoConstant.VideoErrorCode int errorCode, Bundle data, DirectiveTtsCallback ttsCallback) {
        if (doTtsWithBundle(errorCode, data, ttsCallback)) {
            return;
        }
        String ttsText = VoiceStringUtil.getString2(R.string.voice_common_fail);
        switch (errorCode) {
            case 2:
                ttsText = VoiceStringUtil.getString2(R.string.voice_app_not_support);
                break;
            case 3:
                ttsText = VoiceStringUtil.getString2(R.string.video_no_permission);
                break;
            case 4:
                ttsText = VoiceStringUtil.getString2(R.string.himovie_low_version);
                break;
            case 5:
                ttsText = VoiceStringUtil.getString2(R.string.current_not_on_video_app);
                break;
            case 6:
                ttsText = VoiceStringUtil.getRandomString(R.array.voice_no_handle);
                break;
            case 0:
                ttsText = VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
                break;
            case 1:
            default:
                break;
        }
        textToSpeak(ttsText, ttsCallback);
    }

    /**
     * Returns 1 in every branch. In PHONE_ALONE mode it only speaks a no-handle phrase. Otherwise
     * it recycles the voice mask on the main thread, then after SCREEN_SHOT_DELAY_TIME calls
     * screenShot on the background handler, where 0 counts as success.
     */
    private int handleScreenShotAction() {
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            sendTextToSpeak(VoiceStringUtil.getRandomString(R.array.voice_no_handle));
            return 1;
        }
        TaskExecutor.runOnMainThread(() -> {
            VoiceMaskManager.getInstance().recycleVoiceMask();
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> {
                int screenShotSuccess = ExternalFeatureProxy2.getInstance().screenShot();
                DraleRiaLog.debug(TAG, "isScreenShotSuccess: " + (screenShotSuccess == 0));
                // The mask is shown again and the result is spoken after the capture attempt.
                VoiceMaskManager.getInstance().setMaskVisible(true);
                sendTextToSpeak(VoiceStringUtil.getString2(
                        screenShotSuccess == 0 ? R.string.voice_all_right : R.string.voice_common_fail));
            }, SCREEN_SHOT_DELAY_TIME);
        });
        return 1;
    }

    @Override
    public void clear() {
        super.clear();
        VideoServiceManager.getInstance().unbindServices();
    }

    /**
     * Returns 2 with a spoken failure when the card, its params, the item list, the first item or
     * its video list is null or empty. Returns 0 for another template or once the list is handed
     * over. Only the first item of the card is read.
     */
    @Action(name = "DisplayHWCardData", nameSpace = "UserInteraction")
    public int displayHwCard(DisplayHWCardData displayHWCardData) {
        if (displayHWCardData == null || displayHWCardData.getCardParams() == null) {
            DraleRiaLog.warn(TAG, "null displayHWCardData");
            sendTextToSpeak(VoiceStringUtil.getString2(R.string.voice_common_fail));
            return 2;
        }
        if (!TEMPLATE_TYPE_VIDEO.equals(displayHWCardData.getTemplateType())) {
            return 0;
        }
        CardParams cardParams = displayHWCardData.getCardParams();
        if (cardParams == null || cardParams.getItems() == null || cardParams.getItems().isEmpty()) {
            DraleRiaLog.warn(TAG, "null callParams");
            sendTextToSpeak(VoiceStringUtil.getString2(R.string.voice_common_fail));
            return 2;
        }
        Items cardItem = cardParams.getItems().get(0);
        if (cardItem == null) {
            DraleRiaLog.warn(TAG, "null cardItem");
            sendTextToSpeak(VoiceStringUtil.getString2(R.string.voice_common_fail));
            return 2;
        }
        List<VideoInfo> videoList = cardItem.getVideoItemInfos();
        if (videoList == null || videoList.isEmpty()) {
            DraleRiaLog.warn(TAG, "null List");
            sendTextToSpeak(VoiceStringUtil.getString2(R.string.voice_common_fail));
            return 2;
        }
        VideoServiceManager.getInstance().onVideoListReceived(videoList);
        return 0;
    }

    /**
     * Returns 2 for a null payload, the screenshot result for the screenshot action, and 1
     * otherwise, including unknown actions, which are only logged. For the video action, the call
     * params go to the service as their toString() text, and the reply is spoken through doTts.
     */
    @Action(name = "Messenger", nameSpace = "Command")
    public int processMessenger(Messenger messenger) {
        if (messenger == null) {
            DraleRiaLog.warn(TAG, "payload is null");
            return 2;
        }
        DraleRiaLog.debug(TAG, "messenger action: " + messenger.getAction());
        if (TextUtils.equals(messenger.getAction(), "com.android.systemui.screenshot.VOICE_SCREEN_SHOT")) {
            return handleScreenShotAction();
        }

        if (TextUtils.equals(messenger.getAction(), "com.huawei.himovie.handleVoice")) {
            String packageName = messenger.getPackageName();
            VideoServiceManager.getInstance()
                    .handleVideoDirective(packageName, messenger.getCallParams().toString(), (errorCode, data, callback) -> doTts(errorCode, data, callback));
        }
        return 1;
    }
}
