package app.carservice;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * What the car's service channel answers or sends to the car service app, as key-value pairs.
 */
public class CarServiceResponse implements CapabilityResponse {
    private final Bundle bundle = new Bundle();

    CarServiceResponse put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    @NonNull
    @Override
    public Bundle toBundle() {
        return bundle;
    }
}
