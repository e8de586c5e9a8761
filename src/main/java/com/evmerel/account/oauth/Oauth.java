/*
 * Entry point that collects settings through Builder and picks an authorization handler at
 * construction. The constructor reads the account service version and a signature hash of the
 * calling package, then chooses a web page handler or a system login handler and records which one
 * in the shared report parameters. Request methods set the report request type, hand the callback
 * and the response type and scope to the chosen handler, and record the request. The OauthConfig
 * built once here is the same object the handler holds, so changes made by the request methods
 * reach the handler.
 */
package com.evmerel.account.oauth;

import android.app.Activity;
import android.content.Context;

import com.evmerel.account.oauth.dispatch.AppInfoUtils;
import com.evmerel.account.oauth.dispatch.BaseLib;
import com.evmerel.account.oauth.userinfo.UserInfoFetcher;
import com.evmerel.account.oauth.base.AccountReportManager;
import com.evmerel.account.oauth.base.OAuthAccountManager;
import com.evmerel.account.oauth.base.OnAccountsLoginListener;
import com.evmerel.account.oauth.base.ReportParams;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.utils.VALog;

import java.lang.ref.WeakReference;

public class Oauth {

    private static final String TAG = "Oauth";
    private OauthConfig mOauthConfig;
    private UserInfoFetcher mUserInfoFetcher;
    private Context mContext;
    private AbsOauth mAbsOauth;


    /**
     * With no live activity the constructor returns at once and leaves every field null.
     */
    private Oauth(Builder builder) {

        if (null == builder.mActivity || null == builder.mActivity.get()) {
            return;
        }
        mContext = builder.mActivity.get().getApplicationContext();
        mOauthConfig = builder.getOauthConfig();
        // The report parameters come from a per-context manager and are changed in place, so later
        // reports carry these values.
        ReportParams params = AccountReportManager.getInstance(mContext).getReportParams();
        params.appID = mOauthConfig.mAppID;
        params.isSilentAuth = mOauthConfig.mSilentAuth;

        int version = OAuthAccountManager.getInstance(mContext).getVersion(mContext);
        String packageName = mContext.getPackageName();
        String signatureHash = AppInfoUtils.getSignatureHash(mContext, packageName, "md5");
        VALog.d(TAG, "version: " + version);
        // A matching hash selects the MIN_APK_OAUTH_SUPPORT threshold, any other hash the
        // MIN_NO_PERSSION_SUPPORT one. Below the threshold the web page handler and AUTH_H5 are
        // used; at or above it, OauthLoginHandler and AUTH_SYSTEM.
        if ("cb3817d94474ee58ab37d0825bd25f69".equals(signatureHash)) {
            VALog.d(TAG, "signatureApp");
            if (version < Constant.MIN_APK_OAUTH_SUPPORT) {
                mAbsOauth = new WebviewOauthHandler(mOauthConfig);
                params.authType = Constant.AUTH_H5;
            } else {
                mAbsOauth = new OauthLoginHandler(mOauthConfig);
                params.authType = Constant.AUTH_SYSTEM;
            }
        } else {
            VALog.d(TAG, "Not signatureApp");
            if (version < Constant.MIN_NO_PERSSION_SUPPORT) {
                mAbsOauth = new WebviewOauthHandler(mOauthConfig);
                params.authType = Constant.AUTH_H5;
            } else {
                mAbsOauth = new OauthLoginHandler(mOauthConfig);
                params.authType = Constant.AUTH_SYSTEM;
            }
        }
        mUserInfoFetcher = new UserInfoFetcher(mContext);
    }


    public void unRegisterOauthCallback() {
        mAbsOauth.clearCallback();
    }

    public void unRegisterUserInfoCallback() {
        mUserInfoFetcher.clearCallback();
    }

    public void isLogin(final VivoAccountLoginResult loginResult) {
        OAuthAccountManager manager = OAuthAccountManager.getInstance(mContext);
        // Only isLogin is passed on as the login status. stat and msg are dropped.
        manager.isLogin(new OnAccountsLoginListener() {
            @Override
            public void onAccountLogin(int stat,
                                       boolean isLogin, String msg) {
                loginResult.onLoginResult(isLogin);
            }
        });
    }

    /**
     * 获取授权码
     */
    public void requestCode(OauthCallback callback, String scopeType) {
        // Request type 0 marks a code request and 1 a token request in the shared report
        // parameters, set before the request is recorded.
        AccountReportManager.getInstance(mContext).getReportParams().requestType = 0;
        requestCodeOrAccesstoken(callback, "code", scopeType);
    }

    /**
     * 获取访问令牌
     */
    public void requestAccesstoken(OauthCallback callback) {
        AccountReportManager.getInstance(mContext).getReportParams().requestType = 1;
        // Overwrites the page style in the config shared with the handler, so later code requests
        // also see the dialog style.
        mOauthConfig.mOauthPageType = Constant.OauthStyle.STYEL_DIALOG;
        // Token requests always use the fixed scope user_baseinfo, whatever scope the builder had.
        requestCodeOrAccesstoken(callback, "token", "user_baseinfo");
    }

    /**
     * 请求用户信息
     */
    public void requestUserInfo(String accesstoken, UserInfoCallback callback) {
        // The app id comes from the config, so it is whatever setAppID gave before build.
        mUserInfoFetcher.fetchUserInfo(mOauthConfig.mAppID, accesstoken, callback);
    }

    private void requestCodeOrAccesstoken(final OauthCallback callback, final String responseType, final String scope) {
        doRealWork(callback, responseType, scope);
    }

    /**
     * Builds a result with only the code and message set and delivers it synchronously on the
     * caller's thread.
     */
    private void onNoPermission(OauthCallback callback, int code, String msg) {
        OauthResult result = new OauthResult();
        result.setStatusCode(code);
        result.setStatusMsg(msg);
        callback.onResult(result);
    }

    /**
     * The report call comes first, then the callback and parameters are stored on the handler;
     * setAuthParams also replaces the config scope, for example requestCode(cb, "x") leaves mScope
     * as x.
     */
    private void doRealWork(OauthCallback callback, String responseType, String scope) {
        AccountReportManager.getInstance(mContext).reportRequestAuth();
        mAbsOauth.setCallback(callback);
        mAbsOauth.setAuthParams(responseType, scope);
    }

    /**
     * Collects settings; the activity is held weakly and the default-account flag starts true with
     * no setter to change it.
     */
    public static class Builder {

        private WeakReference<Activity> mActivity;
        private String mAppID;
        private String mRedirectUrl;
        private String mScope;
        /**
         * No setter assigns this field, so it holds null unless set directly.
         */
        public String mState;
        private boolean mSilentAuth;
        private Constant.OauthStyle mOauthPageType;
        private boolean mKeepCookie;
        private boolean mUseDefaultAccount;
        private boolean mUseNewTask;

        public Builder(Activity activity) {
            // Initialization uses the application context, so it does not depend on the activity
            // staying alive.
            BaseLib.initSdk(activity.getApplicationContext());
            mActivity = new WeakReference<>(activity);
            mUseDefaultAccount = true;
        }

        /**
         * 设置AppID
         */
        public Builder setAppID(String appID) {
            mAppID = appID;
            return this;
        }

        public Builder setOauthStyle(Constant.OauthStyle style) {
            VALog.d(TAG,"setOauthPageType : " + style);
            mOauthPageType = style;
            return this;
        }

        /**
         * 设置重定向的https或http的url
         */
        public Builder setRedirectUrl(String redirectUrl) {
            mRedirectUrl = redirectUrl;
            return this;
        }

        /**
         * 设置授权范围
         */
        public Builder setScope(String scope) {
            mScope = scope;
            return this;
        }

        /**
         * 设置是否开启静默认证
         */
        public Builder setSilentAuth(boolean silentAuth) {
            mSilentAuth = silentAuth;
            return this;
        }

        /**
         * 设置WebView是否开启保留Cookie
         */
        public Builder setKeepCookie(boolean keepCookie) {
            mKeepCookie = keepCookie;
            return this;
        }

        /**
         * 设置是否启动新的任务栈
         */
        public Builder setUseNewTask(boolean useNewTask) {
            mUseNewTask = useNewTask;
            return this;
        }

        public Oauth build() {
            return new Oauth(this);
        }

        /**
         * Copies the builder's current values into a new config on each call; build calls it once
         * through the constructor.
         */
        OauthConfig getOauthConfig() {
            return new OauthConfig(this);
        }
    }

    /**
     * Mutable settings object shared by Oauth and the chosen handler; mSwitchAccount and
     * mUseSDKPermissonActivity are never assigned by the constructor, so they start false.
     */
    static class OauthConfig {
        public String mAppID;
        public String mRedirectUrl;
        public String mScope;
        public String mState;
        public boolean mSilentAuth;
        public boolean mSwitchAccount;
        public boolean mUseDefaultAccount;
        public boolean mUseNewTask;
        public Constant.OauthStyle mOauthPageType;
        public WeakReference<Activity> mActivity;
        public boolean mKeepCookies;
        public boolean mUseSDKPermissonActivity;

        OauthConfig(Builder builder) {
            mAppID = builder.mAppID;
            mRedirectUrl = builder.mRedirectUrl;
            mScope = builder.mScope;
            mState = builder.mState;
            mActivity = builder.mActivity;
            mSilentAuth = builder.mSilentAuth;
            // Remains null unless setOauthStyle was called before build.
            mOauthPageType = builder.mOauthPageType;
            mKeepCookies = builder.mKeepCookie;
            mUseDefaultAccount = builder.mUseDefaultAccount;
            mUseNewTask = builder.mUseNewTask;
        }
    }
}
