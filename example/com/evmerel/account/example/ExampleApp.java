/*
 * Runs an Oauth client end to end under Robolectric. MainActivity builds Oauth in onCreate, and
 * each request gets a callback that prints one line into the activity's list. run waits for that
 * list to grow before each next request, so calls never overlap. The first activity goes through
 * the installed account app for a code, the login state, a token and then user info with that
 * token. After the account app's package is removed, a second activity's code request opens
 * AuthorizeActivity, and that page's WebView client is handed the redirect URL directly.
 */
package com.evmerel.account.example;

import static com.evmerel.account.oauth.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evmerel.account.host.AccountApp;
import com.evmerel.account.host.PassportServer;
import com.evmerel.account.oauth.Oauth;
import com.evmerel.account.oauth.OauthCallback;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.vivo.accountoauthlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Example app, run under Robolectric with the stand-in account app and servers from stubs/host:
 * mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false -Dtests.outputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Configures Oauth and is also the base of the URL played into the WebView, so both name the
     * same redirect.
     */
    private static final String REDIRECT = "https://demo.example/callback";

    /** The app's screen, as an app would write it: it builds Oauth and prints what comes back. */
    public static class MainActivity extends Activity {
        /**
         * Holds one entry per delivered answer; await counts entries, so its size tells how many
         * requests have answered.
         */
        final List<String> printed = new ArrayList<>();
        /**
         * Overwritten by every printer result, code results included; run reads it only after the
         * token request.
         */
        String accessToken;
        Oauth oauth;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            oauth = new Oauth.Builder(this).setAppID("demo-app").setRedirectUrl(REDIRECT).build();
        }

        void print(String line) {
            System.out.println(line);
            printed.add(line);
        }

        OauthCallback printer(final String request) {
            return new OauthCallback() {
                public void onStartLoading() {
                }

                public void onResult(OauthResult result) {
                    // Stored before printing, so once await sees the third line the token from
                    // requestAccesstoken is already set for requestUserInfo.
                    accessToken = result.getAccesstoken();
                    print(request + ": status " + result.getStatusCode() + ", code " + result.getCode()
                            + ", token " + result.getAccesstoken() + ", scope " + result.getScope() + ", expires in " + result.getExpireIn());
                }

                public void onEndLoading() {
                }
            };
        }
    }

    /**
     * Blocks through TestSupport.waitFor until the list holds at least lines entries; each
     * activity's list counts from zero.
     */
    private static void await(MainActivity app, int lines) throws InterruptedException {
        waitFor(() -> app.printed.size() >= lines);
    }

    @Test
    public void run() throws Exception {
        PassportServer server = PassportServer.start();
        try {
            AccountApp accountApp = AccountApp.install(RuntimeEnvironment.getApplication(), 5300);
            accountApp.logIn("demo-user");
            MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();

            app.oauth.requestCode(app.printer("code through the account app"), "user_baseinfo");
            await(app, 1);
            app.oauth.isLogin(status -> app.print("logged in: " + status));
            await(app, 2);
            app.oauth.requestAccesstoken(app.printer("token through the account app"));
            await(app, 3);
            app.oauth.requestUserInfo(app.accessToken, result -> app.print("user info: status " + result.getStatusCode()
                    + ", openid " + result.getOpenid() + ", nickname " + result.getNickname()));
            await(app, 4);

            shadowOf(app.getPackageManager()).deletePackage(AccountApp.PACKAGE);
            // A fresh activity builds a new Oauth after the package is gone; its own list starts
            // empty, so the later await waits for just one line.
            MainActivity webApp = Robolectric.buildActivity(MainActivity.class).setup().get();
            webApp.oauth.requestCode(webApp.printer("code through the web page"), "user_baseinfo");
            Intent intent = shadowOf(webApp).getNextStartedActivity();
            AuthorizeActivity page = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_layout)).getChildAt(0);
            // The authorize page is not served here: play its redirect.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?code=page-code-1&state=demo");
            await(webApp, 1);
        } finally {
            // Stopped in finally, so a failed wait or request still shuts the server down.
            server.stop();
        }
    }
}
