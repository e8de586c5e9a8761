/*
 * Lazily creates one Handler bound to the main looper. The volatile field with double-checked
 * locking gives every thread the same instance.
 */
package com.evmerel.account.oauth.dispatch;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private static volatile Handler mainHandler = null;

    public static Handler getHandler() {
        if (mainHandler == null) {
            synchronized (MainThreadHandler.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return mainHandler;
    }

}
