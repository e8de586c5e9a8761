/*
 * Stand-in for the account SDK's logging helper (com.vivo.utils.VALog), which no registry serves:
 * it writes to android.util.Log.
 */
package com.vivo.utils;

import android.util.Log;

public class VALog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
