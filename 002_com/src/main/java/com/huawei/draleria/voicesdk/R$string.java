/*
 * Maps string resource names to the integer identifiers that Android resource lookups take, as
 * public static final int fields. Most fields are literal compile-time constants. Five are blank
 * finals that get their values in the static block near the end, so callers read those from this
 * class at run time. The class has no methods and no instance state, and its private constructor
 * keeps it from being instantiated.
 */
package com.huawei.draleria.voicesdk;

public final class R$string {

    /**
     * The abc_ entries are 27 consecutive values, 2131886081 through 2131886107, in the same order
     * as their names. The next field, aec_detect_tip_ok, jumps to 2131886121, so no identifier can
     * be worked out by adding to another.
     */
    public static final int abc_action_bar_home_description = 2131886081;

    public static final int abc_action_bar_up_description = 2131886082;

    public static final int abc_action_menu_overflow_description = 2131886083;

    public static final int abc_action_mode_done = 2131886084;

    public static final int abc_activity_chooser_view_see_all = 2131886085;

    public static final int abc_activitychooserview_choose_application = 2131886086;

    public static final int abc_capital_off = 2131886087;

    public static final int abc_capital_on = 2131886088;

    public static final int abc_menu_alt_shortcut_label = 2131886089;

    public static final int abc_menu_ctrl_shortcut_label = 2131886090;

    public static final int abc_menu_delete_shortcut_label = 2131886091;

    public static final int abc_menu_enter_shortcut_label = 2131886092;

    public static final int abc_menu_function_shortcut_label = 2131886093;

    public static final int abc_menu_meta_shortcut_label = 2131886094;

    public static final int abc_menu_shift_shortcut_label = 2131886095;

    public static final int abc_menu_space_shortcut_label = 2131886096;

    public static final int abc_menu_sym_shortcut_label = 2131886097;

    public static final int abc_prepend_shortcut_label = 2131886098;

    public static final int abc_search_hint = 2131886099;

    public static final int abc_searchview_description_clear = 2131886100;

    public static final int abc_searchview_description_query = 2131886101;

    public static final int abc_searchview_description_search = 2131886102;

    public static final int abc_searchview_description_submit = 2131886103;

    public static final int abc_searchview_description_voice = 2131886104;

    public static final int abc_shareactionprovider_share_with = 2131886105;

    public static final int abc_shareactionprovider_share_with_application = 2131886106;

    public static final int abc_toolbar_collapse_description = 2131886107;

    public static final int aec_detect_tip_ok = 2131886121;

    public static final int ai_listen_swith_title = 2131886137;

    public static final int alarm_clock = 2131886151;

    public static final int alarm_timer = 2131886156;

    public static final int alert_cancel_button = 2131886157;

    public static final int alert_info_1 = 2131886158;

    public static final int alert_info_3 = 2131886159;

    public static final int alert_info_connect = 2131886160;

    public static final int alert_open_button = 2131886161;

    public static final int app_market = 2131886188;

    public static final int app_name = 2131886189;

    public static final int app_name_petal = 2131886195;

    /**
     * A blank final with no initializer here; the static block gives it its value. Java requires
     * every such field to be assigned exactly once before class initialization completes, so
     * removing that assignment or adding a second one fails to compile.
     */
    public static final int auth_ak;

    public static final int auth_bk;

    public static final int auth_sk;

    /**
     * In the static block the four auth_ fields take 2131886224 through 2131886227. That range
     * lies between app_name_petal (2131886195) and bundle_size (2131886261), matching where their
     * names fall alphabetically.
     */
    public static final int auth_tk;

    public static final int bundle_size = 2131886261;

    public static final int bundle_version = 2131886262;

    public static final int camera = 2131886273;

    public static final int camera_help = 2131886274;

    public static final int car_config_url = 2131886283;

    public static final int confirm = 2131886383;

    public static final int contact = 2131886391;

    public static final int deep_link_app_gallery = 2131886407;

    public static final int deep_link_hornor_app_gallery = 2131886408;

    public static final int dial = 2131886427;

    /**
     * dial_contact1 through dial_contact4 are consecutive, 2131886428 to 2131886431, so each sits
     * at its suffix minus one above dial_contact1.
     */
    public static final int dial_contact1 = 2131886428;

    public static final int dial_contact2 = 2131886429;

    public static final int dial_contact3 = 2131886430;

    public static final int dial_contact4 = 2131886431;

    public static final int dial_panel = 2131886432;

    public static final int download_failed_error_info = 2131886470;

    public static final int dues_config_url = 2131886496;

    public static final int emui_text_font_family_medium = 2131886499;

    public static final int emui_text_font_family_regular = 2131886500;

    public static final int flashlight = 2131886517;

    public static final int found_new_version = 2131886518;

    public static final int game_center = 2131886577;

    public static final int hi_analytics_upload_port = 2131886615;

    public static final int hms_apk_not_installed_hints = 2131886666;

    public static final int hms_bindfaildlg_message = 2131886667;

    public static final int hms_bindfaildlg_title = 2131886668;

    public static final int hms_confirm = 2131886669;

    public static final int hms_is_spoof = 2131886670;

    public static final int hms_spoof_hints = 2131886671;

    public static final int hwid_huawei_login_button_text = 2131886702;

    public static final int invalid_mac = 2131886716;

    public static final int lifeservice = 2131886745;

    public static final int load_error = 2131886748;

    public static final int make_call_some_func = 2131886780;

    public static final int media_loading = 2131886828;

    public static final int network_connect_1 = 2131886892;

    public static final int network_connect_2 = 2131886893;

    public static final int networkkit_dnkeeper_domain = 2131886895;

    public static final int networkkit_httpdns_domain = 2131886896;

    public static final int notepad1 = 2131886913;

    public static final int notepad2 = 2131886914;

    public static final int off_work_time_begin = 2131886950;

    public static final int off_work_time_end = 2131886951;

    public static final int other_error_info = 2131886985;

    /**
     * The permission_ run is not contiguous: permission_calllog is 2131887037 but
     * permission_camera is 2131887039. Neighbouring identifiers cannot be derived from one
     * another.
     */
    public static final int permission_calender = 2131887036;

    public static final int permission_calllog = 2131887037;

    public static final int permission_camera = 2131887039;

    public static final int permission_contacts = 2131887040;

    /**
     * Names sort as text, not as numbers. permission_list_10 and permission_list_11 take
     * 2131887057 and 2131887058, which puts them between permission_list_1 (2131887056) and
     * permission_list_2 (2131887059), so adding 1 to list_1 does not reach list_2.
     */
    public static final int permission_list_1 = 2131887056;

    public static final int permission_list_10 = 2131887057;

    public static final int permission_list_11 = 2131887058;

    public static final int permission_list_2 = 2131887059;

    public static final int permission_list_3 = 2131887060;

    public static final int permission_list_4 = 2131887061;

    public static final int permission_list_5 = 2131887062;

    public static final int permission_list_6 = 2131887063;

    public static final int permission_list_7 = 2131887064;

    public static final int permission_list_8 = 2131887065;

    public static final int permission_list_9 = 2131887066;

    public static final int permission_location = 2131887067;

    public static final int permission_message = 2131887069;

    public static final int permission_mircophone = 2131887071;

    public static final int permission_phone = 2131887073;

    public static final int permission_phone_answer = 2131887074;

    public static final int permission_phone_call = 2131887075;

    public static final int permission_phone_continue = 2131887076;

    public static final int permission_phone_read_info = 2131887079;

    public static final int permission_physical = 2131887080;

    public static final int permission_sensors = 2131887082;

    public static final int permission_storage = 2131887084;

    public static final int permission_voicemail = 2131887089;

    /**
     * phone_permission_list_1 to _5 are consecutive, 2131887126 to 2131887130. Because no suffix
     * goes above 9, their text order and numeric order agree.
     */
    public static final int phone_permission_list_1 = 2131887126;

    public static final int phone_permission_list_2 = 2131887127;

    public static final int phone_permission_list_3 = 2131887128;

    public static final int phone_permission_list_4 = 2131887129;

    public static final int phone_permission_list_5 = 2131887130;

    public static final int phoneservice = 2131887143;

    public static final int querying_address = 2131887184;

    public static final int receive_address_from_phone = 2131887186;

    public static final int scanner = 2131887219;

    public static final int search_menu_title = 2131887225;

    public static final int sms = 2131887292;

    /**
     * spec_ip_0 to spec_ip_2 hold 2131887295 to 2131887297, one apart.
     */
    public static final int spec_ip_0 = 2131887295;

    public static final int spec_ip_1 = 2131887296;

    public static final int spec_ip_2 = 2131887297;

    public static final int status_bar_notification_info_overflow = 2131887308;

    public static final int update_cancel = 2131887377;

    public static final int update_confirm = 2131887378;

    public static final int update_error = 2131887386;

    public static final int update_user_agreement = 2131887390;

    /**
     * The upsdk_ group is 22 consecutive values, 2131887391 through 2131887412, again in name
     * order.
     */
    public static final int upsdk_app_download_info_new = 2131887391;

    public static final int upsdk_app_download_installing = 2131887392;

    public static final int upsdk_app_size = 2131887393;

    public static final int upsdk_app_version = 2131887394;

    public static final int upsdk_appstore_install = 2131887395;

    public static final int upsdk_cancel = 2131887396;

    public static final int upsdk_checking_update_prompt = 2131887397;

    public static final int upsdk_choice_update = 2131887398;

    public static final int upsdk_detail = 2131887399;

    public static final int upsdk_getting_message_fail_prompt_toast = 2131887400;

    public static final int upsdk_mobile_dld_warn = 2131887401;

    public static final int upsdk_no_available_network_prompt_toast = 2131887402;

    public static final int upsdk_ota_app_name = 2131887403;

    public static final int upsdk_ota_cancel = 2131887404;

    public static final int upsdk_ota_force_cancel_new = 2131887405;

    public static final int upsdk_ota_notify_updatebtn = 2131887406;

    public static final int upsdk_ota_title = 2131887407;

    public static final int upsdk_storage_utils = 2131887408;

    public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131887409;

    public static final int upsdk_third_app_dl_install_failed = 2131887410;

    public static final int upsdk_third_app_dl_sure_cancel_download = 2131887411;

    public static final int upsdk_update_check_no_new_version = 2131887412;

    public static final int vassistant = 2131887419;

    public static final int vmall_url = 2131887425;

    /**
     * The fifth blank final, assigned 2131887479 in the static block. That value falls between
     * vmall_url (2131887425) and work_time_begin (2131887660), so the class keeps its ascending
     * order even though this field is set separately.
     */
    public static final int voice_improve_plan_sp;

    public static final int work_time_begin = 2131887660;

    public static final int work_time_end = 2131887661;

    // Assigned at class initialization so these are not compile-time constants
    static {
        // Since these fields are not constants, a reader of auth_ak loads the field from this
        // class at run time rather than holding its own copy of 2131886224. Reading it therefore
        // also makes this class initialize first. A literal field such as app_name is copied into
        // its callers, so a new number there only takes effect once those callers are rebuilt.
        auth_ak = 2131886224;
        auth_bk = 2131886225;
        auth_sk = 2131886226;
        auth_tk = 2131886227;
        voice_improve_plan_sp = 2131887479;
    }

    /**
     * Private and empty so that no instance can be made; every field is static.
     */
    private R$string() {
    }
}
