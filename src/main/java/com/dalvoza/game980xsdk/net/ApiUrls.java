/*
 * Builds every server endpoint URL from one base URL and holds app and user values in static
 * fields. All URL constants are computed when the class is first loaded, so the base-URL system
 * property only takes effect if it is set before then.
 */
package com.dalvoza.game980xsdk.net;

public class ApiUrls {

    // 可用系统属性 game980x.base_url 指向其他服务器（如本机的测试服务器）
    public static final String BASE_URL = System.getProperty("game980x.base_url", "https://api.sdkhost.example/");

    public static final String API_VERSION="v1";

    /**
     * BASE_URL must end with "/" because "v1" is appended directly; without the slash, the version
     * would run into the host name.
     */
    public static final String API_URL=BASE_URL+API_VERSION;

    //存储应用的AppId
    public static String APP_ID;

    //存储用户的token
    public static String USER_TOKEN;

    //存储用户的帐号
    public static String USER_NAME;

    //存储用户的ID
    public static String USER_ID;

    /**
     * AuthInterceptor treats any URL containing this prefix as public and sends it without the
     * Authorization header.
     */
    public static final String PUBLIC_URL=API_URL+"/public";

    //登录的URL
    public static final String LOGIN_URL=PUBLIC_URL+"/login";

    //注册的URL
    public static final String REGISTER_URL=PUBLIC_URL+"/register";

    //获得验证码
    public static final String GET_VERIFY_URL=PUBLIC_URL+"/get-verify";

    //忘记密码
    public static final String FORGOT_PASSWORD_URL=PUBLIC_URL+"/forgot-password";

    /**
     * Pay endpoints lie outside the public prefix, so they carry the bearer token.
     */
    public static final String PAY_URL=API_URL+"/pay";

    //调用支付宝支付的接口
    public static final String ALI_PAY_URL=PAY_URL+"/ali-pay";

    //获得谷歌支付信息
    public static final String GOOGLE_PAY_INFO_URL=PAY_URL+"/goolepayinfo";

    //谷歌支付校验信息
    public static final String GOOGLE_PAY_VERIFY_URL=PAY_URL+"/googlepayverify";

    public static final String POINT_URL = PAY_URL + "/point";

    //执行支付操作
    public static final String DO_PAY_URL=PAY_URL+"/do-pay";

    //统一下单接口
    public static final String UNIFIED_ORDER_URL = PAY_URL + "/unifiedorder";


    public static final String GAME_PAY_STATE_URL = API_URL + "/game/get-game-pay-state";


    //同步角色信息
    public static final String SYNC_ROLE_INFO_URL=API_URL+"/game-role/sync-info";


    /**
     * Order, member and pack URLs are also outside the public prefix and get the bearer token.
     */
    public static final String ORDER_INDEX_URL = API_URL + "/order/index";

    public static final String BIND_INFO_URL = API_URL + "/member/bind-info";

    public static final String CHANGE_PASSWORD_URL = API_URL + "/member/change-password";

    public static final String USER_INFO_URL = API_URL + "/member/get-user-info";

    public static final String UNBIND_INFO_URL = API_URL + "/member/un-bind-info";

    public static final String CHANGE_USERNAME_URL = API_URL + "/member/change-username";

    /**
     * Uses a literal "v1" instead of API_VERSION; while API_VERSION is "v1", it equals PUBLIC_URL
     * + "/contact-info" and is sent without a token.
     */
    public static final String CONTACT_INFO_URL = BASE_URL + "v1/public/contact-info";

    public static final String PACK_INDEX_URL = API_URL + "/pack/index";

    public static final String MY_PACK_URL = API_URL + "/pack/my-pack";

    public static final String GET_PACK_URL = API_URL + "/pack/get-pack";

    public static final String PUSH_LOGIN_LOG_URL = API_URL +"/member/push-login-log";

    public static int SUCCESS_CODE = 200;
}
