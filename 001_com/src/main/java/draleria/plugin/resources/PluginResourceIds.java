/*
 * Holds fixed int identifiers, one per name, so other code can refer to plugin resources through
 * compile-time constants. Each value is one greater than the one before it. The numbers should not
 * be edited by hand, since any lookup by identifier depends on these exact values.
 */
package draleria.plugin.resources;

public final class PluginResourceIds {
    public static final int app_name = 2130837504;
    public static final int plugin_appid = 2130837505;
    public static final int plugin_auth_ak = 2130837506;
    public static final int plugin_auth_bk = 2130837507;
    public static final int plugin_auth_ck = 2130837508;
    public static final int plugin_auth_dk = 2130837509;
    public static final int plugin_auth_ek = 2130837510;
    public static final int plugin_auth_fk = 2130837511;
    public static final int plugin_back_url = 2130837512;
    public static final int plugin_cannot_play = 2130837513;
    public static final int plugin_confirm = 2130837514;
    public static final int plugin_dialog_tips = 2130837515;
    public static final int plugin_is_audition_str = 2130837516;
    public static final int plugin_local_list_str = 2130837517;
    public static final int plugin_need_login = 2130837518;
    public static final int plugin_need_pay = 2130837519;
    public static final int plugin_need_vip = 2130837520;
    public static final int plugin_network_error = 2130837521;
    public static final int plugin_no_copyright = 2130837522;
    public static final int plugin_recently_played_str = 2130837523;
    public static final int plugin_roaming_data = 2130837524;
}
