/*
 * Accepts in-call data that an outside app posts through the open-capability framework, and
 * declares the capability and permission it serves. converParams wraps the incoming Bundle in an
 * InCallRequest. post turns that Bundle into an InCallMetaDataBean and forwards call-state changes
 * to CallInNaviManager. It then either applies the data through the car data channel or caches it,
 * depending on whether the HMI wants call metadata. initResource must run before post for the data
 * operator to exist, and destroyResource clears it again; query does nothing.
 */
package app.incall.data;

import android.os.Bundle;
import android.text.TextUtils;

import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IInCallMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.InCallMetaDataBean;

import app.cardata.CarDataChannelManager;
import app.vallavia.CallInNaviManager;
import app.util3.DraleRiaLog;

import app.exception.CarChannelNotFoundException;

import java.util.Optional;

/**
 * 通话数据开放能力客户端，将外部应用下发的通话数据转交给车机侧处理
 */
public class InCallDataClient extends AbstractCapabilityClient<ErrorResponse, InCallRequest> {
    private static final String TAG = "InCallDataClient ";

    /**
     * Set by initResource and cleared by destroyResource. It stays null if the channel lookup
     * throws, and post then answers with error code 501.
     */
    private IInCallMetaDataOper inCallMetaDataOper;

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public InCallRequest converParams(Bundle bundle) {
        // A new request is created for each call and keeps the Bundle it is given.
        InCallRequest inCallRequest = new InCallRequest();
        inCallRequest.initRequest(bundle);
        return inCallRequest;
    }

    @Override
    public void initResource() {
        try {
            // On CarChannelNotFoundException the field keeps its previous value, which is null on
            // first initialisation.
            inCallMetaDataOper = CarDataChannelManager.getInstance().getInCallMetaDataOper();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "init resource with exception!");
        }
    }

    @Override
    public void destroyResource() {
        // Once this runs, later posts get error code 501 until initResource runs again.
        inCallMetaDataOper = null;
    }

    @Override
    public void query(InCallRequest request, ResponseCallback2<CapabilityResponse> callback) {}

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.IN_CALL_DATA;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.IN_CALL_DATA_CAPABILITY_PERMISSION;
    }

    @Override
    public void post(InCallRequest request, ResponseCallback2<CapabilityResponse> callback, String packageName) {
        // Invalid input is only logged, and the method returns without calling the callback, so
        // the caller gets no response.
        if (request == null || callback == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "request or callback null");
            return;
        }

        // A Bundle that does not yield a bean is answered with error code 501.
        Optional<InCallMetaDataBean> inCallMetaDataBeanOptional = InCallMetaDataBean.fromBundle(request.getBundle());
        if (!inCallMetaDataBeanOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "inCallMetaDataBeanOptional is not present");
            callback.onResponse(new ErrorResponse(501, "request failed"));
            return;
        }

        InCallMetaDataBean inCallMetaDataBean = inCallMetaDataBeanOptional.get();
        // Runs before the operator null check, so navigation call state is still updated when the
        // data channel is unavailable.
        handleCallStatus(inCallMetaDataBean);
        if (inCallMetaDataOper == null) {
            callback.onResponse(new ErrorResponse(501, "request failed"));
            return;
        }
        // When the HMI wants call metadata, the data is applied at once and the caller gets code
        // 0. Otherwise it is only cached and no response is sent.
        if (isHmiNeedCallMetaData()) {
            inCallMetaDataOper.setInCallData(inCallMetaDataBean);
            callback.onResponse(new ErrorResponse(0, "success"));
        } else {
            DraleRiaLog.warn(TAG, "HMI not need in call meta data");
            if (inCallMetaDataOper == null) {
                return;
            }
            inCallMetaDataOper.cacheData(inCallMetaDataBean);
        }
    }

    /**
     * Looks up the ability operator on every call instead of keeping it. A channel failure or a
     * missing operator counts as not needed.
     */
    private boolean isHmiNeedCallMetaData() {
        try {
            IMetaDataAbilityOper mediaMetaDataOper =
                    CarDataChannelManager.getInstance().getMetaDataAbilityOper();
            return mediaMetaDataOper != null && mediaMetaDataOper.isNeedCallMetaData();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get media meta data ability mgr error");
            return false;
        }
    }

    /**
     * Acts only when callApp and direction both equal 1. Status 3 reports calling true to
     * CallInNaviManager, statuses 7 and 8 report false, and any other status changes nothing.
     */
    private void handleCallStatus(InCallMetaDataBean inCallMetaDataBean) {
        if (inCallMetaDataBean.getCallApp() == 1 && inCallMetaDataBean.getDirection() == 1) {
            switch (inCallMetaDataBean.getCallStatus()) {
                case 3:
                    CallInNaviManager.getInstance().onCallingChanged(true, 1);
                    break;
                case 7:
                case 8:
                    CallInNaviManager.getInstance().onCallingChanged(false, 1);
                    break;
                default:
                    break;
            }
        }
    }
}
