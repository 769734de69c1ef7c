/*
 * Integer identifiers for the drawable resources of the voice animation, covering idle, listening
 * and honor variants together with their masks and circles. Each field is a static final int
 * constant, so code that reads one gets a fixed value to pass to resource lookups. The class holds
 * only these fields, and its private constructor keeps it from being instantiated.
 */
package com.huawei.quamezo;

public final class R$drawable {
    public static final int default_lite_honor_idle = 2131230974;
    public static final int default_lite_honor_listening_background = 2131230975;
    public static final int default_lite_idle = 2131230976;
    public static final int default_lite_listening_background = 2131230977;
    public static final int honor_idle = 2131231013;
    public static final int honor_listening_backgroud = 2131231014;
    public static final int honor_listening_point_3 = 2131231015;
    public static final int idle = 2131232195;
    public static final int idle_cyan_c = 2131232196;
    public static final int idle_cyan_mask = 2131232197;
    public static final int idle_cyan_souce_circle = 2131232198;
    public static final int idle_purple_c = 2131232199;
    public static final int idle_purple_mask = 2131232200;
    public static final int idle_purple_souce_circle = 2131232201;
    public static final int idle_souce_d = 2131232202;
    public static final int idle_yellow_c = 2131232203;
    public static final int idle_yellow_mask = 2131232204;
    public static final int idle_yellow_souce_circle = 2131232205;
    public static final int idle_yoyo = 2131232206;
    public static final int listening_mask = 2131232242;

    /**
     * Private so no instance can be made; the fields are read statically.
     */
    private R$drawable() {
    }
}
