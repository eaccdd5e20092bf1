package com.meltarix.portal.android.mail.mailutils;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int composeAttachmentFileApkDrawable;
        public static final int composeAttachmentFileApkMiniDrawable;
        public static final int composeAttachmentFileAudioDrawable;
        public static final int composeAttachmentFileAudioMiniDrawable;
        public static final int composeAttachmentFileCalcDrawable;
        public static final int composeAttachmentFileCalcMiniDrawable;
        public static final int composeAttachmentFileDefaultDrawable;
        public static final int composeAttachmentFileDefaultMiniDrawable;
        public static final int composeAttachmentFileExeDrawable;
        public static final int composeAttachmentFileExeMiniDrawable;
        public static final int composeAttachmentFileHtmlDrawable;
        public static final int composeAttachmentFileHtmlMiniDrawable;
        public static final int composeAttachmentFileImageDrawable;
        public static final int composeAttachmentFileImageMiniDrawable;
        public static final int composeAttachmentFilePdfDrawable;
        public static final int composeAttachmentFilePdfMiniDrawable;
        public static final int composeAttachmentFilePptDrawable;
        public static final int composeAttachmentFilePptMiniDrawable;
        public static final int composeAttachmentFileTextDrawable;
        public static final int composeAttachmentFileTextMiniDrawable;
        public static final int composeAttachmentFileVideoDrawable;
        public static final int composeAttachmentFileVideoMiniDrawable;
        public static final int composeAttachmentFileZipDrawable;
        public static final int composeAttachmentFileZipMiniDrawable;

        static {
            composeAttachmentFileApkDrawable = 2130968979;
            composeAttachmentFileApkMiniDrawable = 2130968980;
            composeAttachmentFileAudioDrawable = 2130968981;
            composeAttachmentFileAudioMiniDrawable = 2130968982;
            composeAttachmentFileCalcDrawable = 2130968983;
            composeAttachmentFileCalcMiniDrawable = 2130968984;
            composeAttachmentFileDefaultDrawable = 2130968985;
            composeAttachmentFileDefaultMiniDrawable = 2130968986;
            composeAttachmentFileExeDrawable = 2130968987;
            composeAttachmentFileExeMiniDrawable = 2130968988;
            composeAttachmentFileHtmlDrawable = 2130968989;
            composeAttachmentFileHtmlMiniDrawable = 2130968990;
            composeAttachmentFileImageDrawable = 2130968991;
            composeAttachmentFileImageMiniDrawable = 2130968992;
            composeAttachmentFilePdfDrawable = 2130968993;
            composeAttachmentFilePdfMiniDrawable = 2130968994;
            composeAttachmentFilePptDrawable = 2130968995;
            composeAttachmentFilePptMiniDrawable = 2130968996;
            composeAttachmentFileTextDrawable = 2130968997;
            composeAttachmentFileTextMiniDrawable = 2130968998;
            composeAttachmentFileVideoDrawable = 2130968999;
            composeAttachmentFileVideoMiniDrawable = 2130969000;
            composeAttachmentFileZipDrawable = 2130969001;
            composeAttachmentFileZipMiniDrawable = 2130969002;
        }

        private attr() {
        }
    }

    public static final class bool {
        public static final int ads_in_spam_and_trash;

        static {
            ads_in_spam_and_trash = 2131034114;
        }

        private bool() {
        }
    }

    public static final class color {
        public static final int swipe_refresh_background;

        static {
            swipe_refresh_background = 2131100575;
        }

        private color() {
        }
    }

    public static final class string {
        public static final int compose_attachment_file_type_apk;
        public static final int compose_attachment_file_type_audio;
        public static final int compose_attachment_file_type_exe;
        public static final int compose_attachment_file_type_html;
        public static final int compose_attachment_file_type_image;
        public static final int compose_attachment_file_type_pdf;
        public static final int compose_attachment_file_type_ppt;
        public static final int compose_attachment_file_type_spreadsheet;
        public static final int compose_attachment_file_type_text;
        public static final int compose_attachment_file_type_unknown;
        public static final int compose_attachment_file_type_video;
        public static final int compose_attachment_file_type_zip;
        public static final int xuiapp;

        static {
            compose_attachment_file_type_apk = 2131952521;
            compose_attachment_file_type_audio = 2131952522;
            compose_attachment_file_type_exe = 2131952523;
            compose_attachment_file_type_html = 2131952524;
            compose_attachment_file_type_image = 2131952525;
            compose_attachment_file_type_pdf = 2131952526;
            compose_attachment_file_type_ppt = 2131952527;
            compose_attachment_file_type_spreadsheet = 2131952528;
            compose_attachment_file_type_text = 2131952529;
            compose_attachment_file_type_unknown = 2131952530;
            compose_attachment_file_type_video = 2131952531;
            compose_attachment_file_type_zip = 2131952532;
            xuiapp = 2131953861;
        }

        private string() {
        }
    }
}
