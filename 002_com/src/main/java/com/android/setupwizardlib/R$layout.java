/*
 * Int handles for layout resources, each reading zero until assigned. Most belong to template
 * families that repeat a fixed set of variant suffixes, and the groups below spell out each set.
 */
package com.android.setupwizardlib;

public final class R$layout {
    public static int suw_button;
    /**
     * The glif blank, list and plain template families each come in card, compact and content
     * variants besides the base layout.
     */
    public static int suw_glif_blank_template;
    public static int suw_glif_blank_template_card;
    public static int suw_glif_blank_template_compact;
    public static int suw_glif_blank_template_content;
    public static int suw_glif_footer_button_bar;
    public static int suw_glif_header;
    public static int suw_glif_list_template;
    public static int suw_glif_list_template_card;
    public static int suw_glif_list_template_compact;
    public static int suw_glif_list_template_content;
    public static int suw_glif_loading_screen;
    public static int suw_glif_template;
    public static int suw_glif_template_card;
    public static int suw_glif_template_compact;
    public static int suw_glif_template_content;
    /**
     * Item layouts come in button bar, default, description and verbose forms.
     */
    public static int suw_items_button_bar;
    public static int suw_items_default;
    public static int suw_items_description;
    public static int suw_items_verbose;
    public static int suw_list_header;
    /**
     * The list, no scroll and plain template families each come in card, card wide, header, header
     * collapsed and short variants besides the base layout.
     */
    public static int suw_list_template;
    public static int suw_list_template_card;
    public static int suw_list_template_card_wide;
    public static int suw_list_template_header;
    public static int suw_list_template_header_collapsed;
    public static int suw_list_template_short;
    public static int suw_navbar_view;
    public static int suw_no_scroll_template;
    public static int suw_no_scroll_template_card;
    public static int suw_no_scroll_template_card_wide;
    public static int suw_no_scroll_template_header;
    public static int suw_no_scroll_template_header_collapsed;
    public static int suw_no_scroll_template_short;
    /**
     * A progress bar layout and a separate stub layout for it.
     */
    public static int suw_progress_bar;
    public static int suw_progress_bar_stub;
    public static int suw_template;
    public static int suw_template_card;
    public static int suw_template_card_wide;
    public static int suw_template_header;
    public static int suw_template_header_collapsed;
    public static int suw_template_short;
}
