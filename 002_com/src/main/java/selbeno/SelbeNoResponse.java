/*
 * Holds the car attributes gathered by SelbeNoClient and flattens them into a Bundle for the
 * capability caller. The setters fill fields one at a time, and toBundle writes every field, null
 * values included.
 */
package selbeno;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

import app.util3.DraleRiaLog;

public class SelbeNoResponse implements CapabilityResponse {
    /**
     * 1 for a right-hand driving position and 0 otherwise, as set by SelbeNoClient.
     */
    private int cockpitPosition;

    private int errorCode;

    private String errorDes;

    private String carType;

    private String vendor;

    private String model;

    private String carModuleId;

    private String carSubModuleId;

    private String carId;

    private String nickName;

    public SelbeNoResponse(int code, String errorDes) {
        this.errorCode = code;
        this.errorDes = errorDes;
    }

    @Override
    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putInt("errorCode", this.errorCode);
        data.putString("errorDes", this.errorDes);
        data.putString("nickName", this.nickName);
        data.putInt("cockpitPosition", this.cockpitPosition);
        data.putString("vendor", this.vendor);
        data.putString("model", this.model);
        data.putString("carModuleId", this.carModuleId);
        data.putString("carSubModuleId", this.carSubModuleId);
        data.putString("carId", this.carId);
        // carType arrives as a string but is sent as an int. For example, "3" becomes 3, while a
        // null or non-numeric value fails to parse and is written as 0.
        try {
            data.putInt("carType", Integer.parseInt(this.carType));
        } catch (NumberFormatException e) {
            DraleRiaLog.error("SelbeNo ", "NumberFormatException");
            data.putInt("carType", 0);
        }

        return data;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCockpitPosition(int cockpitPosition) {
        this.cockpitPosition = cockpitPosition;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarModuleId(String carModuleId) {
        this.carModuleId = carModuleId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCarSubModuleId(String carSubModuleId) {
        this.carSubModuleId = carSubModuleId;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
