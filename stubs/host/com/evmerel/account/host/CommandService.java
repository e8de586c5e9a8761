/*
 * Plain stand-in for the account app's command service (com.evmerel.account.commandService). It
 * keeps one CommandCallBack per calling process and answers isAccountLogin with the login state.
 */
package com.evmerel.account.host;

import android.os.Bundle;
import android.os.RemoteException;

import com.evmerel.account.aidl.CommandCallBack;
import com.evmerel.account.aidl.CommandServiceAIDL;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandService extends CommandServiceAIDL.Stub {
    private final AccountApp accountApp;
    private final Map<String, CommandCallBack> callBacks = new ConcurrentHashMap<>();

    CommandService(AccountApp accountApp) {
        this.accountApp = accountApp;
    }

    @Override
    public void registerCommandCallBack(String pkgAndProcess, CommandCallBack callBack) {
        callBacks.put(pkgAndProcess, callBack);
    }

    @Override
    public void doCommand(String pkgAndProcess, Bundle command) throws RemoteException {
        Bundle result = new Bundle();
        result.putString("commandID", command.getString("commandID"));
        result.putString("commandType", command.getString("commandType"));
        if ("isAccountLogin".equals(command.getString("commandType"))) {
            result.putInt("stat", 200);
            result.putBoolean("isLogin", accountApp.loggedInAccount() != null);
        } else {
            result.putInt("stat", 404);
            result.putString("msg", "unknown command");
        }
        CommandCallBack callBack = callBacks.get(pkgAndProcess);
        if (callBack != null) {
            callBack.onResult(pkgAndProcess, result);
        }
    }
}
