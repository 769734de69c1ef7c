/*
 * Int handles for drawables, each reading zero until assigned. They include the navbar back, more
 * and next icons, whose names match the button labels in R$string.
 */
package com.android.setupwizardlib;

public final class R$drawable {
    public static int suw_card_bg;
    public static int suw_edit_text_bg_shape;
    public static int suw_edittext_bg;
    public static int suw_fourcolor_progress_bar;
    public static int suw_layout_background;
    public static int suw_navbar_btn_bg;
    public static int suw_navbar_ic_back;
    public static int suw_navbar_ic_more;
    public static int suw_navbar_ic_next;
}
