/*
 * Base for authorization handlers, holding the shared config, the caller's callback and a
 * main-thread Handler. Oauth creates a subclass and then sets the callback and the response type
 * and scope. The subclass can report failures through notifyError, which posts the callback calls
 * to the main thread. buildAuthUrl turns the config into an authorize url with encoded query
 * parameters and then appends an s value computed from the url.
 */
package com.evmerel.account.oauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evmerel.account.oauth.constant.Constant;
import com.vivo.md5.Wave;
import com.vivo.utils.SystemUtils;
import com.vivo.utils.VALog;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbsOauth {

    /**
     * Weak so that holding a handler does not keep the activity alive; read only in the
     * constructor here.
     */
    protected WeakReference<Activity> activity;
    /**
     * Stays null when the activity was already gone at construction, and buildAuthUrl dereferences
     * it.
     */
    protected Context context;
    protected OauthCallback callback;
    protected Oauth.OauthConfig config;
    protected Handler handler;
    protected String responseType;

    public AbsOauth(Oauth.OauthConfig config) {
        this.config = config;
        this.activity = config.mActivity;
        if (null != this.activity && null != this.activity.get()) {
            this.context = activity.get().getApplicationContext();
        }
        // Bound to the main looper, so posted error callbacks run on the main thread whatever
        // thread reports the error.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setAuthParams(String responseType, String scope) {
        this.responseType = responseType;
        // Writes into the config object shared with Oauth, replacing the scope given to the
        // builder.
        config.mScope = scope;
    }

    public void setCallback(OauthCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    protected void notifyError(String msg) {
        notifyErrorWithCode(msg, Constant.STATUS.STATUS_OTHER_ERROR);
    }

    /**
     * Reads callback when the runnable runs, not when it is posted, so a clearCallback in between
     * drops the result; onEndLoading always comes before onResult.
     */
    protected void notifyErrorWithCode(final String msg, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onEndLoading();
                    OauthResult result = new OauthResult();
                    result.setStatusCode(code);
                    result.setStatusMsg(msg);
                    callback.onResult(result);
                    VALog.i("AbsOauth", "onCallback---other error, code: " + "\t " + code + " msg: " + msg);
                }
            }
        });
    }

    /**
     * build the oauth url
     *
     * @return the signed authorize url
     */
    protected String buildAuthUrl(Oauth.OauthConfig config) {

        // HashMap gives no fixed parameter order, so the query string order may differ between
        // runs.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", config.mAppID);
        params.put("redirect_uri", config.mRedirectUrl);
        // Concatenation turns an unset responseType into the text null instead of skipping it; the
        // same holds for an unset page type.
        params.put("response_type", responseType + "");
        params.put("scope", config.mScope);
        params.put("oauth_page_type", config.mOauthPageType + "");
        params.put("slient_authorized", config.mSilentAuth ? "1" : "0");
        String language = context.getResources().getConfiguration().locale.toString();
        params.put("locale", language);
        params.put("platform", "android");
        params.put("model", SystemUtils.getProductName());
        String authUrl = "https://passport.account.example/oauth/v2/authorize";
        String paramStr = "";
        String value = "";
        String key = "";
        try {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                key = URLEncoder.encode(entry.getKey(), "UTF-8");
                value = entry.getValue();
                // Null or empty values are left out entirely, key included.
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "UTF-8");
                    paramStr += "&" + key + "=" + value;
                }
            }


        } catch (Exception e) {
            // If encoding fails partway, the url keeps only the parameters appended before the
            // failure.
            e.printStackTrace();
        }
        if (!paramStr.equals("")) {
            // Only the first separator becomes the query start, for example &client_id=a&scope=b
            // becomes ?client_id=a&scope=b.
            paramStr = paramStr.replaceFirst("&", "?");
            authUrl += paramStr;
        }
        // the signature covers the url built so far
        String sign = "&s=" + Wave.getM2(context, authUrl);
        authUrl += sign;
        return authUrl;
    }
}
