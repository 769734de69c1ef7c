/*
 * Int handles for view ids and named values, all non-final with no initializer, so each reads zero
 * until assigned. Plain words such as both, either, none, start and end sit in one alphabetical
 * list with the suw_ prefixed view ids.
 */
package com.android.setupwizardlib;

public final class R$id {
    public static int both;
    public static int bottom;
    public static int center_horizontal;
    public static int either;
    public static int end;
    public static int fill_horizontal;
    public static int left;
    public static int none;
    public static int progress_bar;
    public static int right;
    public static int setup_wizard_layout;
    public static int start;
    public static int suw_bottom_scroll_view;
    public static int suw_footer_button_bar;
    public static int suw_items_icon;
    public static int suw_items_icon_container;
    public static int suw_items_summary;
    public static int suw_items_title;
    public static int suw_large_progress_bar;
    public static int suw_layout_content;
    public static int suw_layout_decor;
    public static int suw_layout_footer;
    public static int suw_layout_header;
    public static int suw_layout_icon;
    public static int suw_layout_navigation_bar;
    public static int suw_layout_progress;
    /**
     * Shares its progress stem with the suw_progress_bar_stub layout handle.
     */
    public static int suw_layout_progress_stub;
    public static int suw_layout_sticky_header;
    public static int suw_layout_title;
    /**
     * The three navbar ids follow the back, more and next naming of the navbar icons and button
     * labels.
     */
    public static int suw_navbar_back;
    public static int suw_navbar_more;
    public static int suw_navbar_next;
    public static int suw_original_weight;
    public static int suw_pattern_bg;
    public static int suw_scroll_view;
    public static int top;
}
