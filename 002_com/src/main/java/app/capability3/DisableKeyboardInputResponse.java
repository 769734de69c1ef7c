/*
 * Carries one keyboard-input-disabled flag and turns it into a Bundle under the key
 * "disable_keyboard_input".
 */
package app.capability3;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * 关闭键盘输入开关的响应
 *
 */
public class DisableKeyboardInputResponse implements CapabilityResponse {
    private boolean disableKeyboardInput;

    public DisableKeyboardInputResponse(boolean disableKeyboardInput) {
        this.disableKeyboardInput = disableKeyboardInput;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("disable_keyboard_input", this.disableKeyboardInput);
        // errorCode is fixed at 0 whatever the flag's value, so every response built here reports
        // success.
        bundle.putInt("errorCode", 0);
        return bundle;
    }
}
