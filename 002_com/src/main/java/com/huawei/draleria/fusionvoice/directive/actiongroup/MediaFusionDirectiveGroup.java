/*
 * Handles the Media domain directives: playback control, music search, news and voice content.
 * Each public handler returns STOP on a null payload. Otherwise it maps the incoming name to a
 * private intent through FusionConstant, builds a VoiceResult2 and hands it to a new
 * VoiceMediaCenter, whose result goes back to the car side with domain Media. Music search and
 * voice listening first check whether the request belongs to the Huawei music app; if so, the
 * spoken text is recognized to get a play URL before sending. Handlers return CONTINUE once the
 * work is dispatched, before any result arrives.
 */
package com.huawei.draleria.fusionvoice.directive.actiongroup;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.externalapps.media.voice.VoiceMediaCenter;
import com.huawei.draleria.fusionvoice.annotation.FusionDirective;
import com.huawei.draleria.fusionvoice.directive.ExecuteResult;
import com.huawei.draleria.fusionvoice.directive.FusionConstant;
import com.huawei.draleria.fusionvoice.directive.bean.FusionMediaPayload;

import app.cardata.CarDataChannelManager;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import voice.VoiceResult2;
import proxy.VoiceCapabilityProxy;

import java.util.List;
import java.util.UUID;
import com.huawei.hicar.common.CommonUtil;
import app.exception.CarChannelNotFoundException;

/**
 * Fusion语音能力分发的第二层
 *
 */
public class MediaFusionDirectiveGroup extends BaseFusionDirectiveGroup {
    private static final String TAG = "MediaFusionDirectiveGroup ";
    private static final String DOMAIN_MEDIA = "Media";
    private static final String PLAY_MUSIC = "PlayMusic";
    private static final String OPEN_NEWS = "OpenNews";
    private static final String LISTEN_VOICE = "ListenVoice";

    /**
     * Read once when the class is initialized, so the app context must be ready before this class
     * is first used.
     */
    private static final String APP_NAME_HW_MUSIC = AppContext.getAppContext().getResources()
            .getString(R.string.package_music_name);

    /**
     * Pins the domain to Media for every result coming back from the media center.
     */
    private void doMediaCallback(int resultCode, Bundle resultData, DirectiveTtsCallback callback, String data) {
        super.doCallback(resultCode, DOMAIN_MEDIA, resultData, callback);
    }

    /**
     * Slots become extras, one single-element string array per slot name; e.g. slot song with
     * normal value X gives key song holding [X]. A later slot with the same name replaces the
     * earlier one.
     */
    private VoiceResult2 createMediaBean(FusionMediaPayload payload, String intent) {
        DraleRiaLog.d(TAG, "createMediaBean: " + payload.getAction() + ", " + intent);
        VoiceResult2 voiceResult = new VoiceResult2.Builder().setPackageName(payload.getPackageName())
                .setAppName(payload.getAppName()).setIntentName(intent).build();
        List<SlotsValuePayload> slotsValues = payload.getSlots();
        // With no slots the result goes back with no extras and no request id.
        if (CommonWrapperUtil.isListEmpty(slotsValues)) {
            return voiceResult;
        }
        Bundle bundleParams = new Bundle();
        for (SlotsValuePayload slotValue : slotsValues) {
            DraleRiaLog.d(TAG, "createMediaBean: " + slotValue.getName() + " " + slotValue.getNormalValue());
            bundleParams.putStringArray(slotValue.getName(),
                    new String[] {slotValue.getNormalValue()});
        }
        voiceResult.setExtras(bundleParams);
        // The request id is set only on this path, after the extras are filled.
        voiceResult.setRequestId(UUID.randomUUID().toString());
        return voiceResult;
    }

    /**
     * True only with non-empty speak text and a match. With an app name given, it must equal
     * APP_NAME_HW_MUSIC. Without one, the package resolved for the intent must equal
     * CommonUtil.getMusicPkgName().
     */
    private boolean isHuaweiMusic(String packageName, String intent, String speakText) {
        if (TextUtils.isEmpty(speakText)) {
            return false;
        }
        if (!TextUtils.isEmpty(packageName)) {
            DraleRiaLog.d(TAG, "appName: " + packageName);
            return APP_NAME_HW_MUSIC.equals(packageName);
        }
        // Reached only when no app name was given; the package is resolved from the mapped intent,
        // e.g. PLAY_MUSIC.
        VoiceMediaCenter mediaCenter = new VoiceMediaCenter();
        // draleria 本地能力判断包名
        String rMusicPackageName = mediaCenter.getTargetPackage(intent);
        if (TextUtils.isEmpty(rMusicPackageName)) {
            return false;
        }
        return TextUtils.equals(CommonUtil.getMusicPkgName(), rMusicPackageName);
    }

    /**
     * Runs the spoken text through text recognition. Only a non-empty URL with speech type 1 is
     * sent, as the play URL. Any other outcome answers the car side with code 1, or -100 when
     * there is no text, and these answers pass no TTS callback.
     */
    private void mediaSearchByHuaweiMusic(VoiceResult2 voiceResult, String speakText) {
        DraleRiaLog.d(TAG, "mediaSearchByHuaweiMusic");
        if (TextUtils.isEmpty(speakText)) {
            DraleRiaLog.d(TAG, "mediaSearchByHuaweiMusic: speakText is null");
            doCallback(-100, DOMAIN_MEDIA, null, null);
            return;
        }
        // The callback runs later; the handler that started this has already returned.
        VoiceCapabilityProxy.getInstance().textRecognize(speakText, (speechType, url) -> {
            if (TextUtils.isEmpty(url)) {
                DraleRiaLog.d(TAG, "empty url");
                doCallback(1, DOMAIN_MEDIA, null, null);
                return;
            }
            if (speechType != 1) {
                DraleRiaLog.d(TAG, "not media: type = " + speechType);
                doCallback(1, DOMAIN_MEDIA, null, null);
                return;
            }
            voiceResult.setPlayUrl(url);
            send(voiceResult);
        });
    }

    /**
     * Shared by PlayMusic and ListenVoice: intent is the unified name and is mapped to the private
     * one, e.g. PlayMusic to PLAY_MUSIC. Reading the speak text throws when no car channel exists;
     * then nothing is sent and nothing is reported.
     */
    private void playMusicOrListenVoice(FusionMediaPayload payload, String intent) {
        DraleRiaLog.d(TAG, "playMusicOrListenVoice: " + payload.getAppName() + ", " + intent);
        try {
            String rIntent = FusionConstant.FUSION_DIRECTIVE_MAP.get(intent);
            VoiceResult2 voiceResult = createMediaBean(payload, rIntent);
            String speakText = CarDataChannelManager.getInstance().getFusionVoiceManager().getSpeakText();
            if (isHuaweiMusic(payload.getAppName(), rIntent, speakText)) {
                DraleRiaLog.d(TAG, "playMusicOrListenVoice: huawei music");
                // Replacing the app name makes both the send and the report name the Huawei music
                // app.
                voiceResult.setAppName(APP_NAME_HW_MUSIC);
                mediaSearchByHuaweiMusic(voiceResult, speakText);
                // Reported right away, while recognition and sending may still be pending.
                report(intent, voiceResult);
                return;
            }
            DraleRiaLog.d(TAG, "playMusicOrListenVoice: other");
            send(voiceResult);
            report(intent, voiceResult);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "playMusicOrListenVoice: CarChannelNotFoundException");
        }
    }

    /**
     * Uses the result's app name; when that is empty, it falls back to the package the media
     * center resolves for the private intent name.
     */
    private void report(String intent, VoiceResult2 voiceResult) {
        String packageNmame = voiceResult.getAppName();
        if (!TextUtils.isEmpty(packageNmame)) {
            recordReport(intent, packageNmame);
        } else {
            VoiceMediaCenter mediaCenter = new VoiceMediaCenter();
            String rMusicPackageName = mediaCenter.getTargetPackage(voiceResult.getIntentName());
            recordReport(intent, rMusicPackageName);
        }
    }

    /**
     * A fresh media center per call; its result is routed through doMediaCallback.
     */
    private void send(VoiceResult2 voiceResult) {
        VoiceMediaCenter mediaCenter = new VoiceMediaCenter();
        mediaCenter.handleMediaDirective(voiceResult, (ret, resultData, callback, data) ->
                doMediaCallback(ret, resultData, callback, data));
    }

    /**
     * Media播放控制能力
     *
     * @param payload 分发后的参数
     * @return 指令执行结果
     */
    @FusionDirective(domain = DOMAIN_MEDIA, intent = "MediaControl")
    public int mediaControl(FusionMediaPayload payload) {
        // A null payload stops dispatch without any answer sent to the car side.
        if (payload == null) {
            DraleRiaLog.warn(TAG, "mediaControl null parmas");
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        DraleRiaLog.d(TAG, "mediaControl: " + payload.getAppName());
        String duiIntent = payload.getAction();
        // The payload's action is the map key, e.g. Pause gives PAUSE_MUSIC; an action with no
        // entry leaves the intent name null, while the raw action is still passed along.
        String intent = FusionConstant.FUSION_DIRECTIVE_MAP.get(duiIntent);
        DraleRiaLog.d(TAG, "mediaControl: intent = " + intent + ", " + duiIntent);
        VoiceResult2 voiceResult = new VoiceResult2.Builder().setAction(duiIntent)
                .setIntentName(intent).setRequestId(UUID.randomUUID().toString()).build();
        send(voiceResult);
        // Reported under the fixed name MediaControl with the payload's app name, whatever the
        // action.
        recordReport("MediaControl", payload.getAppName());
        return ExecuteResult.EXECUTE_RESULT_CONTINUE;
    }

    /**
     * Media播放音乐搜索能力
     *
     * @param payload 分发后的参数
     * @return 指令执行结果
     */
    @FusionDirective(domain = DOMAIN_MEDIA, intent = PLAY_MUSIC)
    public int mediaSearch(FusionMediaPayload payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "playMusic null params");
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        DraleRiaLog.d(TAG, "media search: " + payload.getAction());
        // Goes through the Huawei music check, unlike playNews.
        playMusicOrListenVoice(payload, PLAY_MUSIC);
        return ExecuteResult.EXECUTE_RESULT_CONTINUE;
    }

    /**
     * 听新闻
     *
     * @param payload 参数
     * @return 执行结果
     */
    @FusionDirective(domain = DOMAIN_MEDIA, intent = OPEN_NEWS)
    public int playNews(FusionMediaPayload payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "playNews null params");
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        DraleRiaLog.d(TAG, "OpenNews: " + "appName = " + payload.getAppName() + ", " + payload.getAction());
        // OpenNews maps to OPEN_NEWS; news always goes straight to the media center, with no
        // Huawei music check or text recognition.
        VoiceResult2 voiceData = createMediaBean(payload, FusionConstant.FUSION_DIRECTIVE_MAP.get(OPEN_NEWS));
        send(voiceData);
        report(OPEN_NEWS, voiceData);
        return ExecuteResult.EXECUTE_RESULT_CONTINUE;
    }

    /**
     * 听语音
     *
     * @param payload 参数
     * @return 返回值
     */
    @FusionDirective(domain = DOMAIN_MEDIA, intent = LISTEN_VOICE)
    public int listenVoice(FusionMediaPayload payload) {
        if (payload == null) {
            DraleRiaLog.warn(TAG, "listenVoice null params");
            return ExecuteResult.EXECUTE_RESULT_STOP;
        }
        DraleRiaLog.d(TAG, "listen voice: " + payload.getAction());
        // Same path as mediaSearch, only with intent ListenVoice, mapped to LISTEN_VOICE.
        playMusicOrListenVoice(payload, LISTEN_VOICE);
        return ExecuteResult.EXECUTE_RESULT_CONTINUE;
    }
}
