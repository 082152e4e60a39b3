package cm.pass.sdk;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int umcsdk_anim_loading = 0x7f010023;
  }

  public static final class dimen {
    private dimen() {}

    public static final int umcsdk_btn_height = 0x7f0600cc;

    public static final int umcsdk_capaids_margin = 0x7f0600cd;

    public static final int umcsdk_dimen_eight = 0x7f0600ce;

    public static final int umcsdk_dimen_fifteen = 0x7f0600cf;

    public static final int umcsdk_dimen_ten = 0x7f0600d0;

    public static final int umcsdk_dimen_twenty = 0x7f0600d1;

    public static final int umcsdk_font_eighteen = 0x7f0600d2;

    public static final int umcsdk_font_eleven = 0x7f0600d3;

    public static final int umcsdk_font_fourteen = 0x7f0600d4;

    public static final int umcsdk_font_seventeen = 0x7f0600d5;

    public static final int umcsdk_font_sixteen = 0x7f0600d6;

    public static final int umcsdk_font_ten = 0x7f0600d7;

    public static final int umcsdk_font_thirteen = 0x7f0600d8;

    public static final int umcsdk_font_twenteen = 0x7f0600d9;

    public static final int umcsdk_loginbtn_left = 0x7f0600da;

    public static final int umcsdk_loginbtn_margin = 0x7f0600db;

    public static final int umcsdk_min_width = 0x7f0600dc;

    public static final int umcsdk_mobilelogo_margin = 0x7f0600dd;

    public static final int umcsdk_padding_account = 0x7f0600de;

    public static final int umcsdk_padding_container = 0x7f0600df;

    public static final int umcsdk_server_checkbox_size = 0x7f0600e0;

    public static final int umcsdk_server_clause_margin = 0x7f0600e1;

    public static final int umcsdk_smscode_login_margin = 0x7f0600e2;

    public static final int umcsdk_smscode_margin = 0x7f0600e3;

    public static final int umcsdk_title_height = 0x7f0600e4;

    public static final int umcsdk_version_margin = 0x7f0600e5;
  }

  public static final class drawable {
    private drawable() {}

    public static final int dialog_loading = 0x7f070067;

    public static final int loading = 0x7f07009c;

    public static final int umcsdk_check_image = 0x7f07014d;

    public static final int umcsdk_exception_bg = 0x7f07014e;

    public static final int umcsdk_exception_icon = 0x7f07014f;

    public static final int umcsdk_get_smscode_btn_bg = 0x7f070150;

    public static final int umcsdk_load_complete_w = 0x7f070151;

    public static final int umcsdk_load_dot_white = 0x7f070152;

    public static final int umcsdk_login_btn_bg = 0x7f070153;

    public static final int umcsdk_login_btn_normal = 0x7f070154;

    public static final int umcsdk_login_btn_press = 0x7f070155;

    public static final int umcsdk_login_btn_unable = 0x7f070156;

    public static final int umcsdk_mobile_logo = 0x7f070157;

    public static final int umcsdk_return_bg = 0x7f070158;

    public static final int umcsdk_shape_input = 0x7f070159;

    public static final int umcsdk_sms_normal = 0x7f07015a;

    public static final int umcsdk_sms_press = 0x7f07015b;

    public static final int umcsdk_sms_unable = 0x7f07015c;

    public static final int umcsdk_toast_bg = 0x7f07015d;

    public static final int umcsdk_uncheck_image = 0x7f07015e;
  }

  public static final class string {
    private string() {}

    public static final int umcsdk_account_login = 0x7f0e0278;

    public static final int umcsdk_account_name = 0x7f0e0279;

    public static final int umcsdk_auto_login = 0x7f0e027a;

    public static final int umcsdk_auto_login_ing = 0x7f0e027b;

    public static final int umcsdk_capability = 0x7f0e027c;

    public static final int umcsdk_capaids_text = 0x7f0e027d;

    public static final int umcsdk_cmcc_wap = 0x7f0e027f;

    public static final int umcsdk_cmcc_wifi = 0x7f0e0280;

    public static final int umcsdk_get = 0x7f0e0281;

    public static final int umcsdk_get_sms_code = 0x7f0e0282;

    public static final int umcsdk_getphonenumber_timeout = 0x7f0e0283;

    public static final int umcsdk_getsmscode_failure = 0x7f0e0284;

    public static final int umcsdk_hint_passwd = 0x7f0e0285;

    public static final int umcsdk_hint_username = 0x7f0e0286;

    public static final int umcsdk_local_mobile = 0x7f0e0287;

    public static final int umcsdk_login = 0x7f0e0288;

    public static final int umcsdk_login_account_info_expire = 0x7f0e0289;

    public static final int umcsdk_login_failure = 0x7f0e028a;

    public static final int umcsdk_login_ing = 0x7f0e028b;

    public static final int umcsdk_login_limit = 0x7f0e028c;

    public static final int umcsdk_login_other_number = 0x7f0e028d;

    public static final int umcsdk_login_owner_number = 0x7f0e028e;

    public static final int umcsdk_login_success = 0x7f0e028f;

    public static final int umcsdk_network_error = 0x7f0e0290;

    public static final int umcsdk_oauth_version_name = 0x7f0e0291;

    public static final int umcsdk_openapi_error = 0x7f0e0292;

    public static final int umcsdk_other_wap = 0x7f0e0293;

    public static final int umcsdk_other_wifi = 0x7f0e0294;

    public static final int umcsdk_permission = 0x7f0e0295;

    public static final int umcsdk_permission_no = 0x7f0e0296;

    public static final int umcsdk_permission_ok = 0x7f0e0297;

    public static final int umcsdk_permission_tips = 0x7f0e0298;

    public static final int umcsdk_phonenumber_failure = 0x7f0e0299;

    public static final int umcsdk_pref_about = 0x7f0e029a;

    public static final int umcsdk_pref_item1 = 0x7f0e029b;

    public static final int umcsdk_pref_item2 = 0x7f0e029c;

    public static final int umcsdk_pref_value1 = 0x7f0e029d;

    public static final int umcsdk_pref_value2 = 0x7f0e029e;

    public static final int umcsdk_sms_login = 0x7f0e029f;

    public static final int umcsdk_smscode_error = 0x7f0e02a0;

    public static final int umcsdk_smscode_wait_time = 0x7f0e02a1;

    public static final int umcsdk_smslogin_failure = 0x7f0e02a2;

    public static final int umcsdk_sure = 0x7f0e02a3;

    public static final int umcsdk_switch_account = 0x7f0e02a4;

    public static final int umcsdk_verify_identity = 0x7f0e02a5;

    public static final int umcsdk_version_name = 0x7f0e02a6;
  }
}
