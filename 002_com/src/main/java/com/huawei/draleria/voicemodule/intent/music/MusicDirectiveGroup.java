/*
 * Handles recognized intents that play music found inside an app, such as local, downloaded,
 * favourite or recent tracks. playAppInnerMusic checks the intent name against a string-array
 * resource. It takes the app name from the appName slot and the search type from mIntentMap, and
 * passes both to VoiceModuleManager.searchAppMusic.
 */
package com.huawei.draleria.voicemodule.intent.music;

import android.text.TextUtils;

import com.huawei.draleria.base.AppContextProvider;
import com.huawei.draleria.base.entity.NlpRecognizePayload;
import com.huawei.draleria.base.entity.SlotsPayload;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import r2.LogUtils2;

/**
 * 音乐播放相关处理
 */
public class MusicDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "MusicDirectiveGroup ";
    private static final String PLAY_LOCAL_MUSIC_INTENT = "PLAY_LOCAL_MUSIC";
    private static final String PLAY_DOWNLOAD_MUSIC_INTENT = "PLAY_DOWNLOAD_MUSIC";
    private static final String PLAY_COLLECTION_MUSIC_INTENT = "PLAY_COLLECTION_MUSIC";
    private static final String PLAY_HISTORY_MUSIC_INTENT = "PLAY_HISTORY_MUSIC";

    /**
     * Loaded once when the class initializes, so AppContextProvider must already hold a context by
     * then.
     */
    private static final List<String> PLAY_APP_INNER_MUSIC_INTENTS = Arrays.asList(
            AppContextProvider.getContext().getResources().getStringArray(R.array.voice_play_app_inner_intents));

    /**
     * Filled by the constructor; maps each of the four play intents to the search type string
     * handed to searchAppMusic.
     */
    private Map<String, String> mIntentMap = new HashMap<>();

    public MusicDirectiveGroup() {
        initIntentMap();
    }

    private String getAppName(List<SlotsPayload> slotsPayloads) {
        if (slotsPayloads == null || slotsPayloads.isEmpty()) {
            LogUtils2.error(TAG, "slotsPayloads not has value");
            return "";
        }
        // Only the first value of the first non-null slot named appName is used; with no such
        // slot, or a slot with no values, the result is "".
        for (SlotsPayload slotsPayload : slotsPayloads) {
            if (slotsPayload == null) {
                continue;
            }
            if (!"appName".equals(slotsPayload.getName())) {
                continue;
            }
            Iterator<SlotsValuePayload> iterator = slotsPayload.getValue().iterator();
            if (iterator.hasNext()) {
                return iterator.next().getNormalValue();
            }
        }
        return "";
    }

    private String getSearchType(String intentName) {
        // An empty intent name gives ""; a listed intent with no map entry gives null, because
        // only the four play intents are mapped.
        return TextUtils.isEmpty(intentName) ? "" : mIntentMap.get(intentName);
    }

    private void initIntentMap() {
        mIntentMap.put(PLAY_LOCAL_MUSIC_INTENT, "SearchLocal");
        mIntentMap.put(PLAY_DOWNLOAD_MUSIC_INTENT, "SearchDownload");
        mIntentMap.put(PLAY_COLLECTION_MUSIC_INTENT, "SearchFavorite");
        mIntentMap.put(PLAY_HISTORY_MUSIC_INTENT, "SearchRecent");
    }

    @Directive(name = "NLPRecognizer", nameSpace = "Command")
    public int playAppInnerMusic(NlpRecognizePayload nlpRecognizePayload) {
        LogUtils2.debug(TAG, "playAppInnerMusic");
        if (nlpRecognizePayload == null) {
            LogUtils2.error(TAG, "nlpRecognizePayload is null");
            return 1;
        }
        // Intents outside the resource list return 0 with no action taken; listed intents return 1
        // once the search is requested, as does a null payload.
        if (PLAY_APP_INNER_MUSIC_INTENTS.contains(nlpRecognizePayload.getIntentName())) {
            LogUtils2.debug(TAG, "intentName=" + nlpRecognizePayload.getIntentName());
            String appName = getAppName(nlpRecognizePayload.getSlots());
            String searchType = getSearchType(nlpRecognizePayload.getIntentName());
            VoiceModuleManager.getInstance().searchAppMusic(appName, searchType);
            return 1;
        }
        return 0;
    }

    @Override
    public void clear() {
        LogUtils2.debug(TAG, "do nothing currently");
    }
}
