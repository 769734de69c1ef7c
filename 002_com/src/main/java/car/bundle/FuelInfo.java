/*
 * Reads fuel capacity and remaining oil as ints from the wrapped Bundle through BundleUtils2, one
 * fixed key per getter, on every call.
 */
package car.bundle;

import android.os.Bundle;

import app.util3.BundleUtils2;

public class FuelInfo {
    private Bundle bundle;

    public FuelInfo(Bundle bundle) {
        this.bundle = bundle;
    }

    public int getCapacity() {
        return BundleUtils2.getInt(bundle, "capacity");
    }

    public int getRemainOil() {
        return BundleUtils2.getInt(bundle, "remainOil");
    }
}
