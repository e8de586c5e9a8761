package com.evmerel.account.oauth.base.command;

import com.evmerel.account.oauth.base.OnAccountsLoginListener;

/**
 * Starts the commands sent to the account app's command service.
 */
public class CommandExecutor {

    public static AbsCommand isLogin(OnAccountsLoginListener listener) {
        AbsCommand command = new IsAccountLoginCommand(listener);
        command.start();
        return command;
    }
}
