package com.cydanex.tscan.base;

/**
 * Every endpoint below is built from BASE_URL, so changing it moves all of them together. The
 * system property tscan.base_url points it at another server.
 */
public class Constants {
    public static final String CODE  = "";

    private static final String BASE_URL = System.getProperty("tscan.base_url", "https://ocr.example/");


    //登录使用接口
    public static final String LOGIN_API = BASE_URL + "api/v1.user/login";

    //文字识别
    public static final String OCR_API = BASE_URL + "api/v1.orc/index";

    //用户VIP信息
    public static final String USER_SET = BASE_URL + "api/v1.user/center";

    //套餐信息
    public static final String VIP_TAOCAN = BASE_URL + "api/v1.user/pay_package";

    //意见反馈
    public static final String FEED_BACK = BASE_URL + "api/v1.user/add_feedback";

    //获取反馈列表
    public static final String GET_TICKING = BASE_URL + "api/v1.user/feedback";

    //购买会员
    public static final String CREATE_ORDER = BASE_URL + "api/v1.payinfo/paynew";

    //版本更新
    public static final String VERSION_UPDATE = BASE_URL + "api/v1.version/index";

    //查询VIP
    public static final String IS_VIP = BASE_URL + "api/v1.user/check_vip";

    //用户协议、隐私政策页面
    public static final String AGREEMENT_URL = "http://ocr.scan-vendor.example/agreement";
    public static final String PRIVACY_URL = "http://ocr.scan-vendor.example/privacy_policy";



    //Resource
    public final class Resouce {
        /**
         * These values are Android resource type names and must keep that exact spelling.
         */
        public static final String LAYOUT = "layout";
        public static final String ID = "id";
        public static final String DRAWABLE = "drawable";
        public static final String COLOR = "color";
        public static final String STYLE = "style";
    }
}
