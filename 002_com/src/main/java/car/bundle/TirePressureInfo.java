/*
 * Reads tyre data from one Bundle through BundleUtils2. For each of the four wheels it reads an
 * int alarm and a float pressure, and it also reads a string unit, each under its own fixed key.
 * Every getter reads the Bundle again when called.
 */
package car.bundle;

import android.os.Bundle;

import app.util3.BundleUtils2;

public class TirePressureInfo {
    private Bundle bundle;

    public TirePressureInfo(Bundle bundle) {
        this.bundle = bundle;
    }

    public int getLeftFrontAlarm() {
        return BundleUtils2.getInt(bundle, "leftFrontAlarm");
    }

    public float getLeftFrontTp() {
        return BundleUtils2.getFloat(bundle, "leftFrontTp");
    }

    public int getLeftRearAlarm() {
        return BundleUtils2.getInt(bundle, "leftRearAlarm");
    }

    public float getLeftRearTp() {
        return BundleUtils2.getFloat(bundle, "leftRearTp");
    }

    public int getRightFrontAlarm() {
        return BundleUtils2.getInt(bundle, "rightFrontAlarm");
    }

    public float getRightFrontTp() {
        return BundleUtils2.getFloat(bundle, "rightFrontTp");
    }

    public int getRightRearAlarm() {
        return BundleUtils2.getInt(bundle, "rightRearAlarm");
    }

    public float getRightRearTp() {
        return BundleUtils2.getFloat(bundle, "rightRearTp");
    }

    public String getTpUnit() {
        return BundleUtils2.getString(bundle, "tpUnit");
    }

    /**
     * True unless BundleUtils2.isEmpty judges the wrapped Bundle empty.
     */
    public boolean hasData() {
        return !BundleUtils2.isEmpty(bundle);
    }

}
