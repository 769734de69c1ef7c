/*
 * Keeps the intent name of the latest voice response and tells which intent group it belongs to. A
 * lazily created singleton loads the group lists from app resources in its constructor.
 * handleVoiceResponse then caches the intent name found in the NLPRecognizer context. Each
 * is...Intent method tests that cached name against one list or resource string, so a response
 * must be handled before those checks mean anything. release drops the singleton, so the next
 * getInstance builds a new one and reloads the resources; clearIntentName resets only the cached
 * name.
 */
package com.huawei.draleria.voicemodule.intent;

import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class VoiceIntentManager {
    /**
     * Six fixed media intent names checked by isMediaIntent. It is a mutable ArrayList visible to
     * the whole package, and four of its names also appear in voiceIntents.
     */
    static final List<String> mediaIntents = Stream.of("SEARCH_MUSIC", "PLAY_MUSIC", "LISTEN_VOICE",
            "SEARCH_VOICE", "UPDATE_VOICE_PARAM", "PLAY_HISTORY_VOICE").collect(Collectors.toCollection(ArrayList::new));

    /**
     * Created by the first getInstance call and set back to null by release; both methods lock on
     * the class.
     */
    private static VoiceIntentManager sInstance = null;

    /**
     * Voice-programme subset of the media names. getVoiceIntents hands out this list itself, so a
     * change made through it is seen by every later caller.
     */
    private static final List<String> voiceIntents = Stream.of("LISTEN_VOICE", "SEARCH_VOICE",
            "PLAY_HISTORY_VOICE", "UPDATE_VOICE_PARAM")
            .collect(Collectors.toCollection(ArrayList::new));

    /**
     * Intent name from the last parsed response. It is null until handleVoiceResponse or
     * clearIntentName first runs, and an empty string after an invalid response or one with no
     * NLPRecognizer context.
     */
    private String intentName;

    /**
     * Every intent group the app handles itself, filled once by loadIntentResources. The capacity
     * of 10 is only a starting size; the list grows as the arrays are added.
     */
    private List<String> appIntents = new ArrayList<>(10);

    /**
     * Video intents plus the back-app intent, which isInAppIntent uses to exclude these intents in
     * phone-alone mode.
     */
    private List<String> videoIntents = new ArrayList<>(10);

    private List<String> carVolumeIntents = new ArrayList<>(10);

    /**
     * Filled from voice_all_alarm_intents, which is a different array from the voice_alarm_intents
     * added to appIntents.
     */
    private List<String> alarmIntents = new ArrayList<>(10);

    /**
     * Only getInstance calls this, and AppContext must already return a context at that point
     * because the resources are read right away.
     */
    private VoiceIntentManager() {
        loadIntentResources();
    }

    /**
     * 单例
     *
     * @return VoiceIntentManager
     */
    public static synchronized VoiceIntentManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceIntentManager();
        }
        return sInstance;
    }

    /**
     * 解析响应数据里面的意图
     *
     * @param contexts 响应数据列表
     * @return 意图名称
     */
    private String parseIntentName(List<HeaderPayload> contexts) {
        // Returns the intentName of the first entry whose header is named NLPRecognizer. Null
        // entries and entries without a header or payload are skipped, and any later NLPRecognizer
        // entries are ignored.
        for (HeaderPayload each : contexts) {
            if (each != null && each.getHeader() != null && each.getPayload() != null) {
                if ("NLPRecognizer".equals(each.getHeader().getName())) {
                    return CommonWrapperUtil
                            .getJsonString("intentName", each.getPayload().getJsonObject());
                }
            }
        }
        return "";
    }

    /**
     * 启动时加载资源列表中的意图
     */
    private void loadIntentResources() {
        // Each group is copied from its resource array. An intent may end up in several lists, and
        // duplicates are harmless because lookups only use contains.
        final Resources resources = AppContext.getAppContext().getResources();
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_music_intents)));
        appIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_play_app_inner_intents)));
        appIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_navigation_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_call_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_open_app_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_close_app_intents)));
        // The back-app intent is a single string, not an array, so it is added on its own; it is
        // also added to videoIntents below.
        appIntents.add(resources.getString(R.string.voice_back_app_intents));
        appIntents.addAll(Arrays.asList(
                resources.getStringArray(R.array.voice_vehicle_control_intents)));
        appIntents
                .addAll(Arrays.asList(resources.getStringArray(R.array.voice_bot_skill_intents)));
        appIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_back_home_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_common_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_calendar_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_weather_intents)));
        // Video intents go into appIntents here and into videoIntents below, which lets
        // isInAppIntent remove them in phone-alone mode.
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_video_intents)));
        appIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_car_control_old_intents)));
        appIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_car_control_new_intents)));
        appIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_alarm_intents)));

        alarmIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_all_alarm_intents)));
        videoIntents.addAll(Arrays.asList(resources.getStringArray(R.array.voice_video_intents)));
        videoIntents.add(resources.getString(R.string.voice_back_app_intents));

        carVolumeIntents.addAll(
                Arrays.asList(resources.getStringArray(R.array.voice_car_volume_intents)));
    }

    /**
     * 释放实例，清空资源
     */
    public static synchronized void release() {
        // Only appIntents is emptied. A caller that still holds the old instance then gets false
        // from isInAppIntent for every intent, while the other checks keep working.
        if (sInstance != null) {
            sInstance.clearAppIntents();
            sInstance = null;
        }
    }

    /**
     * 判断意图是否在应用意图列表中，手机独立模式下的视频意图除外
     *
     * @return true : 在列表中 false：不在列表中
     */
    public boolean isInAppIntent() {
        // The mode is read on every call. Example: if the cached name is the back-app intent,
        // which is in both lists, this returns false in PHONE_ALONE mode and true in any other
        // mode.
        if (containsIntent(videoIntents) && ModeName.PHONE_ALONE
                == ExternalFeatureProxy2.getInstance().getCurrentModeName()) {
            return false;
        }
        return containsIntent(appIntents);
    }

    /**
     * 判断意图是否删除地点
     *
     * @return true 删除地点，false 非删除
     */
    public boolean isDeletePlaceIntent() {
        // The list is read from resources on every call rather than being loaded at start-up.
        List<String> list = Arrays
                .asList(VoiceStringUtil.getStringArray2(R.array.voice_delete_place_intents));
        return containsIntent(list);
    }

    /**
     * 判断意图是否暂停播放
     *
     * @return true 暂停播放，false 非暂停播放
     */
    public boolean isPauseMediaIntent() {
        // Uses the same per-call resource lookup as isDeletePlaceIntent, here against the
        // pause-media array.
        List<String> list = Arrays
                .asList(VoiceStringUtil.getStringArray2(R.array.voice_pause_media_intents));
        return containsIntent(list);
    }

    /**
     * 解析当前响应数据中的意图，缓存意图名称
     *
     * @param voiceResponse voiceResponse
     */
    public void handleVoiceResponse(VoiceKitMessage voiceResponse) {
        // A null message or null context list sets the cached name to an empty string, so later
        // checks do not reuse the previous intent.
        if (voiceResponse == null || voiceResponse.getContexts() == null) {
            DraleRiaLog.warn("VoiceIntentManager ", "voiceResponse is invalid");
            intentName = "";
        } else {
            intentName = parseIntentName(voiceResponse.getContexts());
            DraleRiaLog.info("VoiceIntentManager ", "intentName-" + intentName);
        }
    }

    /**
     * 清理appIntents
     */
    private void clearAppIntents() {
        appIntents.clear();
    }

    /**
     * 判断当前意图名称 是否在list中
     *
     * @param list 意图列表
     * @return boolean
     */
    private boolean containsIntent(List<String> list) {
        // List.contains compares with equals, so a match must be exact and case-sensitive.
        return list.contains(intentName);
    }

    /**
     * 获取上一次的意图
     *
     * @return intentName
     */
    public String getIntentName() {
        return intentName;
    }

    /**
     * 获取语音节目相关的意图列表
     *
     * @return voiceIntents
     */
    public List<String> getVoiceIntents() {
        return voiceIntents;
    }

    /**
     * 是否后退上一个app意图
     *
     * @return true 是，false 否
     */
    public boolean isBackAppIntent() {
        // TextUtils.equals treats a null name as unequal to a non-null string, so this needs no
        // null check before the first response.
        return TextUtils.equals(intentName,
                VoiceStringUtil.getString2(R.string.voice_back_app_intents));
    }

    /**
     * 是否为查看联系人意图
     *
     * @return 是，返回true; 其他，返回false
     */
    public boolean isCheckContactIntent() {
        // Compares against a literal name, not a resource string.
        return TextUtils.equals(intentName, "CHECK_CONTACT");
    }

    /**
     * intent 是否为声音控制
     *
     * @return true 是，false 否
     */
    public boolean isCarVolumeIntent() {
        return carVolumeIntents.contains(intentName);
    }

    /**
     * 媒体intent
     *
     * @return true 是，false 否
     */
    public boolean isMediaIntent() {
        return mediaIntents.contains(intentName);
    }

    /**
     * 是否为闹钟意图
     *
     * @return true 是闹钟意图
     */
    public boolean isAlarmIntent() {
        // getIntentName returns the same field that the other checks read directly.
        return alarmIntents.contains(getIntentName());
    }

    /**
     * 清空当前意图名
     */
    public void clearIntentName() {
        intentName = "";
    }
}
