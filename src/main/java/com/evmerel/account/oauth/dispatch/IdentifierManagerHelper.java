/*
 * Wraps IdentifierManager so that callers get plain values instead of exceptions. Each getter
 * returns "" when its identifier is null, empty, or its lookup throws any Throwable.
 * isIdentifierSupported returns false below API level Constant.VERSION_CODES_ANDROID_Q, when the
 * library reports no support, or on any Throwable. Catching Throwable also covers errors raised
 * while the IdentifierManager classes load. isVivoDevice compares the ro.product.manufacturer
 * system property with an exact, case-sensitive string.
 */
package com.evmerel.account.oauth.dispatch;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evmerel.account.oauth.constant.Constant;
import com.vivo.identifier.IdentifierManager;
import com.vivo.utils.SystemUtils;
import com.vivo.utils.VALog;

public class IdentifierManagerHelper {

    public static boolean isIdentifierSupported(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Constant.VERSION_CODES_ANDROID_Q && IdentifierManager.isSupported(context.getApplicationContext())) {
                return true;
            }
        } catch (Throwable e) {
            VALog.e("IdentifierManagerHelper", "", e);
        }
        return false;
    }


    public static String getOaid(Context context) {
        try {
            String oaid = IdentifierManager.getOAID(context.getApplicationContext());
            if (TextUtils.isEmpty(oaid)) {
                oaid = "";
            }
            return oaid;
        } catch (Throwable e) {
            VALog.e("IdentifierManagerHelper", "", e);
        }
        return "";
    }

    public static String getVaid(Context context) {
        try {
            String vaid = IdentifierManager.getVAID(context.getApplicationContext());
            if (TextUtils.isEmpty(vaid)) {
                vaid = "";
            }
            return vaid;
        } catch (Throwable e) {
            VALog.e("IdentifierManagerHelper", "", e);
        }
        return "";
    }

    public static String getAaid(Context context) {
        try {
            String aaid = IdentifierManager.getAAID(context.getApplicationContext());
            if (TextUtils.isEmpty(aaid)) {
                aaid = "";
            }
            return aaid;
        } catch (Throwable e) {
            VALog.e("IdentifierManagerHelper", "", e);
        }
        return "";
    }

    public static boolean isVivoDevice() {
        return TextUtils.equals(SystemUtils.getSystemProperties("ro.product.manufacturer", ""), "vivo");
    }
}
