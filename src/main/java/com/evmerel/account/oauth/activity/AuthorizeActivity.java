/*
 * Hosts a WebView that runs the OAuth authorization page and turns its redirect into a result for
 * the caller. onCreate checks the launching intent, builds the views, seeds cookies from intent
 * extras and loads the given URL. AuthWebViewClient then inspects each navigation; when a URL
 * matches the redirect URI, it passes the parsed values to setResultAndFinish, which fills an
 * OauthResult, sends it through the parcelable callback and finishes. mCallback is shared state
 * that is cleared once a result is sent, so onDestroy sends an abort only if nothing was delivered
 * before. Page-load timing and load errors go through JsBridge to AccountReportManager, and
 * mIsWebLoadFinished limits timing injection to once per load.
 */
package com.evmerel.account.oauth.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.VivoOauthResponse;
import com.evmerel.account.oauth.base.AccountReportManager;
import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.account.oauth.dialog.AccountAlertDialog;
import com.evmerel.account.oauth.dispatch.AuthCallbackParser;
import com.evmerel.account.oauth.dispatch.IntentSecurityChecker;
import com.evmerel.account.oauth.dispatch.ResourceHelper;
import com.vivo.utils.DeviceInfo;
import com.vivo.utils.SystemUtils;
import com.vivo.utils.VALog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AuthorizeActivity extends StatusBarUtil {
    public static final String TAG = "AuthorizeActivity";
    // URLs with these schemes are loaded by the WebView itself.
    public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)" + // case insensitive matching
            "(" + // begin group for schema
            "(?:http|https|file):\\/\\/" + "|(?:inline|data|about|javascript):" + ")" + "(.*)");
    protected RelativeLayout mWebviewLayout;
    protected RelativeLayout mLayoutErrorPage;
    protected TextView mRetryBtn;
    protected WebProgressBar mWebProgressBar;
    /**
     * These match the platform's Activity.RESULT_OK and RESULT_CANCELED values, so a caller using
     * startActivityForResult sees the standard codes.
     */
    public static int RESULT_SUCCESS = -1;
    public static int RESULT_CANCEL = 0;
    private WebView mWebView;
    /**
     * Is set to null after a result is sent, so onDestroy does not send a second abort through it.
     */
    private VivoOauthResponse mCallback;

    // 标记webview是否加载完毕
    private AtomicBoolean mIsWebLoadFinished = new AtomicBoolean(false);
    /**
     * When false, all WebView cookies are wiped on a fresh start and again on each path that
     * finishes the activity.
     */
    private boolean mKeepCookies = false;
    /**
     * Selects which success or failure event is reported, and defaults to Constant.AUTH_SYSTEM
     * when the extra is absent.
     */
    private int pageFrom;
    private JsBridge mWebViewMonitor;
    private HeaderView headerView;

    private ResourceHelper mResourceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentSecurityChecker checker = new IntentSecurityChecker();
        // If the check fails, the activity closes before any view or callback is set up, so
        // onDestroy finds mWebView and mCallback null and sends nothing.
        if (!checker.checkActivityIntent(this)) {
            finish();
            return;
        }

        DeviceInfo.initInfo(getApplicationContext());

        // Must exist before setContentView, because getLayoutID, getID and the other lookups
        // resolve resource ids by name through it.
        mResourceHelper = new ResourceHelper(this);

        setContentView(getLayoutID("oauth_authorizelayout"));

        // Created in code rather than inflated, and added full size into the webview_layout
        // container.
        mWebView = new WebView(AuthorizeActivity.this);
        mWebviewLayout = this.findViewById(getID("webview_layout"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebviewLayout.addView(mWebView, params);
        mWebProgressBar = this.findViewById(getID("web_progress"));
        mLayoutErrorPage = this.findViewById(getID("layout_error_page"));
        mLayoutErrorPage.setVisibility(View.GONE);
        mRetryBtn = findViewById(getID("comm_retry_btn"));
        mRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                // Retries only when some network is active, and keeps the WebView hidden until
                // onPageFinished shows it again, so the stale page is not visible during the
                // reload.
                if (mNetworkInfo != null) {
                    mLayoutErrorPage.setVisibility(View.GONE);
                    mWebView.reload();
                    mWebView.setVisibility(View.INVISIBLE);
                }

            }
        });

        setStatusBarFullScreen(this);
        setTitleView();

        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url"); // web url
        String vvcOpenID = intent.getStringExtra("vvc_openid");
        String token = intent.getStringExtra("vvc_r");
        mCallback = intent.getParcelableExtra("webview_oauth_callback");
        mKeepCookies = intent.getBooleanExtra("keepcookie", false);
        pageFrom = intent.getIntExtra("auth_from", Constant.AUTH_SYSTEM);
        AccountReportManager.getInstance(getApplicationContext()).reportShowAuthPage(false);

        // Cookies are cleared only on a fresh start, so a recreated activity keeps the session
        // cookies it already has.
        if (savedInstanceState == null) {
            removeCookiesIfNeeded();
        }

        String redirectUrl = intent.getStringExtra("redirect_uri");

        // The settings
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置 缓存模式
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true); // Enable JS support
        settings.setSavePassword(false);
        // 设置文字显示大小
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // https 页面中不加载 http 资源 (MIXED_CONTENT_NEVER_ALLOW)
        try {
            // Looked up by reflection so the code still runs on WebView versions without this
            // method; any failure is ignored and the default mode stays.
            Method method = settings.getClass().getMethod("setMixedContentMode", int.class);
            method.invoke(settings, 1);
        } catch (Exception ex) {
            // not available on this WebView version
        }

        mWebView.setWebViewClient(new AuthWebViewClient(redirectUrl));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                VALog.i(TAG, "----onProgressChanged(), newProgress:" + newProgress);
                if (mWebProgressBar != null) {
                    mWebProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles starting with http are skipped so that a URL reported as the title does
                // not replace the header text.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    headerView.setTitle(title);
                }
            }
        });
        // Cookies are set before loadUrl so the first request to the authorize page carries them.
        setCookies(vvcOpenID, token);
        mWebView.loadUrl(url);
        mWebViewMonitor = new JsBridge(this);
        // Page script reaches this object as window.android, and onPageFinished calls its
        // sendResource under that name.
        mWebView.addJavascriptInterface(mWebViewMonitor, "android");
        VALog.d(TAG, "webview loadurl: " + url);
    }

    /**
     * Places the header under the full-screen status bar. Its back button walks the WebView
     * history and cancels the flow once no history is left, the same as onBackPressed.
     */
    protected void setTitleView() {
        setStatusBarViewLayout(findViewById(getID("top_layout")));
        setStatusBarColor(this, Color.parseColor("#f6f6f6"));
        headerView = findViewById(getID("title_bar"));
        headerView.setBackgroundResource(android.R.color.transparent);
        headerView.setTitleColor(Color.BLACK);
        headerView.setLeftButtonBackground(getDrawableID("back_btn_drawable"));
        headerView.setLeftButtonVisibility(View.VISIBLE);
        headerView.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    setResultAndFinish(RESULT_CANCEL, null);
                }
            }
        });
    }

    /**
     * Sends a user abort through the callback, telling it to end its loading state first. It does
     * not clear mCallback, so callers that must not send twice set it to null themselves.
     */
    private void onFailedCallback() {
        if (mCallback != null) {
            OauthResult res = new OauthResult();
            res.setStatusCode(Constant.STATUS.STATUS_USER_ABORT);
            res.setStatusMsg(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT);
            mCallback.sendEndLoading();
            mCallback.sendResult(res);
            VALog.d(TAG, "onFailedCallback result: " + res);
        } else {
            VALog.e(TAG, "call back is null");
        }
    }

    /**
     * Builds name=value;path=/; cookies on the authorize endpoint. The open id and token are added
     * as a pair only when both are non-empty; model, calling package and app version are added
     * every time, with the version prefixed by sysapk_.
     */
    private void setCookies(String vvcOpenID, String token) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        HashMap<String, String> cookies = new HashMap<String, String>();
        if (!TextUtils.isEmpty(vvcOpenID) && !TextUtils.isEmpty(token)) {
            cookies.put("vvc_openid", vvcOpenID);
            cookies.put("vvc_r", token);
        }
        cookies.put("model", SystemUtils.getProductName());
        cookies.put("vvc_pn", getCallingPackage());
        String verInfo = DeviceInfo.PackageUtil.getVerName();
        cookies.put("vvc_app_version", "sysapk_" + verInfo);
        Iterator<Map.Entry<String, String>> iter = cookies.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            String cookieStr = key + "=" + val + ";path=/;";
            cookieManager.setCookie("https://passport.account.example/oauth/2.0/authorize", cookieStr);
        }

        // Flushes the cookie store so the values are persisted before the page loads.
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Decides for each navigation whether the WebView loads it, another app takes it, or the flow
     * ends. When redirectUrl is null, only tel: handling, callback parsing and handleOtherUrl
     * apply.
     */
    public class AuthWebViewClient extends WebViewClient {
        private String redirectUrl;

        public AuthWebViewClient(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            VALog.d(TAG, "---onPageStarted---");
            // Reset so the next onPageFinished at full progress injects the timing script again.
            mIsWebLoadFinished.set(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view == null) {
                return;
            }

            VALog.d(TAG, "---onPageFinished---view.getProgress()=" + view.getProgress() + "\tmIsWebLoadFinished=" + mIsWebLoadFinished.get() + "\turl=" + url);
            // Undoes the hiding done by the retry button.
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
            // onPageFinished can fire more than once per load, and the flag limits injection to
            // the first call at 100 percent. After onReceivedError the flag is already set, so a
            // failed load reports no timing.
            if (view.getProgress() == 100 && !mIsWebLoadFinished.get()) {
                VALog.d(TAG, "---------page finished, inject timing js--------------");
                mIsWebLoadFinished.set(true);
                mWebViewMonitor.setCurrentUrl(url);
                // Passes the page's performance timing to JsBridge.sendResource, which reports the
                // load time.
                view.loadUrl(String.format("javascript:%s.sendResource(JSON.stringify(window.performance.timing));", "android"));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // While the activity is finishing, no error page is shown and no error is reported.
            if (!isFinishing()) {
                mLayoutErrorPage.setVisibility(View.VISIBLE);
                mIsWebLoadFinished.set(true);
                mWebViewMonitor.setCurrentUrl(failingUrl);
                mWebViewMonitor.sendError(description);
            }

            VALog.e(TAG, " error : " + description + "\t url: " + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            VALog.d(TAG, "start shouldOverrideUrlLoading: " + url);
            // 直接跳转到系统拨号盘
            if (url.toLowerCase().startsWith("tel:")) {
                VALog.d(TAG, "tel in");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Any URL that does not start with the redirect URI (ignoring case) is treated as
            // ordinary navigation.
            if (redirectUrl != null && !url.toLowerCase().startsWith(redirectUrl.toLowerCase())) {
                VALog.d(TAG, "not redirect url");
                return handleOtherUrl(url);
            }
            // The redirect URI plus a trailing slash means "back to the app" with no result. For
            // redirect R, R + "/" ends the flow as an abort, while R + "?code=x" falls through to
            // parsing.
            if (redirectUrl != null && (redirectUrl + "/").equalsIgnoreCase(url)) {
                // is main page back to app
                setBackToApp();
                return true;
            }
            // A non-null bundle from the parser ends the flow on the success path;
            // setResultAndFinish still marks the result as an error if it holds neither
            // access_token nor code.
            Bundle values = AuthCallbackParser.parseCallbackUrl(url);
            if (values != null) {
                VALog.d(TAG, "it's redirect url");
                setResultAndFinish(RESULT_SUCCESS, values);
                return true;
            }
            return handleOtherUrl(url);
        }

        /**
         * Returns false to let the WebView load the URL and true to drop it. An unparseable URI,
         * or one whose scheme matches ACCEPTED_URI_SCHEMA, loads normally. Any other scheme is
         * dropped only when no activity resolves the parsed intent; otherwise false is returned.
         */
        private boolean handleOtherUrl(String url) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (Exception e) {
                VALog.e("shouldOverrideUrl", "Bad URI " + url + ": "
                        + e.getMessage());
                return false;
            }

            if (ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
                return false;
            } else {
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    VALog.w(TAG, "this is strange url: " + url);
                    return true;
                }
                return false;
            }
        }

        // 网页SSL 错误处理,提示用户SSL错误; 不信任的连接不继续加载, 两个按钮都取消
        @Override
        public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, SslError error) {
            VALog.d(TAG, "---------onReceivedSslError----------");
            // Fallback texts for the dialog. The try replaces them in order, so a lookup that
            // fails midway keeps the remaining defaults.
            String message = "There are problems with the security certificate for this site.";
            String title = "Warning";
            String cancel = "Back";
            String ok = "Continue";
            try {
                title = getString(getStringID("vivo_account_web_ssl_error_title"));
                message = getString(getStringID("vivo_account_web_ssl_error_content"));
                ok = getString(getStringID("vivo_account_web_ssl_error_continue"));
                cancel = getString(getStringID("vivo_account_web_ssl_error_exit"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            AccountAlertDialog sslDialog = new AccountAlertDialog(AuthorizeActivity.this);
            sslDialog.setTitle(title);
            sslDialog.setMessage(message);
            // This button cancels without reporting; only the other button goes through
            // handleSSLErrorCancel, which also reports the error.
            sslDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.cancel();
                }
            });

            sslDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handleSSLErrorCancel(handler, webView);
                }
            });
            sslDialog.show();
        }
    }

    /**
     * Cancels the pending load. It reports SSLError only if the current load has not yet been
     * marked finished or failed, then sets the flag so no timing is injected afterwards.
     */
    private void handleSSLErrorCancel(SslErrorHandler handler,
                                      WebView webView) {
        if (handler != null) {
            handler.cancel();
        }
        if (webView != null && mWebViewMonitor != null && !mIsWebLoadFinished.get()) {
            mWebViewMonitor.setCurrentUrl(webView.getUrl());
            mWebViewMonitor.sendError("SSLError");
        }

        mIsWebLoadFinished.set(true);
    }

    /**
     * Ends the flow without parameters: cancel result code, an abort through the callback, then
     * mCallback cleared so onDestroy does not send a second abort. Cookies are removed before
     * finishing.
     */
    private void setBackToApp() {
        setResult(RESULT_CANCEL);
        onFailedCallback();
        mCallback = null;
        removeCookiesIfNeeded();
        finish();
    }

    /**
     * Single exit for the cancel and redirect outcomes. It copies values into the result intent,
     * sends one OauthResult through the callback, reports success or failure according to
     * pageFrom, and clears mCallback even if delivery threw.
     */
    void setResultAndFinish(int resultCode, Bundle values) {
        Intent intent = new Intent();
        if (values != null) {
            intent.putExtras(values);
        }
        setResult(resultCode, intent);
        if (mCallback != null) {
            try {
                if (resultCode == RESULT_CANCEL) {
                    onFailedCallback();
                    if (pageFrom == Constant.AUTH_SYSTEM) {
                        AccountReportManager.getInstance(getApplicationContext()).reportAuthFailed(Constant.AUTH_FAILED_ACTIVE_CANCEL);
                    } else {
                        AccountReportManager.getInstance(getApplicationContext()).reportAuthFailed(Constant.AUTH_FAILED_H5_CANCEL);
                    }
                } else {
                    mCallback.sendEndLoading();
                    OauthResult res = new OauthResult();
                    String accessToken = values.getString("access_token");
                    String code = values.getString("code");
                    res.setAccesstoken(accessToken);
                    int expireIn = 0;
                    try {
                        // A missing or non-numeric expires_in leaves expireIn at 0; for example
                        // "3600" gives 3600, and null makes parseInt throw, leaving 0.
                        expireIn = Integer.parseInt(values.getString("expires_in"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    res.setExpireIn(expireIn);
                    res.setScope(values.getString("scope"));
                    res.setCode(code);

                    // 作为参考token不能为空
                    if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(code)) {
                        // With neither token nor code, the server's error parameter becomes the
                        // status message.
                        res.setStatusCode(Constant.STATUS.STATUS_OTHER_ERROR);
                        res.setStatusMsg(values.getString("error"));
                    } else {
                        res.setStatusCode(Constant.STATUS.STATUS_SUCCESS);
                        res.setStatusMsg(Constant.STATUS_MSG.STATUS_MSG_SUCCESS);
                    }
                    mCallback.sendResult(res);
                    VALog.d(TAG, "oncallback success");
                    if (pageFrom == Constant.AUTH_SYSTEM) {
                        AccountReportManager.getInstance(getApplicationContext()).reportAuthSuccess(Constant.AUTH_SUCCESS_SYSTEM_ACTIVE, false);
                    } else {
                        AccountReportManager.getInstance(getApplicationContext()).reportAuthSuccess(Constant.AUTH_SUCCESS_H5, false);
                    }
                }
            } catch (Exception e) {
                VALog.e(TAG, "", e);
            }
            mCallback = null;
        }
        removeCookiesIfNeeded();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VALog.d(TAG, "on newIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The WebView is detached from its parent before it is destroyed.
            ViewParent vp = mWebView.getParent();
            if (vp != null && vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        // The callback is still set here only when the activity ends without setResultAndFinish or
        // setBackToApp, so the caller still receives an abort.
        if (mCallback != null) {
            onFailedCallback();
        }
        VALog.d(TAG, "onDestory");
        mCallback = null;
    }

    private void removeCookiesIfNeeded() {
        if (!mKeepCookies) {
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie(); // remove
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResultAndFinish(RESULT_CANCEL, null);
        }
    }

    private int getID(String name) {
        return mResourceHelper.getId(name);
    }

    private int getLayoutID(String name) {
        return mResourceHelper.getLayoutId(name);
    }

    private int getDrawableID(String name) {
        return mResourceHelper.getDrawableId(name);
    }

    private int getStringID(String name) {
        return mResourceHelper.getStringId(name);
    }

    /**
     * Page script can call the methods marked JavascriptInterface to report load results to
     * AccountReportManager. setCurrentUrl must run first so each report names the page it
     * concerns.
     */
    public class JsBridge {

        private Context context;
        private String currentUrl;

        public JsBridge(Context context) {
            this.context = context;
        }

        public void setCurrentUrl(String url) {
            currentUrl = url;
        }

        @JavascriptInterface
        public void sendError(String message) {
            VALog.d(TAG, "sendError(),msg=" + message);
            AccountReportManager.getInstance(context.getApplicationContext()).reportWebAuthPageLoadResult(false, "null", currentUrl, message);
        }

        @JavascriptInterface
        public void sendResource(String jsonStr) {
            VALog.d(TAG, "handleResource(),jsonStr=" + jsonStr);
            try {
                JSONObject timing = new JSONObject(jsonStr);
                long loadEventEnd = timing.optLong("loadEventEnd");
                long navigationStart = timing.optLong("navigationStart");
                // Load time is loadEventEnd minus navigationStart in milliseconds; for example
                // 1000 and 2500 give 1500.
                int pageLoadTotalTime = (int) Math.abs(loadEventEnd - navigationStart);
                VALog.d(TAG, "pageLoadTotalTime=" + pageLoadTotalTime);
                AccountReportManager.getInstance(context.getApplicationContext()).reportWebAuthPageLoadResult(true, String.valueOf(pageLoadTotalTime), currentUrl, "null");
            } catch (Exception e) {
                VALog.e(TAG, "handleResource()", e);
            }
        }
    }
}
