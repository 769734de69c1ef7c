/*
 * Serves the CAR_FOCUS capability. initResource subscribes a state callback with the car data
 * channel's focus manager and destroyResource removes it; in between, each change is published
 * through the inherited onChange. query answers once with the current state. A missing data
 * channel is only logged, so subscribers or callers then get no response.
 */
package app.fensalia;

import android.os.Bundle;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ResponseCallback2;
import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;
import com.huawei.hicar.mdmp.cardata.fensalia.interfaces.FensaLiaStateCallBack;

/**
 * Relays call-focus changes from the car data channel to capability subscribers as
 * FensaLiaResponse objects.
 */
public class FensaLiaClient extends AbstractCapabilityClient<FensaLiaResponse, CapabilityRequest> {
    /**
     * Turns each focus change into a new FensaLiaResponse and hands it to onChange inherited from
     * AbstractCapabilityClient.
     */
    private FensaLiaStateCallBack fensaLiaCallback = new FensaLiaStateCallBack() {
        @Override
        public void onFensaLiaStateChanged(boolean focus) {
            onChange(new FensaLiaResponse(focus));
        }
    };

    @Override
    public void destroyResource() {
        try {
            CarDataChannelManager.getInstance().getFensaLiaMgr().unRegisterCallback(this.fensaLiaCallback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("FensaLiaClient ", "destroy CarChannelNotFoundException");
        }
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_FOCUS;
    }

    @Override
    public void initResource() {
        try {
            CarDataChannelManager.getInstance().getFensaLiaMgr().registerCallback(this.fensaLiaCallback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("FensaLiaClient ", "init CarChannelNotFoundException");
        }
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public void query(CapabilityRequest request, ResponseCallback2 callback) {
        if (callback == null) {
            DraleRiaLog.warn("FensaLiaClient ", "query call state callback is null");
            return;
        }
        try {
            callback.onResponse(new FensaLiaResponse(CarDataChannelManager.getInstance().getFensaLiaMgr().getCallAvailableState()));
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("FensaLiaClient ", "query CarChannelNotFoundException");
        }
    }

    @Override
    public CapabilityRequest converParams(Bundle bundle) {
        return CapabilityRequestSingleton.getInstance();
    }

    @Override
    public void post(CapabilityRequest request, ResponseCallback2 callback, String packageName) {
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }
}
