/*
 * Tracks whether the connected device supports voice prompts and sends it a play-prompt message
 * when the voice state turns to listening. initDataChannel registers this object as a voice-state
 * listener. queryVoicePromptAbility clears the support flag and sends {"isVoicePromptSupport":1}
 * on channel 519. The device's reply on that channel is parsed by onDataReceive, which sets the
 * flag. listening() then sends {"voicePrompt":1} on the same channel when the flag is set or the
 * device type is "3". releaseDataChannel unregisters the listener and clears the flag, so a later
 * session starts as unsupported.
 */
package com.huawei.hicar.mdmp.cardata.voiceprompt;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.voiceprompt.interfaces.IVoicePromptOper;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import codec.BytesUtil;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import app.util3.DraleRiaLog;

import voicestate.VoiceStateManager;

/**
 * 播放提示音信息通道，HiCar向外接设备请求是否支持TTS提示音
 *
 */
public class VoicePromptImpl implements ICarDataChannel, OnVoiceStateListener, IVoicePromptOper {
    private static final String TAG = "VoicePromptImpl ";

    private static final String VOICE_PROMPT = "voicePrompt";

    private static final String ASK_VOICE_PROMPT = "isVoicePromptSupport";

    private static final int PROMPT_PLAY = 1;

    private static final int IS_SUPPORT_VALUE = 2;

    private static final int ASK_VOICE_PROMPT_VALUE = 1;

    private static final int DEFAULT_SUPPORT_VALUE = -1;

    /**
     * Set only by onDataReceive and cleared by queryVoicePromptAbility and releaseDataChannel;
     * volatile so a write on one thread is seen by reads on others.
     */
    private volatile boolean mIsDeviceSupportVoicePrompt = false;

    /**
     * Builds {"voicePrompt":1} and sends its bytes, encoded with BytesUtil.DEFAULT_CHARSET, on
     * channel 519; if the put throws, only an error is logged and nothing is sent.
     */
    private void notifyVoicePrompt() {
        JSONObject lightJson = new JSONObject();
        try {
            lightJson.put(VOICE_PROMPT, PROMPT_PLAY);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "voice prompt exception");
            return;
        }
        ConnectionManager.getInstance().sendData(519,
            lightJson.toString().getBytes(BytesUtil.DEFAULT_CHARSET));
    }

    @Override
    public synchronized boolean getVoicePromptSupportState() {
        DraleRiaLog.info(TAG, "getVoicePromptSupportState : " + mIsDeviceSupportVoicePrompt);
        return mIsDeviceSupportVoicePrompt;
    }

    @Override
    public void initDataChannel() {
        VoiceStateManager.getInstance().registerVoiceStateListenerCallback(this);
    }

    @Override
    public void releaseDataChannel() {
        VoiceStateManager.getInstance().unRegisterVoiceStateListenerCallback(this);
        mIsDeviceSupportVoicePrompt = false;
    }

    @Override
    public void listening() {
        DraleRiaLog.info(TAG, "listening");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null.");
            return;
        }
        String deviceType = deviceInfo.getValue("DEVICE_TYPE");
        // device type "3" always plays the prompt without asking for support
        if ("3".equals(deviceType)) {
            notifyVoicePrompt();
            return;
        }

        // Other device types play the prompt only after a reply with value 2; before any reply, or
        // after a new query has reset the flag, nothing is sent.
        if (getVoicePromptSupportState()) {
            notifyVoicePrompt();
        }
    }

    @Override
    public void tts() {
        // do nothing
    }

    @Override
    public void thinking() {
        // do nothing
    }

    @Override
    public void idle() {
        // do nothing
    }

    @Override
    public int getDataChannelType() {
        // Same channel id that onDataReceive filters on and that both send methods use.
        return 519;
    }

    public synchronized void onDataReceive(DMSDPDevice dorvotixDevice, int channelID, byte[] bytes) {
        // Messages with no device, no payload or any other channel id are dropped without changing
        // the flag.
        if (dorvotixDevice == null || channelID != 519 || bytes == null) {
            return;
        }
        DraleRiaLog.info(TAG, "receive = " + channelID);
        Optional<String> stringOptional = BytesUtil.bytesToString(bytes);
        if (!stringOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "stringOptional is null");
            return;
        }
        try {
            JSONObject infoJson = new JSONObject(stringOptional.get());
            // A missing key gives -1, and every value except 2 marks the device unsupported,
            // including 1, the query value; e.g. {"isVoicePromptSupport":2} gives true and {}
            // gives false.
            int askVoicePrompt = infoJson.optInt(ASK_VOICE_PROMPT, DEFAULT_SUPPORT_VALUE);
            if (askVoicePrompt == IS_SUPPORT_VALUE) {
                mIsDeviceSupportVoicePrompt = true;
            } else {
                mIsDeviceSupportVoicePrompt = false;
            }
            DraleRiaLog.info(TAG, "onDataReceive mIsDeviceSupportVoicePrompt =" + mIsDeviceSupportVoicePrompt);
        } catch (JSONException e) {
            // Malformed JSON leaves the flag at its previous value.
            DraleRiaLog.error(TAG, "onDataReceive sensor data exception");
        }
    }

    @Override
    public void queryVoicePromptAbility() {
        DraleRiaLog.info(TAG, "queryVoicePromptAbility");
        JSONObject askVoicePromptJson = new JSONObject();
        try {
            askVoicePromptJson.put(ASK_VOICE_PROMPT, ASK_VOICE_PROMPT_VALUE);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "voice prompt exception");
            return;
        }
        // Cleared before sending so that an older true answer is not used while this query is
        // still unanswered.
        mIsDeviceSupportVoicePrompt = false;
        ConnectionManager.getInstance().sendData(519,
            askVoicePromptJson.toString().getBytes(BytesUtil.DEFAULT_CHARSET));
    }
}
