package com.huawei.draleria.qqmusic.plugin;

public final class R {
    public static final class string {
        public static final int app_name               = 0x7f020000;
        public static final int plugin_appid            = 0x7f020001;
        public static final int plugin_auth_ak          = 0x7f020002;
        public static final int plugin_auth_bk          = 0x7f020003;
        public static final int plugin_auth_ck          = 0x7f020004;
        public static final int plugin_auth_dk          = 0x7f020005;
        public static final int plugin_auth_ek          = 0x7f020006;
        public static final int plugin_auth_fk          = 0x7f020007;
        public static final int plugin_back_url         = 0x7f020008;
        public static final int plugin_cannot_play      = 0x7f020009;
        public static final int plugin_confirm          = 0x7f02000a;
        public static final int plugin_dialog_tips      = 0x7f02000b;
        public static final int plugin_is_audition_str  = 0x7f02000c;
        public static final int plugin_local_list_str   = 0x7f02000d;
        public static final int plugin_need_login       = 0x7f02000e;
        public static final int plugin_need_pay         = 0x7f02000f;
        public static final int plugin_need_vip         = 0x7f020010;
        public static final int plugin_network_error    = 0x7f020011;
        public static final int plugin_no_copyright     = 0x7f020012;
        public static final int plugin_recently_played_str = 0x7f020013;
        public static final int plugin_roaming_data     = 0x7f020014;
    }

    public static final class drawable {
        public static final int ic_music_me             = 0x7f010000;
        public static final int ic_music_radio          = 0x7f010001;
        public static final int ic_music_ranking        = 0x7f010002;
        public static final int ic_music_view_list      = 0x7f010003;
    }
}
