/*
 * Shared helpers for the Robolectric tests: resetting the library's static singletons by
 * reflection, polling until a condition holds while running the main looper, and a callback that
 * records what it is told. resetSingletons is called from each test's setup before any Oauth is
 * built.
 */
package com.evmerel.account.oauth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmerel.account.oauth.base.AccountReportManager;
import com.evmerel.account.oauth.base.OAuthAccountManager;
import com.evmerel.account.oauth.base.command.CommandManager;
import com.evmerel.account.oauth.base.command.CommandServiceManager;
import com.evmerel.account.oauth.dispatch.BaseLib;
import com.evmerel.account.oauth.dispatch.MdidManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Robolectric gives each test a new Application: the library's singletons start again with it. */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        clear(BaseLib.class, "appContext");
        clear(OAuthAccountManager.class, "instance");
        clear(AccountReportManager.class, "mReportManager");
        clear(CommandServiceManager.class, "sCommandServiceManager");
        clear(CommandManager.class, "sCommandManager");
        clear(MdidManager.class, "instance");
    }

    static void clear(Class<?> type, String name) throws Exception {
        // getDeclaredField throws if the name is wrong, so a renamed field fails setup instead of
        // being skipped.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field, as these fields are static.
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; work on other threads gets 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, since background threads run in real time while the
        // Robolectric main looper moves only when idled.
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Short sleeps give other threads time to post their work; idling after each runs that
            // work on the main looper before the next check.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records what an OauthCallback is told, in order. */
    public static class RecordingCallback implements OauthCallback {
        /**
         * Events are kept as start, result and end strings in call order so tests can assert the
         * sequence.
         */
        public final List<String> events = new ArrayList<>();
        public final List<OauthResult> results = new ArrayList<>();

        public void onStartLoading() {
            events.add("start");
        }

        public void onResult(OauthResult result) {
            events.add("result");
            results.add(result);
        }

        public void onEndLoading() {
            events.add("end");
        }
    }
}
