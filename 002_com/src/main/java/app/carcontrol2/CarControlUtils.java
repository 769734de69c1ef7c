/*
 * Display helpers over an ICarControlController: they check whether a car picture or tire-pressure
 * data is available, and they format numbers so that negative values, which mark missing data,
 * appear as "--".
 */
package app.carcontrol2;

import android.text.TextUtils;

import com.huawei.draleria.client.control.carcontrol.ICarControlController;

import java.util.Optional;

import car.bundle.TirePressureInfo;

/**
 * 显示用工具类
 *
 */
public final class CarControlUtils {
    /**
     * 是否有车辆信息
     *
     * @param controller 控制
     * @return 是否有车辆信息
     */
    public static boolean hasCarInfo(ICarControlController controller) {
        // A null controller has no car info. Otherwise the result is true when either the picture
        // resource id is not -1 or the picture URL is non-empty.
        if (controller == null) {
            return false;
        }
        return ( controller.getCarResId() != -1 || !TextUtils.isEmpty(controller.getCarUrl()) );
    }

    /**
     * 胎压是否异常
     *
     * @param controller 控制器
     * @return 胎压是否异常
     */
    public static boolean isTirePressureAbnormal(ICarControlController controller) {
        // Returns true whenever tire-pressure data is present and reports hasData; no pressure
        // values are compared here.
        if (controller == null) {
            return false;
        }
        Optional<TirePressureInfo> tirePressure = controller.getTirePressure();
        return (tirePressure.isPresent() && tirePressure.get().hasData());
    }

    public static String formatFloat(float value) {
        // Float.compare ranks -0.0F below 0.0F, so -0.0F shows as "--", while NaN ranks above zero
        // and prints as "NaN".
        return Float.compare(value, 0.0F)< 0 ? "--" : String.valueOf(value);
    }

    public static String formatInt(int value) {
        return value < 0 ? "--" : String.valueOf(value);
    }

    public static String formatIntWithUnit(int value, String unit) {
        // For example, 120 with unit "km" gives "120km", and -1 gives "--".
        return value < 0 ? "--" : (value + unit);
    }
}
