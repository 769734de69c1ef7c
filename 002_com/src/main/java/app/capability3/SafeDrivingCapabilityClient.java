/*
 * Exposes the driving-time keyboard input restriction as a capability that callers can query or
 * observe. initResource registers a listener with the SafeDrivingManager singleton, and each
 * change the listener receives is wrapped in a DisableKeyboardInputResponse and passed to
 * onChange. destroyResource removes that same listener. query reads the current flag and answers
 * the callback at once. post does nothing, because changes reach callers only through the
 * listener.
 */
package app.capability3;

import android.os.Bundle;

import app.capability.CapabilityRequestSingleton;
import app.capability.callback.ResponseCallback2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.hicar.common.app.safedrive.SafeDriveRestrictionInfoCallback;
import com.huawei.hicar.common.app.safedrive.SafeDrivingManager;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

/**
 * 行车限制信息能力
 *
 */
public class SafeDrivingCapabilityClient
        extends AbstractCapabilityClient<DisableKeyboardInputResponse, CapabilityRequestSingleton> {
    private static final String TAG = "SafeDrivingServiceClient ";

    /**
     * Held in a field so that destroyResource removes the very object that initResource added.
     */
    private SafeDriveRestrictionInfoCallback restrictionCallback = new SafeDriveRestrictionInfoCallback() {
        @Override
        public void onDisableKeyBoardInputChange(boolean disableKeyBoardInput) {
            DraleRiaLog.info(TAG, "safe driving restriction info changed!disableKeyBoardInput="
                    + disableKeyBoardInput);
            SafeDrivingCapabilityClient.this.onChange(new DisableKeyboardInputResponse(disableKeyBoardInput));
        }
    };

    @Override
    public void post(CapabilityRequestSingleton param,
            ResponseCallback2<CapabilityResponse> cb, String pkgName) {
        // do none, just for observer
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void query(CapabilityRequestSingleton param, ResponseCallback2<CapabilityResponse> cb) {
        // A null callback returns before anything is logged or read, since there is nowhere to
        // deliver the answer.
        if (cb == null) {
            return;
        }
        DraleRiaLog.info(TAG, "query safe driving restriction info feature!pkgName=" + cb.getPackageName());
        SafeDrivingManager safeDrivingManager = SafeDrivingManager.getInstance();
        // The answer reflects the state at call time; later changes reach callers only through the
        // registered listener.
        cb.onResponse(new DisableKeyboardInputResponse(safeDrivingManager.isKeyboardInputDisabled()));
    }

    @Override
    public void destroyResource() {
        SafeDrivingManager.getInstance().removeCallback(restrictionCallback);
    }

    @Override
    public void initResource() {
        SafeDrivingManager.getInstance().addCallback(restrictionCallback);
    }

    @Override
    public CapabilityRequestSingleton converParams(Bundle additionParam) {
        // The request carries no data, so any Bundle, including null, maps to the shared singleton
        // instance.
        return CapabilityRequestSingleton.getInstance();
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.SAFE_DRIVING_RESTRICTION_INFO;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }
}
