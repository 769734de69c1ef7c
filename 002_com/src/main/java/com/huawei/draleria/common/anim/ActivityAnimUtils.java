package com.huawei.draleria.common.anim;

import android.app.ActivityOptions;
import android.os.Bundle;

/**
 * Options of the plain activity transitions.
 */
public final class ActivityAnimUtils {
    private ActivityAnimUtils() {
    }

    /**
     * The options of an activity start with the default transition.
     *
     * @return the options bundle
     */
    public static Bundle getDefaultAnimBundle() {
        return ActivityOptions.makeBasic().toBundle();
    }
}
