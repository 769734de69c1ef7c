/*
 * Int handles for color resources, mostly in light and dark pairs that share a stem, such as
 * suw_link_color_light and suw_link_color_dark. As non-final statics with no initializer, each
 * reads zero until assigned.
 */
package com.android.setupwizardlib;

public final class R$color {
    public static int suw_color_accent_dark;
    public static int suw_color_accent_glif_dark;
    public static int suw_color_accent_glif_light;
    /**
     * The only accent entry that ends in a version suffix instead of light or dark.
     */
    public static int suw_color_accent_glif_v3;
    public static int suw_color_accent_light;
    public static int suw_color_background_dark;
    public static int suw_color_background_light;
    public static int suw_flat_button_highlight;
    public static int suw_glif_background_color_dark;
    public static int suw_glif_background_color_light;
    public static int suw_glif_edit_text_bg_light_color;
    public static int suw_glif_v3_nav_bar_color_light;
    public static int suw_glif_v3_nav_bar_divider_color_light;
    public static int suw_link_color_dark;
    public static int suw_link_color_light;
    public static int suw_list_item_icon_color_dark;
    public static int suw_list_item_icon_color_light;
    public static int suw_navbar_bg_dark;
    public static int suw_navbar_bg_light;
    public static int suw_progress_bar_color_dark;
    public static int suw_progress_bar_color_light;
}
