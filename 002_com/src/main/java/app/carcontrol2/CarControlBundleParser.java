/*
 * Static readers for a car-control message bundle: the nested "content" bundle, the sender under
 * "from", the "version" text and the integer "lifespan", all fetched through BundleUtils2.
 */
package app.carcontrol2;

import android.os.Bundle;

import java.util.Optional;

import app.util3.BundleUtils2;

/**
 * 解析车控消息
 *
 */
public class CarControlBundleParser {
    public static Optional<Bundle> getContentBundle(Bundle bundle) {
        return Optional.of(BundleUtils2.getBundle(bundle, "content"));
    }

    public static Optional<String> getFromPackage(Bundle bundle) {
        return Optional.of(BundleUtils2.getString(bundle, "from"));
    }

    public static int getLifespan(Bundle bundle) {
        return BundleUtils2.getInt(bundle, "lifespan");
    }

    public static Optional<String> getVersionText(Bundle bundle) {
        return Optional.of(BundleUtils2.getString(bundle, "version"));
    }
}
