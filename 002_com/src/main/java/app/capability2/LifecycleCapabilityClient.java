/*
 * Provides the client for the lifecycle capability: it reports itself as an inner client, requires
 * the icon-access permission, and maps any incoming bundle to the shared request object. Its only
 * active step runs at resource teardown, where it passes onChange an ErrorResponse built from code
 * 0 and an empty message.
 */
package app.capability2;

import android.os.Bundle;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

public class LifecycleCapabilityClient extends
    AbstractCapabilityClient<ErrorResponse, CapabilityRequestSingleton> {
    @Override
    public boolean isInnerClient() {
        return true;
    }

    @Override
    public CapabilityRequestSingleton converParams(Bundle bundle) {
        // The bundle's contents are never read; each call returns
        // CapabilityRequestSingleton.getInstance(), so there is no per-request state to parse
        // here.
        return CapabilityRequestSingleton.getInstance();
    }

    @Override
    public void query(CapabilityRequestSingleton requestSingleton,
        ResponseCallback2<CapabilityResponse> callback) {
    }

    @Override
    public void post(CapabilityRequestSingleton requestSingleton,
        ResponseCallback2<CapabilityResponse> callback, String message) {
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_DRALERIA_LIFECYCLE;
    }

    @Override
    public void initResource() {
    }

    @Override
    public void destroyResource() {
        // Teardown releases nothing, because initResource acquires nothing. Its only effect is
        // this onChange notification.
        onChange(new ErrorResponse(0, ""));
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }
}
