/*
 * Turns wake-up commands arriving over the car data channel into starts and stops of the voice
 * assistant. onDataReceive decodes the bytes to a string, parseEngineData parses it as JSON and
 * pulls out the frontEndInfo object, and handleVoiceIntent routes on its intent and wakeType
 * fields. A start request goes through handleWakeWord, which lets button presses and whitelisted
 * car models through directly and otherwise compares the spoken wake word with a resource string
 * chosen by region and brand. startAssistant starts the assistant only when the proxy reports a
 * state of 0 or 3. The class keeps no state of its own beyond three wake-word strings read from
 * resources.
 */
package voice;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import proxy.VoiceCapabilityProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 车机上语音唤醒词业务处理类
 *
 */
public class VoiceHotwordManager implements ICarDataChannel {
    private static final String TAG = "VoiceHotwordManager ";

    /**
     * These three strings are read once, when the class loads, so the application context must
     * exist by then. Because they are static final, they are not re-read if the resources change
     * later.
     */
    private static final String WAKE_WORD_CAR_MODE = CarApplication.getAppContext().getString(R.string.WAKE_WORD_CAR_MODE);

    private static final String WAKE_WORD_PHONE_MODE = CarApplication.getAppContext().getString(R.string.WAKE_WORD_PHONE_MODE);

    private static final String WAKE_WORD_DEFAULT = CarApplication.getAppContext().getString(R.string.WAKE_WORD_DEFAULT);

    @Override
    public int getDataChannelType() {
        return 2;
    }

    /**
     * The class keeps no per-channel state, so there is nothing to set up or release.
     */
    @Override
    public void initDataChannel() {
    }

    @Override
    public void releaseDataChannel() {
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int commandId, byte[] bytes) {
        // Commands other than 2, or any command without a device, are dropped silently. If
        // decoding fails, the empty Optional becomes null, and parseEngineData rejects that as
        // empty.
        if (dorvotixDevice != null && commandId == 2) {
            parseEngineData(CommonUtil.bytesToString(bytes).orElse(null));
        }
    }

    private void parseEngineData(String commandStr) {
        DraleRiaLog.debug(TAG, "parseEngineData");
        if (TextUtils.isEmpty(commandStr)) {
            DraleRiaLog.warn(TAG, "parseEngineData command is empty");
            return;
        }
        Optional<JSONObject> carDataRecognizeState = CommonUtil.toJsonObject(commandStr);
        if (!carDataRecognizeState.isPresent()) {
            DraleRiaLog.warn(TAG, "parseEngineData json error");
            return;
        }
        // If frontEndInfo is missing, optJSONObject returns null; the value is logged and nothing
        // more happens.
        JSONObject frontEndJson = carDataRecognizeState.get().optJSONObject("frontEndInfo");
        DraleRiaLog.debug(TAG, "car voice wake up is" + GsonWrapperUtils.toJsonString(frontEndJson).orElse(null));
        if (frontEndJson != null) {
            // optString returns an empty string for a missing key, so a missing intent or wakeType
            // falls through the filters below instead of throwing.
            handleVoiceIntent(frontEndJson.optString("intent"), frontEndJson.optString("wakeType"), frontEndJson);
        }
    }

    private void handleVoiceIntent(String intent, String wakeType, JSONObject jsonObject) {
        DraleRiaLog.debug(TAG, "handleVoiceIntent means=" + intent + "; wakeType=" + wakeType);
        // The wake-type filter runs before the intent is looked at, so a stop intent with any
        // other wakeType is ignored as well.
        if (!"voice".equals(wakeType) && !"buttonPress".equals(wakeType)) {
            return;
        }
        if ("startSolleDor".equals(intent)) {
            // The mode follows from wakeType: "voice" gives VOICE_CAR_WAKE_UP, and "buttonPress"
            // gives PUSH_WAKE_UP.
            handleWakeWord(wakeType, "voice".equals(wakeType) ? BdVoiceConstant$VoiceWakeUpMode.VOICE_CAR_WAKE_UP : BdVoiceConstant$VoiceWakeUpMode.PUSH_WAKE_UP, jsonObject);
        } else if ("stopSolleDor".equals(intent) || "stopVoiceRecongnize".equals(intent)) {
            VoiceCapabilityProxy.getInstance().stopSolleDor();
        }
    }

    private void handleWakeWord(String wakeType, BdVoiceConstant$VoiceWakeUpMode mode, JSONObject jsonObject) {
        if ("buttonPress".equals(wakeType)) {
            startAssistant(wakeType, mode);
            return;
        }
        if (isInWhitelist()) {
            DraleRiaLog.debug(TAG, "device is in whitelist, ignore wakeup words.");
            startAssistant(wakeType, mode);
            return;
        }
        if (jsonObject == null) {
            DraleRiaLog.warn(TAG, "commandStr is null");
            return;
        }
        JSONObject voiceJson = jsonObject.optJSONObject("voice");
        if (voiceJson == null) {
            DraleRiaLog.warn(TAG, "voice field null");
            return;
        }
        // Trimming keeps leading or trailing spaces from defeating the exact string comparison
        // below.
        String wakeWord = voiceJson.optString("wakeWord").trim();
        DraleRiaLog.debug(TAG, "wake word is " + wakeWord);
        // Outside the region, only the default word is accepted. Inside it, the brand check
        // selects the word: the car-mode word when the check is true, the phone-mode word when it
        // is false. For example, with the region check true, the brand check false and a wakeWord
        // equal to WAKE_WORD_PHONE_MODE, the assistant starts.
        if (!CommonUtil.isCnRegion()) {
            if (WAKE_WORD_DEFAULT.equals(wakeWord)) {
                startAssistant(wakeType, mode);
            }
        } else if (CommonUtil.isHonorBrand() && WAKE_WORD_CAR_MODE.equals(wakeWord) || (!CommonUtil.isHonorBrand() && WAKE_WORD_PHONE_MODE.equals(wakeWord))) {
            startAssistant(wakeType, mode);
        }
    }

    private boolean isInWhitelist() {
        Optional<String> carModeId = ConnectionManager.getInstance().getCarModeId();
        List<String> whiteList = Arrays.asList(VoiceStringUtil.getStringArray2(R.array.voice_white_list2));
        // If the connection has no car model id, this is false even when the whitelist resource is
        // not empty.
        return carModeId.isPresent() && whiteList.contains(carModeId.get());
    }

    private void startAssistant(String wakeType, BdVoiceConstant$VoiceWakeUpMode mode) {
        int state = VoiceCapabilityProxy.getInstance().getAssistantState();
        DraleRiaLog.debug(TAG, "current assistant state is " + state);
        // In any other assistant state the wake request is dropped and not queued.
        if (state == 0 || state == 3) {
            VoiceCapabilityProxy.getInstance().startSolleDor(wakeType, mode);
        }
    }
}
