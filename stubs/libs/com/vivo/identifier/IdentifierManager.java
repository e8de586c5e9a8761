/*
 * Plain stand-in for the device's identifier service (com.vivo.identifier.IdentifierManager): a
 * device service that is not rebuilt. It reports support and gives random ids fixed for the
 * process.
 */
package com.vivo.identifier;

import android.content.Context;

import java.util.UUID;

public class IdentifierManager {
    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    public static boolean isSupported(Context context) {
        return true;
    }

    public static String getOAID(Context context) {
        return OAID;
    }

    public static String getVAID(Context context) {
        return VAID;
    }

    public static String getAAID(Context context) {
        return AAID;
    }
}
