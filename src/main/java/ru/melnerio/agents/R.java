package ru.melnerio.agents;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f070072;
        public static int ic_launcher_foreground = 0x7f070073;
    }

    public static final class font {
        private font() {}

        public static int inter_variable = 0x7f080000;
        public static int jetbrains_mono_variable = 0x7f080001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }

    public static final class plurals {
        private plurals() {}

        public static int prompts_count = 0x7f0c0000;
    }

    public static final class string {
        private string() {}

        public static int agents_add = 0x7f0e001b;
        public static int agents_empty_subtitle = 0x7f0e001c;
        public static int agents_empty_title = 0x7f0e001d;
        public static int agents_search_placeholder = 0x7f0e001e;
        public static int agents_title = 0x7f0e001f;
        public static int app_name = 0x7f0e0021;
        public static int chat_attach_file = 0x7f0e0029;
        public static int chat_attach_photo = 0x7f0e002a;
        public static int chat_empty_subtitle = 0x7f0e002b;
        public static int chat_empty_title = 0x7f0e002c;
        public static int chat_error_generic = 0x7f0e002d;
        public static int chat_input_locked = 0x7f0e002e;
        public static int chat_input_placeholder = 0x7f0e002f;
        public static int chat_refresh = 0x7f0e0030;
        public static int chat_retry = 0x7f0e0031;
        public static int chat_settings = 0x7f0e0032;
        public static int common_back = 0x7f0e0035;
        public static int files_delete = 0x7f0e004b;
        public static int files_delete_message = 0x7f0e004c;
        public static int files_delete_title = 0x7f0e004d;
        public static int files_empty_subtitle = 0x7f0e004e;
        public static int files_empty_title = 0x7f0e004f;
        public static int files_open = 0x7f0e0050;
        public static int files_title = 0x7f0e0051;
        public static int login_login = 0x7f0e0054;
        public static int login_password = 0x7f0e0055;
        public static int login_submit = 0x7f0e0056;
        public static int login_submitting = 0x7f0e0057;
        public static int login_subtitle = 0x7f0e0058;
        public static int login_title = 0x7f0e0059;
        public static int notif_channel_desc = 0x7f0e0095;
        public static int notif_channel_name = 0x7f0e0096;
        public static int onb_connect = 0x7f0e0097;
        public static int onb_key_placeholder = 0x7f0e0098;
        public static int onb_login_btn = 0x7f0e0099;
        public static int onb_manual = 0x7f0e009a;
        public static int onb_manual_subtitle = 0x7f0e009b;
        public static int onb_manual_title = 0x7f0e009c;
        public static int onb_scan_qr = 0x7f0e009d;
        public static int onb_subtitle = 0x7f0e009e;
        public static int onb_title = 0x7f0e009f;
        public static int profile_biometric = 0x7f0e00a0;
        public static int profile_biometric_sub = 0x7f0e00a1;
        public static int profile_bridge = 0x7f0e00a2;
        public static int profile_connected_to = 0x7f0e00a3;
        public static int profile_language = 0x7f0e00a4;
        public static int profile_language_sub = 0x7f0e00a5;
        public static int profile_logout = 0x7f0e00a6;
        public static int profile_logout_confirm = 0x7f0e00a7;
        public static int profile_logout_message = 0x7f0e00a8;
        public static int profile_logout_title = 0x7f0e00a9;
        public static int profile_notifications = 0x7f0e00aa;
        public static int profile_notifications_sub = 0x7f0e00ab;
        public static int profile_reconnect = 0x7f0e00ac;
        public static int profile_show_qr = 0x7f0e00ad;
        public static int profile_support = 0x7f0e00ae;
        public static int profile_title = 0x7f0e00af;
        public static int profile_unpair = 0x7f0e00b0;
        public static int profile_unpair_confirm = 0x7f0e00b1;
        public static int profile_unpair_message = 0x7f0e00b2;
        public static int profile_unpair_title = 0x7f0e00b3;
        public static int recent_empty_subtitle = 0x7f0e00b6;
        public static int recent_empty_title = 0x7f0e00b7;
        public static int recent_title = 0x7f0e00b8;
        public static int settings_title = 0x7f0e00bb;
        public static int tab_agents = 0x7f0e00c2;
        public static int tab_files = 0x7f0e00c3;
        public static int tab_profile = 0x7f0e00c4;
        public static int tab_recent = 0x7f0e00c5;
    }

    public static final class color {
        private color() {}

        public static int melnerio_background = 0x7f05004c;
        public static int melnerio_indigo = 0x7f05004d;
    }

    public static final class style {
        private style() {}

        public static int Theme_MelnerioAgents = 0x7f0f010f;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int file_paths = 0x7f110002;
    }
}
