package app.carservice;

import android.os.Bundle;

import app.util3.BundleUtils2;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

/**
 * A car service app's request: a service request for the car ("requestInfo") or a command to pass
 * on to it ("dataToCar").
 */
public class CarServiceRequest implements CapabilityRequest {
    private String requestInfo;

    private String command;

    String getRequestInfo() {
        return requestInfo;
    }

    String getCommand() {
        return command;
    }

    @Override
    public void initRequest(Bundle bundle) {
        this.requestInfo = BundleUtils2.getString(bundle, "requestInfo");
        this.command = BundleUtils2.getString(bundle, "dataToCar");
    }
}
