/*
 * Holds six named int identifiers as public static final compile-time constants, all sharing the
 * upper half 0x7f05, in a final class that other classes cannot instantiate.
 */
package com.huawei.draleria.base;

public final class R$bool
{

    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int config_hspa_data_distinguishable = 0x7f050002;
    public static final int config_showMin3G = 0x7f050004;
    public static final int emui_stroke_enable = 0x7f050005;
    public static final int hwprogressBar_glowing_enabled = 0x7f050007;

    private R$bool()
    {
    }
}
