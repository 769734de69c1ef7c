/*
 * Stores the passed Bundle in a private field; no method uses it.
 */
package car.bundle;

import android.os.Bundle;

public class BundleCase {
    private Bundle bundle;

    public BundleCase(Bundle bundle) {
        this.bundle = bundle;
    }

}
