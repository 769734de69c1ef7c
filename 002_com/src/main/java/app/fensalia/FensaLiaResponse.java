/*
 * Turns a focus boolean into a capability reply bundle.
 */
package app.fensalia;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

public class FensaLiaResponse implements CapabilityResponse {
    private int focusStatus = 0;

    public FensaLiaResponse(boolean status) {
        // The mapping is inverted: true gives focusStatus 0 and false gives 1. errorCode is always
        // 0 and focusType always 1.
        this.focusStatus = status ? 0 : 1;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", 0);
        bundle.putString("errorDes", "success");
        bundle.putInt("focusType", 1);
        bundle.putInt("focusStatus", this.focusStatus);
        return bundle;
    }
}
