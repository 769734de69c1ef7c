/*
 * Keeps the given Bundle privately; the class exposes nothing else.
 */
package car.bundle;

import android.os.Bundle;

/**
 * BundleCarrier 承载类
 */
public class BundleCarrier {
    private Bundle bundle;

    public BundleCarrier(Bundle bundle) {
        this.bundle = bundle;
    }
}
