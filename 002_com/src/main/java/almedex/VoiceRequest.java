package almedex;

import android.os.Bundle;

import app.util3.BundleUtils2;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

public class VoiceRequest implements CapabilityRequest {
    private String asrKey;

    String getAsrKey() {
        return this.asrKey;
    }

    @Override
    public void initRequest(Bundle parames) {
        // The key is read from the "almeDexASR" extra and is used as it is by post.
        this.asrKey = BundleUtils2.getString(parames, "almeDexASR");
    }
}
