/*
 * Holds a vehicle's current speed, speed limit and unit. Builder.fromBundle reads these from a
 * nested "rate" Bundle, and build copies them into a new instance through the static setters. -1
 * stands for a missing speed and "km/h" is the default unit.
 */
package carconfig;

import android.os.Bundle;

import app.util3.BundleUtils2;

/**
 * 车速数据封装类
 *
 */

public class SpeedLimit {
    /**
     * getCurrentRate returns -1 when no rate was read or the key was absent.
     */
    private int currentRate = -1;

    private String unit = "km/h";

    private int limitRate = -1;

    /**
     * The constructor is private, so instances come only from Builder, which fills the fields
     * through the static setters.
     */
    private SpeedLimit() {
    }

    /**
     * 设置车当前速度
     *
     * @param speedLimit 数据信息
     * @param currentRate 当前车速
     */
    static void setCurrentRate(SpeedLimit speedLimit, int currentRate) {
        speedLimit.currentRate = currentRate;
    }

    /**
     * 设置限速车速
     *
     * @param speedLimit 数据信息
     * @param limitRate 限速车速
     */
    static void setLimitRate(SpeedLimit speedLimit, int limitRate) {
        speedLimit.limitRate = limitRate;
    }

    /**
     * 设置单位
     *
     * @param speedLimit 速度封装
     * @param unit 单位
     */
    static void setUnit(SpeedLimit speedLimit, String unit) {
        speedLimit.unit = unit;
    }

    public int getCurrentRate() {
        return currentRate;
    }

    public String getUnit() {
        return unit;
    }

    public static class Builder {
        private int currentRate = -1;
        private String unit = "km/h";
        private int limitRate = -1;

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several.
         */
        public SpeedLimit build() {
            SpeedLimit speedLimit = new SpeedLimit();
            setCurrentRate(speedLimit, this.currentRate);
            setUnit(speedLimit, this.unit);
            setLimitRate(speedLimit, this.limitRate);
            return speedLimit;
        }

        /**
         * 从Bundle中获取数据
         *
         * @param bundle 包含数据的Bundle
         * @return builder 构造后的builder对象
         */
        public Builder fromBundle(Bundle bundle) {
            // The values come from the nested "rate" Bundle, not from the outer bundle itself; any
            // key absent there keeps the default given here.
            Bundle rateBundle = BundleUtils2.getBundle(bundle, "rate");
            this.currentRate = BundleUtils2.getInt(rateBundle, "currentRate", -1);
            this.limitRate = BundleUtils2.getInt(rateBundle, "limitRate", -1);
            this.unit = BundleUtils2.getString(rateBundle, "unit", "km/h");
            return this;
        }
    }
}
