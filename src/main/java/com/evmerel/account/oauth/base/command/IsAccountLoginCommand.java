/*
 * Asks the account service whether an account is logged in and reports the outcome, including a
 * service disconnect, to a listener.
 */
package com.evmerel.account.oauth.base.command;

import android.os.Bundle;

import com.evmerel.account.oauth.base.OnAccountsLoginListener;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.utils.VALog;

/**
 * 远程判断账号登录Command
 */
public class IsAccountLoginCommand extends AbsCommand {
    private OnAccountsLoginListener mOnAccountsLoginListener;

    public IsAccountLoginCommand(OnAccountsLoginListener onAccountsLoginListener) {
        mOnAccountsLoginListener = onAccountsLoginListener;
    }

    @Override
    public String getCommandType() {
        // CommandManager matches replies to this command by this type string.
        return CommandConstants.Command.IS_ACCOUNT_LOGIN;
    }

    @Override
    public void callBack(String commandID, Bundle resultBundle) {
        // A missing "stat" reads as 0. Any value other than SERVER_STAT_SUCCESS, including the
        // disconnect code, is reported as not logged in with the bundle's "msg".
        int status = resultBundle.getInt("stat", 0);
        VALog.i(TAG, "callBack commandID:" + commandID + ", stat : " + status);
        if (status == Constant.SERVER_STAT_SUCCESS) {
            boolean isLogin = resultBundle.getBoolean("isLogin");
            // With no listener, the result is dropped.
            if (mOnAccountsLoginListener != null) {
                mOnAccountsLoginListener.onAccountLogin(status, isLogin, "success");
            }
        } else {
            String errMsg = resultBundle.getString("msg");
            if (mOnAccountsLoginListener != null) {
                mOnAccountsLoginListener.onAccountLogin(status, false, errMsg);
            }
        }
    }
}
