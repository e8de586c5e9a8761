package com.evmerel.account.base.identifier;

import android.content.Context;

/**
 * Keeps the application context for the optional passport module's identifier lookups.
 */
public class IdentifierManagerHelper {
    private static final IdentifierManagerHelper INSTANCE = new IdentifierManagerHelper();
    private Context appContext;

    public static IdentifierManagerHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
