/*
 * Converts a media status code into the response Bundle, with errorCode fixed at 0, errorDes at
 * "success" and mediaStatus set to the code, for example 0 while playing.
 */
package app.mediastatus;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

public class MediaStatusResponse implements CapabilityResponse {

    private int status;

    public MediaStatusResponse(int status) {
        this.status = status;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", 0);
        bundle.putString("errorDes", "success");
        bundle.putInt("mediaStatus", status);
        return bundle;
    }
}
