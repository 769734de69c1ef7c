package app.carservice;

import android.os.Bundle;
import android.text.TextUtils;

import app.capability.callback.CapabilityResults;
import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;
import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.CarThirdServiceCallBack;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.ICarThirdServiceMgr;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.ICarThirdServiceResponse;

/**
 * The car service capability: a car service app on the phone reads the car's service info, asks
 * the car for its service and sends it commands; what the car sends back reaches the app's
 * listeners.
 */
public class CarServiceClient extends AbstractCapabilityClient<CarServiceResponse, CarServiceRequest> {
    private static final String TAG = "CarServiceClient ";

    private final CarThirdServiceCallBack dataCallback =
            data -> CarServiceClient.this.onChange(new CarServiceResponse().put("dataToApp", data));

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_SERVICE;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.CAR_SERVICE_CAPABILITY_PERMISSION;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public void initResource() {
        try {
            CarDataChannelManager.getInstance().getCarThirdServiceMgr().registerDataCallback(dataCallback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "init CarChannelNotFoundException");
        }
    }

    @Override
    public void destroyResource() {
        try {
            CarDataChannelManager.getInstance().getCarThirdServiceMgr().unRegisterDataCallback(dataCallback);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "destroy CarChannelNotFoundException");
        }
    }

    @Override
    public CarServiceRequest converParams(Bundle bundle) {
        CarServiceRequest request = new CarServiceRequest();
        request.initRequest(bundle);
        return request;
    }

    @Override
    public void query(CarServiceRequest request, ResponseCallback2<CapabilityResponse> callback) {
        try {
            ICarThirdServiceMgr serviceMgr = CarDataChannelManager.getInstance().getCarThirdServiceMgr();
            response(callback, new CarServiceResponse().put("carBrand", serviceMgr.getCarServiceBrand())
                    .put("carModel", serviceMgr.getCarServiceModel())
                    .put("version", serviceMgr.getCarServiceVersion()));
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "query CarChannelNotFoundException");
            response(callback, CapabilityResults.CAR_NOT_SUPPORT);
        }
    }

    /**
     * A request with "requestInfo" asks the car for its service on behalf of the calling package;
     * the answer comes later. A request with "dataToCar" is passed on to the car.
     */
    @Override
    public void post(CarServiceRequest request, ResponseCallback2<CapabilityResponse> callback, String packageName) {
        ICarThirdServiceMgr serviceMgr;
        try {
            serviceMgr = CarDataChannelManager.getInstance().getCarThirdServiceMgr();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "post CarChannelNotFoundException");
            response(callback, CapabilityResults.CAR_NOT_SUPPORT);
            return;
        }
        if (!TextUtils.isEmpty(request.getRequestInfo())) {
            serviceMgr.requestServiceInfo(new ICarThirdServiceResponse() {
                @Override
                public void accept(String responseInfo, String channelInfo) {
                    response(callback, new CarServiceResponse().put("responseInfo", responseInfo)
                            .put("channelInfo", channelInfo));
                }

                @Override
                public void reject(String responseInfo) {
                    response(callback, new ErrorResponse(501, responseInfo));
                }
            }, request.getRequestInfo(), packageName, 0);
        } else if (!TextUtils.isEmpty(request.getCommand())) {
            serviceMgr.sendCommand(request.getCommand());
            response(callback, CapabilityResults.SUCCESS);
        } else {
            response(callback, CapabilityResults.PARAMS_ERROR);
        }
    }
}
