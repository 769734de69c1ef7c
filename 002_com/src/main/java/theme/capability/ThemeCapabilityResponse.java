/*
 * Wraps a theme mode and turns it into a Bundle with themeConfig set to that mode and errorCode
 * always 0.
 */
package theme.capability;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * HiCar主题响应类
 *
 */
public class ThemeCapabilityResponse implements CapabilityResponse {
    private int themeMode;

    public ThemeCapabilityResponse(int themeMode) {
        this.themeMode = themeMode;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The mode is passed through unchanged. ThemeCapabilityClient supplies 1 or 0.
        bundle.putInt("themeConfig", themeMode);
        bundle.putInt("errorCode", 0);
        return bundle;
    }
}
