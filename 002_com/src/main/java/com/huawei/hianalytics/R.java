package com.huawei.hianalytics;

public final class R {
    private R() {}

    public static final class array {
        public static final int huawei_module_network_services = 0x7f030019;

        private array() {}
    }

    public static final class color {
        public static final int emui_color_gray_1 = 0x7f060168;
        public static final int emui_color_gray_10 = 0x7f060169;
        public static final int emui_color_gray_7 = 0x7f06016f;
        public static final int upsdk_color_gray_1 = 0x7f0604f0;
        public static final int upsdk_color_gray_10 = 0x7f0604f1;
        public static final int upsdk_color_gray_7 = 0x7f0604f2;

        private color() {}
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 0x7f0708be;
        public static final int upsdk_margin_m = 0x7f0708bf;
        public static final int upsdk_margin_xs = 0x7f0708c0;
        public static final int upsdk_master_body_2 = 0x7f0708c1;
        public static final int upsdk_master_subtitle = 0x7f0708c2;

        private dimen() {}
    }

    public static final class drawable {
        public static final int upsdk_cancel_bg = 0x7f0806bc;
        public static final int upsdk_cancel_normal = 0x7f0806bd;
        public static final int upsdk_cancel_pressed_bg = 0x7f0806be;
        public static final int upsdk_third_download_bg = 0x7f0806bf;

        private drawable() {}
    }

    public static final class id {
        public static final int action = 0x7f0a0033;
        public static final int allsize_textview = 0x7f0a005c;
        public static final int appsize_textview = 0x7f0a008b;
        public static final int cancel_bg = 0x7f0a0106;
        public static final int cancel_imageview = 0x7f0a0108;
        public static final int content_layout = 0x7f0a01ca;
        public static final int content_textview = 0x7f0a01cc;
        public static final int divider = 0x7f0a0246;
        public static final int enable_service_text = 0x7f0a026b;
        public static final int name_layout = 0x7f0a04f6;
        public static final int name_textview = 0x7f0a04f7;
        public static final int scroll_layout = 0x7f0a05ea;
        public static final int size_layout = 0x7f0a063c;
        public static final int third_app_dl_progress_text = 0x7f0a06cf;
        public static final int third_app_dl_progressbar = 0x7f0a06d0;
        public static final int third_app_warn_text = 0x7f0a06d1;
        public static final int version_layout = 0x7f0a0749;
        public static final int version_textview = 0x7f0a074a;

        private id() {}
    }

    public static final class layout {
        public static final int activity_endisable_service = 0x7f0d0024;
        public static final int upsdk_app_dl_progress_dialog = 0x7f0d0277;
        public static final int upsdk_ota_update_view = 0x7f0d0278;

        private layout() {}
    }

    public static final class string {
        public static final int hms_bindfaildlg_message = 0x7f12024b;
        public static final int hms_bindfaildlg_title = 0x7f12024c;
        public static final int hms_confirm = 0x7f12024d;
        public static final int hms_is_spoof = 0x7f12024e;
        public static final int hms_spoof_hints = 0x7f12024f;
        public static final int networkkit_dnkeeper_domain = 0x7f12032f;
        public static final int networkkit_httpdns_domain = 0x7f120330;
        public static final int spec_ip_0 = 0x7f1204bf;
        public static final int spec_ip_1 = 0x7f1204c0;
        public static final int spec_ip_2 = 0x7f1204c1;
        public static final int upsdk_app_download_info_new = 0x7f12051f;
        public static final int upsdk_app_download_installing = 0x7f120520;
        public static final int upsdk_app_size = 0x7f120521;
        public static final int upsdk_app_version = 0x7f120522;
        public static final int upsdk_appstore_install = 0x7f120523;
        public static final int upsdk_cancel = 0x7f120524;
        public static final int upsdk_checking_update_prompt = 0x7f120525;
        public static final int upsdk_choice_update = 0x7f120526;
        public static final int upsdk_detail = 0x7f120527;
        public static final int upsdk_getting_message_fail_prompt_toast = 0x7f120528;
        public static final int upsdk_mobile_dld_warn = 0x7f120529;
        public static final int upsdk_no_available_network_prompt_toast = 0x7f12052a;
        public static final int upsdk_ota_app_name = 0x7f12052b;
        public static final int upsdk_ota_cancel = 0x7f12052c;
        public static final int upsdk_ota_force_cancel_new = 0x7f12052d;
        public static final int upsdk_ota_notify_updatebtn = 0x7f12052e;
        public static final int upsdk_ota_title = 0x7f12052f;
        public static final int upsdk_storage_utils = 0x7f120530;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 0x7f120531;
        public static final int upsdk_third_app_dl_install_failed = 0x7f120532;
        public static final int upsdk_third_app_dl_sure_cancel_download = 0x7f120533;
        public static final int upsdk_update_check_no_new_version = 0x7f120534;

        private string() {}
    }

    public static final class style {
        public static final int Base_Translucent = 0x7f1300a7;

        private style() {}
    }
}
