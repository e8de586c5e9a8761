/*
 * Runs AuthorizeActivity with the intent that an Oauth request starts, with no account app
 * installed here, and drives its WebViewClient and WebChromeClient through Robolectric shadows.
 * Tests check the authorize URL and extras the caller builds, how URLs reaching the redirect URI
 * become results, and how back presses, the header button and the redirect root end a request.
 * Further tests cover title, progress and error-page handling, tel links, the SSL error dialog,
 * cookie removal and unregistering the callback. open must be called once after each request,
 * since it consumes the started intent.
 */
package com.evmerel.account.oauth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.TestSupport;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.accountoauthlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {
    private static final String REDIRECT = "https://client.example/cb";
    private static final String COOKIE_URL = "https://passport.account.example/oauth/2.0/authorize";
    private Activity caller;
    private Oauth oauth;
    private ActivityController<AuthorizeActivity> controller;
    private AuthorizeActivity page;
    private WebView webView;
    private final TestSupport.RecordingCallback callback = new TestSupport.RecordingCallback();
    private final List<String> events = callback.events;
    private final List<OauthResult> results = callback.results;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        oauth = new Oauth.Builder(caller).setAppID("app-1").setRedirectUrl(REDIRECT).build();
    }

    /** Starts the page with the very intent the handler started. */
    private Intent open() {
        // Consumes the started intent, so each request must be followed by exactly one open.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        controller = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup();
        page = controller.get();
        webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview_layout)).getChildAt(0);
        return intent;
    }

    private boolean redirect(String url) {
        // True means the page handled the URL itself; false leaves it to load in the view.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void codeRedirectReturnsTheCodeToTheCaller() {
        oauth.requestCode(callback, "user_baseinfo");
        Intent intent = open();
        String url = intent.getStringExtra("url");
        assertTrue(url.startsWith("https://passport.account.example/oauth/v2/authorize?"));
        // The redirect URI appears percent-encoded, oauth_page_type is the literal null for a code
        // request, and locale and model are present even when empty.
        for (String param : new String[]{"client_id=app-1", "redirect_uri=https%3A%2F%2Fclient.example%2Fcb",
                "response_type=code", "scope=user_baseinfo", "oauth_page_type=null", "platform=android", "locale=", "model="}) {
            assertTrue(param, url.contains(param));
        }
        // The URL ends with an s parameter of 32 hex digits.
        assertTrue(url.matches(".*&s=[0-9a-f]{32}$"));
        assertEquals(REDIRECT, intent.getStringExtra("redirect_uri"));
        // A plain code request sends auth_from 2 and keepcookie false.
        assertEquals(2, intent.getIntExtra("auth_from", 0));
        assertFalse(intent.getBooleanExtra("keepcookie", true));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Extra parameters such as state are ignored; the code alone reaches the result and the
        // page finishes.
        assertTrue(redirect(REDIRECT + "?code=C&state=X"));
        assertEquals(List.of("start", "end", "result"), events);
        assertEquals(200, results.get(0).getStatusCode());
        assertEquals("C", results.get(0).getCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void tokenRedirectReturnsTokenExpiryAndScope() {
        oauth.requestAccesstoken(callback);
        assertTrue(open().getStringExtra("url").contains("response_type=token"));
        // Token results come from the fragment after #, with expires_in parsed to 3600 as an int.
        assertTrue(redirect(REDIRECT + "#access_token=T&expires_in=3600&scope=S"));
        OauthResult result = results.get(0);
        assertEquals(200, result.getStatusCode());
        assertEquals("T", result.getAccesstoken());
        assertEquals(3600, result.getExpireIn());
        assertEquals("S", result.getScope());

        // A redirect URI with its own query still matches, and the fragment after it is parsed the
        // same way, giving T2 and 60.
        oauth = new Oauth.Builder(caller).setAppID("app-1").setRedirectUrl(REDIRECT + "?from=app").build();
        oauth.requestAccesstoken(callback);
        open();
        assertTrue(redirect(REDIRECT + "?from=app#access_token=T2&expires_in=60&scope=S"));
        assertEquals("T2", results.get(1).getAccesstoken());
        assertEquals(60, results.get(1).getExpireIn());
    }

    @Test
    public void errorBackAndRedirectRootEndTheRequestAndOtherPagesStayInTheView() {
        oauth.requestCode(callback, "user_baseinfo");
        open();
        // A URL outside the redirect URI returns false and produces no result.
        assertFalse(redirect("https://passport.account.example/login"));
        assertTrue(results.isEmpty());
        // An error parameter ends the request with STATUS_OTHER_ERROR and its value as the
        // message.
        redirect(REDIRECT + "?error=access_denied");
        assertEquals(Constant.STATUS.STATUS_OTHER_ERROR, results.get(0).getStatusCode());
        assertEquals("access_denied", results.get(0).getStatusMsg());

        oauth.requestCode(callback, "user_baseinfo");
        open();
        page.onBackPressed();
        assertEquals(Constant.STATUS.STATUS_USER_ABORT, results.get(1).getStatusCode());
        assertEquals(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT, results.get(1).getStatusMsg());
        assertTrue(page.isFinishing());

        oauth.requestCode(callback, "user_baseinfo");
        open();
        // The redirect URI followed by only a slash counts as a user abort.
        assertTrue(redirect(REDIRECT + "/"));
        assertEquals(Constant.STATUS.STATUS_USER_ABORT, results.get(2).getStatusCode());
        assertTrue(page.isFinishing());
        // Destroying the finished page adds no fourth result, so each request yields a single
        // result.
        controller.destroy();
        assertEquals(3, results.size());
    }

    @Test
    public void screenShowsTitleProgressErrorPageAndDialsTelLinks() {
        oauth.requestCode(callback, "user_baseinfo");
        open();
        // The window uses a translucent status bar and the WebView never allows mixed content.
        assertNotEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A HeaderView built outside any layout must accept initViews, setTitle and a click
        // listener without throwing.
        HeaderView bare = new HeaderView(page);
        bare.initViews();
        bare.setTitle("no children");
        bare.setLeftButtonClickListener(v -> { });
        HeaderView header = page.findViewById(R.id.title_bar);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Authorize app-1");
        assertEquals("Authorize app-1", ((TextView) page.findViewById(R.id.middle_title)).getText().toString());
        // A title that is a URL is ignored, leaving the previous title in place.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "https://passport.account.example/x");
        assertEquals("Authorize app-1", header.getTitle().getText().toString());

        WebProgressBar progress = page.findViewById(R.id.web_progress);
        assertEquals(View.GONE, progress.getVisibility());
        // The progress bar starts hidden and is shown once progress is reported at 40.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        View errorPage = page.findViewById(R.id.layout_error_page);
        assertEquals(View.GONE, errorPage.getVisibility());
        // A load error shows the error page; the retry button hides it and reloads exactly once.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://passport.account.example/x");
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        page.findViewById(R.id.comm_retry_btn).performClick();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A tel link is handled by starting an ACTION_VIEW intent rather than loading it in the
        // WebView.
        assertTrue(redirect("tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // The header's left button aborts the request like back does and finishes the page.
        header.getLeftButton().performClick();
        assertEquals(Constant.STATUS.STATUS_USER_ABORT, results.get(0).getStatusCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void sslErrorDialogWarnsAndNeverLoadsOverTheUntrustedConnection() {
        oauth.requestCode(callback, "user_baseinfo");
        open();
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() {
                answers.add("proceed");
            }

            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://passport.account.example/x");
        int[] buttons = {R.id.btn_account_dialog_positive, R.id.btn_account_dialog_negative};
        // The dialog is opened once per button; both buttons end with cancel on the handler, so
        // proceed is never called.
        for (int button : buttons) {
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(page.getString(R.string.vivo_account_web_ssl_error_title),
                    ((TextView) dialog.findViewById(R.id.tv_account_dialog_title)).getText().toString());
            assertEquals(page.getString(R.string.vivo_account_web_ssl_error_content),
                    ((TextView) dialog.findViewById(R.id.tv_account_dialog_message)).getText().toString());
            assertEquals(page.getString(R.string.vivo_account_web_ssl_error_continue),
                    ((Button) dialog.findViewById(R.id.btn_account_dialog_positive)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("cancel", "cancel"), answers);
    }

    @Test
    public void keepCookieKeepsThePagesCookiesOtherwiseTheyAreRemoved() {
        oauth.requestCode(callback, "user_baseinfo");
        open();
        // Opening the page sets cookies for the authorize URL; without keepcookie they are gone
        // after the redirect.
        assertNotNull(CookieManager.getInstance().getCookie(COOKIE_URL));
        redirect(REDIRECT + "?code=C");
        assertNull(CookieManager.getInstance().getCookie(COOKIE_URL));

        CookieSyncManager.createInstance(caller);
        // With setKeepCookie(true) the cookies survive the redirect, including a vvc_app_version
        // value with the sysapk_ prefix.
        oauth = new Oauth.Builder(caller).setAppID("app-1").setRedirectUrl(REDIRECT).setKeepCookie(true).build();
        oauth.requestCode(callback, "user_baseinfo");
        open();
        redirect(REDIRECT + "?code=C");
        assertTrue(CookieManager.getInstance().getCookie(COOKIE_URL).contains("vvc_app_version=sysapk_"));
    }

    @Test
    public void unRegisterOauthCallbackBeforeTheRedirectDropsTheResult() {
        oauth.requestCode(callback, "user_baseinfo");
        open();
        // Unregistering before the redirect drops the result, but the page still finishes.
        oauth.unRegisterOauthCallback();
        redirect(REDIRECT + "?code=C");
        assertEquals(List.of("start"), events);
        assertTrue(page.isFinishing());
    }
}
