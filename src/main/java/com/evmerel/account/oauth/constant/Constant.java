/*
 * Shared constants for an OAuth client SDK: key names for request parameters and intent or bundle
 * extras, server endpoints, account-app version thresholds, scope strings, and status and error
 * codes with their messages. The only code with behavior is the OauthStyle enum, whose toString
 * returns the style's code string. Most values are names or codes that another side reads, so
 * editing a string changes that contract rather than just this class.
 */
package com.evmerel.account.oauth.constant;

public class Constant {

    public final static String KEY_APPID = "client_id";
    public final static String KEY_VIVOTOKEN = "vvc_r";
    public final static String KEY_OPENID = "vvc_openid";
    public final static String KEY_URL = "url";
    public final static String KEY_DIALOG_OAUTH = "dialog_oauth";
    public final static String KEY_INDEX = "unique_index";
    public final static String KEY_CLIENT_PKG_NAME = "client_pkgname";
    public final static String KEY_FROM = "auth_from";

    public final static String KEY_REDIRECT_URI = "redirect_uri";
    public final static String KEY_PLATFORM = "platform";
    public final static String KEY_LOCALE = "locale";
    public final static String KEY_IMEI = "imei";
    public final static String KEY_MODEL = "model";
    public final static String KEY_SILENT_AUTH = "slient_authorized";

    public final static String UTF8 = "UTF-8";
    public final static String OAUTH_STATUS_URL = "https://passport.vendor.example/oauth/2.0/authorized";
    public final static String OAUTH_HOST = "https://passport.vendor.example/oauth/2.0/authorize";
    public final static String USERINFO_HOST = "https://passport.vendor.example/oauth/2.0/resourceOfUncheck";
    public static final String NEW_OAUTH_HOST = "https://passport.vendor.example/oauth/v2/authorize";
    public static final String KEY_ACCESSTOKEN = "access_token";
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_EXPIRIN = "expires_in";
    public static final String KEY_CODE = "code";
    public static final String KEY_ERROR = "error";
    public static final int MIN_VERSON_SUPPORT_AIDL = 24; //低于废弃aidl绑定服务的方式
    /**
     * The version thresholds 4200, 5300 and 5654 rise in order, so an account app at 5654 or above
     * also meets the other two.
     */
    public static final int MIN_APK_OAUTH_SUPPORT = 4200; //静默授权和新的AIDL接口的最小账户版本
    public static final int MIN_NO_PERSSION_SUPPORT = 5300; //获取手机号、邮箱、真实姓名、地址授权不需要权限的账户版本

    /**
     * These two codes hold the same strings as OauthStyle's "1" and "2", so the constants and the
     * enum must change together.
     */
    public static final String OAUTH_STYLE_FULL_SCREEN = "1";
    public static final String OAUTH_STYLR_DIALOG = "2";
    public static final int VERSION_CODES_ANDROID_Q = 29;
    public static final String DEFAULT_IMEI = "123456789012345";
    public static final int MIN_APK_OAUTH_PHONE_NUM_SUPPORT = 5654; // 新Aidl调用获取手机号接口支持
    /**
     * Integer result codes that run from 1 to 9 with gaps; they are separate markers, not a range
     * to compare against.
     */
    public static class AIDLSTATUS {
        public static final int TOKEN_INVALID = 1; //Token失效
        public static final int ALERADY_OAUTH = 4;
        public static final int START_OAUTH_ACTIVITY = 3;
        public static final int OAUTH_RESULT_SUCCESS = 5;
        public static final int OAUTH_RESULT_CANCEL = 6;
        public static final int EMPTY_INDEX_CANCEL = 7;
        public static final int ACCOUNT_FREEZE = 8;
        public static final int BLACK_ACCOUNT = 9;
    }

    public static class Scope {
        public static final String BASE_USERINFO = "user_baseinfo";    //昵称、地区、性别及账户头像等， "user_baseinfo"
        public static final String PHONE_USERINFO = "phone_num" ;  // 手机号
        public static final String EMAIL_USERINFO = "email";//绑定的邮箱
        public static final String ADDRESS_USERINFO = "delivery_address";//收货地址
        public static final String REALNAME_USERINFO = "realname_info";  //实名信息

        /**
         * Joins BASE_USERINFO and PHONE_USERINFO with a single space, the way several scopes share
         * one scope value; if either scope string changes, this one must change with it.
         */
        public static final String BASE_PHONE_USERINFO = "user_baseinfo phone_num" ;  // 基本信息和手机号

    }

    /**
     * Values for the response type, sent under KEY_RESPONE_TYPE; TYPE_CODE has the same text
     * "code" as KEY_CODE, but one is a value and the other a key name.
     */
    public static class OauthType {
        public static final String TYPE_CODE = "code";
        public static final String TYPE_ACCESSTOKEN = "token";
    }

    public static final String KEY_OAUTH_PAGE_TYPE       = "oauth_page_type";
    public static final String KEY_SDK_VERSION = "sdkVersion";//oauth sdk version
    public static final String KEY_CP_SIGNATURE = "cpSignature"; //app signature
    public static final String KEY_FROM_NEW_OAUTH = "fromNewOauth"; //是否来自统一授权
    public static final String KEY_USE_DEFAULT_ACCOUNT = "default_account_enabled"; //是否默认选中最近登录的账号

    /**
     * Each int code has a paired message. The disconnected code -2 and its message are repeated at
     * top level as the strings SERVICE_DISCONNECTED "-2" and MSG_SERVICE_DISCONNECTED, so both
     * forms must stay equal.
     */
    public class CallbackCode {
        public final static int CODE_SERVICE_DISCONNECTED = -2;
        public final static String MSG_SERVICE_DISCONNECTED = "service_disconnected";

        public final static int CODE_ACCOUNT_VERSION_NO_SUPPORT = -4;
        public final static String MSG_ACCOUNT_NOT_SUPPORT = "帐户版本不支持";

        public final static int CODE_CLIENT_ERROR = 1;  //未知异常
        public final static String MSG_CLIENT_ERROR = "未知异常";

        public final static int CODE_NETWORK_CONNECT_FAILED = 13;
        public final static String MSG_NETWORK_CONNECT_FAILED = "网络连接错误";

        public final static int CODE_PWD_ERROR = 400;
        public final static String MSG_PWD_ERROR = "密码错误，请重新输入";
    }

    public static final String KEY_SCREEN_TYPE = "screen_type";
    public static final String KEY_OAUTH_RESULT = "oauth_result";
    public static final String KEY_OAUTH_ACTIVITY = "oauth_activity_intent";
    public static final String KEY_OAUTH_AGAIN = "pwd_ok_oauth_again";
    public static final String PARAM_KEY_VACCSIGN = "s";
    /**
     * Same text as KEY_IMEI and KEY_MODEL above; both names map to the same parameter, so renaming
     * one without the other splits them.
     */
    public static final String PARAM_KEY_MIEI = "imei";
    public static final String PARAM_KEY_MODEL_NUMBER = "model";
    public static final String PARAM_KEY_REQUEST_SOURCE = "cs";
    public static final String PARAM_KEY_FROM = "from";
    public static final String KEY_KEEP_COOKIE = "keepcookie";
    public static final String TAG_STAT = "stat";
    public static final String TAG_MESSAGE = "msg";
    public static final String TAG_LOCALE = "locale";
    /**
     * Success value expected under the TAG_STAT key; it equals STATUS.STATUS_SUCCESS, and both are
     * 200.
     */
    public static final int SERVER_STAT_SUCCESS = 200;
    public static final String FROM = "SysOauthSdk";
    public static final String VERSION_CODE_KEY = "verCode";
    public static final String VERSION_CODE_KEY_INT   = "verCodeInt";
    public static final String VERSION_CODE_VAL = "SysOauthSdk_2.0.1.3";
    public static final String VERSION_CODE_VAL_INT = "2013";
    public static final String SERVICE_DISCONNECTED = "-2";
    public static final String MSG_SERVICE_DISCONNECTED = "service_disconnected";
    public static final String SIGNATURE_MD5 =  "cb3817d94474ee58ab37d0825bd25f69";
    public static final String AUTH_REPORT = "https://st-usdk.vendor.example/sdk/click1";

    public static final String KEY_OAUTH_CALLBACK = "webview_oauth_callback";
    public static final String KEY_EXTRA_VALUE = "oauth_extra_value";
    public static final String KEY_RESPONE_TYPE = "response_type";
    //Oauth Style
    public static enum OauthStyle {
        /**
         * Each constant carries its wire code, so STYLE_FUNLLSCREEN is "1" and STYEL_DIALOG is
         * "2", matching the string constants above.
         */
        STYLE_FUNLLSCREEN("1"),
        STYEL_DIALOG("2");

        private String mName;

        OauthStyle(String name) {
            mName = name;
        }
        /**
         * Returning the code instead of the constant name means string concatenation or
         * String.valueOf yields "1" or "2", not the enum name.
         */
        @Override
        public String toString() {
            return mName;
        }
    }
    public static final String KEY_SWITCH_ACCOUNT = "switch_account";
    public static final String KEY_STATE          =  "state";
    /**
     * 200 marks success and 12 to 18 mark failures. STATUS_NET_ERROR is 13, the same as
     * CallbackCode.CODE_NETWORK_CONNECT_FAILED, so a network failure keeps one number in both code
     * sets.
     */
    public static class STATUS {
        public static int STATUS_SUCCESS            = 200;
        public static int STATUS_USER_ABORT         = 12;
        public static int STATUS_NET_ERROR          = 13;
        public static int STATUS_OTHER_ERROR        = 14;
        public static int STATUS_SERVICE_ERROR      = 15;
        public static int STATUS_USER_ABORT_LOGIN   = 16;
        public static int STATUS_NO_PERMISSION      = 17;
        public static int STATUS_PERMISSION_DENIED  = 18;
    }

    /**
     * Human-readable messages for the failures above. The two verify-password messages have no
     * matching code in STATUS.
     */
    public static class STATUS_MSG {
        public static String STATUS_MSG_SUCCESS                   = "Success: oauth success";
        public static String STATUS_MSG_USER_ABORT                = "Error: Oauth abort by user";
        public static String STATUS_MSG_NET_ERROR                 = "Error: Oauth network error";
        public static String STATUS_MSG_SERVICE_ERROR             = "Error: Bind oauth service error";
        public static String STATUS_MSG_SERVICE_DISCONNECT_ERROR  = "Error: OauthService Disconnected";
        public static String STATUS_MSG_USER_ABORT_LOGIN          = "Error: Abort login";
        public static String STATUS_MSG_NO_PERMISSION             = "Error: No GetAccount permission, dynamic permission required( Android 6.0 )";
        public static String STATUS_MSG_PERMISSION_DENIED         = "Error: GetAccount permission denied by user";
        public static String STATUS_MSG_VERIFY_PWD_CANCEL         = "Error: Cancel verify password for token";
        public static String STATUS_MSG_VERIFY_PWD_NO_NET_CANCEL  = "Error: Cancel verify password for token no net";
    }

    /**
     * The package name and intent action that identify the account app's command service.
     */
    public final static String PKG_BBKACCOUNT = "com.evmerel.account";
    public final static String ACTION_COMMAND_SERVICE = "com.evmerel.account.commandService";

    /**
     * The groups below reuse small numbers: AUTH_SIMPLIFY, AUTH_SYSTEM, AUTH_SUCCESS_H5 and
     * AUTH_FAILED_NET are all 1. A value only has meaning together with the field it came from.
     */
    public final static int AUTH_STANDARD = 0;
    public final static int AUTH_SIMPLIFY = 1;

    public final static int AUTH_SYSTEM = 1;
    public final static int AUTH_H5 = 2;

    /**
     * The three success kinds tell apart an H5 flow, a silent system authorization and an active
     * system authorization.
     */
    public final static int AUTH_SUCCESS_H5 = 1;
    public final static int AUTH_SUCCESS_SYSTEM_SILENCE = 2;
    public final static int AUTH_SUCCESS_SYSTEM_ACTIVE = 3;

    /**
     * The failure reasons run from 1 to 8, starting again at 1 separately from the success codes
     * above.
     */
    public final static int AUTH_FAILED_NET = 1;
    public final static int AUTH_FAILED_CANCEL_VERIFY_PASSWORD = 2;
    public final static int AUTH_FAILED_ACTIVE_CANCEL = 3;
    public final static int AUTH_FAILED_H5_CANCEL = 4;
    public final static int AUTH_FAILED_SERVICE_DISCONNECTED = 5;
    public final static int AUTH_FAILED_LOGIN_CANCELED = 6;
    public final static int AUTH_FAILED_ACCOUNT_FREEZE = 7;
    public final static int AUTH_FAILED_ACCOUNT_BLACK = 8; //黑名单

}
