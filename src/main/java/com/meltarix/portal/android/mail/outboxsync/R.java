package com.meltarix.portal.android.mail.outboxsync;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int notification_icon_outbox_sync;

        static {
            notification_icon_outbox_sync = 2131231896;
        }

        private drawable() {
        }
    }

    public static final class string {
        public static final int message_been_sent_status_text;
        public static final int message_sent_failed_account_not_found;
        public static final int message_sent_failed_address_too_long;
        public static final int message_sent_failed_attachment_not_found;
        public static final int message_sent_failed_generic_temporary;
        public static final int message_sent_failed_invalid_address;
        public static final int message_sent_failed_invalid_sender;
        public static final int message_sent_failed_max_size_limit_exceeded;
        public static final int message_sent_failed_message_not_found;
        public static final int message_sent_failed_missing_encryption_certificate;
        public static final int message_sent_failed_missing_sender;
        public static final int message_sent_failed_no_network;
        public static final int message_sent_failed_notification_title;
        public static final int message_sent_failed_over_quota = 2131953174;
        public static final int message_sent_failed_permanently;
        public static final int message_sent_failed_permanently_security_exception = 2131953176;
        public static final int message_sent_failed_quota;
        public static final int message_sent_failed_should_retry_later = 2131953178;
        public static final int message_sent_failed_status_text;
        public static final int message_sent_failed_too_many_mails;
        public static final int message_sent_failed_too_many_recipients;
        public static final int message_sent_failed_user_blocked;
        public static final int outbox_error_status_text = 2131953378;
        public static final int outbox_pending_status_text = 2131953379;
        public static final int outbox_sending_status_text = 2131953380;
        public static final int outbox_sync_notification_content_text;
        public static final int outbox_sync_notification_content_title;

        static {
            message_been_sent_status_text = 2131953131;
            message_sent_failed_account_not_found = 2131953162;
            message_sent_failed_address_too_long = 2131953163;
            message_sent_failed_attachment_not_found = 2131953164;
            message_sent_failed_generic_temporary = 2131953165;
            message_sent_failed_invalid_address = 2131953166;
            message_sent_failed_invalid_sender = 2131953167;
            message_sent_failed_max_size_limit_exceeded = 2131953168;
            message_sent_failed_message_not_found = 2131953169;
            message_sent_failed_missing_encryption_certificate = 2131953170;
            message_sent_failed_missing_sender = 2131953171;
            message_sent_failed_no_network = 2131953172;
            message_sent_failed_notification_title = 2131953173;
            message_sent_failed_permanently = 2131953175;
            message_sent_failed_quota = 2131953177;
            message_sent_failed_status_text = 2131953179;
            message_sent_failed_too_many_mails = 2131953180;
            message_sent_failed_too_many_recipients = 2131953181;
            message_sent_failed_user_blocked = 2131953182;
            outbox_sync_notification_content_text = 2131953381;
            outbox_sync_notification_content_title = 2131953382;
        }

        private string() {
        }
    }
}
