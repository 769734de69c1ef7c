/*
 * Maps string-resource names to fixed int identifiers, so code in this package can name a string
 * by a compile-time constant and not by a literal number. The class has only these constants, no
 * state and no methods, so callers just read the fields and there is no call order to follow.
 * Values rise from each field to the next but skip numbers in many places. Identical values are
 * written into callers when they compile, which ties every caller to the numbers declared here.
 */
package com.huawei.draleria.voicemodule;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated from outside and serves purely as a namespace for the constants below.
 */
public final class R$string {
    /**
     * Each field is static final int with a literal initializer, which makes it a constant
     * variable: javac copies the number into every class that reads it. Editing a value here
     * therefore has no effect on callers that are already compiled until they are rebuilt. Being
     * constant variables also lets these fields be used as case labels in a switch statement.
     */
    public static final int CronetProviderClassName = 2131886080;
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
    /**
     * The identifiers are not contiguous: the field just above holds 2131886107 and this one holds
     * 2131886115, so an identifier cannot be derived by adding an offset to a neighbouring field.
     * Refer to each entry by its own name.
     */
    public static final int aec_cancel = 2131886115;
    public static final int aec_chips_checking_warning = 2131886116;
    public static final int aec_chips_count_down_warning = 2131886117;
    public static final int aec_chips_ready_warning = 2131886118;
    public static final int aec_detect_tip_dialog_content = 2131886119;
    public static final int aec_detect_tip_dialog_title = 2131886120;
    public static final int aec_detect_tip_ok = 2131886121;
    public static final int aec_detect_tts = 2131886122;
    public static final int aec_fail_noise_no_ui = 2131886123;
    public static final int aec_not_support_dialog_content = 2131886124;
    public static final int aec_result_fail_noise = 2131886125;
    public static final int aec_result_fail_not_support = 2131886126;
    public static final int aec_result_success = 2131886127;
    public static final int aec_success_no_ui = 2131886128;
    public static final int ai_listen_swith_title = 2131886137;
    public static final int alarm = 2131886150;
    public static final int alarm_clock = 2131886151;
    public static final int alarm_clock_name = 2131886152;
    public static final int alarm_execute_fail = 2131886153;
    public static final int alarm_ring_disable_ok = 2131886154;
    public static final int alarm_ring_none = 2131886155;
    public static final int alarm_timer = 2131886156;
    public static final int alert_cancel_button = 2131886157;
    public static final int alert_info_1 = 2131886158;
    public static final int alert_info_3 = 2131886159;
    public static final int alert_info_connect = 2131886160;
    public static final int alert_open_button = 2131886161;
    public static final int app_market = 2131886188;
    public static final int app_name = 2131886189;
    public static final int app_name_amap = 2131886190;
    public static final int app_name_contacts = 2131886191;
    public static final int app_name_hwmusic = 2131886192;
    public static final int app_name_map = 2131886193;
    public static final int app_name_music = 2131886194;
    public static final int app_name_petal = 2131886195;
    public static final int app_not_installed = 2131886201;
    public static final int app_voice_call_emergency = 2131886209;
    public static final int app_voice_call_emergency_replace = 2131886210;
    public static final int asr_error_bad_network = 2131886216;
    public static final int asr_error_command = 2131886217;
    public static final int asr_error_in_navigation = 2131886218;
    public static final int asr_error_in_not_navigating = 2131886219;
    public static final int asr_error_no_permission = 2131886220;
    public static final int asr_i_am_listening = 2131886221;
    public static final int auth_ak = 2131886224;
    public static final int auth_bk = 2131886225;
    public static final int auth_sk = 2131886226;
    public static final int auth_tk = 2131886227;
    public static final int back_string = 2131886230;
    public static final int brieftts_HCI_visible_speakable_scene_hint = 2131886253;
    public static final int brieftts_syscommon_network_interrupt = 2131886254;
    public static final int brieftts_syscommon_network_limit = 2131886255;
    public static final int brieftts_syscommon_network_overtime = 2131886256;
    public static final int brieftts_syscommon_network_waiting = 2131886257;
    public static final int bundle_size = 2131886261;
    public static final int bundle_version = 2131886262;
    public static final int camera = 2131886273;
    public static final int camera_help = 2131886274;
    public static final int can_not_execute_text = 2131886276;
    public static final int car_config_url = 2131886283;
    public static final int car_statement_contract_sign_by_user = 2131886325;
    public static final int clock = 2131886374;
    public static final int close_auto_cruise_tts = 2131886375;
    public static final int confirm = 2131886383;
    public static final int contact = 2131886391;
    public static final int current_not_on_video_app = 2131886402;
    public static final int deep_link_app_gallery = 2131886407;
    public static final int deep_link_hornor_app_gallery = 2131886408;
    public static final int deep_link_petal_lookup_route = 2131886409;
    public static final int deep_link_petal_phone_search = 2131886410;
    public static final int deep_link_petal_walk_navigation = 2131886411;
    public static final int device_name_pad = 2131886423;
    public static final int device_name_phone = 2131886424;
    public static final int device_name_speaker = 2131886425;
    public static final int device_name_tv = 2131886426;
    public static final int dial = 2131886427;
    /**
     * These four numbered fields happen to be consecutive, 2131886428 through 2131886431, but only
     * because nothing else sorts between them; code should still name each field and not add an
     * index to the first one.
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
    public static final int entertainment_app_cannot_open = 2131886501;
    public static final int flashlight = 2131886517;
    public static final int found_new_version = 2131886518;
    public static final int full_scene_busy = 2131886562;
    public static final int game_center = 2131886577;
    public static final int hi_analytics_upload_port = 2131886615;
    /**
     * Name order breaks here while values keep climbing: 2131886615, then 2131886628 and
     * 2131886660 for the two fields placed between hi_analytics_upload_port and
     * himovie_low_version. Lookups go by field name, so position in the list carries no meaning.
     */
    public static final int draleria_app_not_init_tip = 2131886628;
    public static final int draleria_tone_init_tip = 2131886660;
    public static final int himovie_low_version = 2131886665;
    public static final int hms_apk_not_installed_hints = 2131886666;
    public static final int hms_bindfaildlg_message = 2131886667;
    public static final int hms_bindfaildlg_title = 2131886668;
    public static final int hms_confirm = 2131886669;
    public static final int hms_is_spoof = 2131886670;
    public static final int hms_spoof_hints = 2131886671;
    public static final int hwid_huawei_login_button_text = 2131886702;
    public static final int identifier_hiad_str_2 = 2131886707;
    public static final int identifier_hiad_str_3 = 2131886708;
    public static final int invalid_mac = 2131886716;
    public static final int kilometer = 2131886733;
    public static final int lifeservice = 2131886745;
    public static final int load_error = 2131886748;
    public static final int location_client_start_fail = 2131886749;
    public static final int location_fail_no_station = 2131886751;
    public static final int location_gps_state_bad = 2131886752;
    public static final int location_init_exception = 2131886753;
    public static final int location_key_authentication_fail = 2131886754;
    public static final int location_no_info = 2131886755;
    public static final int location_no_wifi_and_airplane = 2131886757;
    public static final int location_no_wifi_and_sim = 2131886758;
    public static final int location_params_miss = 2131886759;
    public static final int location_permission_fail = 2131886760;
    public static final int location_permission_miss = 2131886761;
    public static final int location_request_error = 2131886762;
    public static final int location_request_params_error = 2131886763;
    public static final int make_call_some_func = 2131886780;
    public static final int media_loading = 2131886828;
    public static final int media_play_descript = 2131886833;
    public static final int mobile_nav_off_work = 2131886848;
    public static final int mobile_nav_work = 2131886849;
    public static final int navi_already_gone = 2131886867;
    public static final int navigation_cruise_mode = 2131886874;
    public static final int network_connect_1 = 2131886892;
    public static final int network_connect_2 = 2131886893;
    public static final int networkkit_dnkeeper_domain = 2131886895;
    public static final int networkkit_httpdns_domain = 2131886896;
    public static final int no_available_map_app = 2131886899;
    public static final int notepad1 = 2131886913;
    public static final int notepad2 = 2131886914;
    public static final int off_work_time_begin = 2131886950;
    public static final int off_work_time_end = 2131886951;
    public static final int opened_auto_cruise_tts = 2131886984;
    public static final int other_error_info = 2131886985;
    public static final int permission_calender = 2131887036;
    public static final int permission_calllog = 2131887037;
    public static final int permission_camera = 2131887039;
    public static final int permission_contacts = 2131887040;
    /**
     * Numbered names are ordered as text, not as numbers: permission_list_1 is 2131887056,
     * permission_list_10 is 2131887057, permission_list_11 is 2131887058 and permission_list_2 is
     * 2131887059. A loop that adds i to permission_list_1 would reach permission_list_10 at i = 1
     * rather than permission_list_2.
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
     * These five run in step from 2131887126 to 2131887130 only because no two-digit suffix
     * exists; adding a tenth entry would break that step, as the permission_list group above
     * shows.
     */
    public static final int phone_permission_list_1 = 2131887126;
    public static final int phone_permission_list_2 = 2131887127;
    public static final int phone_permission_list_3 = 2131887128;
    public static final int phone_permission_list_4 = 2131887129;
    public static final int phone_permission_list_5 = 2131887130;
    public static final int phone_statement_contract_sign_by_user = 2131887138;
    public static final int phoneservice = 2131887143;
    public static final int query_contact_result = 2131887183;
    public static final int querying_address = 2131887184;
    public static final int receive_address_from_phone = 2131887186;
    public static final int return_string = 2131887213;
    public static final int scanner = 2131887219;
    public static final int search_menu_title = 2131887225;
    public static final int setup_company = 2131887280;
    public static final int setup_home = 2131887281;
    public static final int sms = 2131887292;
    public static final int speak_call_no_sim_card = 2131887294;
    /**
     * The three numbered fields here are consecutive, 2131887295 to 2131887297, with the following
     * field at 2131887298.
     */
    public static final int spec_ip_0 = 2131887295;
    public static final int spec_ip_1 = 2131887296;
    public static final int spec_ip_2 = 2131887297;
    public static final int specify_app_not_support = 2131887298;
    public static final int statement_argree_by_user = 2131887304;
    public static final int status_bar_notification_info_overflow = 2131887308;
    public static final int stop_watch = 2131887312;
    public static final int there_seems_to_be_something_wrong = 2131887345;
    public static final int timer = 2131887347;
    public static final int tts_network_waiting = 2131887361;
    public static final int turn_off_auto_cruise_tts = 2131887362;
    public static final int turn_on_auto_cruise_tts = 2131887365;
    public static final int update_cancel = 2131887377;
    public static final int update_confirm = 2131887378;
    public static final int update_error = 2131887386;
    public static final int update_user_agreement = 2131887390;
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
    public static final int vertical_bar_text = 2131887421;
    public static final int video_no_permission = 2131887422;
    public static final int video_play_count_all = 2131887423;
    public static final int video_play_count_probably = 2131887424;
    public static final int vmall_url = 2131887425;
    public static final int voice_air_conditioner_down_min = 2131887426;
    public static final int voice_air_conditioner_down_success = 2131887427;
    public static final int voice_air_conditioner_max_min_already = 2131887428;
    public static final int voice_air_conditioner_max_temp_already = 2131887429;
    public static final int voice_air_conditioner_off = 2131887430;
    public static final int voice_air_conditioner_on = 2131887431;
    public static final int voice_air_conditioner_on_first = 2131887432;
    public static final int voice_air_conditioner_set = 2131887433;
    public static final int voice_air_conditioner_set_max = 2131887434;
    public static final int voice_air_conditioner_set_min = 2131887435;
    public static final int voice_air_conditioner_up_max = 2131887436;
    public static final int voice_air_conditioner_up_success = 2131887437;
    public static final int voice_airconditioner_not_support = 2131887438;
    public static final int voice_all_right = 2131887439;
    public static final int voice_all_window_closing = 2131887440;
    public static final int voice_all_window_opening = 2131887441;
    public static final int voice_answer_call_error = 2131887444;
    public static final int voice_answer_or_hangup = 2131887445;
    public static final int voice_app_not_support = 2131887446;
    public static final int voice_app_open_success = 2131887447;
    public static final int voice_app_opened = 2131887448;
    public static final int voice_back_app_intents = 2131887449;
    public static final int voice_cancel = 2131887451;
    public static final int voice_common_fail = 2131887455;
    public static final int voice_company_address = 2131887456;
    public static final int voice_confirm = 2131887457;
    public static final int voice_current_not_support = 2131887463;
    public static final int voice_find_app_fail = 2131887468;
    public static final int voice_find_app_not_on_phone = 2131887469;
    public static final int voice_find_no_navigation_app = 2131887470;
    public static final int voice_find_no_place = 2131887471;
    public static final int voice_hangup_call_error = 2131887472;
    public static final int voice_have_try = 2131887473;
    public static final int voice_home_address = 2131887474;
    public static final int voice_hot_words = 2131887475;
    public static final int voice_improve_plan_sp = 2131887479;
    public static final int voice_make_a_call = 2131887481;
    public static final int voice_music_replace = 2131887482;
    public static final int voice_navigate_to_company = 2131887483;
    public static final int voice_navigate_to_gas_station = 2131887484;
    public static final int voice_navigate_to_home = 2131887485;
    public static final int voice_navigation_exception_error = 2131887486;
    public static final int voice_next_page = 2131887487;
    public static final int voice_no_alarm_action = 2131887488;
    public static final int voice_no_answer_call_permission = 2131887489;
    public static final int voice_no_gps_permission = 2131887490;
    public static final int voice_no_gps_service = 2131887491;
    public static final int voice_no_hwmusic_app = 2131887492;
    public static final int voice_no_location_permission = 2131887493;
    public static final int voice_no_map_service = 2131887494;
    public static final int voice_no_navigation_app = 2131887495;
    public static final int voice_no_permission = 2131887496;
    public static final int voice_no_playing_song = 2131887497;
    public static final int voice_no_read_call_log_permission = 2131887498;
    public static final int voice_no_read_phone_status_permission = 2131887499;
    public static final int voice_no_speech_oversea = 2131887500;
    public static final int voice_no_speech_tip = 2131887501;
    public static final int voice_not_found_through_place = 2131887502;
    public static final int voice_not_in_navigating = 2131887503;
    public static final int voice_number = 2131887504;
    public static final int voice_offline_no_match = 2131887505;
    public static final int voice_open_list_app_no_support = 2131887506;
    public static final int voice_photo_fail = 2131887514;
    public static final int voice_photo_no_device = 2131887515;
    public static final int voice_photo_success = 2131887516;
    public static final int voice_previous_page = 2131887525;
    public static final int voice_prompt_answer_call = 2131887526;
    public static final int voice_sign_contract = 2131887549;
    public static final int voice_sky_light_closing = 2131887550;
    public static final int voice_sky_light_opening = 2131887551;
    public static final int voice_specific_window_closing = 2131887553;
    public static final int voice_specific_window_opening = 2131887554;
    public static final int voice_start_navigation = 2131887556;
    public static final int voice_sunroof_not_support = 2131887557;
    public static final int voice_timeout_tips = 2131887558;
    public static final int voice_unable_to_record = 2131887559;
    public static final int voice_unlock_screen = 2131887562;
    public static final int voice_video_introduction = 2131887563;
    public static final int voice_volume_already_max = 2131887564;
    public static final int voice_volume_already_min = 2131887565;
    public static final int voice_volume_down = 2131887566;
    public static final int voice_volume_not_muted = 2131887567;
    public static final int voice_volume_set = 2131887568;
    public static final int voice_volume_unmuted = 2131887569;
    public static final int voice_volume_up = 2131887570;
    public static final int voice_weak_net = 2131887574;
    public static final int voice_window_not_support = 2131887575;
    public static final int volume_down_action = 2131887576;
    public static final int volume_jump_action = 2131887577;
    public static final int volume_minimum = 2131887578;
    public static final int volume_set_result = 2131887579;
    public static final int volume_up_action = 2131887580;
    public static final int work_time_begin = 2131887660;
    public static final int work_time_end = 2131887661;

    /**
     * Private and empty, so no instance is ever created; all access goes through the static
     * fields.
     */
    private R$string() {
    }
}
