package com.huawei.perception.reasoning;

import com.huawei.perception.sdk.PerceptionConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared values of the reasoning engine.
 */
public final class PerceptionConstants {
    /**
     * Packages whose pages are reasoned on. Starts as the SDK's default support list; a cloud config replaces the
     * contents of both lists together (ConfigLoader, ReasoningManager).
     */
    public static final List<String> ALLOWED_APPS = new ArrayList<>(PerceptionConstant.SUPPORT_APPS);

    private PerceptionConstants() {
    }
}
