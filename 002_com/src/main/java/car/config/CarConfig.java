/*
 * Holds a model id and the series code derived from it, exposing the series as an Optional; the
 * base type reports itself as standard, not special, through two flags that subclasses override.
 */
package car.config;

import android.text.TextUtils;

import java.util.Optional;

/**
 * 车型配置, 8位车型id的前6位为车系编码
 */
public class CarConfig {
    protected String modelId;
    protected String seriesCode;

    public CarConfig() {
        this("");
    }

    public CarConfig(String carModel) {
        if (TextUtils.isEmpty(carModel)) {
            return;
        }
        this.modelId = carModel;

        // Ids of any other length, for example seven characters, keep seriesCode null, so
        // getSeries returns empty; a null or empty id also leaves modelId null.
        if (carModel.length() == 8) {
            this.seriesCode = carModel.substring(0, 6);
        }
    }

    public Optional<String> getSeries() { return Optional.ofNullable(seriesCode); }

    public boolean isSpecialModel() {
        return false;
    }

    public boolean isStandardModel() {
        return true;
    }
}
