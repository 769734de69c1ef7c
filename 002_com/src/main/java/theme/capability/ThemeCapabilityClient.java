package theme.capability;

import android.os.Bundle;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ResponseCallback2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

/**
 * Exposes the car theme as a capability guarded by ICON_ACCESS_PERMISSION. query answers at once
 * with 1 in dark mode and 0 otherwise. While initResource has the callback registered, theme
 * changes push the same 1/0 encoding through the inherited onChange. destroyResource unregisters
 * that callback. Requests carry no parameters, since converParams returns the shared singleton,
 * and post does nothing.
 */
public class ThemeCapabilityClient
        extends AbstractCapabilityClient<ThemeCapabilityResponse, CapabilityRequestSingleton> {
    /**
     * The callback is held in a field so that destroyResource removes the same instance that
     * initResource added.
     */
    private ThemeCallBack themeCallBack = new ThemeCallBack() {
        @Override
        public String getCurrentName() {
            return "ThemeServiceClient";
        }

        @Override
        public void onThemeModeChanged(boolean themeId) {
            DraleRiaLog.debug("ThemeServiceClient ", "draleria theme changed!");
            ThemeCapabilityResponse themeCapabilityResponse = null;
            // A true flag becomes mode 1 and false becomes mode 0, the same encoding that query
            // gives for dark and light.
            if (themeId) {
                themeCapabilityResponse = new ThemeCapabilityResponse(1);
            } else {
                themeCapabilityResponse = new ThemeCapabilityResponse(0);
            }
            onChange(themeCapabilityResponse);
        }
    };

    @Override
    public void query(CapabilityRequestSingleton request,
            ResponseCallback2<CapabilityResponse> callback) {
        DraleRiaLog.debug("ThemeServiceClient ", "query draleria theme!");
        // A null callback gets no answer, and nothing is computed.
        if (callback == null) {
            return;
        }
        CapabilityResponse response = null;
        // For example, in dark mode the callback receives a bundle with themeConfig = 1 and
        // errorCode = 0.
        if (ThemeConfigManager.getInstance().isDarkMode()) {
            response = new ThemeCapabilityResponse(1);
        } else {
            response = new ThemeCapabilityResponse(0);
        }
        callback.onResponse(response);
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_THEME;
    }

    @Override
    protected void listen(ResponseCallback2<CapabilityResponse> callback) {
        // A null callback is logged and never handed to the superclass.
        if (callback == null) {
            DraleRiaLog.warn("ThemeServiceClient ", "listen callback is null");
            return;
        } else {
            super.listen(callback);
        }
    }

    @Override
    public void destroyResource() {
        ThemeConfigManager.getInstance().removeRegisterCallBack(themeCallBack);
    }

    @Override
    public void initResource() {
        ThemeConfigManager.getInstance().addRegisterCallBack(themeCallBack);
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public CapabilityRequestSingleton converParams(Bundle params) {
        return CapabilityRequestSingleton.getInstance();
    }

    @Override
    public void post(CapabilityRequestSingleton request,
            ResponseCallback2<CapabilityResponse> callback, String stringExtra) {}
}
