/*
 * Stand-in for the account SDK's request signer (com.vivo.md5.Wave), which no registry serves. The
 * real scheme is unknown, so the signature is the MD5 hex digest of the calling package and what
 * is signed.
 */
package com.vivo.md5;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

public class Wave {

    public static String getM2(Context context, String data) {
        return md5(context.getPackageName() + "|" + data);
    }

    public static String getM2ForPost(Context context, ArrayList<String> values) {
        return getM2(context, String.join("|", values));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
