/*
 * Carries the four car status values, each defaulting to -1 until a setter runs, and flattens them
 * into a Bundle for capability callers.
 */
package app.carstatus;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

public class CarStatusResponse implements CapabilityResponse {
    private int oilState = -1;
    private int batteryState = -1;
    private int tpState = -1;
    private int carType = -1;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // errorCode 0 and "success" are written whatever the values are, so a response whose
        // fields are all still -1 is reported as a success. The keys also differ from the field
        // names, for example oilState becomes "oilStatus".
        bundle.putInt("errorCode", 0);
        bundle.putString("errorDes", "success");
        bundle.putInt("oilStatus", oilState);
        bundle.putInt("tpStatus", tpState);
        bundle.putInt("batteryStatus", batteryState);
        bundle.putInt("carType", carType);
        return bundle;
    }

    public void setOilState(int oilState) {
        this.oilState = oilState;
    }

    public void setTpState(int tpState) {
        this.tpState = tpState;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }
}
