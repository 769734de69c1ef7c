package com.huawei.draleria.base.navigation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 导航常量
 */
public final class NavigationConstant {
    /**
     * POI type codes that are searched around the current position rather than in the whole city
     */
    public static final List<String> NEARBY_POI_TYPES = Collections.unmodifiableList(Arrays.asList("nspBA", "nspCB",
            "nspCC", "nspJG", "nspKA", "nspKB", "nspLA", "nszZE", "nsaBA", "nsaCB", "nsaCC", "nsaJG", "nsaKA",
            "nsaKB", "nsaLA", "nsaZE", "nsaFA", "nsaJA"));

    private NavigationConstant() {
    }

    /**
     * 导航指令的执行结果码，0为成功
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationErrorType {}
}
