package in.evvitor.leapshare;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f040002;

    public static int custom = 0x7f040010;

    public static int icon_primary_color_dark = 0x7f040011;

    public static int icon_primary_color_light = 0x7f040012;

    public static int primary = 0x7f040015;

    public static int purple_200 = 0x7f040016;

    public static int purple_500 = 0x7f040017;

    public static int purple_700 = 0x7f040018;

    public static int secondary = 0x7f040019;

    public static int teal_200 = 0x7f04001a;

    public static int teal_700 = 0x7f04001b;

    public static int tertiary = 0x7f04001c;

    public static int white = 0x7f04001f;
  }

  public static final class drawable {
    private drawable() {}

    public static int baseline_data_usage_24 = 0x7f060008;

    public static int baseline_drive_file_move_24 = 0x7f060009;

    public static int baseline_feedback_24 = 0x7f06000a;

    public static int baseline_folder_24 = 0x7f06000b;

    public static int baseline_help_outline_24 = 0x7f06000c;

    public static int baseline_info_24 = 0x7f06000d;

    public static int baseline_insert_drive_file_24 = 0x7f06000e;

    public static int baseline_lock_24 = 0x7f06000f;

    public static int baseline_qr_code_scanner_24 = 0x7f060010;

    public static int baseline_security_24 = 0x7f060011;

    public static int baseline_system_update_24 = 0x7f060012;

    public static int baseline_thumb_up_24 = 0x7f060013;

    public static int baseline_tips_and_updates_24 = 0x7f060014;

    public static int download_icon = 0x7f060028;

    public static int file_icon_text = 0x7f060029;

    public static int hero_img = 0x7f06002c;

    public static int ic_baseline_play_circle_outline_white_24 = 0x7f06002d;

    public static int ic_launcher_background = 0x7f060034;

    public static int ic_launcher_foreground = 0x7f060035;

    public static int icon_chat = 0x7f060036;

    public static int icon_insta = 0x7f060037;

    public static int icon_iphone_ipad = 0x7f060038;

    public static int icon_new_laptop = 0x7f060039;

    public static int icon_no_ads = 0x7f06003a;

    public static int icon_no_wifi = 0x7f06003b;

    public static int icon_phone = 0x7f06003c;

    public static int icon_qr_code = 0x7f06003d;

    public static int icon_scan_qr_code = 0x7f06003e;

    public static int icons_folder = 0x7f06003f;

    public static int iphone_ipad = 0x7f060040;

    public static int laptop = 0x7f060041;

    public static int macbook = 0x7f060042;

    public static int navigation_bar_icon_download = 0x7f060043;

    public static int navigation_bar_icon_download_avd = 0x7f060044;

    public static int navigation_bar_icon_pro = 0x7f060045;

    public static int navigation_bar_icon_pro_avd = 0x7f060046;

    public static int navigation_bar_icon_setings = 0x7f060047;

    public static int navigation_bar_icon_share = 0x7f060048;

    public static int navigation_bar_icon_share_avd = 0x7f060049;

    public static int phone = 0x7f060057;

    public static int picker_icon_files = 0x7f060058;

    public static int picker_icon_img = 0x7f060059;

    public static int picker_icon_video = 0x7f06005a;

    public static int qr_icon_contacts = 0x7f06005b;

    public static int qr_icon_email = 0x7f06005c;

    public static int qr_icon_link = 0x7f06005d;

    public static int qr_icon_phone = 0x7f06005e;

    public static int qr_icon_sms = 0x7f06005f;

    public static int qr_icon_text = 0x7f060060;

    public static int qr_icon_website = 0x7f060061;

    public static int qr_icon_wifi = 0x7f060062;

    public static int rounded_folder_open_24 = 0x7f060063;

    public static int screenshot_chat = 0x7f060064;

    public static int screenshot_create_qr_code = 0x7f060065;

    public static int screenshot_no_ads = 0x7f060066;

    public static int screenshot_scan_qr_code = 0x7f060067;

    public static int screenshot_secure_folder_1 = 0x7f060068;

    public static int screenshot_secure_forlder_2 = 0x7f060069;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_round = 0x7f0a0001;
  }

  public static final class string {
    private string() {}

    public static int about_us_content = 0x7f0c0000;

    public static int app_name = 0x7f0c0002;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0c000e;

    public static int default_web_client_id = 0x7f0c0023;

    public static int gcm_defaultSenderId = 0x7f0c0026;

    public static int google_api_key = 0x7f0c0027;

    public static int google_app_id = 0x7f0c0028;

    public static int google_crash_reporting_api_key = 0x7f0c0029;

    public static int google_storage_bucket = 0x7f0c002a;

    public static int join_us_content = 0x7f0c002d;

    public static int our_vision_content = 0x7f0c0072;

    public static int project_id = 0x7f0c0073;

    public static int version = 0x7f0c0081;

    public static int what_we_offer_content = 0x7f0c0082;

    public static int why_choose_leap_share_content_1 = 0x7f0c0083;

    public static int why_choose_leap_share_content_2 = 0x7f0c0084;

    public static int why_choose_leap_share_content_3 = 0x7f0c0085;

    public static int why_choose_leap_share_content_4 = 0x7f0c0086;

    public static int why_choose_leap_share_content_5 = 0x7f0c0087;
  }

  public static final class style {
    private style() {}

    public static int Theme_LeapShare = 0x7f0d000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0f0000;

    public static int data_extraction_rules = 0x7f0f0002;

    public static int provider_paths = 0x7f0f0003;
  }
}
