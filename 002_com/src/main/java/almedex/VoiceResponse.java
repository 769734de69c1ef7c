/*
 * Holder of one voice state and result pair that writes both into a Bundle, always with errorCode
 * 0.
 */
package almedex;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

public class VoiceResponse implements CapabilityResponse {
    private int result = 0;

    private int state = 0;

    VoiceResponse(int state, int result) {
        this.state = state;
        this.result = result;
    }

    @Override
    public Bundle toBundle() {
        Bundle voiceBundle = new Bundle();
        voiceBundle.putInt("almeDexResult", this.result);
        voiceBundle.putInt("almeDexState", this.state);
        // Failures in the client go out as ErrorResponse, so this type always reports code 0.
        voiceBundle.putInt("errorCode", 0);
        return voiceBundle;
    }
}
