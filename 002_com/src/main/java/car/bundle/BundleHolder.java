/*
 * Wraps a Bundle reference in a private field with no accessors.
 */
package car.bundle;

import android.os.Bundle;

/**
 * Bundle包装类
 */
public class BundleHolder {
    private Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }
}
