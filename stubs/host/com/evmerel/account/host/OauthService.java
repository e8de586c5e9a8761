/*
 * Plain stand-in for the account app's OAuth service (com.evmerel.account.OauthService). It answers
 * startOauth from the request's oauth_extra_value: request code 4 with an OauthResult that carries a
 * code, or a token with scope and expiry, derived from the client, scope and account. A run can make
 * it answer another request code instead; after a verified password it grants.
 */
package com.evmerel.account.host;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evmerel.account.aidl.IOauthCallBack;
import com.evmerel.account.aidl.OauthServiceAIDL;
import com.evmerel.account.oauth.OauthResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class OauthService extends OauthServiceAIDL.Stub {
    /** Answer through onCancel. */
    public static final int CANCEL = -1;
    /** Give no answer. */
    public static final int SILENT = 0;
    /** Fail the call, as a service whose process has died. */
    public static final int DEAD = -2;
    public static final String OAUTH_ACTIVITY = AccountApp.PACKAGE + ".activity.OauthActivity";

    private final AccountApp accountApp;
    private final AtomicInteger issued = new AtomicInteger();
    public final List<Bundle> requests = new CopyOnWriteArrayList<>();
    public final Set<String> openRequests = ConcurrentHashMap.newKeySet();
    public volatile int answer = 4;
    public volatile OauthResult lastResult;

    OauthService(AccountApp accountApp) {
        this.accountApp = accountApp;
    }

    @Override
    public void startOauth(Bundle args, IOauthCallBack callback) throws RemoteException {
        requests.add(args);
        openRequests.add(args.getString("unique_index"));
        int code = args.getBoolean("pwd_ok_oauth_again") ? 4 : answer;
        if (code == SILENT) {
            return;
        }
        if (code == DEAD) {
            throw new DeadObjectException();
        }
        Bundle data = new Bundle();
        if (code == 3) {
            Intent intent = new Intent().setClassName(AccountApp.PACKAGE, OAUTH_ACTIVITY);
            data.putParcelable("oauth_activity_intent", intent.putExtra("dialog_oauth", true));
        } else {
            try {
                lastResult = result(code, new JSONObject(args.getString("oauth_extra_value")));
                data.putParcelable("oauth_result", lastResult);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (code == CANCEL) {
            callback.onCancel(6, data);
        } else {
            callback.onResult(code, data);
        }
    }

    @Override
    public void remove(String uniqueIndex) {
        openRequests.remove(uniqueIndex);
    }

    private OauthResult result(int code, JSONObject extra) {
        OauthResult result = new OauthResult();
        if (code == 4 || code == 5) {
            Account account = accountApp.loggedInAccount();
            String clientId = extra.optString("client_id");
            String scope = extra.optString("scope");
            String grant = PassportServer.digest(clientId + "|" + scope + "|" + account.name + "|" + issued.incrementAndGet());
            result.setStatusCode(200);
            result.setStatusMsg("success");
            result.setScope(scope);
            if ("token".equals(extra.optString("response_type"))) {
                result.setAccesstoken(grant);
                result.setExpireIn(7200);
                PassportServer.registerToken(grant, clientId, account.name);
            } else {
                result.setCode(grant.substring(0, 16));
            }
        } else {
            result.setStatusCode(code == 8 || code == 9 ? 14 : 12);
            result.setStatusMsg(code == 8 ? "account frozen" : code == 9 ? "account blocked" : "user cancelled");
        }
        return result;
    }
}
