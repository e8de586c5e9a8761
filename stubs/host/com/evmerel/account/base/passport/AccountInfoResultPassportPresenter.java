/*
 * Plain stand-in for the passport sign-in module's account-info check, a sign-in service that is
 * not rebuilt. It plays the server that checks the stored account's token: stat 0 while the token
 * is accepted, 20002 once a run has revoked it, or another stat and msg that a run sets for it.
 */
package com.evmerel.account.base.passport;

import com.evmerel.account.base.OnAccountInfoResultListener;
import com.evmerel.account.base.abspresenter.AbsAccountInfoResultPresenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountInfoResultPassportPresenter extends AbsAccountInfoResultPresenter {
    /** The server's answers that are not stat 0, by token. */
    private static final Map<String, JSONObject> ANSWERS = new ConcurrentHashMap<>();

    public static void revoke(String token) {
        answer(token, 20002, "token invalid");
    }

    public static void answer(String token, int stat, String msg) {
        ANSWERS.put(token, json(stat, msg));
    }

    @Override
    public void getAccountInfoForResult(boolean refresh, Object extra, OnAccountInfoResultListener listener) {
        JSONObject answer = ANSWERS.get(String.valueOf(AccountPassportInfoImp.getInstance().getvivoToken()));
        listener.onAccountInfoResult((answer != null ? answer : json(0, "ok")).toString());
    }

    private static JSONObject json(int stat, String msg) {
        try {
            return new JSONObject().put("stat", stat).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
