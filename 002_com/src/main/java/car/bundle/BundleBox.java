/*
 * Holds a Bundle in a private field that nothing in the class reads.
 */
package car.bundle;

import android.os.Bundle;

/**
 * BundleBox 容器类
 */
public class BundleBox {
    private Bundle bundle;

    public BundleBox(Bundle bundle) {
        this.bundle = bundle;
    }

}
