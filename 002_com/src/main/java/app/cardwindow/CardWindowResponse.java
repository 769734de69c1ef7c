/*
 * Wraps card window data for a client reply, copying the given Bundle and adding errorCode 0.
 */
package app.cardwindow;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * 返回给client的response对象
 *
 */
public class CardWindowResponse implements CapabilityResponse {
    /**
     * 服务能力响应bundle对象
     */
    private Bundle bundle;

    public CardWindowResponse(Bundle initBundle) {
        // A null input leaves bundle null, so toBundle then returns null.
        if (initBundle != null) {
            bundle = new Bundle(initBundle);
            bundle.putInt("errorCode", 0);
        }
    }

    @Override
    public Bundle toBundle() {
        return bundle;
    }
}
