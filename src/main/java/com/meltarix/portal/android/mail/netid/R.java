package com.meltarix.portal.android.mail.netid;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_logo_gmx;
        public static final int ic_logo_netid;
        public static final int ic_logo_outlined_webde;
        public static final int ic_logo_webde;

        static {
            ic_logo_gmx = 2131231443;
            ic_logo_netid = 2131231444;
            ic_logo_outlined_webde = 2131231445;
            ic_logo_webde = 2131231446;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static final int main = 2131362814;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_netid = 2131558438;
        public static final int netid_main_fragment = 2131558783;

        private layout() {
        }
    }

    public static final class raw {
        public static final int netid_loading_animation;

        static {
            netid_loading_animation = 2131886159;
        }

        private raw() {
        }
    }

    public static final class string {
        public static final int button_back;
        public static final int button_continue;
        public static final int email_addresses;
        public static final int error_message;
        public static final int error_no_browser;
        public static final int error_snackbar_action;
        public static final int hardlogin_headline;
        public static final int hardlogin_text;
        public static final int message_process_cancelled;
        public static final int message_process_interrupted;
        public static final int netid_host = 2131953317;
        public static final int partner_name_placeholder;
        public static final int powered_by;
        public static final int softlogin_headline;
        public static final int softlogin_text;

        static {
            button_back = 2131951867;
            button_continue = 2131951868;
            email_addresses = 2131952706;
            error_message = 2131952753;
            error_no_browser = 2131952754;
            error_snackbar_action = 2131952758;
            hardlogin_headline = 2131952888;
            hardlogin_text = 2131952889;
            message_process_cancelled = 2131953160;
            message_process_interrupted = 2131953161;
            partner_name_placeholder = 2131953384;
            powered_by = 2131953494;
            softlogin_headline = 2131953753;
            softlogin_text = 2131953754;
        }

        private string() {
        }
    }
}
