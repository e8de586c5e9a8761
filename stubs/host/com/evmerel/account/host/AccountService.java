/*
 * Plain stand-in for the account app's account service (com.evmerel.account.aidlService). It keeps
 * the registered IAccountCallBack and reports through it what the user does on the account app's
 * login and password screens.
 */
package com.evmerel.account.host;

import android.content.Intent;
import android.os.RemoteException;

import com.evmerel.account.aidl.ConnectServiceAIDL;
import com.evmerel.account.aidl.IAccountCallBack;

public class AccountService extends ConnectServiceAIDL.Stub {
    private volatile IAccountCallBack callBack;
    public volatile Intent lastIntent;

    @Override
    public void updateIntent(Intent intent) {
        lastIntent = intent;
    }

    @Override
    public void registerCallBack(String pkgName, String signKey, IAccountCallBack callBack) {
        this.callBack = callBack;
    }

    /** Login screen outcome: stat -1 for a login, anything else for a cancel. */
    public void reportLogin(int stat, String fromcontext) throws RemoteException {
        callBack.onAccountsChange(stat, stat == -1 ? "login" : "cancel", fromcontext);
    }

    /** Password screen outcome: stat -1 for a verified password. */
    public void reportVerify(int stat, String fromcontext) throws RemoteException {
        callBack.onAccountVerifyResult(stat, stat == -1 ? "verified" : "not verified", fromcontext);
    }
}
