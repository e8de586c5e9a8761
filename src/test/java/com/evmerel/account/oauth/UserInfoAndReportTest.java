/*
 * Checks user-info requests and usage reports against PassportServer, a test server shared by the
 * whole class. The server is started in the first setUp and stopped after the class; each test
 * resets singletons, builds a fresh Oauth and sets the user-info status back to 200. Tests see
 * what the client sent through the server's recorded userInfoRequests and reports, and wait with
 * waitFor because the HTTP work finishes off the main thread.
 */
package com.evmerel.account.oauth;

import static com.evmerel.account.oauth.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evmerel.account.host.PassportServer;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.evmerel.account.oauth.base.HttpConnect;
import com.evmerel.account.oauth.base.HttpResponed;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.accountoauthlib.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserInfoAndReportTest {
    /**
     * Static so one server serves every test in the class; setUp starts it on first use and
     * stopServer stops it after the class.
     */
    private static PassportServer server;
    private Activity caller;
    private Oauth oauth;
    private final List<UserInfoResult> results = new ArrayList<>();
    private final UserInfoCallback callback = result -> {
        // Fails the test if the user-info callback runs off the main thread.
        assertTrue(Looper.getMainLooper().isCurrentThread());
        results.add(result);
    };

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Started inside a test, once Robolectric has put its TLS provider in place.
        if (server == null) {
            server = PassportServer.start();
            // Registered once for the class: token-alice maps to client app-1 and user alice, and
            // other tokens stay unknown.
            PassportServer.registerToken("token-alice", "app-1", "alice");
        }
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        oauth = new Oauth.Builder(caller).setAppID("app-1").setRedirectUrl("https://client.example/cb").build();
        // Reset because one test sets it to 500 and the server outlives each test.
        server.userInfoStatus = 200;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> awaitReport(String eventId) throws InterruptedException {
        Map<String, String>[] report = new Map[1];
        waitFor(() -> {
            // Scans every report and keeps the last match, so a later report with the same event
            // id replaces an earlier one.
            for (Map<String, String> each : server.reports) {
                if (eventId.equals(each.get("event_id"))) {
                    report[0] = each;
                }
            }
            return report[0] != null;
        });
        return report[0];
    }

    private UserInfoResult fetch(String token) throws InterruptedException {
        int before = results.size();
        oauth.requestUserInfo(token, callback);
        waitFor(() -> results.size() > before);
        // Returns the first result added after the call, not the newest.
        return results.get(before);
    }

    @Test
    public void userInfoIsParsedFromTheServersAnswerForThatTokenAndClient() throws Exception {
        UserInfoResult result = fetch("token-alice");
        assertEquals(200, result.getStatusCode());
        assertEquals("alice", result.getNickname());
        assertEquals(20, result.getOpenid().length());
        Map<String, String> request = server.userInfoRequests.get(server.userInfoRequests.size() - 1);
        assertEquals("app-1", request.get("client_id"));
        // Each request carries the SDK version code, an s value of 32 hex digits and a non-empty
        // oaid.
        assertEquals("SysOauthSdk_2.0.1.3", request.get("verCode"));
        assertTrue(request.get("s").matches("[0-9a-f]{32}"));
        assertFalse(request.get("oaid").isEmpty());

        // A token containing / and + still maps to alice, so these characters reach the server
        // intact.
        PassportServer.registerToken("token/alice+1", "app-1", "alice");
        assertEquals("alice", fetch("token/alice+1").getNickname());
    }

    @Test
    public void unknownTokenBadStatusAndNoNetworkTakeTheirErrorPaths() throws Exception {
        UserInfoResult unknown = fetch("token-nobody");
        // An unknown token returns the server's own error code and message.
        assertEquals(20002, unknown.getStatusCode());
        assertEquals("invalid access_token", unknown.getStatusMsg());

        // A 500 status is mapped to STATUS_OTHER_ERROR.
        server.userInfoStatus = 500;
        UserInfoResult badStatus = fetch("token-alice");
        assertEquals(Constant.STATUS.STATUS_OTHER_ERROR, badStatus.getStatusCode());

        // With no active network the fetch ends with STATUS_NET_ERROR and the message Network
        // error.
        shadowOf((ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserInfoResult offline = fetch("token-alice");
        assertEquals(Constant.STATUS.STATUS_NET_ERROR, offline.getStatusCode());
        assertEquals("Network error", offline.getStatusMsg());
        Object[] answered = new Object[1];
        // HttpConnect used directly with no network: respond is checked right after connect
        // without waiting, so it is called synchronously with the connection id it was given.
        new HttpConnect(caller, null, null).connect("https://passport.account.example/x", null, null,
                HttpConnect.CONNECT_TYPE_HTTPCONNECTION_GET, 0, "request-1", new HttpResponed() {
                    public void respond(HttpConnect connection, Object connectionId, int resultCode, String data) {
                        answered[0] = connectionId;
                    }

                    public void respond(HttpConnect connection, Object connectionId, int resultCode, Bitmap data) {
                    }
                });
        assertEquals("request-1", answered[0]);
    }

    @Test
    public void unRegisterUserInfoCallbackBeforeTheAnswerDropsIt() throws Exception {
        int served = server.userInfoRequests.size();
        oauth.requestUserInfo("token-alice", callback);
        oauth.unRegisterUserInfoCallback();
        waitFor(() -> server.userInfoRequests.size() > served);
        // A further 300 ms after the server saw the request leaves time for a late answer; none
        // may arrive.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(results.isEmpty());
    }

    @Test
    public void requestSendsAUsageReportWithItsParamsAndTheDeviceIdentifiers() throws Exception {
        // Built without setAppID, which is why the report's appID is the string null, while its
        // appid field is 011.
        new Oauth.Builder(caller).setRedirectUrl("https://client.example/cb").build().requestCode(new TestSupport.RecordingCallback(), "user_baseinfo");
        Map<String, String> report = awaitReport("00003|011");
        assertEquals("2", report.get("AuthType"));
        assertEquals("011", report.get("appid"));
        assertEquals("null", report.get("appID"));
        assertEquals("2013", report.get("sdkVersion"));
        assertEquals("0", report.get("requestType"));
        assertEquals("false", report.get("isSilentAuth"));
        assertEquals("1", report.get("app_version_code"));
        // Each device identifier must hold a real value, neither empty nor the string null.
        for (String id : new String[]{"oaid", "vaid", "aaid"}) {
            assertNotNull(id, report.get(id));
            assertFalse(id, report.get(id).isEmpty() || "null".equals(report.get(id)));
        }
    }

    @Test
    public void theWebPagesLoadTimeIsReportedThroughTheJsBridge() throws Exception {
        oauth.requestCode(new TestSupport.RecordingCallback(), "user_baseinfo");
        // Opens the page with the intent the caller started and reaches the WebView as the first
        // child of webview_layout.
        AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview_layout)).getChildAt(0);
        // The page registers its bridge under the name android.
        AuthorizeActivity.JsBridge bridge = (AuthorizeActivity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
        // RCTime is loadEventEnd minus navigationStart: 1850 - 1000 = 850, reported under event
        // 10020|011 with status 1.
        bridge.sendResource("{\"navigationStart\":1000,\"loadEventEnd\":1850}");
        Map<String, String> report = awaitReport("10020|011");
        assertEquals("1", report.get("status"));
        assertEquals("850", report.get("RCTime"));
        assertEquals("2", report.get("AuthType"));
    }
}
