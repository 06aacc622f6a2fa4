package hk.torsario.level;

public final class R {
   
    private R() {}

    public static final class array {
        public static int carousel_images = 0x7f030000;
        public static int settings_sensor_frequency_titles = 0x7f030001;
        public static int settings_sensor_frequency_values = 0x7f030002;

        private array() {}
    }

    public static final class color {
        public static int colorAccent = 0x7f06002f;
        public static int colorBackground2D = 0x7f060030;
        public static int colorInside2D = 0x7f060031;
        public static int colorPrimary = 0x7f060032;
        public static int colorPrimaryDark = 0x7f060033;
        public static int colorWhite = 0x7f060034;
        public static int colortempxxxxxxx = 0x7f060035;
        public static int ic_launcher_background = 0x7f06004b;

        private color() {}
    }

    public static final class dimen {
        public static int dp_0_25 = 0x7f07005c;
        public static int dp_0_5 = 0x7f07005d;
        public static int dp_0_75 = 0x7f07005e;
        public static int dp_1 = 0x7f07005f;
        public static int dp_10 = 0x7f070061;
        public static int dp_100 = 0x7f070062;
        public static int dp_11 = 0x7f070063;
        public static int dp_110 = 0x7f070064;
        public static int dp_12 = 0x7f070065;
        public static int dp_120 = 0x7f070066;
        public static int dp_13 = 0x7f070067;
        public static int dp_130 = 0x7f070068;
        public static int dp_14 = 0x7f070069;
        public static int dp_140 = 0x7f07006a;
        public static int dp_15 = 0x7f07006b;
        public static int dp_150 = 0x7f07006c;
        public static int dp_16 = 0x7f07006d;
        public static int dp_160 = 0x7f07006e;
        public static int dp_17 = 0x7f07006f;
        public static int dp_170 = 0x7f070070;
        public static int dp_18 = 0x7f070071;
        public static int dp_180 = 0x7f070072;
        public static int dp_19 = 0x7f070073;
        public static int dp_190 = 0x7f070074;
        public static int dp_1_5 = 0x7f070060;
        public static int dp_2 = 0x7f070075;
        public static int dp_20 = 0x7f070076;
        public static int dp_200 = 0x7f070077;
        public static int dp_21 = 0x7f070078;
        public static int dp_22 = 0x7f070079;
        public static int dp_220 = 0x7f07007a;
        public static int dp_23 = 0x7f07007b;
        public static int dp_24 = 0x7f07007c;
        public static int dp_240 = 0x7f07007d;
        public static int dp_25 = 0x7f07007e;
        public static int dp_26 = 0x7f07007f;
        public static int dp_260 = 0x7f070080;
        public static int dp_28 = 0x7f070081;
        public static int dp_280 = 0x7f070082;
        public static int dp_3 = 0x7f070083;
        public static int dp_30 = 0x7f070084;
        public static int dp_300 = 0x7f070085;
        public static int dp_32 = 0x7f070086;
        public static int dp_320 = 0x7f070087;
        public static int dp_34 = 0x7f070088;
        public static int dp_340 = 0x7f070089;
        public static int dp_36 = 0x7f07008a;
        public static int dp_360 = 0x7f07008b;
        public static int dp_38 = 0x7f07008c;
        public static int dp_380 = 0x7f07008d;
        public static int dp_4 = 0x7f07008e;
        public static int dp_40 = 0x7f07008f;
        public static int dp_400 = 0x7f070090;
        public static int dp_42 = 0x7f070091;
        public static int dp_420 = 0x7f070092;
        public static int dp_44 = 0x7f070093;
        public static int dp_440 = 0x7f070094;
        public static int dp_46 = 0x7f070095;
        public static int dp_460 = 0x7f070096;
        public static int dp_48 = 0x7f070097;
        public static int dp_480 = 0x7f070098;
        public static int dp_5 = 0x7f070099;
        public static int dp_50 = 0x7f07009a;
        public static int dp_500 = 0x7f07009b;
        public static int dp_52 = 0x7f07009c;
        public static int dp_54 = 0x7f07009d;
        public static int dp_56 = 0x7f07009e;
        public static int dp_58 = 0x7f07009f;
        public static int dp_6 = 0x7f0700a0;
        public static int dp_60 = 0x7f0700a1;
        public static int dp_62 = 0x7f0700a2;
        public static int dp_64 = 0x7f0700a3;
        public static int dp_66 = 0x7f0700a4;
        public static int dp_68 = 0x7f0700a5;
        public static int dp_7 = 0x7f0700a6;
        public static int dp_70 = 0x7f0700a7;
        public static int dp_72 = 0x7f0700a8;
        public static int dp_74 = 0x7f0700a9;
        public static int dp_76 = 0x7f0700aa;
        public static int dp_78 = 0x7f0700ab;
        public static int dp_8 = 0x7f0700ac;
        public static int dp_80 = 0x7f0700ad;
        public static int dp_82 = 0x7f0700ae;
        public static int dp_84 = 0x7f0700af;
        public static int dp_86 = 0x7f0700b0;
        public static int dp_9 = 0x7f0700b1;
        public static int dp_90 = 0x7f0700b2;
        public static int dp_94 = 0x7f0700b3;
        public static int dp_96 = 0x7f0700b4;

        private dimen() {}
    }

    public static final class drawable {
        public static int btn_normal_green_default = 0x7f080056;
        public static int btn_normal_green_pressed = 0x7f080057;
        public static int btn_normal_green_seletor = 0x7f080058;
        public static int bubble = 0x7f08005d;
        public static int bubble_oval = 0x7f08005e;
        public static int calculator_en = 0x7f08005f;
        public static int calculator_icon = 0x7f080060;
        public static int calculator_tc = 0x7f080061;
        public static int calibrate2_off = 0x7f080062;
        public static int calibrate2_on = 0x7f080063;
        public static int calibrate_off = 0x7f080064;
        public static int calibrate_on = 0x7f080065;
        public static int camera = 0x7f080066;
        public static int camera2 = 0x7f080067;
        public static int carousel_de_01 = 0x7f080068;
        public static int carousel_de_02 = 0x7f080069;
        public static int carousel_de_03 = 0x7f08006a;
        public static int carousel_en_01 = 0x7f08006b;
        public static int carousel_en_02 = 0x7f08006c;
        public static int carousel_en_03 = 0x7f08006d;
        public static int carousel_es_01 = 0x7f08006e;
        public static int carousel_es_02 = 0x7f08006f;
        public static int carousel_es_03 = 0x7f080070;
        public static int carousel_fr_01 = 0x7f080071;
        public static int carousel_fr_02 = 0x7f080072;
        public static int carousel_fr_03 = 0x7f080073;
        public static int carousel_jp_01 = 0x7f080074;
        public static int carousel_jp_02 = 0x7f080075;
        public static int carousel_jp_03 = 0x7f080076;
        public static int carousel_kr_01 = 0x7f080077;
        public static int carousel_kr_02 = 0x7f080078;
        public static int carousel_kr_03 = 0x7f080079;
        public static int carousel_pt_01 = 0x7f08007a;
        public static int carousel_pt_02 = 0x7f08007b;
        public static int carousel_pt_03 = 0x7f08007c;
        public static int carousel_ru_01 = 0x7f08007d;
        public static int carousel_ru_02 = 0x7f08007e;
        public static int carousel_ru_03 = 0x7f08007f;
        public static int carousel_sc_01 = 0x7f080080;
        public static int carousel_sc_02 = 0x7f080081;
        public static int carousel_sc_03 = 0x7f080082;
        public static int carousel_tc_01 = 0x7f080083;
        public static int carousel_tc_02 = 0x7f080084;
        public static int carousel_tc_03 = 0x7f080085;
        public static int clipboard = 0x7f080086;
        public static int d2_bubble = 0x7f08009a;
        public static int end = 0x7f08009b;
        public static int exit = 0x7f08009c;
        public static int exit2 = 0x7f08009d;
        public static int ic_back_white_24dp = 0x7f0800a0;
        public static int ic_language_black_144dp = 0x7f0800a7;
        public static int ic_settings_black_36dp = 0x7f0800a8;
        public static int icon_tick_green = 0x7f0800a9;
        public static int left_arrow = 0x7f0800aa;
        public static int level_2d = 0x7f0800ab;
        public static int level_bg = 0x7f0800ac;
        public static int level_bg_1200x200 = 0x7f0800ad;
        public static int lock = 0x7f0800ae;
        public static int save_record = 0x7f0800be;
        public static int seekbar_indicator_rounded_corners = 0x7f0800bf;
        public static int seekbar_shape = 0x7f0800c0;
        public static int sensor = 0x7f0800c1;
        public static int sensor_2 = 0x7f0800c2;
        public static int sound_mute = 0x7f0800c3;
        public static int sound_off = 0x7f0800c4;
        public static int sound_on = 0x7f0800c5;
        public static int t_0 = 0x7f0800c6;
        public static int t_1 = 0x7f0800c7;
        public static int t_2 = 0x7f0800c8;
        public static int t_3 = 0x7f0800c9;
        public static int t_4 = 0x7f0800ca;
        public static int t_5 = 0x7f0800cb;
        public static int t_6 = 0x7f0800cc;
        public static int t_7 = 0x7f0800cd;
        public static int t_8 = 0x7f0800ce;
        public static int t_9 = 0x7f0800cf;
        public static int t_blank = 0x7f0800d0;
        public static int t_degree = 0x7f0800d1;
        public static int t_dot = 0x7f0800d2;
        public static int t_dot2 = 0x7f0800d3;
        public static int unlock = 0x7f0800d7;
        public static int view_record = 0x7f0800d8;
        public static int volume_max = 0x7f0800d9;
        public static int volume_min = 0x7f0800da;

        private drawable() {}
    }

    public static final class id {
        public static int adView = 0x7f09003b;
        public static int btn_dialog_number1_minus = 0x7f09004d;
        public static int btn_dialog_number1_plus = 0x7f09004e;
        public static int btn_dialog_number2_minus = 0x7f09004f;
        public static int btn_dialog_number2_plus = 0x7f090050;
        public static int btn_dialog_target_sign = 0x7f090051;
        public static int btn_go_google_play = 0x7f090052;
        public static int btn_input_target = 0x7f090053;
        public static int btn_lock = 0x7f090054;
        public static int camera_btn_layout = 0x7f090056;
        public static int imageView = 0x7f090083;
        public static int iv_2d_calibrate = 0x7f090087;
        public static int iv_2d_exit = 0x7f090088;
        public static int iv_2d_level = 0x7f090089;
        public static int iv_2d_lock_unlock = 0x7f09008a;
        public static int iv_calculator = 0x7f09008b;
        public static int iv_calculator_new = 0x7f09008c;
        public static int iv_calibrate_on_off = 0x7f09008d;
        public static int iv_camera = 0x7f09008e;
        public static int iv_left_arrow = 0x7f09008f;
        public static int iv_notes_record = 0x7f090090;
        public static int iv_settings = 0x7f090091;
        public static int iv_sound_mute = 0x7f090092;
        public static int iv_sound_on_off = 0x7f090093;
        public static int layout_camera_aspect = 0x7f090095;
        public static int layout_record = 0x7f090096;
        public static int ll_2d_calibrate = 0x7f09009d;
        public static int ll_2d_exit = 0x7f09009e;
        public static int ll_2d_lock_unlock = 0x7f09009f;
        public static int ll_d2_buttons = 0x7f0900a0;
        public static int ll_no_sensor = 0x7f0900a1;
        public static int menu_settings = 0x7f0900a3;
        public static int root_layout = 0x7f0900bd;
        public static int sbar_auto_stop_beeps = 0x7f0900be;
        public static int sbar_range1 = 0x7f0900bf;
        public static int sbar_range2 = 0x7f0900c0;
        public static int sbar_range3 = 0x7f0900c1;
        public static int sbar_volume = 0x7f0900c2;
        public static int sv1 = 0x7f0900e3;
        public static int sv_2d = 0x7f0900e4;
        public static int sv_transparentView = 0x7f0900e5;
        public static int switch_auto_stop_beeps = 0x7f0900e6;
        public static int switch_with_sign = 0x7f0900e7;
        public static int textView2 = 0x7f0900fa;
        public static int textView4 = 0x7f0900fb;
        public static int textView5 = 0x7f0900fc;
        public static int textView6 = 0x7f0900fd;
        public static int textView7 = 0x7f0900fe;
        public static int tv_2d_degree_x = 0x7f090105;
        public static int tv_2d_degree_y = 0x7f090106;
        public static int tv_about_app_name = 0x7f090107;
        public static int tv_auto_stop_beeps_description = 0x7f090108;
        public static int tv_auto_stop_count_text = 0x7f090109;
        public static int tv_compare1_text = 0x7f09010a;
        public static int tv_compare1_title = 0x7f09010b;
        public static int tv_compare2_text = 0x7f09010c;
        public static int tv_compare2_title = 0x7f09010d;
        public static int tv_compare3_text = 0x7f09010e;
        public static int tv_compare3_title = 0x7f09010f;
        public static int tv_current_title = 0x7f090110;
        public static int tv_current_value = 0x7f090111;
        public static int tv_dialog_target_decimal = 0x7f090112;
        public static int tv_dialog_target_number1 = 0x7f090113;
        public static int tv_dialog_target_number2 = 0x7f090114;
        public static int tv_dialog_target_sign = 0x7f090115;
        public static int tv_difference_text = 0x7f090116;
        public static int tv_difference_title = 0x7f090117;
        public static int tv_frequency = 0x7f090118;
        public static int tv_language_name = 0x7f090119;
        public static int tv_last_record_value = 0x7f09011a;
        public static int tv_no_sensor_details = 0x7f09011b;
        public static int tv_perfect_count = 0x7f09011c;
        public static int tv_range1_summary = 0x7f09011d;
        public static int tv_range1_text = 0x7f09011e;
        public static int tv_range2_summary = 0x7f09011f;
        public static int tv_range2_text = 0x7f090120;
        public static int tv_range3_summary = 0x7f090121;
        public static int tv_range3_text = 0x7f090122;
        public static int tv_record_count = 0x7f090123;
        public static int tv_target_title = 0x7f090124;
        public static int tv_target_value = 0x7f090125;
        public static int tv_with_sign = 0x7f090126;

        private id() {}
    }

    public static final class layout {
        public static int activity_about = 0x7f0c001c;
        public static int activity_calculator = 0x7f0c001d;
        public static int activity_d2 = 0x7f0c001e;
        public static int activity_laser = 0x7f0c001f;
        public static int activity_main = 0x7f0c0020;
        public static int activity_settings = 0x7f0c0021;
        public static int util_dialog_edit_target = 0x7f0c003c;

        private layout() {}
    }

    public static final class menu {
        public static int menu_main = 0x7f0d0000;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class string {
        public static int admob_app_id = 0x7f0f001b;
        public static int admob_app_id2 = 0x7f0f001c;
        public static int app_name = 0x7f0f001e;
        public static int app_version = 0x7f0f001f;
        public static int banner2_ad_unit_id = 0x7f0f0020;
        public static int banner_ad_unit_id = 0x7f0f0021;
        public static int banner_ad_unit_id2 = 0x7f0f0022;
        public static int calculator_image = 0x7f0f0023;
        public static int dialog_btn_cancel = 0x7f0f003e;
        public static int dialog_btn_clear = 0x7f0f003f;
        public static int dialog_btn_confirm = 0x7f0f0040;
        public static int dialog_btn_go = 0x7f0f0041;
        public static int dialog_btn_ok = 0x7f0f0042;
        public static int dialog_title_input = 0x7f0f0043;
        public static int dialog_title_view_records = 0x7f0f0044;
        public static int laser_save_to = 0x7f0f0048;
        public static int menu_settings = 0x7f0f0049;
        public static int settings_about_author = 0x7f0f0060;
        public static int settings_about_company_en = 0x7f0f0061;
        public static int settings_about_company_zh = 0x7f0f0062;
        public static int settings_about_item_text = 0x7f0f0063;
        public static int settings_about_title = 0x7f0f0064;
        public static int settings_about_version = 0x7f0f0065;
        public static int settings_auto_stop_beeps_description1 = 0x7f0f0066;
        public static int settings_auto_stop_beeps_description2 = 0x7f0f0067;
        public static int settings_auto_stop_beeps_title = 0x7f0f0068;
        public static int settings_display_title = 0x7f0f0069;
        public static int settings_language_title = 0x7f0f006a;
        public static int settings_others_Language = 0x7f0f006b;
        public static int settings_others_calculator = 0x7f0f006c;
        public static int settings_others_title = 0x7f0f006d;
        public static int settings_others_tutorial = 0x7f0f006e;
        public static int settings_range_1_title = 0x7f0f006f;
        public static int settings_range_2_title = 0x7f0f0070;
        public static int settings_range_3_title = 0x7f0f0071;
        public static int settings_range_title = 0x7f0f0072;
        public static int settings_sensor_frequency_title = 0x7f0f0073;
        public static int settings_sensor_title = 0x7f0f0074;
        public static int settings_sensor_with_sign_text_no = 0x7f0f0075;
        public static int settings_sensor_with_sign_text_yes = 0x7f0f0076;
        public static int settings_sensor_with_sign_title = 0x7f0f0077;
        public static int settings_tolerance_subtitle = 0x7f0f0078;
        public static int str_after_clear_records = 0x7f0f007a;
        public static int str_after_save_record = 0x7f0f007b;
        public static int str_after_set_target = 0x7f0f007c;
        public static int str_calc_button = 0x7f0f007d;
        public static int str_calibration_off = 0x7f0f007e;
        public static int str_calibration_on = 0x7f0f007f;
        public static int str_choose_language = 0x7f0f0080;
        public static int str_degree_format = 0x7f0f0081;
        public static int str_error_invalid_degree = 0x7f0f0082;
        public static int str_error_range1 = 0x7f0f0083;
        public static int str_error_range21 = 0x7f0f0084;
        public static int str_error_range22 = 0x7f0f0085;
        public static int str_error_range3 = 0x7f0f0086;
        public static int str_in_silent_mode = 0x7f0f0087;
        public static int str_no_accelerometer = 0x7f0f0088;
        public static int str_no_magnetic_field = 0x7f0f0089;
        public static int str_no_record = 0x7f0f008a;
        public static int str_no_sensor = 0x7f0f008b;
        public static int str_notice_for_granting = 0x7f0f008c;
        public static int str_notice_to_goto_setting = 0x7f0f008d;
        public static int str_notice_to_goto_setting_android5 = 0x7f0f008e;
        public static int str_press_again_exit = 0x7f0f008f;
        public static int str_tutorial_button = 0x7f0f0090;
        public static int str_tutorial_button2 = 0x7f0f0091;
        public static int str_understood = 0x7f0f0092;
        public static int tv_compare1_title = 0x7f0f0093;
        public static int tv_compare2_title = 0x7f0f0094;
        public static int tv_compare3_title = 0x7f0f0095;
        public static int tv_current_title = 0x7f0f0096;
        public static int tv_degree_sign = 0x7f0f0097;
        public static int tv_difference_title = 0x7f0f0098;
        public static int tv_last_record_title = 0x7f0f0099;
        public static int tv_record_count_title = 0x7f0f009a;
        public static int tv_sbar_volume_title = 0x7f0f009b;
        public static int tv_target_title = 0x7f0f009c;

        private string() {}
    }

    public static final class style {
        public static int Alex_Button = 0x7f100002;
        public static int Alex_Divider_Line = 0x7f100003;
        public static int Alex_TextView = 0x7f100004;
        public static int Alex_TextView_Large = 0x7f100005;
        public static int Alex_TextView_LargeX = 0x7f100006;
        public static int Alex_TextView_LargeXX = 0x7f100007;
        public static int Alex_TextView_Settings_Cat = 0x7f100008;
        public static int Alex_TextView_Settings_Item_Summary = 0x7f100009;
        public static int Alex_TextView_Settings_Item_Text = 0x7f10000a;
        public static int Alex_TextView_Settings_Item_Title = 0x7f10000b;
        public static int Alex_TextView_Small = 0x7f10000c;
        public static int AppTheme = 0x7f100010;
        public static int Button_TextView_Green = 0x7f1000ad;

        private style() {}
    }
}
