/*
 * Maps drawable names to fixed int identifiers held as public static final fields, so callers
 * refer to each one by name through this class and never build an instance. Every value here
 * shares the upper half 0x7f08, which keeps them apart from the 0x7f05 values in R$bool and the
 * 0x7f09 value in R$fraction. Fields are listed in ascending alphabetical order, and their values
 * rise in that same order without repeats.
 */
package com.huawei.draleria.base;

public final class R$drawable
{

    /**
     * Each field is a compile-time constant, so Java copies its value into any class compiled
     * against it; changing a number here does not reach those callers until they are recompiled
     * too.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080040;
    public static final int abc_action_bar_item_background_material = 0x7f080041;
    public static final int abc_btn_borderless_material = 0x7f080042;
    public static final int abc_btn_check_material = 0x7f080043;
    public static final int abc_btn_check_material_anim = 0x7f080044;
    /**
     * The _000 and _015 pair, like the radio and switch pairs below, sits on consecutive values
     * (0x7f080045, 0x7f080046) because the names sort next to each other; code should name each
     * constant rather than add 1 to the first.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080045;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080046;
    public static final int abc_btn_colored_material = 0x7f080047;
    public static final int abc_btn_default_mtrl_shape = 0x7f080048;
    public static final int abc_btn_radio_material = 0x7f080049;
    public static final int abc_btn_radio_material_anim = 0x7f08004a;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08004b;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08004c;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08004d;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08004e;
    /**
     * Two fields sharing one value could not be told apart by code that compares or switches on
     * these ints, so a new entry must not reuse any value already listed in this class.
     */
    public static final int abc_cab_background_internal_bg = 0x7f08004f;
    public static final int abc_cab_background_top_material = 0x7f080050;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080051;
    public static final int abc_control_background_material = 0x7f080052;
    public static final int abc_dialog_material_background = 0x7f080053;
    public static final int abc_edit_text_material = 0x7f080054;
    public static final int abc_ic_ab_back_material = 0x7f080055;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080056;
    public static final int abc_ic_clear_material = 0x7f080057;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080058;
    public static final int abc_ic_go_search_api_material = 0x7f080059;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08005a;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08005b;
    public static final int abc_ic_menu_overflow_material = 0x7f08005c;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08005d;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08005e;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08005f;
    public static final int abc_ic_search_api_material = 0x7f080060;
    public static final int abc_ic_voice_search_api_material = 0x7f080061;
    public static final int abc_item_background_holo_dark = 0x7f080062;
    public static final int abc_item_background_holo_light = 0x7f080063;
    public static final int abc_list_divider_material = 0x7f080064;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080065;
    public static final int abc_list_focused_holo = 0x7f080066;
    public static final int abc_list_longpressed_holo = 0x7f080067;
    public static final int abc_list_pressed_holo_dark = 0x7f080068;
    public static final int abc_list_pressed_holo_light = 0x7f080069;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08006a;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08006b;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08006c;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08006d;
    public static final int abc_list_selector_holo_dark = 0x7f08006e;
    public static final int abc_list_selector_holo_light = 0x7f08006f;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080070;
    public static final int abc_popup_background_mtrl_mult = 0x7f080071;
    public static final int abc_ratingbar_indicator_material = 0x7f080072;
    public static final int abc_ratingbar_material = 0x7f080073;
    public static final int abc_ratingbar_small_material = 0x7f080074;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080075;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080076;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080077;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080078;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080079;
    public static final int abc_seekbar_thumb_material = 0x7f08007a;
    public static final int abc_seekbar_tick_mark_material = 0x7f08007b;
    public static final int abc_seekbar_track_material = 0x7f08007c;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08007d;
    public static final int abc_spinner_textfield_background_material = 0x7f08007e;
    /**
     * abc_star_black_48dp (0x7f08007f) and abc_star_half_black_48dp (0x7f080080) are distinct, so
     * a test such as id == R$drawable.abc_star_black_48dp matches exactly one of them.
     */
    public static final int abc_star_black_48dp = 0x7f08007f;
    public static final int abc_star_half_black_48dp = 0x7f080080;
    public static final int abc_switch_thumb_material = 0x7f080081;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080082;
    public static final int abc_tab_indicator_material = 0x7f080083;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080084;
    public static final int abc_text_cursor_material = 0x7f080085;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080086;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080087;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080088;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080089;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08008a;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08008b;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08008c;
    public static final int abc_textfield_search_material = 0x7f08008d;
    public static final int abc_vector_test = 0x7f08008e;
    /**
     * Values jump from 0x7f08008e on the line above to 0x7f0800bd here; the order stays ascending
     * but values are not packed, so no code should count fields to work out an identifier.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800bd;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800be;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800bf;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800c0;
    public static final int btn_radio_off_mtrl = 0x7f0800c1;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800c2;
    public static final int btn_radio_on_mtrl = 0x7f0800c3;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800c4;
    /**
     * The same alphabetical-and-ascending rule holds here: default_lite_honor_idle (0x7f0800fe)
     * precedes default_lite_idle (0x7f080100) because "honor" sorts before "idle".
     */
    public static final int default_lite_honor_idle = 0x7f0800fe;
    public static final int default_lite_honor_listening_background = 0x7f0800ff;
    public static final int default_lite_idle = 0x7f080100;
    public static final int default_lite_listening_background = 0x7f080101;
    /**
     * Plain and _dark variants sit in adjacent pairs, e.g. emui_horizontal_divider 0x7f080118 and
     * emui_horizontal_divider_dark 0x7f080119, since appending _dark sorts a name right after
     * itself here.
     */
    public static final int emui_horizontal_bolded_divider = 0x7f080114;
    public static final int emui_horizontal_bolded_divider_dark = 0x7f080115;
    public static final int emui_horizontal_bolded_divider_no_padding = 0x7f080116;
    public static final int emui_horizontal_bolded_divider_no_padding_dark = 0x7f080117;
    public static final int emui_horizontal_divider = 0x7f080118;
    public static final int emui_horizontal_divider_dark = 0x7f080119;
    /**
     * nopadding here and no_padding above are separate spellings with separate values; code must
     * use the exact field name.
     */
    public static final int emui_horizontal_divider_nopadding = 0x7f08011a;
    public static final int emui_horizontal_divider_nopadding_dark = 0x7f08011b;
    public static final int honor_idle = 0x7f080125;
    public static final int honor_listening_backgroud = 0x7f080126;
    public static final int honor_listening_point_3 = 0x7f080127;
    /**
     * hwedittext_default_bubble_emui (0x7f080267) follows honor_listening_point_3 (0x7f080127)
     * after a wide jump, again showing the values are ordered but not contiguous.
     */
    public static final int hwedittext_default_bubble_emui = 0x7f080267;
    public static final int hwedittext_default_bubble_emui_white = 0x7f080268;
    /**
     * The capsule and circle image button entries come in plain and _dark pairs, and these 16
     * fields run without gaps from 0x7f080271 to 0x7f080280.
     */
    public static final int hwimagebutton_capsule_default_emui = 0x7f080271;
    public static final int hwimagebutton_capsule_default_emui_dark = 0x7f080272;
    public static final int hwimagebutton_capsule_pressed_layer = 0x7f080273;
    public static final int hwimagebutton_capsule_pressed_layer_dark = 0x7f080274;
    public static final int hwimagebutton_circle_connected_emui = 0x7f080275;
    public static final int hwimagebutton_circle_connected_emui_dark = 0x7f080276;
    public static final int hwimagebutton_circle_default_emui = 0x7f080277;
    public static final int hwimagebutton_circle_default_emui_dark = 0x7f080278;
    public static final int hwimagebutton_circle_default_emui_spacious = 0x7f080279;
    public static final int hwimagebutton_circle_default_emui_spacious_dark = 0x7f08027a;
    public static final int hwimagebutton_circle_default_pressed_spacious = 0x7f08027b;
    public static final int hwimagebutton_circle_default_pressed_spacious_dark = 0x7f08027c;
    public static final int hwimagebutton_circle_handup_emui = 0x7f08027d;
    public static final int hwimagebutton_circle_handup_emui_dark = 0x7f08027e;
    public static final int hwimagebutton_circle_pressed_layer = 0x7f08027f;
    public static final int hwimagebutton_circle_pressed_layer_dark = 0x7f080280;
    /**
     * This block runs without gaps from 0x7f080281 through
     * hwprogressbar_bg_emui_translucent_spacious at 0x7f0802a3: the hwlistdrawable entries end at
     * 0x7f080285 and hwlistpattern continues at 0x7f080286.
     */
    public static final int hwlistdrawable_round_rectangle_card_active_layer_spacious = 0x7f080281;
    public static final int hwlistdrawable_round_rectangle_card_bg_spacious = 0x7f080282;
    public static final int hwlistdrawable_round_rectangle_card_focus_layer_spacious = 0x7f080283;
    public static final int hwlistdrawable_round_rectangle_card_hovered_or_pressed_layer_spacious = 0x7f080284;
    public static final int hwlistdrawable_round_rectangle_card_press_layer_spacious = 0x7f080285;
    public static final int hwlistpattern_ic_arrow_right = 0x7f080286;
    public static final int hwlistpattern_ic_circle = 0x7f080287;
    public static final int hwlistpattern_ic_list_select_spacious = 0x7f080288;
    public static final int hwlistpattern_ic_public_arrow = 0x7f080289;
    public static final int hwlistpattern_image_circle_shape = 0x7f08028a;
    public static final int hwlistpattern_image_circle_shape_spacious = 0x7f08028b;
    public static final int hwlistpattern_image_corner_shape = 0x7f08028c;
    public static final int hwlistpattern_image_corner_shape_spacious = 0x7f08028d;
    /**
     * The plain, _corner, _cv, pressable, selectable and superposition layout backgrounds are each
     * a separate constant, so choosing a variant means picking the matching field, not combining
     * values.
     */
    public static final int hwlistpattern_layout_bg = 0x7f08028e;
    public static final int hwlistpattern_layout_bg_corner = 0x7f08028f;
    public static final int hwlistpattern_layout_bg_cv = 0x7f080290;
    public static final int hwlistpattern_layout_bg_pressable = 0x7f080291;
    public static final int hwlistpattern_layout_bg_selectable = 0x7f080292;
    public static final int hwlistpattern_layout_bg_selectable_corner = 0x7f080293;
    public static final int hwlistpattern_layout_bg_selectable_cv = 0x7f080294;
    public static final int hwlistpattern_layout_bg_superposition = 0x7f080295;
    public static final int hwlistpattern_layout_bg_superposition_corner = 0x7f080296;
    public static final int hwlistpattern_layout_bg_superposition_cv = 0x7f080297;
    public static final int hwlistpattern_layout_card_bg = 0x7f080298;
    public static final int hwlistpattern_layout_card_panel_bg = 0x7f080299;
    public static final int hwlistpattern_layout_right_triangle_spacious = 0x7f08029a;
    public static final int hwlistpattern_tag_shape = 0x7f08029b;
    public static final int hwlistpattern_tag_shape_spacious = 0x7f08029c;
    public static final int hwprogressbar_bg_common_emui = 0x7f08029d;
    public static final int hwprogressbar_bg_common_emui_spacious = 0x7f08029e;
    public static final int hwprogressbar_bg_emui = 0x7f08029f;
    public static final int hwprogressbar_bg_emui_dark = 0x7f0802a0;
    public static final int hwprogressbar_bg_emui_dark_spacious = 0x7f0802a1;
    public static final int hwprogressbar_bg_emui_translucent = 0x7f0802a2;
    public static final int hwprogressbar_bg_emui_translucent_spacious = 0x7f0802a3;
    /**
     * Horizontal entries start at 0x7f0802a6 after 0x7f0802a3 above, and their suffixes follow
     * plain alphabetical order: none, _dark, _dark_spacious, _spacious, _translucent,
     * _translucent_spacious.
     */
    public static final int hwprogressbar_horizontal_emui = 0x7f0802a6;
    public static final int hwprogressbar_horizontal_emui_dark = 0x7f0802a7;
    public static final int hwprogressbar_horizontal_emui_dark_spacious = 0x7f0802a8;
    public static final int hwprogressbar_horizontal_emui_spacious = 0x7f0802a9;
    public static final int hwprogressbar_horizontal_emui_translucent = 0x7f0802aa;
    public static final int hwprogressbar_horizontal_emui_translucent_spacious = 0x7f0802ab;
    /**
     * common_emui and common_emui_spacious come before the emui entries of the same family because
     * "common" sorts before "emui"; primary starts at 0x7f0802ad after 0x7f0802ab above.
     */
    public static final int hwprogressbar_primary_common_emui = 0x7f0802ad;
    public static final int hwprogressbar_primary_common_emui_spacious = 0x7f0802ae;
    public static final int hwprogressbar_primary_emui = 0x7f0802af;
    public static final int hwprogressbar_primary_emui_dark = 0x7f0802b0;
    public static final int hwprogressbar_primary_emui_dark_spacious = 0x7f0802b1;
    public static final int hwprogressbar_primary_emui_translucent = 0x7f0802b2;
    public static final int hwprogressbar_primary_emui_translucent_spacious = 0x7f0802b3;
    public static final int hwprogressbar_secondary_common_emui = 0x7f0802b4;
    public static final int hwprogressbar_secondary_common_emui_spacious = 0x7f0802b5;
    public static final int hwprogressbar_secondary_emui = 0x7f0802b6;
    public static final int hwprogressbar_secondary_emui_dark = 0x7f0802b7;
    public static final int hwprogressbar_secondary_emui_dark_spacious = 0x7f0802b8;
    public static final int hwprogressbar_secondary_emui_translucent = 0x7f0802b9;
    public static final int hwprogressbar_secondary_emui_translucent_spacious = 0x7f0802ba;
    /**
     * hwsearchview_shape_normal (0x7f0803b8) and hwsearchview_shape_normal_white (0x7f0803bb) are
     * three apart although they sit on adjacent lines, so neighbouring lines do not imply
     * neighbouring values.
     */
    public static final int hwsearchview_shape_normal = 0x7f0803b8;
    public static final int hwsearchview_shape_normal_white = 0x7f0803bb;
    /**
     * The idle group runs without gaps from 0x7f0805c3 to 0x7f0805ce; idle itself comes first
     * because a name sorts before any longer name that begins with it.
     */
    public static final int idle = 0x7f0805c3;
    public static final int idle_cyan_c = 0x7f0805c4;
    public static final int idle_cyan_mask = 0x7f0805c5;
    public static final int idle_cyan_souce_circle = 0x7f0805c6;
    public static final int idle_purple_c = 0x7f0805c7;
    public static final int idle_purple_mask = 0x7f0805c8;
    public static final int idle_purple_souce_circle = 0x7f0805c9;
    public static final int idle_souce_d = 0x7f0805ca;
    public static final int idle_yellow_c = 0x7f0805cb;
    public static final int idle_yellow_mask = 0x7f0805cc;
    public static final int idle_yellow_souce_circle = 0x7f0805cd;
    public static final int idle_yoyo = 0x7f0805ce;
    public static final int listening_mask = 0x7f0805f2;
    /**
     * Notification entries run without gaps from 0x7f080642 through
     * notify_panel_notification_icon_bg at 0x7f08064d, with notification_bg before
     * notification_bg_low and notification_bg_low before notification_bg_low_normal.
     */
    public static final int notification_action_background = 0x7f080642;
    public static final int notification_bg = 0x7f080643;
    public static final int notification_bg_low = 0x7f080644;
    public static final int notification_bg_low_normal = 0x7f080645;
    public static final int notification_bg_low_pressed = 0x7f080646;
    public static final int notification_bg_normal = 0x7f080647;
    public static final int notification_bg_normal_pressed = 0x7f080648;
    public static final int notification_icon_background = 0x7f080649;
    public static final int notification_template_icon_bg = 0x7f08064a;
    public static final int notification_template_icon_low_bg = 0x7f08064b;
    public static final int notification_tile_bg = 0x7f08064c;
    public static final int notify_panel_notification_icon_bg = 0x7f08064d;
    public static final int tooltip_frame_dark = 0x7f0806b6;
    public static final int tooltip_frame_light = 0x7f0806b7;
    /**
     * The upsdk entries close the class, and upsdk_third_download_bg at 0x7f0806bf is the highest
     * value here, in line with the ascending order.
     */
    public static final int upsdk_cancel_bg = 0x7f0806bc;
    public static final int upsdk_cancel_normal = 0x7f0806bd;
    public static final int upsdk_cancel_pressed_bg = 0x7f0806be;
    public static final int upsdk_third_download_bg = 0x7f0806bf;

    /**
     * The private constructor stops other classes from creating instances, and the final modifier
     * stops subclassing, so the constants above are reached only through the class name.
     */
    private R$drawable()
    {
    }
}
