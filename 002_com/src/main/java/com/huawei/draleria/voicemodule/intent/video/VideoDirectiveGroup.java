/*
 * Handles video voice directives. A card-display directive has its payload checked level by level
 * before its video list goes to the VideoManager singleton, and a messenger command is forwarded
 * there once permission is confirmed. Each handler returns 0 on success and 1 on failure, and
 * clear releases the shared VideoManager.
 */
package com.huawei.draleria.voicemodule.intent.video;

import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;
import com.huawei.draleria.voicemodule.intent.video.bean.CardParams;
import com.huawei.draleria.voicemodule.intent.video.bean.DisplayHWCardData;
import com.huawei.draleria.voicemodule.intent.video.bean.Items;
import com.huawei.draleria.voicemodule.intent.video.bean.Messenger;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;

import java.util.List;

import mf.SpeakControllerProvider;

import r2.LogUtils;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * The class is for the video speech intent.
 *
 */
public class VideoDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "VideoDirectiveGroup ";

    /**
     * create video play card
     *
     * @param displayHWCardData card data of the directive
     * @return 0 on success, 1 on failure
     */
    @Directive(name = "DisplayHWCardData", nameSpace = "UserInteraction")
    public int displayHwCard(DisplayHWCardData displayHWCardData) {
        // Each failed check in this method speaks the common failure string, logs a warning and
        // returns 1 without touching VideoManager.
        if (displayHWCardData == null || displayHWCardData.getCardParams() == null) {
            LogUtils.warn(TAG, "null displayHWCardData");
            SpeakControllerProvider.getInstance().textToSpeak(
                    VoiceStringUtil.getString(R.string.voice_common_fail));
            return 1;
        }
        CardParams callParams = displayHWCardData.getCardParams();
        // A card with no items list fails here, while an empty list passes this check and is
        // caught by the next one.
        if (callParams == null || callParams.getItems() == null) {
            LogUtils.warn(TAG, "null callParams");
            SpeakControllerProvider.getInstance().textToSpeak(
                    VoiceStringUtil.getString(R.string.voice_common_fail));
            return 1;
        }
        // Only the first item is used: for a list of three items, the second and third are
        // ignored, and an empty list yields null.
        Items cardItem = callParams.getItems().isEmpty() ? null : callParams.getItems().get(0);
        if (cardItem == null) {
            LogUtils.warn(TAG, "null cardItem");
            SpeakControllerProvider.getInstance().textToSpeak(
                    VoiceStringUtil.getString(R.string.voice_common_fail));
            return 1;
        }
        List<VideoInfo> videoInfos = cardItem.getVideoItemInfos();
        if (videoInfos == null || videoInfos.isEmpty()) {
            LogUtils.warn(TAG, "null List");
            SpeakControllerProvider.getInstance().textToSpeak(
                    VoiceStringUtil.getString(R.string.voice_common_fail));
            return 1;
        }
        // Reached only with a non-empty video list taken from the first item.
        VideoManager.getInstance().showVideoList(videoInfos);
        return 0;
    }

    /**
     * process messenger command.
     *
     * @param payload messenger payload
     * @return 0 on success, 1 on failure
     */
    @Directive(name = "Messenger", nameSpace = "Command")
    public int processMessenger(Messenger payload) {
        // Unlike the card handler, a null payload fails silently with no spoken message.
        if (payload == null) {
            LogUtils.warn(TAG, "payload is null");
            return 1;
        }
        // Without video permission the user hears the no-permission string and the messenger is
        // not handled.
        if (!VideoManager.getInstance().hasPermission()) {
            SpeakControllerProvider.getInstance().textToSpeak(
                    VoiceStringUtil.getString(R.string.video_no_permission));
            return 1;
        }
        VideoManager.getInstance().handleMessenger(payload);
        return 0;
    }

    @Override
    public void clear() {
        VideoManager.getInstance().release();
    }
}
