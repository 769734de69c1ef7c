/*
 * Applies volume changes to the phone's music stream through the AudioManager that
 * AudioFocusManager hands out. The current volume is AudioFocusManager's saved value, the maximum
 * comes from the stream, and the minimum stays at the base value of 0. No target is ever treated
 * as above the threshold. The new volume is set only inside the TTS callback that is sent with the
 * spoken confirmation, so nothing changes when no reply is delivered.
 */
package app.volume;

import android.media.AudioManager;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.SettingPayload;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.hicar.voicemodule.R;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;

public class PhoneVolumeProcess extends VolumeProcess {
    protected AudioManager audioManager;

    public PhoneVolumeProcess(SettingPayload payload, VoiceControlCallback callback) {
        this.payload = payload;
        this.callback = callback;
        message = VoiceConstant.getNoHandleTip();
        minMessage = VoiceStringUtil.getString(R.string.voice_volume_already_min);
        // When no AudioManager is available the field stays null, checkSupported fails, and
        // process returns false without any reply.
        AudioFocusManager.getInstance().getAudioManager().ifPresent(manager ->
                PhoneVolumeProcess.this.setAudioManager(manager));
    }

    private void applyVolume(double targetVolume) {
        // The target is cut to an int stream index, so 7.6 becomes 7, and flags 0 set it without
        // showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) targetVolume, 0);
    }


    @Override
    protected void sendVolume(double resultVolume, String slotsType) {
        // An empty intent tag sends the default reply and leaves the volume unchanged.
        if (TextUtils.isEmpty(slotsType)) {
            sendResult(-1, new ResponseBuilder().setResponseText(message).build(),
                    null);
            return;
        }
        String textToBroadcast = message;
        // An unknown tag still speaks the default text and still applies the volume.
        switch (slotsType) {
            case "Volume.up":
                textToBroadcast = VoiceStringUtil.getString(R.string.voice_volume_up);
                break;
            case "Volume.down":
                textToBroadcast = VoiceStringUtil.getString(R.string.voice_volume_down);
                break;
            case "Volume.jump":
                textToBroadcast = VoiceStringUtil.getString(R.string.voice_volume_set);
                break;
            default:
                break;
        }
        // The volume is applied once the announcement has been played
        sendResult(-1,
                new ResponseBuilder().setResponseText(textToBroadcast).build(),
                () -> applyVolume(resultVolume));
    }

    private void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    protected boolean checkSupported() {
        return audioManager != null;
    }


    @Override
    protected boolean isAboveThreshold(double index) {
        return false;
    }

    @Override
    protected double getCurrentVolume() {
        return AudioFocusManager.getInstance().getSavedVolume();
    }

    @Override
    protected double getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
