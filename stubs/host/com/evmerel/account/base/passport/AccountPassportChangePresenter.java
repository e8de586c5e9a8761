/*
 * Plain stand-in for the passport sign-in module's login-change registry, a sign-in service that is
 * not rebuilt. It keeps the registered listeners and hands each login outcome on as JSON with stat,
 * msg and fromcontext.
 */
package com.evmerel.account.base.passport;

import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.base.absinterface.AccountChangeInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArraySet;

public class AccountPassportChangePresenter implements AccountChangeInterface {
    private static AccountPassportChangePresenter instance;
    private final CopyOnWriteArraySet<OnAccountsChangeListener> listeners = new CopyOnWriteArraySet<>();

    public static synchronized AccountPassportChangePresenter getInstance() {
        if (instance == null) {
            instance = new AccountPassportChangePresenter();
        }
        return instance;
    }

    @Override
    public void registerOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unRegisterOnAccountsChangeListeners(OnAccountsChangeListener listener) {
        listeners.remove(listener);
    }

    void notifyAccountsChanged(int stat, String msg, String fromcontext) {
        String json;
        try {
            json = new JSONObject().put("stat", stat).put("msg", msg).put("fromcontext", fromcontext).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (OnAccountsChangeListener listener : listeners) {
            listener.onAccountsChanged(json);
        }
    }
}
