/*
 * Integer identifiers for the custom view attributes. The styleable arrays list them, and the
 * views read them through TypedArray.
 */
package com.huawei.quamezo;

public final class R$attr {
    public static final int clearCacheAuto = 2130968718;
    public static final int honor_idle = 2130968884;
    public static final int honor_listening = 2130968885;
    public static final int idle = 2130969195;
    public static final int isHonor = 2130969213;
    public static final int listening = 2130969311;

    /**
     * The only constructor is private, so the class is used only through its static fields.
     */
    private R$attr() {
    }
}
