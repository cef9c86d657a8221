package com.example.alletec;

// Forwards to the aapt-generated R (the names Java code and capitalised nested holders use).
public final class AppResources {
    private AppResources() {
    }

    public static final class string {
        public static final int dialog_no = R.string.dialog_no;
        public static final int dialog_yes = R.string.dialog_yes;
        public static final int exit_message = R.string.exit_message;
        public static final int exit_title = R.string.exit_title;
        public static final int logout_message = R.string.logout_message;
        public static final int logout_title = R.string.logout_title;
        public static final int parental_lock_disabled = R.string.parental_lock_disabled;
        public static final int parental_lock_enabled = R.string.parental_lock_enabled;
    }

    public static final class id {
        public static final int img_announcement = R.id.img_announcement;
        public static final int img_app_logo = R.id.img_app_logo;
        public static final int img_app_logo_secondary = R.id.img_app_logo_secondary;
        public static final int img_exit = R.id.img_exit;
        public static final int img_home = R.id.img_home;
        public static final int img_header_switch_profile = R.id.img_header_switch_profile;
        public static final int img_parental_lock = R.id.img_parental_lock;
        public static final int img_purchase = R.id.img_purchase;
        public static final int img_settings = R.id.img_settings;
        public static final int txt_announcement_count = R.id.txt_announcement_count;
        public static final int txt_clock = R.id.txt_clock;
        public static final int txt_date = R.id.txt_date;
        public static final int txt_screen_title = R.id.txt_screen_title;
        public static final int txt_time = R.id.txt_time;
        public static final int txt_title_primary = R.id.txt_title_primary;
        public static final int txt_title_secondary = R.id.txt_title_secondary;
        public static final int txt_version = R.id.txt_version;
        public static final int txt_version_footer = R.id.txt_version_footer;
    }

    public static final class drawable {
        public static final int ic_exit = R.drawable.ic_exit;
        public static final int ic_logout = R.drawable.ic_logout;
        public static final int placeholder = R.drawable.placeholder;
    }

    public static final class Style {
        public static final int DialogTheme = R.style.DialogTheme;
    }

    public static final class Styleable {
        public static final int[] SkyRoundCornerLayout = R.styleable.SkyRoundCornerLayout;
        public static final int SkyRoundCornerLayout_bottomCorners = R.styleable.SkyRoundCornerLayout_bottomCorners;
        public static final int SkyRoundCornerLayout_bottomLeftCorner = R.styleable.SkyRoundCornerLayout_bottomLeftCorner;
        public static final int SkyRoundCornerLayout_bottomRightCorner = R.styleable.SkyRoundCornerLayout_bottomRightCorner;
        public static final int SkyRoundCornerLayout_cornerRadius = R.styleable.SkyRoundCornerLayout_cornerRadius;
        public static final int SkyRoundCornerLayout_topCorners = R.styleable.SkyRoundCornerLayout_topCorners;
        public static final int SkyRoundCornerLayout_topLeftCorner = R.styleable.SkyRoundCornerLayout_topLeftCorner;
        public static final int SkyRoundCornerLayout_topRightCorner = R.styleable.SkyRoundCornerLayout_topRightCorner;
    }
}
