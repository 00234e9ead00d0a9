package de.gardemex.widget;

public final class R {

    private R() {}

    public static final class array {
        public static int widget_accent_labels = 2130903040;
        public static int widget_accent_values = 2130903041;
        public static int widget_mode_labels = 2130903042;
        public static int widget_mode_values = 2130903043;

        private array() {
        }
    }

    public static final class color {
        public static int bg_app = 2131099681;
        public static int bg_card = 2131099682;
        public static int border = 2131099683;
        public static int gold = 2131099759;
        public static int gold_light = 2131099760;
        public static int ic_launcher_background = 2131099763;
        public static int text = 2131100440;
        public static int text_muted = 2131100441;

        private color() {
        }
    }

    public static final class drawable {
        public static int edit_bg = 2131230873;
        public static int ic_stat_notify = 2131230894;
        public static int ic_stat_todo = 2131230895;
        public static int splash_background = 2131230969;
        public static int widget_background = 2131230973;
        public static int widget_background_semi = 2131230974;
        public static int widget_background_transparent = 2131230975;
        public static int widget_bg_contrast_dark = 2131230976;
        public static int widget_bg_contrast_light = 2131230977;
        public static int widget_bg_emerald_dark = 2131230978;
        public static int widget_bg_emerald_light = 2131230979;
        public static int widget_bg_gold_dark = 2131230980;
        public static int widget_bg_gold_light = 2131230981;
        public static int widget_bg_lavender_dark = 2131230982;
        public static int widget_bg_lavender_light = 2131230983;
        public static int widget_bg_semi_dark = 2131230984;
        public static int widget_bg_semi_light = 2131230985;
        public static int widget_bg_teal_dark = 2131230986;
        public static int widget_bg_teal_light = 2131230987;
        public static int widget_bg_transparent_dark = 2131230988;
        public static int widget_bg_transparent_light = 2131230989;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_login = 2131296351;
        public static int btn_logout = 2131296352;
        public static int edit_email = 2131296414;
        public static int edit_origin = 2131296415;
        public static int edit_password = 2131296416;
        public static int logged_in_group = 2131296484;
        public static int login_group = 2131296485;
        public static int radio_style_semi = 2131296595;
        public static int radio_style_theme = 2131296596;
        public static int radio_style_transparent = 2131296597;
        public static int radio_widget_style = 2131296598;
        public static int spinner_widget_accent = 2131296645;
        public static int spinner_widget_mode = 2131296646;
        public static int txt_logged_in = 2131296715;
        public static int txt_origin_info = 2131296716;
        public static int txt_status = 2131296717;
        public static int widget_footer = 2131296731;
        public static int widget_header = 2131296732;
        public static int widget_more = 2131296733;
        public static int widget_root = 2131296734;
        public static int widget_tasks = 2131296735;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int widget_today = 2131492974;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int accent_auto = 2131820571;
        public static int accent_contrast = 2131820572;
        public static int accent_emerald = 2131820573;
        public static int accent_gold = 2131820574;
        public static int accent_lavender = 2131820575;
        public static int accent_teal = 2131820576;
        public static int app_name = 2131820578;
        public static int btn_login = 2131820586;
        public static int btn_logout = 2131820587;
        public static int gcm_defaultSenderId = 2131820627;
        public static int google_api_key = 2131820628;
        public static int google_app_id = 2131820629;
        public static int google_crash_reporting_api_key = 2131820630;
        public static int google_storage_bucket = 2131820631;
        public static int help_widget = 2131820632;
        public static int hint_email = 2131820634;
        public static int hint_origin = 2131820635;
        public static int hint_password = 2131820636;
        public static int hint_widget_overrides = 2131820637;
        public static int label_email = 2131820640;
        public static int label_origin = 2131820641;
        public static int label_password = 2131820642;
        public static int label_widget_accent = 2131820643;
        public static int label_widget_mode = 2131820644;
        public static int mode_auto = 2131820683;
        public static int mode_dark = 2131820684;
        public static int mode_light = 2131820685;
        public static int project_id = 2131820753;
        public static int title_settings = 2131820761;
        public static int widget_description = 2131820762;
        public static int widget_description_assigned = 2131820763;
        public static int widget_label_assigned = 2131820764;
        public static int widget_label_today = 2131820765;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TodoWidget = 2131886708;
        public static int Theme_TodoWidget_NoBackground = 2131886709;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int shortcuts = 2132017155;
        public static int widget_assigned_info = 2132017156;
        public static int widget_today_info = 2132017157;

        private xml() {
        }
    }
}
