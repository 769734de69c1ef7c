/*
 * Voice executor for template-based media apps. Search and specific-list requests go to
 * MediaSearchManager with a callback that turns the result into a responseText bundle for the
 * stored directive listener. A specific-list request first adds a specificSearchType extra derived
 * from the intent name. The support check matches the intent name against configured string
 * arrays, and play modes map ListLoop to 0, SingleLoop to 1, Shuffle to 2 and anything else to 3.
 */
package com.huawei.draleria.externalapps.media.voice;

import android.os.Bundle;
import android.text.TextUtils;

import app.mediasearch.MediaSearchManager;
import app.mediasearch.SearchCallbackWrapper;
import app.music.MediaUtils;
import app.music.MusicApplicationHelper;
import app.report2.MediaReportHelper;
import app.util3.DraleRiaLog;
import voice.VoiceResult2;

import com.huawei.draleria.base.voice.media.MediaDirectiveListener;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.externalapps.media.voicesearch.IVoiceCommand;

import java.util.Arrays;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 第三方语音执行器
 */
public class MediaTemplateExecutor extends BaseMediaExecutor {
    private static final String TAG = "MediaTemplateExecutor ";

    /**
     * The callback captures the requested package and the voice result so the reply can carry its
     * request id; report code 8 marks a search operation.
     */
    private void handleVoiceSearch(String featurePackage, VoiceResult2 voiceResult2) {
        DraleRiaLog.info(TAG, "handleVoiceSearch: " + featurePackage);
        SearchCallbackWrapper searchCallback = new SearchCallbackWrapper(
                (rst, featurePkg, action, command) -> onPlayFromSearchCallback(featurePackage, voiceResult2,
                        rst, featurePkg,  action, command));
        MediaSearchManager.getInstance().handleSearchRequest(voiceResult2.getRequestId(),
                voiceResult2.getExtras(), featurePackage, searchCallback);
        MediaReportHelper.mediaOperationStart(8);
    }

    private void onPlayFromSearchCallback(String featurePackage, VoiceResult2 voiceResult2,
            int rst, String featurePkg, String action, IVoiceCommand command) {
        DraleRiaLog.info(TAG, "onPlayFromSearchCallback, resultCode: " + rst
                + " packageName: " + featurePackage);
        // Without a stored listener the search result is dropped after logging.
        if (mDirectiveListener == null) {
            DraleRiaLog.warn(TAG, "handleVoiceSearch listener is null");
            return;
        }
        Bundle resultBundle = new Bundle();
        resultBundle.putString("responseText", MusicApplicationHelper
                .getMusicResultTts(rst, featurePkg, action, voiceResult2));
        // A runnable that calls onTTSComplete is passed only when the search returned a command.
        mDirectiveListener.onResult(rst, resultBundle, command == null ? null : () -> {
            command.onTTSComplete();
        }, voiceResult2.getRequestId());

    }

    private VoiceResult2 withSpecificSearchType(VoiceResult2 mediaBean) {
        // An existing extras bundle is reused, so the caller's voice result is changed in place
        // and the same object is returned.
        Bundle extras = mediaBean.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String searchKey = MusicApplicationHelper.getSearchKey(mediaBean.getIntentName());
        extras.putString("specificSearchType", searchKey);
        mediaBean.setExtras(extras);
        DraleRiaLog.info(TAG, "playSpecificList: " + searchKey);
        return mediaBean;
    }

    @Override
    int getPlayModeByAction(String action) {
        // A null or unknown action gives 3.
        if ("ListLoop".equals(action)) {
            return 0;
        } else if ("SingleLoop".equals(action)) {
            return 1;
        } else if ("Shuffle".equals(action)) {
            return 2;
        }
        return 3;
    }

    @Override
    public boolean isSupportVoiceCommands(VoiceResult2 mediaBean) {
        if (mediaBean == null || TextUtils.isEmpty(mediaBean.getIntentName())) {
            DraleRiaLog.warn(TAG, "null params");
            return false;
        }

        String intentName = mediaBean.getIntentName();
        String keyword = mediaBean.getPackageName();
        // The arrays are checked in order and the first one containing the intent decides the
        // answer; for example, an intent in media_search_intents depends only on
        // isVoiceSearchSupported for the result's package.
        if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.open_media_ui_intents))
                .contains(intentName)) {
            return true;
        } else if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.media_search_intents))
                .contains(intentName)) {
            return MediaUtils.isVoiceSearchSupported(mediaBean.getPackageName());
        } else if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.play_specific_intents))
                .contains(intentName)) {
            return MediaUtils.isSupportSearchTypeSong(keyword);
        } else if (Arrays.asList(VoiceStringUtil.getStringArray2(R.array.collect_play_mode_intents))
                .contains(intentName)) {
            return MediaUtils.isVoiceCollectSupported(keyword);
        }
        // An intent found in none of the earlier arrays is supported only if it is a play-control
        // intent.
        return Arrays.asList(VoiceStringUtil.getStringArray2(R.array.media_play_control_intents))
                .contains(intentName);
    }

    @Override
    public void searchMedia(String packageName, VoiceResult2 mediaBean,
                            final MediaDirectiveListener directiveListener) {
        // The listener is stored before the search starts so that the asynchronous callback can
        // reply.
        mDirectiveListener = directiveListener;
        handleVoiceSearch(packageName, mediaBean);
    }

    @Override
    public void playSpecificList(String packageName, VoiceResult2 mediaBean,
                                 MediaDirectiveListener directiveListener) {
        // A null voice result gets code -100 with an empty request id.
        if (mediaBean == null) {
            DraleRiaLog.warn(TAG, "mediaBean is null");
            MusicApplicationHelper.sendResponse(directiveListener, "", -100, "");
            return;
        }

        mDirectiveListener = directiveListener;
        mediaBean = withSpecificSearchType(mediaBean);
        handleVoiceSearch(packageName, mediaBean);
    }
}
