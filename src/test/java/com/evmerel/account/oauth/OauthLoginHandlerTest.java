/*
 * Exercises the OAuth login handler against a fake account app installed through AccountApp,
 * checking the requests it sends to that app's OauthService and the results it hands to an
 * OauthCallback. Each test starts from reset library singletons, a fresh install with version code
 * 5300, and a plain launched Activity that every Oauth is built on. The handler works
 * asynchronously, so each test issues requestCode, requestAccesstoken or isLogin and then polls
 * with waitFor until the recording callback or a Robolectric shadow shows the change. The fake
 * service's answer field selects how the next request is answered. reportLogin and reportVerify
 * feed the handler a login or password-check outcome tagged with the requesting context's string.
 */
package com.evmerel.account.oauth;

import static com.evmerel.account.oauth.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;

import com.evmerel.account.host.AccountApp;
import com.evmerel.account.host.OauthService;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.evmerel.account.oauth.constant.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OauthLoginHandlerTest {
    private Application app;
    private Activity activity;
    private AccountApp accountApp;
    private OauthService service;
    /**
     * One recorder per test instance; events and results alias its lists so assertions can read
     * them directly.
     */
    private final TestSupport.RecordingCallback callback = new TestSupport.RecordingCallback();
    private final List<String> events = callback.events;
    private final List<OauthResult> results = callback.results;

    @Before
    public void setUp() throws Exception {
        // Cleared first so the library works against this test's Application rather than state
        // kept from an earlier test.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // 5300 is the version code used by most tests; olderOrMissingAccountAppOpensTheWebPage
        // reinstalls with 5000 to reach the web fallback.
        accountApp = AccountApp.install(app, 5300);
        service = accountApp.oauthService;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a new client on the shared activity; tests that need several requests on one instance
     * keep the returned object, since unRegisterOauthCallback acts on that instance.
     */
    private Oauth oauth() {
        return new Oauth.Builder(activity).setAppID("app-1").setRedirectUrl("https://client.example/cb").build();
    }

    /**
     * The count is taken before waiting, so only a result that arrives after this call counts; the
     * newest one is returned, which relies on one result per request.
     */
    private OauthResult awaitResult() throws InterruptedException {
        int before = results.size();
        waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /**
     * The array lets the lambda keep the intent it polled, since getNextStartedActivity removes
     * each intent it returns from the shadow's queue.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** OauthLoginHandler's own service connection among the given ones, or null. */
    private static ServiceConnection handlerConnection(List<ServiceConnection> connections) {
        // Matched by class-name prefix, so connection classes nested in OauthLoginHandler, whose
        // names start with its name, are found while connections bound by other code are skipped.
        for (ServiceConnection connection : connections) {
            if (connection.getClass().getName().startsWith(OauthLoginHandler.class.getName())) {
                return connection;
            }
        }
        return null;
    }

    @Test
    public void requestCodeGetsTheServiceCodeAndReleasesTheService() throws Exception {
        // With an account logged in, the request goes straight to the service with no login step.
        accountApp.logIn("alice");
        oauth().requestCode(callback, "user_baseinfo");
        OauthResult result = awaitResult();
        // The loading indicator is closed before the result is delivered, giving start, end,
        // result in that order.
        assertEquals(List.of("start", "end", "result"), events);
        assertEquals(200, result.getStatusCode());
        assertEquals(service.lastResult.getCode(), result.getCode());
        assertNotNull(result.getCode());

        Bundle request = service.requests.get(0);
        // The service receives the OAuth parameters as one JSON string under oauth_extra_value.
        JSONObject extra = new JSONObject(request.getString("oauth_extra_value"));
        assertEquals("app-1", extra.getString("client_id"));
        assertEquals("https://client.example/cb", extra.getString("redirect_uri"));
        assertEquals("user_baseinfo", extra.getString("scope"));
        assertEquals("code", extra.getString("response_type"));
        // fromNewOauth is true for a code request; the token request in the next test sends it as
        // false.
        assertTrue(request.getBoolean("fromNewOauth"));
        // After the answer the service holds no open request and the handler's connection is among
        // the unbound ones, so the binding is released once the request ends.
        assertTrue(service.openRequests.isEmpty());
        assertNotNull(handlerConnection(shadowOf(app).getUnboundServiceConnections()));
    }

    @Test
    public void requestAccesstokenGetsTokenScopeAndExpiry() throws Exception {
        accountApp.logIn("alice");
        oauth().requestAccesstoken(callback);
        OauthResult result = awaitResult();
        assertEquals(200, result.getStatusCode());
        assertEquals(service.lastResult.getAccesstoken(), result.getAccesstoken());
        // requestAccesstoken takes no scope argument, yet both the result and the request carry
        // user_baseinfo.
        assertEquals("user_baseinfo", result.getScope());
        assertEquals(7200, result.getExpireIn());

        Bundle request = service.requests.get(0);
        JSONObject extra = new JSONObject(request.getString("oauth_extra_value"));
        assertEquals("token", extra.getString("response_type"));
        // The token request sends oauth_page_type as the string 2.
        assertEquals("2", extra.getString("oauth_page_type"));
        assertEquals("user_baseinfo", extra.getString("scope"));
        assertFalse(request.getBoolean("fromNewOauth"));
    }

    @Test
    public void withNoAccountLoginRunsFirstAndACancelledLoginEndsWith16() throws Exception {
        Oauth oauth = oauth();
        oauth.requestCode(callback, "user_baseinfo");
        Bundle[] login = new Bundle[1];
        // With no account logged in, the handler first asks AccountManager to add an account; the
        // options carry the caller's toString as fromcontext, which later reports must match.
        waitFor(() -> (login[0] = shadowOf(AccountManager.get(app)).getNextAddAccountOptions()) != null);
        assertEquals(activity.toString(), login[0].getString("fromcontext"));
        assertEquals("app-1", login[0].getString("appId"));
        // The report tagged with another context is ignored; only the one tagged with this
        // activity ends the request, which is why exactly one result is expected.
        accountApp.accountService.reportLogin(0, "another activity");
        accountApp.accountService.reportLogin(0, activity.toString());
        OauthResult cancelled = awaitResult();
        assertEquals(Constant.STATUS.STATUS_USER_ABORT_LOGIN, cancelled.getStatusCode());
        assertEquals(1, results.size());
        // A cancelled login never reaches the service.
        assertTrue(service.requests.isEmpty());

        // Second round on the same Oauth: the account is logged in before the -1 report, so the
        // handler goes on to the service and gets 200 from its single request.
        oauth.requestCode(callback, "user_baseinfo");
        waitFor(() -> shadowOf(AccountManager.get(app)).getNextAddAccountOptions() != null);
        accountApp.logIn("bob");
        accountApp.accountService.reportLogin(-1, activity.toString());
        assertEquals(200, awaitResult().getStatusCode());
        assertEquals(1, service.requests.size());
    }

    @Test
    public void passwordCheckAskedByTheServiceReRequestsOrEndsWith12() throws Exception {
        accountApp.logIn("alice");
        // Answer 1 makes the fake service ask for a password check, which the handler opens as
        // VERIFY_ACTIVITY with from set to tokeninvalid.
        service.answer = 1;
        Oauth oauth = oauth();
        oauth.requestCode(callback, "user_baseinfo");
        Intent verify = awaitStartedActivity();
        assertEquals(AccountApp.VERIFY_ACTIVITY, verify.getComponent().getClassName());
        assertEquals("tokeninvalid", verify.getStringExtra("from"));
        // Drains main-thread work posted around starting the verify activity before its outcome is
        // reported.
        shadowOf(Looper.getMainLooper()).idle();
        // Status -1 for the same fromcontext counts as a passed check: the handler sends a second
        // request marked pwd_ok_oauth_again, and that one returns 200.
        accountApp.accountService.reportVerify(-1, verify.getStringExtra("fromcontext"));
        assertEquals(200, awaitResult().getStatusCode());
        assertTrue(service.requests.get(1).getBoolean("pwd_ok_oauth_again"));

        // Answer is still 1, so each request asks for a check again; each other status ends with
        // STATUS_USER_ABORT, 13 giving the no-network cancel message and 400 the plain cancel
        // message.
        int[] stats = {13, 400};
        String[] messages = {Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_NO_NET_CANCEL, Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_CANCEL};
        for (int i = 0; i < stats.length; i++) {
            oauth.requestCode(callback, "user_baseinfo");
            verify = awaitStartedActivity();
            shadowOf(Looper.getMainLooper()).idle();
            accountApp.accountService.reportVerify(stats[i], verify.getStringExtra("fromcontext"));
            OauthResult result = awaitResult();
            assertEquals(Constant.STATUS.STATUS_USER_ABORT, result.getStatusCode());
            assertEquals(messages[i], result.getStatusMsg());
        }
    }

    @Test
    public void otherServiceAnswersReachTheCallbackAsTheirCodeSays() throws Exception {
        accountApp.logIn("alice");
        Oauth oauth = oauth();
        // Answer 3 makes the handler start the OAUTH_ACTIVITY page with the authorize URL, the
        // redirect URI, the default-account flag and the caller's orientation as screen_type.
        service.answer = 3;
        oauth.requestCode(callback, "user_baseinfo");
        Intent page = awaitStartedActivity();
        assertEquals(OauthService.OAUTH_ACTIVITY, page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://passport.account.example/oauth/v2/authorize?"));
        assertEquals("https://client.example/cb", page.getStringExtra("redirect_uri"));
        assertTrue(page.getBooleanExtra("default_account_enabled", false));
        assertEquals(activity.getResources().getConfiguration().orientation, page.getIntExtra("screen_type", -1));

        // For these answers the service's own result object reaches the callback unchanged, hence
        // assertSame rather than a field comparison.
        for (int answer : new int[]{6, OauthService.CANCEL, 8, 9}) {
            service.answer = answer;
            oauth.requestCode(callback, "user_baseinfo");
            OauthResult result = awaitResult();
            assertSame(service.lastResult, result);
        }

        // SILENT leaves the request unanswered; 6 requests (one for answer 3, four from the loop,
        // this one) shows it reached the service before the connection is cut by hand.
        service.answer = OauthService.SILENT;
        oauth.requestCode(callback, "user_baseinfo");
        waitFor(() -> service.requests.size() == 6);
        // Calling onServiceDisconnected on the handler's bound connection ends the pending request
        // with the service-disconnect error and unbinds it.
        handlerConnection(shadowOf(app).getBoundServiceConnections()).onServiceDisconnected(null);
        OauthResult disconnected = awaitResult();
        assertEquals(Constant.STATUS.STATUS_SERVICE_ERROR, disconnected.getStatusCode());
        assertEquals(Constant.STATUS_MSG.STATUS_MSG_SERVICE_DISCONNECT_ERROR, disconnected.getStatusMsg());
        assertNotNull(handlerConnection(shadowOf(app).getUnboundServiceConnections()));

        // DEAD ends with STATUS_SERVICE_ERROR and the generic service-error message, the same
        // outcome as an OauthService action that cannot be bound at all.
        service.answer = OauthService.DEAD;
        oauth.requestCode(callback, "user_baseinfo");
        OauthResult dead = awaitResult();
        assertEquals(Constant.STATUS.STATUS_SERVICE_ERROR, dead.getStatusCode());
        assertEquals(Constant.STATUS_MSG.STATUS_MSG_SERVICE_ERROR, dead.getStatusMsg());

        shadowOf(app).declareActionUnbindable("com.evmerel.account.OauthService");
        oauth.requestCode(callback, "user_baseinfo");
        OauthResult unbindable = awaitResult();
        assertEquals(Constant.STATUS.STATUS_SERVICE_ERROR, unbindable.getStatusCode());
        assertEquals(Constant.STATUS_MSG.STATUS_MSG_SERVICE_ERROR, unbindable.getStatusMsg());
    }

    @Test
    public void isLoginAnswersTheAccountAppsState() throws Exception {
        Oauth oauth = oauth();
        List<Boolean> states = new ArrayList<>();
        // isLogin answers through the consumer asynchronously, so each call is awaited before the
        // login state changes.
        oauth.isLogin(states::add);
        waitFor(() -> states.size() == 1);
        accountApp.logIn("alice");
        oauth.isLogin(states::add);
        waitFor(() -> states.size() == 2);
        assertEquals(List.of(false, true), states);
    }

    @Test
    public void unRegisterOauthCallbackBeforeTheAnswerDropsTheResult() throws Exception {
        accountApp.logIn("alice");
        Oauth oauth = oauth();
        oauth.requestCode(callback, "user_baseinfo");
        // Unregistering right after the request lets the service call complete and close, while
        // the callback hears only the start event.
        oauth.unRegisterOauthCallback();
        waitFor(() -> service.requests.size() == 1 && service.openRequests.isEmpty());
        assertEquals(List.of("start"), events);
    }

    @Test
    public void olderOrMissingAccountAppOpensTheWebPage() throws Exception {
        // Reinstalling with 5000 makes requestCode start the SDK's own AuthorizeActivity instead
        // of using the service; removing the package entirely does the same.
        AccountApp.install(app, 5000);
        oauth().requestCode(callback, "user_baseinfo");
        assertEquals(AuthorizeActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        shadowOf(app.getPackageManager()).deletePackage(AccountApp.PACKAGE);
        oauth().requestCode(callback, "user_baseinfo");
        assertEquals(AuthorizeActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }
}
