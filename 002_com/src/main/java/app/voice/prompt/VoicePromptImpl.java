/*
 * Finds out whether the car supports voice prompts, and asks the car to prompt when the voice
 * assistant starts listening, all over data channel 519. queryVoicePromptAbility clears the
 * support flag and sends an isVoicePromptSupport request. The car's reply reaches onDataReceive,
 * which sets the flag only for the value 2. initDataChannel registers this object for voice state
 * changes; of those callbacks only listening acts, and releaseDataChannel unregisters and clears
 * the flag.
 */
package app.voice.prompt;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.voiceprompt.interfaces.IVoicePromptOper;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import proxy.VoiceCapabilityProxy;
import com.huawei.hicar.common.CommonUtil;

public class VoicePromptImpl implements ICarDataChannel, OnVoiceStateListener,
        IVoicePromptOper {
    private static final int CHANNEL_TYPE_VOICE_PROMPT = 519;
    private static final String IS_VOICE_PROMPTING = "voicePrompt";
    private static final String IS_VOICE_PROMPT_SUPPORT = "isVoicePromptSupport";
    private static final int DEFAULT_SENSOR_SUPPORT = 1;
    private static final int VOICE_PROMPT_SUPPORT = 2;
    private static final String DEVICE_TYPE = "DEVICE_TYPE";

    // 是否支持语音提醒
    private volatile boolean voicePromptSupported = false;

    /**
     * Sends {"voicePrompt":1} encoded as UTF-8. If building the JSON fails, it logs and sends
     * nothing.
     */
    private void sendVoicePromptRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(IS_VOICE_PROMPTING, DEFAULT_SENSOR_SUPPORT);
        } catch (JSONException e) {
            DraleRiaLog.error("VoicePromptImpl ", "voice prompt exception");
            return;
        }

        ConnectionManager.getInstance()
                .notifyCommandToCar(CHANNEL_TYPE_VOICE_PROMPT,
                        jsonObject.toString().getBytes(CommonUtil.UTF8));
    }

    @Override
    public synchronized boolean getVoicePromptSupportState() {
        DraleRiaLog.info("VoicePromptImpl ",
                "getVoicePromptSupportState : " + voicePromptSupported);
        return voicePromptSupported;
    }

    /**
     * idle, thinking and tts are empty; only listening reacts to a voice state.
     */
    @Override
    public void idle() {
    }

    @Override
    public void initDataChannel() {
        VoiceCapabilityProxy.getInstance().registerVoiceStateListenerCallback(this);
    }

    @Override
    public void listening() {
        DraleRiaLog.info("VoicePromptImpl ", "listening");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // Without a connected device, no request is sent.
        if (deviceInfo == null) {
            DraleRiaLog.warn("VoicePromptImpl ", "deviceInfo is null.");
            return;
        }

        // The request goes out when the device type detail is "3". Otherwise it is sent only if
        // the car has reported support.
        if ("3".equals(deviceInfo.getDetail(DEVICE_TYPE))
                || getVoicePromptSupportState()) {
            // 请求语音提醒开启状态
            sendVoicePromptRequest();
        }
    }

    public synchronized void onDataReceive(DMSDPDevice dorvotixDevice, int dataType, byte[] data) {
        // The message is dropped when the device or the data is null, or when the channel is not
        // 519. An undecodable payload is logged and also changes nothing.
        if ((dorvotixDevice == null) || (dataType != CHANNEL_TYPE_VOICE_PROMPT)
                || (data == null)) {
            return;
        }

        DraleRiaLog.info("VoicePromptImpl ", "receive = " + dataType);
        Optional<String> stringOptional = CommonUtil.bytesToString(data);
        if (!stringOptional.isPresent()) {
            DraleRiaLog.warn("VoicePromptImpl ", "stringOptional is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(stringOptional.get());
            // A missing field reads as -1, so any message on this channel without
            // isVoicePromptSupport equal to 2 clears the flag. Malformed JSON leaves the flag as
            // it was.
            int isSupport = jsonObject.optInt(IS_VOICE_PROMPT_SUPPORT, -1);
            if (isSupport == VOICE_PROMPT_SUPPORT) {
                voicePromptSupported = true;
            } else {
                // 非支持(不支持、暂未请求)
                voicePromptSupported = false;
            }
            DraleRiaLog.info(
                    "VoicePromptImpl ",
                    "onDataReceive mIsDeviceSupportVoicePrompt =" + voicePromptSupported);
        } catch (JSONException e) {
            DraleRiaLog.error("VoicePromptImpl ", "onDataReceive sensor data exception");
        }
    }

    @Override
    public void queryVoicePromptAbility() {
        DraleRiaLog.info("VoicePromptImpl ", "queryVoicePromptAbility");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(IS_VOICE_PROMPT_SUPPORT, DEFAULT_SENSOR_SUPPORT);
        } catch (JSONException e) {
            DraleRiaLog.error("VoicePromptImpl ", "voice prompt exception");
            return;
        }

        // Cleared before sending, so the feature counts as unsupported until the car replies with
        // 2.
        voicePromptSupported = false;
        ConnectionManager.getInstance()
                .notifyCommandToCar(CHANNEL_TYPE_VOICE_PROMPT,
                        jsonObject.toString().getBytes(CommonUtil.UTF8));
    }

    @Override
    public void releaseDataChannel() {
        // Also cleared on release, so a later connection starts as unsupported until its own reply
        // arrives.
        VoiceCapabilityProxy.getInstance().unRegisterVoiceStateListenerCallback(this);
        voicePromptSupported = false;
    }

    @Override
    public int getDataChannelType() {
        return CHANNEL_TYPE_VOICE_PROMPT;
    }

    @Override
    public void thinking() {
    }

    @Override
    public void tts() {
    }
}
