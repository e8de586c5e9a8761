package com.evmerel.account.oauth.base;

/**
 * Receives the login state: stat 200 with isLogin, or an error stat with its message.
 */
public interface OnAccountsLoginListener {

    void onAccountLogin(int stat, boolean isLogin, String msg);
}
