package com.meltarix.portal.android.mail.mailsync;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int general_no_sender;

        static {
            general_no_sender = 2131952876;
        }

        private string() {
        }
    }
}
