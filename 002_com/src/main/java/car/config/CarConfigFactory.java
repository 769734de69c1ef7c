/*
 * Checks a model id, takes the first six characters of an eight-character id as its series, and
 * returns a SpecialCarConfig for one fixed series code, otherwise a plain CarConfig; a null or
 * empty id gives an empty Optional.
 */
package car.config;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.util.Optional;

public class CarConfigFactory {
    public static Optional<CarConfig> createCarConfig(String carModel) {
        if (TextUtils.isEmpty(carModel)) {
            DraleRiaLog.warn("CarConfigFactory ", "car model id is null");
            return Optional.empty();
        }

        String seriesCode = "";
        // Ids of any other length keep an empty series, so they always produce a plain CarConfig.
        if (carModel.length() == 8) {
            seriesCode = carModel.substring(0, 6);
        }

        String SEPC_SERIES = "000440";
        if (TextUtils.equals(seriesCode, SEPC_SERIES)) {
            return Optional.of(new SpecialCarConfig(carModel));
        }

        return Optional.of(new CarConfig(carModel));
    }
}
