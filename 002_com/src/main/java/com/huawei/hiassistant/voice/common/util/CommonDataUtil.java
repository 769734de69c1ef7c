/*
 * Builds the common request data for the voice pipeline: Session objects, dialog request
 * parameters, auth credentials and the VISIBLE_INFO scene for NLU. Most values come from the
 * VoiceKitSdkContext key store, the BusinessFlowId counters and the full-duplex state manager. A
 * user id is kept in a private SharedPreferences file in encrypted form: saveUid writes it, and
 * buildSession reads it back through getUid. The static uid and lastEncryptedUid fields are a
 * process-wide cache shared by those two paths, so decryption runs only when the stored ciphertext
 * has changed.
 */
package com.huawei.hiassistant.voice.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.recognize.RecognizeContext;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fullduplex.FullDuplex;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.Constants;
import com.huawei.hiassistant.platform.base.security.AesGcmAlg;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SharedPreferencesUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.local.nlu.NluRecognizeParam;
import com.huawei.hiassistant.voice.abilityconnector.visible.VisibleInfoPayloadUtils;
import com.huawei.hiassistant.voice.common.bean.DialogRequestParam;

import java.util.Optional;

public class CommonDataUtil {
    private static final String KEY_UID = "key_uid";
    private static final String KEY_UID_SP = "_uid_sharedPreferences";
    private static final String KEY_ALIAS_KIT_UID = "key_alias_kit_uid";
    private static final String TAG = "CommonDataUtil";
    /**
     * Last decrypted user id, returned by getUid; it starts empty and is replaced only when
     * readUid sees new ciphertext.
     */
    private static String uid = "";
    /**
     * Ciphertext that produced uid; comparing against it lets readUid skip decryption while the
     * stored value is unchanged.
     */
    private static String lastEncryptedUid = "";
    
    /**
     * Same as buildSession(null), so the ids come from the live business flow and full-duplex
     * state rather than from an existing session.
     */
    public static Session createSession() {
        return buildSession(null);
    }
    
    /**
     * getDeviceId3rd
     *
     * @return deviceId
     */
    public static String getDeviceId3rd() {
        // A missing "deviceId3rd" entry yields an empty string rather than null; buildSession uses
        // this value as the session app id.
        return VoiceKitSdkContext.getInstance().get("deviceId3rd", String.class).orElse("");
    }
    
    /**
     * The tone that the local TTS engine speaks in when none is chosen or the chosen one is not
     * installed: the platform's default tone.
     *
     * @return the tone color
     */
    public static int getDefaultToneColor() {
        return Constants.Tts.DEFAULT_TONE_COLOR;
    }

    /**
     * The speaker that the cloud TTS speaks with: the platform's default tone.
     *
     * @return the speaker
     */
    public static int getDefaultSpeaker() {
        return Constants.Tts.DEFAULT_TONE_COLOR;
    }

    /**
     * Maps DeviceUtil.isHonorTheme to an integer flag: 1 when true, 0 otherwise.
     */
    public static int getHonorThemeFlag() {
        if (DeviceUtil.isHonorTheme()) {
            return 1;
        }
        return 0;
    }
    
    /**
     * 抽取生成会话的通用部分
     */
    public static Session buildSession(Session originSession) {
        // The result is always a new Session; originSession, when given, is only read through its
        // getters and is not changed.
        Session session = new Session();
        // With no origin, the six flow fields take the live values from BusinessFlowId and the
        // full-duplex state manager; with an origin they are copied from it, so a follow-up
        // request keeps the same session, interaction, dialog, message and audio stream ids.
        if (originSession == null) {
            session.setSessionId(BusinessFlowId.getInstance().getSessionId())
                .setInteractionId(BusinessFlowId.getInstance().getInteractionId())
                .setDialogId(BusinessFlowId.getInstance().getDialogId())
                .setAudioStreamId(FullDuplex.stateManager().getCurrentAudioStreamId())
                .setFullDuplexMode(FullDuplex.stateManager().isFullDuplexMode())
                .setMessageId(BusinessFlowId.getInstance().getMessageId());
        } else {
            session.setSessionId(originSession.getSessionId())
                .setInteractionId(originSession.getInteractionId())
                .setDialogId(originSession.getDialogId())
                .setAudioStreamId(originSession.getAudioStreamId())
                .setFullDuplexMode(originSession.isFullDuplexMode())
                .setMessageId(originSession.getMessageId());
        }

        // Sender and device fields are filled from the current app context in both branches, so
        // they are refreshed even when the ids are copied from an older session; isExperiencePlan
        // defaults to false when the key is absent.
        Context context = IAssistantConfig.getInstance().getAppContext();
        boolean isExperiencePlan = VoiceKitSdkContext.getInstance()
            .get("isExperiencePlan", Boolean.class)
            .orElse(false);
        session.setSender(context.getPackageName())
            .setDevF(DeviceUtil.getDevF(context))
            .setAppId(getDeviceId3rd())
            .setDeviceId(DeviceUtil.getCompatUdid())
            .setDeviceCategory(Optional.ofNullable(DeviceUtil.getDeviceName()).orElse("phone"))
            .setExperiencePlan(isExperiencePlan)
            .setDeviceModel(DeviceUtil.getDeviceModel());

        // hwUid, vtId and oaid are set only when non-empty; otherwise the Session keeps whatever
        // default it has for those fields.
        String hwId = getUid(context);
        if (!TextUtils.isEmpty(hwId)) {
            session.setHwUid(hwId);
        } else {
            KitLog.debug(TAG, "hwId is empty");
        }
        String vtId = VoiceKitSdkContext.getInstance().get("vtId", String.class).orElse("");
        if (!TextUtils.isEmpty(vtId)) {
            session.setvtId(vtId);
        }

        String oaid = VoiceKitSdkContext.getInstance().get("oaid", String.class).orElse("");
        if (!TextUtils.isEmpty(oaid)) {
            session.setOaid(oaid);
        }

        return session;
    }
    
    /**
     * 优先使用按音频流缓存的请求参数，否则根据会话和客户端上下文构建
     *
     * @param session session
     * @return DialogRequestParam
     */
    public static DialogRequestParam constructDmServiceParam(Session session) {
        // A null session, or one with no audio stream id, is looked up under the empty string.
        String audioStreamId = Optional.ofNullable(session).map(Session::getAudioStreamId).orElse("");
        String cacheContext = FullDuplex.stateManager().getContextByAudioStreamId(audioStreamId);
        // If the request cached for this audio stream parses to a non-null bean, it is returned
        // unchanged, and neither the session argument nor client_context is applied to it.
        DialogRequestParam clientDialogRequest = GsonUtils.toBean(cacheContext, DialogRequestParam.class);
        if (clientDialogRequest != null) {
            return clientDialogRequest;
        }
        // Otherwise a fresh request is built from the session and given the contexts and events
        // from the "client_context" JSON, when that string is non-empty and parses.
        DialogRequestParam dialogRequestParam = new DialogRequestParam(session);
        String clientContext = VoiceKitSdkContext.getInstance().get("client_context", String.class).orElse("");
        KitLog.debug(TAG, "constructDmServiceParam clientContext: {}", clientContext);
        if (!TextUtils.isEmpty(clientContext)) {
            RecognizeContext recognizeContext = GsonUtils.toBean(clientContext, RecognizeContext.class);
            if (recognizeContext != null) {
                KitLog.debug(TAG, "constructDmServiceParam recognizeContext: " + recognizeContext
                        + ", contexts: " + recognizeContext.getContexts().size());
                dialogRequestParam.addContexts(recognizeContext.getContexts());
                dialogRequestParam.addEvents(recognizeContext.getEvents());
            }
        }
        return dialogRequestParam;
    }
    
    /**
     * getDefaultAuthRequest
     *
     * @param context  VoiceKitSdkContext
     * @return AuthRequest
     */
    public static AuthRequest getDefaultAuthRequest(VoiceKitSdkContext context) {
        // Never returns null: a null context gives an AuthRequest with nothing set, and absent
        // keys give "" for Ak and Sk but null for the cert.
        AuthRequest authRequest = new AuthRequest();
        if (context == null) {
            KitLog.error(TAG, "getDefaultAuthRequest VoiceKitSdkContext is null");
            return authRequest;
        }
        authRequest.setAk(context.get("authAk", String.class).orElse(""));
        authRequest.setSk(context.get("authSk", String.class).orElse(""));
        authRequest.setCert(context.get("authCert", String.class).orElse(null));
        return authRequest;
    }

    /**
     * saveUid
     *
     * @param context context
     * @param uid     uid
     */
    public static void saveUid(Context context, String uid) {
        // Nothing is written when SharedPreferencesUtil yields no preferences for the KEY_UID_SP
        // file. The static cache is not touched here; getUid picks up the new value once the
        // stored ciphertext no longer matches lastEncryptedUid.
        SharedPreferencesUtil.getSharedPreferences(context, KEY_UID_SP).ifPresent(sp -> writeUid(uid, sp));
    }
    
    private static void writeUid(String uid, SharedPreferences sp) {
        // The uid goes through AesGcmAlg.encrypt under the KEY_ALIAS_KIT_UID alias before it is
        // stored. apply() commits asynchronously, so the value may not yet be on disk when this
        // returns.
        String uidEncrypted = AesGcmAlg.encrypt(uid, KEY_ALIAS_KIT_UID);
        sp.edit().putString(KEY_UID, uidEncrypted).apply();
    }
    
    /**
     * buildSceneParams
     *
     * @param dialogRequestParam dialogRequestParam
     * @return SceneParams
     */
    public static NluRecognizeParam.SceneParams buildSceneParams(DialogRequestParam dialogRequestParam) {
        // The scene name is always VISIBLE_INFO; params are attached only when a visible-info
        // array is found.
        NluRecognizeParam.SceneParams sceneParams = new NluRecognizeParam.SceneParams();
        sceneParams.setName("VISIBLE_INFO");
        JsonArray jsonArray;
        // App visibles carried in the dialog request take priority over the visible ability's
        // cached string.
        Optional<JsonArray> optional = VisibleInfoPayloadUtils.findAppVisibles(dialogRequestParam);
        if (optional.isPresent()) {
            jsonArray = optional.get();
        } else {
            String visibleInfo = ModuleInstanceFactory.Ability.visible().getCachedVisibleInfo();
            KitLog.debug(TAG, "visibleInfo is {}", visibleInfo);
            // Invalid cached JSON returns the scene with its name but with no params, rather than
            // failing.
            if (!GsonUtils.isJsonValid(visibleInfo)) {
                KitLog.error(TAG, "visibleInfo is empty or other");
                return sceneParams;
            }
            jsonArray = new JsonParser().parse(visibleInfo).getAsJsonArray();
        }
        NluRecognizeParam.Params params = new NluRecognizeParam.Params();
        params.setAppVisible(jsonArray);
        sceneParams.setParams(params);
        return sceneParams;
    }

    /**
     * getUid
     *
     * @return uid
     */
    private static String getUid(Context context) {
        // Each call rereads the stored ciphertext. If no preferences are available, the previous
        // cached uid is returned, which stays empty until a read has succeeded.
        SharedPreferencesUtil.getSharedPreferences(context, KEY_UID_SP).ifPresent(CommonDataUtil::readUid);

        return uid;
    }
    
    private static void readUid(SharedPreferences sp) {
        String encryptedUid = sp.getString(KEY_UID, "");
        // Example: with nothing stored, getString returns "", which equals the initial
        // lastEncryptedUid, so no decryption runs and uid stays empty. After saveUid stores new
        // ciphertext, the next call sees the mismatch and decrypts once.
        if (TextUtils.equals(lastEncryptedUid, encryptedUid)) {
            return;
        }
        uid = AesGcmAlg.decrypt(encryptedUid, KEY_ALIAS_KIT_UID);
        // Set after uid, so later calls with the same ciphertext reuse this decrypted result.
        lastEncryptedUid = encryptedUid;
    }
}
