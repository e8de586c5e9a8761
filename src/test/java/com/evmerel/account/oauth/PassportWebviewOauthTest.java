/*
 * Drives the web-page login flow used when the passport module is on the class path, with
 * AccountPassportInfoImp's scripted account standing in for a real login. A request with no
 * logged-in account asks that account to log in and waits; when a login plays out, or when a
 * logged-in account passes the token check, the caller starts AuthorizeActivity with the account's
 * openid and token as extras, and the page writes them into cookies. Answers set through
 * AccountInfoResultPassportPresenter decide whether the request logs the account out and in again,
 * ends with an error, or opens the page at once.
 */
package com.evmerel.account.oauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evmerel.account.base.passport.AccountInfoResultPassportPresenter;
import com.evmerel.account.base.passport.AccountPassportChangePresenter;
import com.evmerel.account.base.passport.AccountPassportInfoImp;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.accountoauthlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Runs only in the passport test run, which has the module's marker on its class path (mvn test). */
@RunWith(RobolectricTestRunner.class)
public class PassportWebviewOauthTest {
    private static final String REDIRECT = "https://client.example/cb";
    private Activity caller;
    private Oauth oauth;
    private AccountPassportInfoImp account;
    private final TestSupport.RecordingCallback callback = new TestSupport.RecordingCallback();
    private final List<String> events = callback.events;
    private final List<OauthResult> results = callback.results;

    @Before
    public void setUp() throws Exception {
        // A run without the marker class fails here with instructions rather than later in each
        // test.
        assertTrue("the passport marker is on the class path of the passport run only: run mvn test",
                WebviewOauthHandler.isPassportAvailable());
        TestSupport.resetSingletons();
        // The passport singletons are cleared too, so each test gets a new scripted account with
        // no recorded login requests.
        TestSupport.clear(AccountPassportInfoImp.class, "instance");
        TestSupport.clear(AccountPassportChangePresenter.class, "instance");
        account = AccountPassportInfoImp.getInstance();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // setKeepCookie(true) is set here, yet assertPageHasCredentials expects the page intent's
        // keepcookie extra to be false in this flow.
        oauth = new Oauth.Builder(caller).setAppID("app-1").setRedirectUrl(REDIRECT).setKeepCookie(true).build();
    }

    private Intent startedPage() {
        // The page is started from posted work, so the main looper is idled first; null means
        // nothing was started, and each call consumes the intent it returns.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(caller).getNextStartedActivity();
    }

    private void assertLoginRequests(int count) {
        assertEquals(count, account.loginRequests.size());
        // Checks only the newest login request: the caller's package, a fixed login-source string,
        // "1" and the caller activity itself.
        assertArrayEquals(new Object[]{caller.getPackageName(), "account passport sdk login", "1", caller},
                account.loginRequests.get(count - 1));
    }

    private void assertPageHasCredentials(Intent intent) {
        assertEquals(AuthorizeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(account.getOpenid(), intent.getStringExtra("vvc_openid"));
        assertEquals(account.getvivoToken(), intent.getStringExtra("vvc_r"));
        assertFalse(intent.getBooleanExtra("keepcookie", true));
    }

    @Test
    public void loginFirstThenThePageGetsTheAccountsCredentialsAndReturnsTheCode() {
        // Without a login the request records one login request, starts no page and reports only
        // start.
        oauth.requestCode(callback, "user_baseinfo");
        assertLoginRequests(1);
        assertNull(startedPage());
        assertEquals(List.of("start"), events);

        account.playLogin("alice");
        Intent intent = startedPage();
        assertPageHasCredentials(intent);
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
        // Creating the page writes the credentials as vvc_openid and vvc_r cookies for the
        // authorize URL.
        String cookies = CookieManager.getInstance().getCookie("https://passport.account.example/oauth/2.0/authorize");
        assertTrue(cookies, cookies.contains("vvc_openid=" + account.getOpenid()));
        assertTrue(cookies, cookies.contains("vvc_r=" + account.getvivoToken()));

        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview_layout)).getChildAt(0);
        // True means the page handled the redirect itself, turning its code value into the result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, REDIRECT + "?code=C"));
        assertEquals(List.of("start", "end", "result"), events);
        assertEquals(200, results.get(0).getStatusCode());
        assertEquals("C", results.get(0).getCode());
    }

    @Test
    public void loggedInAccountAcceptedByTheCheckOpensThePageAtOnce() {
        account.playLogin("bob");
        oauth.requestAccesstoken(callback);
        assertPageHasCredentials(startedPage());
        assertTrue(account.loginRequests.isEmpty());
    }

    @Test
    public void revokedOrStatus441TokenRemovesTheAccountAndLogsInAgain() {
        account.playLogin("carol");
        // A revoked token fails the check made at request time: the account is logged out
        // synchronously and a new login requested; logging in again opens the page.
        AccountInfoResultPassportPresenter.revoke(account.getvivoToken());
        oauth.requestCode(callback, "user_baseinfo");
        assertFalse(account.isLogin());
        assertLoginRequests(1);
        account.playLogin("carol");
        assertPageHasCredentials(startedPage());

        // Status 441 from the check is handled the same way as a revoked token.
        AccountInfoResultPassportPresenter.answer(account.getvivoToken(), 441, "account locked");
        oauth.requestCode(callback, "user_baseinfo");
        assertFalse(account.isLogin());
        assertLoginRequests(2);
        account.playLogin("carol");
        assertPageHasCredentials(startedPage());
        // Each request started only one page, and no result is delivered before the page answers.
        assertNull(startedPage());
        assertTrue(results.isEmpty());
    }

    @Test
    public void otherCheckStatusEndsWithTheServersMessage() {
        account.playLogin("dave");
        // Any other status ends the request with STATUS_OTHER_ERROR carrying the server's message,
        // and the account stays logged in.
        AccountInfoResultPassportPresenter.answer(account.getvivoToken(), 10030, "server busy");
        oauth.requestCode(callback, "user_baseinfo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "end", "result"), events);
        assertEquals(Constant.STATUS.STATUS_OTHER_ERROR, results.get(0).getStatusCode());
        assertEquals("server busy", results.get(0).getStatusMsg());
        assertTrue(account.isLogin());
        assertNull(startedPage());
    }

    @Test
    public void loginCancelledFromThisActivityEndsWith16AndOthersAreIgnored() {
        oauth.requestCode(callback, "user_baseinfo");
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A cancel of a login started from another activity leaves the request pending; only a
        // cancel of a login from this caller ends it with STATUS_USER_ABORT_LOGIN.
        account.login(other.getPackageName(), "elsewhere", "1", other);
        account.playCancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        account.login(caller.getPackageName(), "account passport sdk login", "1", caller);
        account.playCancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constant.STATUS.STATUS_USER_ABORT_LOGIN, results.get(0).getStatusCode());
        assertEquals(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT_LOGIN, results.get(0).getStatusMsg());
        assertNull(startedPage());
    }

    @Test
    public void unRegisterOauthCallbackStopsListeningForTheLogin() {
        oauth.requestCode(callback, "user_baseinfo");
        // After unregistering, a later login no longer starts the page.
        oauth.unRegisterOauthCallback();
        account.playLogin("erin");
        assertNull(startedPage());
        assertEquals(List.of("start"), events);
    }
}
