package com.evmerel.account.oauth.dispatch;

import android.net.Uri;
import android.os.Bundle;

import com.vivo.utils.VALog;

/**
 * 解析接入方返回的URL
 *
 */
public class AuthCallbackParser {

    /**
     * 自己逻辑 解析callback地址
     *  1. accessToken  ==> "#access_token=Vxxxxx&expires_in=xx&auth_code=xxx"
     *  2. auth_code    ==>  "?code=111&state=xxx"
     *  3. error_code ==> "?error=&msg="
     */
    public static Bundle parseCallbackUrl(String url) {
        // A null url throws NullPointerException.
        int k;
        // A "?" is checked first. The fragment is checked when the query holds no code or error.
        // The index must be above 0, so a string that starts with "?" or "#" returns null.
        if ((k = url.indexOf("?")) > 0) {
            String refStr = url.substring(k + 1);
            if(refStr.startsWith("code=") || refStr.contains("&code=")) {
                return parseQueryToBundle(url);
            }

            if(refStr.startsWith("error=") || refStr.contains("&error=")) {
                return parseQueryToBundle(url);
            }
        }
        if ((k = url.indexOf("#")) > 0) {
            String refStr = url.substring(k + 1);
            if(refStr.startsWith("access_token=") || refStr.contains("&access_token=")) {
                // Every "#" becomes "?" (or "&" after a query) so that Uri can read the fragment as
                // query parameters.
                return parseQueryToBundle(url.replace("#", url.indexOf("?") > 0 ? "&" : "?"));
            }

            if(refStr.startsWith("error=") || refStr.contains("&error=")) {
                return parseQueryToBundle(url.replace("#", url.indexOf("?") > 0 ? "&" : "?"));
            }
        }
        // Null when no code, token or error key is found.
        return null;
    }

    private static Bundle parseQueryToBundle(String url) {
        Bundle b = new Bundle();
        if(url != null) {
            try {
                Uri uri = Uri.parse(url);
                // For a repeated key, getQueryParameter gives the first value. A parse failure is
                // logged and leaves the bundle partly filled or empty.
                for (String key : uri.getQueryParameterNames()) {
                    String value = uri.getQueryParameter(key);
                    b.putString(key, value);
                }
            } catch(Exception e) {
                VALog.e("openauth", e.getMessage());
            }
        }
        return b;
    }
}
