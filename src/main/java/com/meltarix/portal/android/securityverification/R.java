package com.meltarix.portal.android.securityverification;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int account_attention = 2131230921;
        public static final int account_check = 2131230922;
        public static final int account_error = 2131230923;
        public static final int ic_notification_single = 2131231635;
        public static final int unknown_user = 2131231982;

        private drawable() {
        }
    }

    public static final class string {
        public static final int block_login = 2131951844;
        public static final int body_blocked = 2131951845;
        public static final int body_confirmed = 2131951846;
        public static final int body_unverified_login_blocked = 2131951847;
        public static final int body_unverified_login_confirmed = 2131951848;
        public static final int body_unverified_login_warning = 2131951849;
        public static final int body_warning = 2131951850;
        public static final int button_unverified_login_block = 2131951870;
        public static final int button_unverified_login_change_password = 2131951871;
        public static final int button_unverified_login_change_password_later = 2131951872;
        public static final int button_unverified_login_confirm = 2131951873;
        public static final int button_unverified_login_confirmation_done = 2131951874;
        public static final int confirm_login = 2131952607;
        public static final int go_to_mailbox = 2131952882;
        public static final int go_to_password_change = 2131952883;
        public static final int login_location = 2131953020;
        public static final int password_change_success_url_path = 2131953385;
        public static final int security_notification_channel_name = 2131953575;
        public static final int security_notification_generic_error = 2131953576;
        public static final int security_notification_suspicious_login_subText = 2131953577;
        public static final int security_notification_suspicious_login_text = 2131953578;
        public static final int security_notification_suspicious_login_title = 2131953579;
        public static final int security_notification_unverified_login_subText = 2131953580;
        public static final int security_notification_unverified_login_text = 2131953581;
        public static final int security_notification_unverified_login_title = 2131953582;
        public static final int snackbar_message_back_button_press = 2131953751;
        public static final int text_unverified_login_location = 2131953794;
        public static final int title_blocked = 2131953800;
        public static final int title_confirmed = 2131953801;
        public static final int title_unverified_login_blocked = 2131953802;
        public static final int title_unverified_login_confirmed = 2131953803;
        public static final int title_unverified_login_warning = 2131953804;
        public static final int title_warning = 2131953805;
        public static final int toolbar_title = 2131953810;
        public static final int unverified_login_toolbar_title = 2131953850;

        private string() {
        }
    }
}
