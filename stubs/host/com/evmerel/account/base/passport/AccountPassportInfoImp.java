/*
 * Plain stand-in for the passport sign-in module's local account, a sign-in service that is not
 * rebuilt. It keeps the logged-in account, with an open id derived from its name and a token issued
 * per login. login(..) records the request, as the module's login screen would open; a run plays
 * the user's answer with playLogin or playCancel, reported through the change presenter.
 */
package com.evmerel.account.base.passport;

import android.app.Activity;

import com.evmerel.account.base.absinterface.AccountInfoInterface;
import com.evmerel.account.host.PassportServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountPassportInfoImp implements AccountInfoInterface {
    private static final AtomicInteger LOGINS = new AtomicInteger();
    private static AccountPassportInfoImp instance;

    /** Login requests in order: pkgName, fromDetail, jumpPage, activity. */
    public final List<Object[]> loginRequests = new ArrayList<>();
    private String openid;
    private String token;

    public static synchronized AccountPassportInfoImp getInstance() {
        if (instance == null) {
            instance = new AccountPassportInfoImp();
        }
        return instance;
    }

    @Override
    public boolean isLogin() {
        return openid != null;
    }

    @Override
    public String getOpenid() {
        return openid;
    }

    @Override
    public String getvivoToken() {
        return token;
    }

    @Override
    public void removeAccount() {
        openid = null;
        token = null;
    }

    @Override
    public void login(String pkgName, String fromDetail, String jumpPage, Activity activity) {
        loginRequests.add(new Object[]{pkgName, fromDetail, jumpPage, activity});
    }

    /** Plays the user logging in as name: the account is stored and stat -1 reported. */
    public void playLogin(String name) {
        openid = PassportServer.digest("openid:" + name);
        token = PassportServer.digest("token:" + name + ":" + LOGINS.incrementAndGet());
        AccountPassportChangePresenter.getInstance().notifyAccountsChanged(-1, "login", lastActivity());
    }

    /** Plays the user leaving the login screen opened by the last request. */
    public void playCancel() {
        AccountPassportChangePresenter.getInstance().notifyAccountsChanged(0, "cancel", lastActivity());
    }

    private String lastActivity() {
        return loginRequests.isEmpty() ? "" : String.valueOf(loginRequests.get(loginRequests.size() - 1)[3]);
    }
}
