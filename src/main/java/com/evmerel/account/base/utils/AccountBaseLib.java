package com.evmerel.account.base.utils;

import android.content.Context;

/**
 * Keeps the application context for the optional passport module, as BaseLib does for this SDK.
 */
public class AccountBaseLib {
    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
